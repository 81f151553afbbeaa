// Stand-in for the platform's encryption utility: a new random password code.
package kd.bos.openapi.common.util;

public class EncryptUtil {

    public static String generatePwCode() {
        return RandomUtil.getRandomString(32);
    }
}
