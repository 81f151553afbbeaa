// Stand-in for the platform's API result handed back to a caller.
package kd.bos.service.authorize.model;

public class ApiCommonResult<T> {

    private boolean status;
    private String errorCode;
    private String message;
    private T data;

    private static <T> ApiCommonResult<T> of(boolean status, String errorCode, String message) {
        ApiCommonResult<T> result = new ApiCommonResult<>();
        result.status = status;
        result.errorCode = errorCode;
        result.message = message;
        return result;
    }

    public static <T> ApiCommonResult<T> getSuccessResult(String errorCode, String message) {
        return of(true, errorCode, message);
    }

    public static <T> ApiCommonResult<T> getFailResult(String errorCode, String message) {
        return of(false, errorCode, message);
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
