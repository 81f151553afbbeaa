// Stand-in for the platform's API result handed back to a caller: the same fields as the open API result.
package kd.bos.service.authorize.model;

import kd.bos.openapi.common.result.CustomApiResult;

public class ApiCommonResult<T> extends CustomApiResult<T> {

    private static <T> ApiCommonResult<T> of(boolean status, String errorCode, String message) {
        ApiCommonResult<T> result = new ApiCommonResult<>();
        result.setStatus(status);
        result.setErrorCode(errorCode);
        result.setMessage(message);
        return result;
    }

    public static <T> ApiCommonResult<T> getSuccessResult(String errorCode, String message) {
        return of(true, errorCode, message);
    }

    public static <T> ApiCommonResult<T> getFailResult(String errorCode, String message) {
        return of(false, errorCode, message);
    }
}
