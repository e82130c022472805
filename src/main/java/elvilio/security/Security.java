/*
 * Combines a SHA3-512 helper and a secp521r1 curve helper to provide key generation, signing,
 * verification and encryption. Each byte-array signature or verification first hashes the bytes to
 * hex and parses that hex as the number given to the curve, so both sides must hash the same
 * bytes. Byte-array encryption cuts the input into chunks of up to 130 bytes and turns each chunk
 * into a pair of numbers, all encrypted with one shared key. It writes the result as a JSON
 * string, which get_Decrypted_bytearray reads back with the matching private key, rebuilding the
 * bytes in chunk order.
 */
package elvilio.security;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import elvilio.ec.EC_secp521r1;
import elvilio.sha3.Sha3_512;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

public class Security
{
    //SHA3_512
    public Sha3_512 sha = new Sha3_512();

    //EC_secp521r1
    private EC_secp521r1 ec = new EC_secp521r1();

    //#######################
    //Generate EC-pair_key
    public ArrayList<Key_user> generate_EC_keys(int size)
    {
        ArrayList<Key_user> ECkeys = new ArrayList<>();

        for (int i = 0; i < size; i++)
        {
            //Private-Key
            Key_user key = new Key_user();
            // The random bytes are read as an unsigned number, so the private key is never
            // negative. The public key is derived from the private key, so these two steps must
            // run in this order.
            key.key_pair.set_Priv(new BigInteger(1, sha.random_to_hash_Byte()));
            //Public-Key
            key.key_pair.set_Pub(ec.get_Pub_key(key.key_pair.get_Priv()));

            ECkeys.add(key);
        }

        return ECkeys;
    }

    //Generate EC-pair_key
    public Key_pair generate_Key_pair()
    {
        Key_pair key = new Key_pair();
        //Private-Key
        key.set_Priv(new BigInteger(1, sha.random_to_hash_Byte()));
        //Public-Key
        key.set_Pub(ec.get_Pub_key(key.get_Priv()));
        return key;
    }

    //Signature of POINT
    public BigInteger[] get_signature_point(BigInteger data, BigInteger priv)
    {
        return ec.signature(data, priv);
    }
    //Signature of hash
    public BigInteger[] get_signature_hash(String hash, BigInteger priv)
    {
        // The hash must be hex text, parsed as a base-16 number; get_verification_hash must
        // receive the same text for the signature to match.
        return ec.signature(new BigInteger(hash, 16), priv);
    }
    //Signature of Bytearray
    public BigInteger[] get_signature_bytearray(byte[] bytearray, BigInteger priv)
    {
        String hash = sha.Bytearray_to_hash(bytearray);
        return ec.signature(new BigInteger(hash, 16), priv);
    }

    //Verification of POINT
    public boolean get_verification_point(BigInteger data, BigInteger[] signature, BigInteger[] pub)
    {
        return ec.verification(data, signature, pub);
    }
    //Verification of hash
    public boolean get_verification_hash(String hash, BigInteger[] signature, BigInteger[] pub)
    {
        return ec.verification(new BigInteger(hash, 16), signature, pub);
    }
    //Verification of Bytearray
    public boolean get_verification_bytearray(byte[] bytearray, BigInteger[] signature, BigInteger[] pub)
    {
        String hash = sha.Bytearray_to_hash(bytearray);
        return ec.verification(new BigInteger(hash, 16), signature, pub);
    }

