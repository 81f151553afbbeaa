// Stand-in for the platform's open API error codes; a code's status code is its name.
package kd.bos.openapi.common.constant;

public enum ApiErrorCode {
    Data_Invalid, Data_UpdateFail, HTTP_INTERNAL_ERROR;

    public String getStatusCode() {
        return name();
    }
}
