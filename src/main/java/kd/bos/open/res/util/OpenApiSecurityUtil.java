/*
 * Sends one application DTO to a cloud endpoint as a signed JSON POST and parses the reply.
 * sendSignApiRequest builds, signs and sends the request, and read drains the reply stream into a
 * UTF-8 string.
 */
package kd.bos.open.res.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 向云端发送签名请求。
 */
public class OpenApiSecurityUtil {

    /**
     * POSTs the DTO as JSON, signed with HMAC-SHA256 of timestamp + body keyed by the DTO's access
     * token, and reads the reply as CustomApiResult of the given data class. Characters that a URL
     * may not hold, such as "<" and ">", are quoted. A transport failure or a non-2xx answer throws
     * OpenApiException.
     */
    public static <T> CustomApiResult<T> sendSignApiRequest(ThirdAppApplyDto dto, String url, Class<T> dataClass, String accountId) {
        // The body is serialized once, and the same string is both signed and written. The
        // server's HMAC over timestamp plus body matches only if neither string changes in
        // between.
        String body = JSON.toJSONString(dto);
        // Milliseconds since the epoch. The same string goes into the MAC input and the timestamp
        // header, so the receiver can recompute the signature.
        String timestamp = String.valueOf(System.currentTimeMillis());
        HttpURLConnection connection = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The DTO must carry an access token. A null token throws NullPointerException here,
            // which the catch below does not handle.
            mac.init(new SecretKeySpec(dto.getAccesstoken().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sign = Base64.getEncoder().encodeToString(mac.doFinal((timestamp + body).getBytes(StandardCharsets.UTF_8)));
            URL target = new URL(url);
            // The multi-argument URI constructor quotes characters that are illegal in the path
            // and query, and toASCIIString also percent-encodes non-ASCII characters. For example,
            // a path "/a b" becomes "/a%20b". Port -1, which URL gives when no port is written,
            // stays undefined, and any fragment is dropped.
            URI quoted = new URI(target.getProtocol(), target.getUserInfo(), target.getHost(), target.getPort(), target.getPath(), target.getQuery(), null);
            connection = (HttpURLConnection) new URL(quoted.toASCIIString()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A connect wait longer than 10 s or a read wait longer than 30 s raises
            // SocketTimeoutException. That is an IOException, so it ends up in the catch below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("sign", sign);
            connection.setRequestProperty("timestamp", timestamp);
            connection.setRequestProperty("accountId", accountId);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Integer division accepts 200 to 299: 204 / 100 = 2 passes, while 302 / 100 = 3 and
            // 404 / 100 = 4 throw. The error body is never read.
            if (status / 100 != 2) {
                throw new OpenApiException(ApiErrorCode.HTTP_INTERNAL_ERROR, "HTTP " + status + " from " + url);
            }
            // The TypeReference built with dataClass fills the T of CustomApiResult<T>, so
            // fastjson builds the data field as dataClass instead of a generic JSON object.
            return JSON.parseObject(read(connection.getInputStream()), new TypeReference<CustomApiResult<T>>(dataClass) {});
        } catch (IOException | GeneralSecurityException | URISyntaxException e) {
            // Network, MAC and URL-syntax failures all surface as one OpenApiException that names
            // the URL and keeps the cause.
            throw new OpenApiException(ApiErrorCode.HTTP_INTERNAL_ERROR, "request to " + url + " failed: " + e, e);
        } finally {
            // Runs on every path out of the method, including the status error thrown above.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Closes the stream it is given. read with a non-empty buffer returns at least one byte or -1,
     * so the loop ends only at end of stream. Decoding happens once, after all bytes are
     * collected, so a multi-byte character split across two 4096-byte reads stays intact.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