    //#######################
    //Encrypt of POINT
    public BigInteger[] get_Encrypted_point(BigInteger[] point, BigInteger[] pub)
    {
        return ec.Encrypted_point(point, pub);
    }
    //Encrypt of hash
    public BigInteger[] get_Encrypted_hash(String hash, BigInteger[] pub)
    {
        // The hash value becomes the first coordinate and 1 the second; get_Decrypted_hash returns
        // only the first coordinate, as hex.
        BigInteger[] big = {new BigInteger(hash, 16), BigInteger.ONE };
        return ec.Encrypted_point(big, pub);
    }
    //Encrypt of Bytearray
    public String get_Encrypted_bytearray(byte[] bytearray, BigInteger[] pub)
    {
        JsonObject root = new JsonObject();

        JsonObject jsonObject;
        BigInteger[] key = new BigInteger[2];
        BigInteger[] temp_key = new BigInteger[2];
        BigInteger[] data;

        byte[] part1;
        byte[] part2;

        boolean short_last = false;
        int count = 0;

        // One call yields four numbers. The first two go into the output so the reader can
        // decrypt, and the last two are reused to encrypt every chunk.
        BigInteger[] data_out = ec.Encrypted_bytearray_get_key(pub);
        key[0] = data_out[0];
        key[1] = data_out[1];
        temp_key[0] = data_out[2];
        temp_key[1] = data_out[3];

        // Each pass takes up to 130 bytes as two halves of up to 65 bytes. With 200 input bytes,
        // pass one takes bytes 0 to 129 and pass two takes the remaining 70. With exactly 130
        // bytes, 0 > 0 is false, so the one chunk counts as full.
        for (int i = 0; i < bytearray.length; i+= 130)
        {
            //last chunk, shorter than 130 bytes
            if (i > (bytearray.length - 130))
            {
                // More than 65 bytes left fills the first half, and the rest, fewer than 65 bytes,
                // goes into the second; for the 70 remaining bytes that is 65 plus 5.
                if((bytearray.length - i) > 65)
                {
                    part1 = new byte[65];
                    part2 = new byte[bytearray.length - i - 65];
                    System.arraycopy(bytearray, i, part1, 0, 65);
                    System.arraycopy(bytearray, i + 65, part2, 0, (bytearray.length - i - 65));
                }
                else
                {
                    // At most 65 bytes remain, so only the first half carries data; for example,
                    // 150 input bytes leave 20 here. The second half is the fixed byte 1, and the
                    // flag tells the reader to drop it.
                    short_last = true;
                    part1 = new byte[bytearray.length - i];
                    part2 = new byte[1];
                    System.arraycopy(bytearray, i, part1, 0, (bytearray.length - i));
                    part2[0] = 1;
                }
            }
            //full chunk of 2 x 65 bytes
            else
            {
                part1 = new byte[65];
                part2 = new byte[65];
                System.arraycopy(bytearray, i, part1, 0, 65);
                System.arraycopy(bytearray, i + 65, part2, 0, 65);
            }

            //add JsonObject
            jsonObject = new JsonObject();

            // Adding one keeps every value at least 1, so a half of all zero bytes never becomes
            // the number zero; decryption subtracts the one again.
            data = new BigInteger[] { new BigInteger(1, part1).add(BigInteger.ONE),
                    new BigInteger(1, part2).add(BigInteger.ONE) };
            data = ec.Encrypted_bytearray_get_byte(temp_key, data);

            jsonObject.addProperty("0", data[0].toString());
            jsonObject.addProperty("1", data[1].toString());
            // Chunks are keyed by their index as text, 0, 1, 2 and so on, which is how the reader
            // finds them.
            root.add(""+count, jsonObject);
            count++;
        }
        // Empty input skips the loop and gives a count of 0 with no chunks.
        jsonObject = new JsonObject();
        jsonObject.addProperty("int", ""+count);
        jsonObject.addProperty("x2", ""+short_last);
        jsonObject.addProperty("key_0", key[0]);
        jsonObject.addProperty("key_1", key[1]);
        jsonObject.add("src", root);

        return jsonObject.toString();
    }

