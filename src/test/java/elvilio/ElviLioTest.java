/*
 * Tests ElviLio's entry point by capturing what it prints to standard output, then exercises
 * elvilio.Test directly: public keys made from small scalars, encryption with a fixed nonce and
 * decryption, signing and verification, and the hex conversion helpers.
 */
package elvilio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class ElviLioTest
{
    @Test
    void main_prints_the_blob_and_the_decrypted_message()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        // The previous stream is put back in finally, so a main that throws does not leave later
        // tests writing into this buffer.
        try { ElviLio.main(new String[0]); } finally { System.setOut(stdout); }
        // \R matches any line break, so the split works for both \n and \r\n endings.
        String[] lines = out.toString().trim().split("\\R");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("{\"int\":\"1\",\"x2\":\"true\",\"key_0\":"));
        assertEquals("f2178d53ad7dfe07a298a9910cbcd6bed3e987feaeb29baeff2", lines[1]);
    }

    @Test
    void toy_curve_keys_encryption_signatures_and_hex()
    {
        BigInteger priv = new BigInteger("7");
        BigInteger[] pub = elvilio.Test.toPK(priv);
        assertArrayEquals(new BigInteger[] { BigInteger.TWO, new BigInteger("12") }, elvilio.Test.toPK(BigInteger.ONE));

        BigInteger[] msg = elvilio.Test.toPK(new BigInteger("3"));
        BigInteger[] encrypted = elvilio.Test.Encrypted(msg, pub, 5);
        // With nonce 5, the first two ciphertext values must equal toPK(5), the point the nonce
        // alone gives.
        assertArrayEquals(elvilio.Test.toPK(new BigInteger("5")), new BigInteger[] { encrypted[0], encrypted[1] });
        assertArrayEquals(msg, elvilio.Test.Decrypted(encrypted, priv));

        BigInteger[] sig = elvilio.Test.signature(BigInteger.TEN, BigInteger.ONE);
        assertTrue(elvilio.Test.verification(BigInteger.TEN, sig, elvilio.Test.toPK(BigInteger.ONE)));
        // Changing the message from 10 to 11 must make the same signature fail.
        assertFalse(elvilio.Test.verification(BigInteger.valueOf(11), sig, elvilio.Test.toPK(BigInteger.ONE)));
        assertTrue(elvilio.Test.verification(BigInteger.valueOf(5), elvilio.Test.signature(BigInteger.valueOf(5), priv), pub));

        // The leading 00 byte must come back, so the conversions keep two hex digits per byte.
        assertEquals("00ff10ab", elvilio.Test.bytesToHex(elvilio.Test.hexToBytes("00ff10ab")));
    }
}
