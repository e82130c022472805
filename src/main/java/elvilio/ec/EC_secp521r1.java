/*
 * Performs elliptic-curve point encryption, masking of data points and (r, s) signatures over the
 * curve constants below. Each random scalar is the private value of a fresh secp521r1 key from the
 * platform KeyPairGenerator. Every point operation leaves its result in the static fields Rx and
 * Ry, which all instances share, and each public method copies them into a new array. Encryption
 * either returns kG together with k*pub + point in one call, or splits the work: a key step
 * produces kG and k*pub, and Encrypted_bytearray_get_byte then adds k*pub to a data point. The
 * decrypt methods subtract priv*kG.
 */
package elvilio.ec;

import elvilio.ElviLio;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EC_secp521r1 {

    private static BigInteger Pcurve = new BigInteger("6864797660130609714981900799081393217269435300143305409394463459185543183397656052122559640661454554977296311391480858037121987999716643812574028291115057151"); // Field prime
    private static BigInteger N = new BigInteger("6864797660130609714981900799081393217269435300143305409394463459185543183397655394245057746333217197532963996371363321113864768612440380340372808892707005449"); // Order of the generator point
    private static BigInteger Gx = new BigInteger("2661740802050217063228768716723360960729859168756973147706671368418802944996427808491545080627771902352094241225065558662157113545570916814161637315895999846"); // Generator point
    private static BigInteger Gy = new BigInteger("3757180025770020463545507224491183603594455134769762486694567779615544477440556316691234405012945539562144444537289428522585666729196580810124344277578376784");
    /**
     * Acurve is Pcurve - 3, so a ≡ -3 in the field.
     */
    private static BigInteger Acurve = new BigInteger("6864797660130609714981900799081393217269435300143305409394463459185543183397656052122559640661454554977296311391480858037121987999716643812574028291115057148"); // Curve coefficient a in y^2 = x^3 + Acurve * x + b
    /**
     * Result registers of the point routines; because they are static, every instance reads and
     * overwrites the same pair.
     */
    private static BigInteger Rx = BigInteger.ZERO;
    private static BigInteger Ry = BigInteger.ZERO;

    
    
    /**
     * Returns {kG, k*pub} for a fresh random k with no message added: the first point travels with
     * the ciphertext, and the second is the mask to pass as key to Encrypted_bytearray_get_byte.
     */
    public BigInteger[] Encrypted_bytearray_get_key(BigInteger pub[]){
        
        try {
            BigInteger[] Encrypt = new BigInteger[4];
            
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("EC");
            ECGenParameterSpec ecSpec;
            ecSpec = new ECGenParameterSpec("secp521r1");


            boolean bl;
            BigInteger sTmp;
            do {
                bl = true;

                keyGen.initialize(ecSpec);

                KeyPair kp = keyGen.generateKeyPair();
                PrivateKey pvt = kp.getPrivate();
                ECPrivateKey epvt = (ECPrivateKey) pvt;

                sTmp = epvt.getS();

                // Zero scalar: draw a new key
                if(sTmp.compareTo(BigInteger.ZERO)==0){
                    // Inside a do-while, continue jumps to the condition, so setting bl = false is
                    // what makes the loop draw again.
                    bl = false;
                    continue;
                }
                
                // kG is copied out before multiplyG replaces Rx and Ry with k*pub.
                multiply(sTmp);    
                
                Encrypt[0] = Rx;
                Encrypt[1] = Ry;
                
                multiplyG(sTmp,pub[0],pub[1]);
                
                Encrypt[2] = Rx;
                Encrypt[3] = Ry;
                
            } while (!bl);
                
            
            
           return Encrypt;
        } catch (Exception ex) {
            Logger.getLogger(ElviLio.class.getName()).log(Level.SEVERE, null, ex);
        }
    
            
    return null;
    }
    
    
    /**
     * Masks one data point by adding the key point (the k*pub half returned by
     * Encrypted_bytearray_get_key); ECadd requires the two x-coordinates to differ mod Pcurve.
     */
    public BigInteger[] Encrypted_bytearray_get_byte(BigInteger key[],BigInteger data[]){
        
        BigInteger[] Encrypt = new BigInteger[2];
        
        ECadd(key[0],key[1],data[0],data[1]);
                
        Encrypt[0] = Rx;
        Encrypt[1] = Ry;
        
        return Encrypt;
    }
    
    
    /**
     * Encrypts one point as {kG, k*pub + point} with a fresh random k. A point with either
     * coordinate zero yields null before any key is generated, and both tests run because | does
     * not short-circuit.
     */
    public BigInteger[] Encrypted_point(BigInteger point[],BigInteger pub[]){
        
        try {
            if(point[0].compareTo(BigInteger.ZERO)==0|point[1].compareTo(BigInteger.ZERO)==0)return null;
            
            BigInteger[] Encrypt = new BigInteger[4];
            
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("EC");
            ECGenParameterSpec ecSpec;
            ecSpec = new ECGenParameterSpec("secp521r1");


            boolean bl;
            BigInteger sTmp;
            do {
                bl = true;

                keyGen.initialize(ecSpec);

                KeyPair kp = keyGen.generateKeyPair();
                PrivateKey pvt = kp.getPrivate();
                ECPrivateKey epvt = (ECPrivateKey) pvt;

                sTmp = epvt.getS();

                // Zero scalar: draw a new key
                if(sTmp.compareTo(BigInteger.ZERO)==0){
                    bl = false;
                    continue;
                }
                
                multiply(sTmp);    
                
                Encrypt[0] = Rx;
                Encrypt[1] = Ry;
                
                multiplyG(sTmp,pub[0],pub[1]);
                
                ECadd(Rx,Ry,point[0],point[1]);
                
                Encrypt[2] = Rx;
                Encrypt[3] = Ry;
                
            } while (!bl);
                
            
            
           return Encrypt;
        } catch (Exception ex) {
            Logger.getLogger(ElviLio.class.getName()).log(Level.SEVERE, null, ex);
        }
    
            
    return null;       
    }
    
    
    /**
     * Unmasks a point produced by Encrypted_bytearray_get_byte: key is kG, so priv*kG = k*pub, and
     * adding its negation (x, -y) to data removes the mask. ECadd reduces the negative y mod
     * Pcurve.
     */
    public BigInteger[] Decrypted_bytearray(BigInteger key[],BigInteger data[],BigInteger priv){

        multiplyG(priv,key[0],key[1]);
        
        ECadd(Rx,new BigInteger("-"+Ry),data[0],data[1]);
        
       return new BigInteger[]{Rx, Ry};
    }
    
    
    /**
     * Same recovery for the four-coordinate form from Encrypted_point, where encrypt[0..1] is kG
     * and encrypt[2..3] is the masked point.
     */
    public BigInteger[] Decrypted_point(BigInteger encrypt[], BigInteger priv){

        multiplyG(priv,encrypt[0],encrypt[1]);
        
        ECadd(Rx,new BigInteger("-"+Ry),encrypt[2],encrypt[3]);
        
       return new BigInteger[]{Rx, Ry};
    }
    
    
    public BigInteger[] get_Pub_key(BigInteger priv){
        multiply(priv);
        
        return new BigInteger[]{Rx, Ry};
    }
    
    /**
     * Signs hash as (r, s), where r is the x-coordinate of kG and s = k^-1 (hash + priv*r) mod N,
     * with k taken from a newly generated key on each pass. r is not reduced mod N, which matches
     * verification, since it also compares the raw x. The generator is initialised once before the
     * loop, and a zero r or zero s leads to another draw.
     */
    public BigInteger[] signature(BigInteger hash, BigInteger priv){
        try {
        BigInteger[] signature = new BigInteger[2];
        BigInteger sTmp;
        BigInteger sTmp_inv;
        BigInteger sT1;

            
                KeyPairGenerator keyGen = KeyPairGenerator.getInstance("EC");
                ECGenParameterSpec ecSpec;

                ecSpec = new ECGenParameterSpec("secp521r1");

                keyGen.initialize(ecSpec);

                while(true){

                KeyPair kp = keyGen.generateKeyPair();
                PrivateKey pvt = kp.getPrivate();
                ECPrivateKey epvt = (ECPrivateKey) pvt;
                
                sTmp = epvt.getS();
                
                multiply(sTmp);  
                
                signature[0] = Rx;
                
                if(signature[0].compareTo(BigInteger.ZERO)==0)continue;
                
                sTmp_inv = modinvn(sTmp);
                
                sT1 = sTmp_inv.multiply(priv.multiply(signature[0]).add(hash)).mod(N);
                
                if(sT1.compareTo(BigInteger.ZERO)!=0){
                    signature[1] = sT1;
                    
                    return signature;
                }
                
            }
        }    catch (Exception ex) {
            Logger.getLogger(ElviLio.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return null;
    }
    
    
    /**
     * Accepts when the x-coordinate of u1*G + u2*pub equals r, with w = s^-1, u1 = hash*w and u2 =
     * r*w mod N; r and s must each lie in 1..N-1. u1*G is copied out before multiplyG reuses Rx
     * and Ry.
     */
    public boolean verification(BigInteger hash, BigInteger signature[], BigInteger pub[]){
        
        // Reject unless 0 < signature[i] <= N-1
        if(signature[0].compareTo(BigInteger.ZERO)==0 | signature[0].compareTo(N.subtract(BigInteger.ONE))==1) return false;
        if(signature[1].compareTo(BigInteger.ZERO)==0 | signature[1].compareTo(N.subtract(BigInteger.ONE))==1) return false;
        
        BigInteger[] u1P = new BigInteger[2];
        BigInteger[] u2Q = new BigInteger[2];
        
        BigInteger w = modinvn(signature[1]).mod(N);
        BigInteger u1 = w.multiply(hash).mod(N);
        BigInteger u2 = w.multiply(signature[0]).mod(N);
        
        multiply(u1);
        
        u1P[0]=Rx;
        u1P[1]=Ry;
        
        multiplyG(u2,pub[0],pub[1]);
        
        u2Q[0]=Rx;
        u2Q[1]=Ry;
        
        ECadd(u1P[0],u1P[1],u2Q[0],u2Q[1]);
        
        BigInteger v = Rx;
        
        if(v.compareTo(signature[0])==0)return true;
        
        return false;
    }

    
    /**
     * Extended Euclidean inverse modulo N: low and high carry the remainders of (a mod N, N), and
     * lm and hm carry the coefficient of a, stopping when low reaches 1 or 0. For a ≡ 0 the loop
     * is skipped and 1 is returned.
     */
    private  BigInteger modinvn(BigInteger a) {
          BigInteger n = N;
          BigInteger lm = BigInteger.ONE, hm = BigInteger.ZERO;
          BigInteger low = a.mod(n), high = n;
          BigInteger ratio,nm,neW;
          
          while (low.compareTo(BigInteger.ONE)==1) {
            ratio = high.divide(low);
            
            nm = hm.subtract(lm.multiply(ratio));
            neW = high.subtract(low.multiply(ratio));
            
            hm = lm;
            high = low;
            
            lm = nm;
            low = neW;
          }
          
          return lm.mod(n);
        }
    
        /**
         * Same inverse taken modulo Pcurve, used for the slope denominators in ECadd and ECdouble.
         */
        private  BigInteger modinv(BigInteger a) {
          BigInteger n = Pcurve;
          BigInteger lm = BigInteger.ONE, hm = BigInteger.ZERO;
          BigInteger low = a.mod(n), high = n;
          BigInteger ratio,nm,neW;
          
          while (low.compareTo(BigInteger.ONE)==1) {
            ratio = high.divide(low);
            
            nm = hm.subtract(lm.multiply(ratio));
            neW = high.subtract(low.multiply(ratio));
            
            hm = lm;
            high = low;
            
            lm = nm;
            low = neW;
          }
          
          return lm.mod(n);
        }
    
    /**
     * Chord addition of two points with different x mod Pcurve: λ = (y2 - y1)/(x2 - x1), x3 = λ^2
     * - x1 - x2 and y3 = λ(x1 - x3) - y1, written to Rx and Ry. a0 and a1 hold the first point
     * because x1 and y1 are reused as scratch, and because callers pass Rx and Ry themselves.
     */
    private  void ECadd( BigInteger x1, BigInteger y1, BigInteger x2, BigInteger y2 )
    {
        BigInteger a0=x1;
        BigInteger a1=y1;
        
        
         BigInteger L1 = y2.subtract(a1);
         BigInteger  L2 = modinv(x2.subtract(a0));
         BigInteger  L3 = L1.multiply(L2);
        
         x1 = L3.multiply(L3);
         x1 = x1.subtract(a0);
         x1 = x1.subtract(x2);
         Rx = x1.mod(Pcurve);
        
         BigInteger t1 = a0.subtract(Rx);
         BigInteger t2 = L3.multiply(t1);
         y1 = t2.subtract(a1);
         Ry = y1.mod(Pcurve);
    }
    
    /**
     * Doubles Rx, Ry in place using the tangent slope λ = (3x^2 + Acurve)/(2y); the input is saved
     * in a0 and a1 because Rx is replaced before the new Ry is formed.
     */
    private  void ECdouble()
    {
        BigInteger a0=Rx;
        BigInteger a1=Ry;
        BigInteger _2 = new BigInteger("2");
        BigInteger _3 = new BigInteger("3");

        //3x^2 + Acurve
         BigInteger L1 = Rx.multiply(Rx);
         L1 = L1.multiply(_3);
         L1 = L1.add(Acurve);
        
        //1 / 2y
         BigInteger L2 = modinv(_2.multiply(Ry));
        
        //(3x^2 + Acurve) / 2y
         L1 = L1.multiply(L2);
         L1 = L1.mod(Pcurve);
        
         BigInteger L3 = L1.multiply(L1);
         BigInteger L4 =  _2.multiply(Rx);
         Rx = L3.subtract(L4);
         
         Rx = Rx.mod(Pcurve);

         L3 = a0.subtract(Rx);
         L4 = L1.multiply(L3);
         Ry = L4.subtract(a1);
         Ry = Ry.mod(Pcurve);
    }

    
/**
 * Parses the hex text as a non-negative number and returns its two's-complement bytes. Leading
 * zero bytes are dropped, and a sign byte is added when the top bit is set, so "ff" gives {0x00,
 * 0xff} and "0001" gives {0x01}.
 */
private  byte[] hexToBytes(String hexString)
 {
     byte[] bytes =  new BigInteger(hexString,16).toByteArray();
     
     return bytes;
 }
	
 /**
  * Reads the bytes as an unsigned number and prints it in hex without leading zeros, so {0x0a}
  * gives "a".
  */
 private  String bytesToHex(byte[] hash)
 {
         return new BigInteger( 1, hash ).toString( 16 );
 } 
    
    /**
     * Left-to-right double-and-add starting from G: the leading 1 bit is the starting G, each
     * later bit doubles, and a 1 bit also adds G. Binary 110 yields G, then 3G, then 6G. A scalar
     * of 0 or above N only prints a message and leaves Rx and Ry as they were.
     */
    private  void multiply(BigInteger scalar){
        
        if( scalar.compareTo(BigInteger.ZERO)==0 || scalar.compareTo(N)==1 )
        {
            System.out.println( "Invalid Scalar/Private Key" );
            return;
        }
        
        char[] scalarBin = scalar.toString(2).toCharArray();
        
        
        Rx = Gx;
        Ry = Gy;
                
        for (int i = 1; i < scalarBin.length; i++) {
            ECdouble();
            if( scalarBin[i]=='1' ) ECadd( Rx, Ry, Gx, Gy );
        }
    
    }
    
    /**
     * Same double-and-add over an arbitrary base (xg, yg), used for k*pub, priv*kG and u2*pub.
     */
    private  void multiplyG(BigInteger scalar,BigInteger xg,BigInteger yg){
        
        if( scalar.compareTo(BigInteger.ZERO)==0 || scalar.compareTo(N)==1 )
        {
            System.out.println( "Invalid Scalar/Private Key" );
            return;
        }
        
        char[] scalarBin = scalar.toString(2).toCharArray();
        
        
        Rx = xg;
        Ry = yg;
        
        for (int i = 1; i < scalarBin.length; i++) {
            ECdouble();
            if( scalarBin[i]=='1' ) ECadd( Rx, Ry, xg, yg );
        }
    
    }
    
            
}