    //#######################################3
    //Decrypt of bytearray
    public byte[] get_Decrypted_bytearray(String String_json, BigInteger priv)
    {
        byte[] bytearray = new byte[0];
        byte[] temp;
        byte[] temp2;
        byte[] part1;
        byte[] part2;

        ArrayList<BigInteger[]> point_data = new ArrayList<BigInteger[]>();

        BigInteger[] key = new BigInteger[2];
        BigInteger[] data = new BigInteger[2];

        JsonObject root;
        JsonObject jsonObject;

        int count;
        boolean short_last = false;

        jsonObject = (new JsonParser()).parse(String_json).getAsJsonObject();
        root = jsonObject.getAsJsonObject("src");

        // toString on a JSON value keeps the quotes around a string value, so the quotes are
        // stripped before parsing. key_0 and key_1 were written as numbers and int and x2 as
        // strings, and stripping handles both.
        key[0] = new BigInteger((jsonObject.get("key_0").toString()).replaceAll("\"", ""));
        key[1]  = new BigInteger((jsonObject.get("key_1").toString()).replaceAll("\"", ""));
        if(((jsonObject.get("x2").toString()).replaceAll("\"", "")).equals("true")){ short_last = true; }

        count  = Integer.valueOf(((jsonObject.get("int").toString()).replaceAll("\"", "")));

        // All chunks but the last are full two-half chunks; the last one is handled below because
        // it may carry padding.
        for(int i = 0; i < (count - 1); i++)
        {
            jsonObject = root.get(""+i).getAsJsonObject();
            data[0] = new BigInteger((jsonObject.get("0").toString()).replaceAll("\"", ""));
            data[1] = new BigInteger((jsonObject.get("1").toString()).replaceAll("\"", ""));

            data = ec.Decrypted_bytearray(key, data, priv);
            // Undoes the plus one added during encryption before the values become bytes.
            data[0] = data[0].subtract(BigInteger.ONE);
            data[1] = data[1].subtract(BigInteger.ONE);

            part1 = to_unsigned_bytearray(data[0]);
            part2 = to_unsigned_bytearray(data[1]);

            temp = new byte[part1.length + part2.length];
            System.arraycopy(part1, 0, temp, 0, part1.length);
            System.arraycopy(part2, 0, temp, part1.length, part2.length);

            // The output grows by copying into a new array on each pass, with this chunk appended
            // after all earlier bytes.
            temp2 = new byte[bytearray.length];
            System.arraycopy(bytearray, 0, temp2, 0, bytearray.length);

            bytearray = new byte[temp2.length + temp.length];
            System.arraycopy(temp2, 0, bytearray, 0, temp2.length);
            System.arraycopy(temp, 0, bytearray, temp2.length, temp.length);
        }

        // A short last chunk keeps only its first half, so the padding byte 1 never reaches the
        // output. Otherwise the last chunk is full and both halves are kept. A count of zero means
        // the input was empty, so neither branch runs and an empty array is returned.
        if(short_last)
        {
            jsonObject = root.get(""+(count - 1)).getAsJsonObject();
            data[0] = new BigInteger((jsonObject.get("0").toString()).replaceAll("\"", ""));
            data[1] = new BigInteger((jsonObject.get("1").toString()).replaceAll("\"", ""));

            data = ec.Decrypted_bytearray(key, data, priv);
            data[0] = data[0].subtract(BigInteger.ONE);
            //data[1] only holds padding

            part1 = to_unsigned_bytearray(data[0]);

            temp2 = new byte[bytearray.length];
            System.arraycopy(bytearray, 0, temp2, 0, bytearray.length);

            bytearray = new byte[temp2.length + part1.length];
            System.arraycopy(temp2, 0, bytearray, 0, temp2.length);
            System.arraycopy(part1, 0, bytearray, temp2.length, part1.length);
        }
        else if(count > 0)
        {
            jsonObject = root.get(""+(count - 1)).getAsJsonObject();
            data[0] = new BigInteger((jsonObject.get("0").toString()).replaceAll("\"", ""));
            data[1] = new BigInteger((jsonObject.get("1").toString()).replaceAll("\"", ""));

            data = ec.Decrypted_bytearray(key, data, priv);
            data[0] = data[0].subtract(BigInteger.ONE);
            data[1] = data[1].subtract(BigInteger.ONE);

            part1 = to_unsigned_bytearray(data[0]);
            part2 = to_unsigned_bytearray(data[1]);
            temp = new byte[part1.length + part2.length];
            System.arraycopy(part1, 0, temp, 0, part1.length);
            System.arraycopy(part2, 0, temp, part1.length, part2.length);

            temp2 = new byte[bytearray.length];
            System.arraycopy(bytearray, 0, temp2, 0, bytearray.length);

            bytearray = new byte[temp2.length + temp.length];
            System.arraycopy(temp2, 0, bytearray, 0, temp2.length);
            System.arraycopy(temp, 0, bytearray, temp2.length, temp.length);
        }
        return bytearray;
    }

    //BigInteger to its unsigned bytes, without the sign byte toByteArray() puts in front
    private byte[] to_unsigned_bytearray(BigInteger big)
    {
        // toByteArray puts a zero byte in front when the top bit is set: 255 gives 00 FF and this
        // returns FF, while zero stays a single 00 byte.
        byte[] bytearray = big.toByteArray();
        if (bytearray.length > 1 && bytearray[0] == 0) { return Arrays.copyOfRange(bytearray, 1, bytearray.length); }
        return bytearray;
    }

    //Decrypt of POINT
    public BigInteger[] get_Decrypted_point(BigInteger[] data, BigInteger priv)
    {
        return ec.Decrypted_point(data, priv);
    }

    //Decrypt of hash
    public String get_Decrypted_hash(BigInteger[] data, BigInteger priv)
    {
        BigInteger[] big = ec.Decrypted_point(data, priv);
        // The first coordinate holds the value placed there by get_Encrypted_hash; it is returned
        // as lowercase hex without leading zeros.
        return big[0].toString(16);
    }
}
