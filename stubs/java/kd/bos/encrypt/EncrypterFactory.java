// Stand-in for the platform's encrypter: a reversible encoding ("{enc}" + Base64); a value without
// the prefix decodes to itself.
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncrypterFactory {

    public interface Encrypter {
        String encode(String text);

        String decode(String text);
    }

    private static final String PREFIX = "{enc}";

    public static Encrypter getEncrypter() {
        return new Encrypter() {
            public String encode(String text) {
                return PREFIX + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
            }

            public String decode(String text) {
                return text == null || !text.startsWith(PREFIX) ? text
                    : new String(Base64.getDecoder().decode(text.substring(PREFIX.length())), StandardCharsets.UTF_8);
            }
        };
    }
}
