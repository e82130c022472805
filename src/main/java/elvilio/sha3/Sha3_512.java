/*
 * Hashes bytes with the JDK's SHA3-512 MessageDigest, getting a new instance on each call, and
 * turns a missing provider into an IllegalStateException.
 */
package elvilio.sha3;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Sha3_512
{
    //Hash of fresh random bytes
    public byte[] random_to_hash_Byte()
    {
        byte[] random = new byte[64];
        new SecureRandom().nextBytes(random);
        return digest(random);
    }

    //Hash of Bytearray, as hex
    public String Bytearray_to_hash(byte[] bytearray)
    {
        // The digest is read as a positive number, so leading zero bytes drop out and the hex can
        // be shorter than 128 digits.
        return new BigInteger(1, digest(bytearray)).toString(16);
    }

    private byte[] digest(byte[] bytearray)
    {
        try {
            return MessageDigest.getInstance("SHA3-512").digest(bytearray);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
