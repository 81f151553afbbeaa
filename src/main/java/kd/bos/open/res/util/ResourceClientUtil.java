package kd.bos.open.res.util;

import kd.bos.encrypt.EncrypterFactory;
import kd.bos.open.res.model.ThirdAppApplyDto;

public class ResourceClientUtil {

    /**
     * The public key and access token are stored encoded through the platform encrypter; decodes
     * both in place so that the caller gets usable keys.
     */
    public static void updateKey(ThirdAppApplyDto thirdAppApplyDto) {
        thirdAppApplyDto.setPublickey(EncrypterFactory.getEncrypter().decode(thirdAppApplyDto.getPublickey()));
        thirdAppApplyDto.setAccesstoken(EncrypterFactory.getEncrypter().decode(thirdAppApplyDto.getAccesstoken()));
    }
}
