// Stand-in for the platform's open API exception.
package kd.bos.openapi.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.openapi.common.constant.ApiErrorCode;

public class OpenApiException extends RuntimeException {

    private final ErrorCode errorCode;

    public OpenApiException(ApiErrorCode code, String message) {
        this(code, message, null);
    }

    public OpenApiException(ApiErrorCode code, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = new ErrorCode(code.getStatusCode(), message);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
