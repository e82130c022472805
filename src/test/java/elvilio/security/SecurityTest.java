/*
 * Tests Security's key pairs, signatures and encryption on secp521r1, with each test reusing the
 * key pair set up in the field initializers. It checks that generated pairs sign and verify, that
 * pairs rebuilt from hex, decimal and byte forms are the same key, and that the hash is SHA3-512
 * hex. It also checks that signatures pass the JDK's own ECDSA verifier, that verification rejects
 * altered inputs, and that byte arrays, points and hashes survive an encrypt-decrypt round trip.
 */
package elvilio.security;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class SecurityTest
{
    private final Security sec = new Security();
    private final Key_pair key = sec.generate_Key_pair();
    private final byte[] text = "Message from Alice".getBytes(StandardCharsets.UTF_8);

    /**
     * Reads the secp521r1 domain parameters from the JDK, so the tests can rebuild the public key
     * there and take the group order N.
     */
    private static ECParameterSpec secp521r1() throws Exception
    {
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        params.init(new ECGenParameterSpec("secp521r1"));
        return params.getParameterSpec(ECParameterSpec.class);
    }

    @Test
    void generated_keys_are_working_pairs()
    {
        assertTrue(key.get_Priv().signum() > 0 && key.get_Priv().bitLength() <= 512);

        ArrayList<Key_user> users = sec.generate_EC_keys(3);
        assertEquals(3, users.size());
        // Two different private keys among the three would reveal a generator that repeats its
        // output.
        assertNotEquals(users.get(0).key_pair.get_Priv(), users.get(1).key_pair.get_Priv());
        for (Key_user user : users)
        {
            BigInteger[] sig = sec.get_signature_bytearray(text, user.key_pair.get_Priv());
            assertTrue(sec.get_verification_bytearray(text, sig, user.key_pair.get_Pub()));
        }
    }

    @Test
    void restored_key_pair_is_the_same_key()
    {
        BigInteger[] sig = sec.get_signature_bytearray(text, key.get_Priv());
        // Each copy is rebuilt from one serialized form, and verifying the earlier signature with
        // its public key shows that the point itself survived, not just its text.
        Key_pair hex = new Key_pair();
        hex.set_Priv_Hex(key.get_Priv_Hex());
        hex.set_Pub_Hex(key.get_Pub_Hex());
        Key_pair dec = new Key_pair();
        dec.set_Priv(key.get_Priv_String());
        dec.set_Pub(key.get_Pub_String());
        Key_pair bytes = new Key_pair();
        bytes.set_Priv(key.get_Priv_byteArray());
        bytes.set_Pub(key.get_Pub_byteArray());
        for (Key_pair k : new Key_pair[] { hex, dec, bytes })
        {
            assertEquals(key.get_Priv(), k.get_Priv());
            assertArrayEquals(key.get_Pub(), k.get_Pub());
            assertTrue(sec.get_verification_bytearray(text, sig, k.get_Pub()));
        }
    }

    @Test
    void hash_is_sha3_512_hex()
    {
        // The expected 128-digit value starts with a nonzero digit, so the unpadded hex from
        // Sha3_512 can match it exactly.
        assertEquals("b751850b1a57168a5693cd924b6b096e08f621827444f70d884f5d0240d2712e10e116e9192af3c91a7ec57647e3934057340b4cf408d5a56592f8274eec53f0",
                sec.sha.Bytearray_to_hash("abc".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    void signatures_verify_here_and_in_the_jdk() throws Exception
    {
        BigInteger[] sig = sec.get_signature_bytearray(text, key.get_Priv());
        assertTrue(sec.get_verification_bytearray(text, sig, key.get_Pub()));

        String hash = sec.sha.Bytearray_to_hash(text);
        assertTrue(sec.get_verification_hash(hash, sec.get_signature_hash(hash, key.get_Priv()), key.get_Pub()));
        BigInteger point = new BigInteger("123456789");
        assertTrue(sec.get_verification_point(point, sec.get_signature_point(point, key.get_Priv()), key.get_Pub()));

        //the JDK checks the pair and the signature on its own curve arithmetic
        ECParameterSpec spec = secp521r1();
        // The P1363 format takes r and s as two fixed-width big-endian halves rather than DER,
        // which is what the loop below builds.
        Signature jdk = Signature.getInstance("SHA3-512withECDSAinP1363Format");
        jdk.initVerify(KeyFactory.getInstance("EC").generatePublic(
                new ECPublicKeySpec(new ECPoint(key.get_Pub()[0], key.get_Pub()[1]), spec)));
        jdk.update(text);
        // 521 bits round up to 66 bytes, so r fills bytes 0 to 65 and s fills bytes 66 to 131.
        byte[] p1363 = new byte[132];
        for (int i = 0; i < 2; i++)
        {
            byte[] part = sig[i].toByteArray();
            int n = Math.min(part.length, 66);
            // toByteArray may add a sign byte or give fewer bytes, so at most the last 66 bytes
            // are copied right-aligned, which leaves zero padding in front; a 67-byte r starting
            // with 0x00 lands at offset 0, and a 65-byte s lands at offset 66*2-65 = 67.
            System.arraycopy(part, part.length - n, p1363, 66 * (i + 1) - n, n);
        }
        assertTrue(jdk.verify(p1363));
    }

    @Test
    void verification_refuses_other_data_other_key_and_out_of_range_parts() throws Exception
    {
        BigInteger[] sig = sec.get_signature_bytearray(text, key.get_Priv());
        BigInteger N = secp521r1().getOrder();
        assertFalse(sec.get_verification_bytearray("Message from Eve".getBytes(StandardCharsets.UTF_8), sig, key.get_Pub()));
        assertFalse(sec.get_verification_bytearray(text, sig, sec.generate_Key_pair().get_Pub()));
        // An r or s of zero lies outside 1 to N-1 and must be refused.
        assertFalse(sec.get_verification_bytearray(text, new BigInteger[] { BigInteger.ZERO, sig[1] }, key.get_Pub()));
        assertFalse(sec.get_verification_bytearray(text, new BigInteger[] { sig[0], BigInteger.ZERO }, key.get_Pub()));
        // s+N is congruent to s mod N, so only a range check on s can reject it.
        assertFalse(sec.get_verification_bytearray(text, new BigInteger[] { sig[0], sig[1].add(N) }, key.get_Pub()));
    }

    @Test
    void bytearrays_round_trip_at_every_chunk_edge()
    {
        // Lengths cluster around 65 and 130 bytes and include a single byte and a 400-byte input,
        // so chunk edges near those sizes are crossed.
        for (int length : new int[] { 1, 64, 65, 66, 129, 130, 131, 400 })
        {
            byte[] bytes = new byte[length];
            // Fills with a to z repeating, so every byte is nonzero ASCII.
            for (int i = 0; i < length; i++) { bytes[i] = (byte) ('a' + i % 26); }
            String blob = sec.get_Encrypted_bytearray(bytes, key.get_Pub());
            assertArrayEquals(bytes, sec.get_Decrypted_bytearray(blob, key.get_Priv()), "length " + length);
        }
    }

    @Test
    void utf8_text_beyond_ascii_round_trips_byte_for_byte()
    {
        //every part starts with the lead byte 0xc3; 195 bytes end in a short last chunk, 200 in a longer one
        for (int times : new int[] { 39, 40 })
        {
            // é takes two UTF-8 bytes, so each "été" is five bytes.
            byte[] bytes = "été".repeat(times).getBytes(StandardCharsets.UTF_8);
            String blob = sec.get_Encrypted_bytearray(bytes, key.get_Pub());
            assertArrayEquals(bytes, sec.get_Decrypted_bytearray(blob, key.get_Priv()), times + " times");
        }
    }

    @Test
    void points_and_hashes_round_trip_and_zero_coordinates_are_refused()
    {
        BigInteger[] point = { new BigInteger("987654321"), new BigInteger("123456789") };
        // Decrypting with the matching private key must give back both coordinates unchanged.
        assertArrayEquals(point, sec.get_Decrypted_point(sec.get_Encrypted_point(point, key.get_Pub()), key.get_Priv()));

        String hash = sec.sha.Bytearray_to_hash(text);
        // The hash string must come back identical, hex digits included.
        assertEquals(hash, sec.get_Decrypted_hash(sec.get_Encrypted_hash(hash, key.get_Pub()), key.get_Priv()));

        // A zero in either coordinate makes get_Encrypted_point return null instead of a
        // ciphertext.
        assertNull(sec.get_Encrypted_point(new BigInteger[] { BigInteger.ZERO, BigInteger.ONE }, key.get_Pub()));
        assertNull(sec.get_Encrypted_point(new BigInteger[] { BigInteger.ONE, BigInteger.ZERO }, key.get_Pub()));
    }
}
