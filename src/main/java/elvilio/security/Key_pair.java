/*
 * Holds one key pair: a BigInteger private value and a two-element BigInteger public value, with
 * getters and setters that convert each to and from hex text, decimal text and byte arrays. The
 * byte-array setters read their input as unsigned, so the extra leading zero byte that toByteArray
 * can add does no harm on the way back: 128 comes out as 00 80 and reads back as 128. The public
 * array starts with two null entries, so a public setter must be called before the converting
 * public getters.
 */
package elvilio.security;

import java.math.BigInteger;

public class Key_pair
{
    //Key
    private BigInteger Priv = BigInteger.ZERO;
    /**
     * Every converter handles element 0 and element 1 together. set_Pub(BigInteger[]) stores the
     * caller's array and get_Pub hands that same array back, so a change made through one is seen
     * through the other.
     */
    private BigInteger[] Pub = new BigInteger[2];

//#######################
    //Getter of Private
    public BigInteger get_Priv() { return Priv; }
    public String get_Priv_Hex() { return Priv.toString(16); }
    public String get_Priv_String() { return Priv.toString(); }
    public byte[] get_Priv_byteArray() { return Priv.toByteArray(); }

    //Getter of Public
    public BigInteger[] get_Pub() { return Pub; }

    public String[] get_Pub_Hex() {
        String[] s = {
                Pub[0].toString(16),
                Pub[1].toString(16) };
        return s;
    }

    public String[] get_Pub_String() {
        String[] s = {
                Pub[0].toString(),
                Pub[1].toString() };
        return s;
    }

    public byte[][] get_Pub_byteArray() {
        byte[][] b = {
                Pub[0].toByteArray(),
                Pub[1].toByteArray() };
        return b;
    }

//#######################
    //Setter of Private
    public void set_Priv(BigInteger Priv) { this.Priv = Priv; }
    public void set_Priv_Hex(String hex) { Priv = new BigInteger(hex, 16); }
    public void set_Priv(String priv) { Priv = new BigInteger(priv); }
    public void set_Priv(byte[] priv) { Priv = new BigInteger(1, priv); }

    //Setter of Public
    public void set_Pub(BigInteger[] Pub) { this.Pub = Pub; }

    public void set_Pub_Hex(String[] hex) {
        Pub = new BigInteger[] {
                new BigInteger(hex[0], 16),
                new BigInteger(hex[1], 16) };
    }

    public void set_Pub(String[] pub) {
        Pub = new BigInteger[] {
                new BigInteger(pub[0]),
                new BigInteger(pub[1]) };
    }

    public void set_Pub(byte[][] pub) {
        Pub = new BigInteger[] {
                new BigInteger(1, pub[0]),
                new BigInteger(1, pub[1]) };
    }
//#######################
}
