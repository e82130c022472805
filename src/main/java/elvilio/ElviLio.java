package elvilio;

import elvilio.security.Key_pair;
import elvilio.security.Security;

import java.math.BigInteger;

public class ElviLio {


    public static void main(String[] args){
        tests();
    }
    
    public static void tests(){
        
        Security sec = new Security();

        Key_pair key = sec.generate_Key_pair();
        BigInteger priv = key.get_Priv();
        BigInteger pub[] = key.get_Pub();
        
        // Message from Alice
        String stringToEncrypt = "f2178d53ad7dfe07a298a9910cbcd6bed3e987feaeb29baeff2";

        // Encrypted blob (only Bob can decrypt it)
        String blob = sec.get_Encrypted_bytearray(stringToEncrypt.getBytes(), pub); // convert to byte[]
        System.out.println(blob);
        
        // Decrypt with the private key
        System.out.println(new String(sec.get_Decrypted_bytearray(blob, priv)));

    }
    
    
}
