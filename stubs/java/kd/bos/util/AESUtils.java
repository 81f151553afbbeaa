// Stand-in for the platform's AES utility: a new random AES key, Base64-encoded.
package kd.bos.util;

import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.KeyGenerator;

public class AESUtils {

    public static String getBase64EncodeKey() throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        return Base64.getEncoder().encodeToString(generator.generateKey().getEncoded());
    }
}
