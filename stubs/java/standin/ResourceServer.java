// Stand-in for the cloud "public resource" server: a small working replacement that keeps
// applications in memory by third code and checks each request's sign.
// Start: standin.ResourceServer <port>; a reviewer decides with POST /review?thirdcode=X&status=S|F|D|A|R.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.open.res.model.ThirdAppApplyValidateResultDto;
import kd.bos.openapi.common.result.CustomApiResult;

public class ResourceServer {

    private final Map<String, ThirdAppApplyDto> applications = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("ResourceServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts a server on this machine; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ResourceServer state = new ResourceServer();
        server.createContext("/", exchange -> {
            try {
                state.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        if (path.equals("/review")) {
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
            String fileServer = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/fileserver/";
            send(exchange, 200, review(query.get("thirdcode"), query.get("status"), fileServer));
            return;
        }
        int at = path.lastIndexOf("thirdapplyserver/");
        if (at < 0) {
            send(exchange, 404, result(false, "Not_Found", "no such path: " + path, null));
            return;
        }
        ThirdAppApplyDto dto = JSON.parseObject(body, ThirdAppApplyDto.class);
        if (!signed(exchange, body, dto)) {
            send(exchange, 401, result(false, "Sign_Invalid", "the sign does not match", null));
            return;
        }
        switch (path.substring(at + "thirdapplyserver/".length())) {
            case "createOrUpdate":
                send(exchange, 200, createOrUpdate(dto));
                break;
            case "findThirdCodeExits":
                send(exchange, 200, findThirdCodeExits(dto));
                break;
            case "checkEmailExits":
                send(exchange, 200, checkEmailExits(dto));
                break;
            case "findApplyInfo":
                send(exchange, 200, findApplyInfo(dto));
                break;
            default:
                send(exchange, 404, result(false, "Not_Found", "no such path: " + path, null));
        }
    }

    /** The sign is keyed by the token held for the third code, or for a new code by the body's token. */
    private boolean signed(HttpExchange exchange, String body, ThirdAppApplyDto dto) {
        ThirdAppApplyDto held = dto == null || dto.getThirdcode() == null ? null : applications.get(dto.getThirdcode());
        String token = held != null ? held.getAccesstoken() : dto == null ? null : dto.getAccesstoken();
        String sign = exchange.getRequestHeaders().getFirst("sign");
        if (token == null || token.isEmpty() || sign == null) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal((exchange.getRequestHeaders().getFirst("timestamp") + body).getBytes(StandardCharsets.UTF_8));
            return MessageDigest.isEqual(expected, Base64.getDecoder().decode(sign));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private CustomApiResult<Object> createOrUpdate(ThirdAppApplyDto dto) {
        if (isBlank(dto.getThirdcode()) || isBlank(dto.getName()) || isBlank(dto.getEmail())) {
            return result(false, "Data_Invalid", "thirdcode, name and email are required", null);
        }
        ThirdAppApplyDto held = applications.get(dto.getThirdcode());
        if (held != null && "D".equals(held.getBillstatus())) {
            return result(false, "Data_UpdateFail", "application " + dto.getThirdcode() + " is disabled", null);
        }
        if (isBlank(dto.getBillno())) {
            dto.setBillno(dto.getThirdcode() + dto.getVersion());
        }
        dto.setBillstatus("R");
        dto.setSecretKey(null);
        dto.setFileserver(null);
        applications.put(dto.getThirdcode(), dto);
        return result(true, null, null, Collections.singletonMap("status", "true"));
    }

    private CustomApiResult<Object> findThirdCodeExits(ThirdAppApplyDto dto) {
        ThirdAppApplyDto held = applications.get(dto.getThirdcode());
        ThirdAppApplyValidateResultDto check = new ThirdAppApplyValidateResultDto();
        check.setThirdCodeResult(held == null || Objects.equals(held.getAccountid(), dto.getAccountid()));
        if (!check.isThirdCodeResult()) {
            check.setThirdCodeMessage("third code " + dto.getThirdcode() + " is held by another account");
        }
        return result(true, null, null, check);
    }

    private CustomApiResult<Object> checkEmailExits(ThirdAppApplyDto dto) {
        ThirdAppApplyValidateResultDto check = new ThirdAppApplyValidateResultDto();
        check.setEmailResult(true);
        for (ThirdAppApplyDto held : applications.values()) {
            if (held.getEmail().equalsIgnoreCase(String.valueOf(dto.getEmail())) && !held.getThirdcode().equals(dto.getThirdcode())) {
                check.setEmailResult(false);
                check.setEmailMessage("email " + dto.getEmail() + " is held by third code " + held.getThirdcode());
            }
        }
        return result(true, null, null, check);
    }

    private CustomApiResult<Object> findApplyInfo(ThirdAppApplyDto dto) {
        ThirdAppApplyDto held = applications.get(String.valueOf(dto.getThirdcode()));
        if (held == null) {
            return result(false, "Data_NotFound", "no application for third code " + dto.getThirdcode(), null);
        }
        ThirdAppApplyDto info = new ThirdAppApplyDto();
        info.setThirdcode(held.getThirdcode());
        info.setBillno(held.getBillno());
        info.setBillstatus(held.getBillstatus());
        info.setIsold(held.getIsold());
        info.setSecretKey(held.getSecretKey());
        info.setFileserver(held.getFileserver());
        return result(true, null, null, info);
    }

    /** The reviewer's decision; an approval (S) makes the secret key and names the file server. */
    private CustomApiResult<Object> review(String thirdCode, String status, String fileServer) {
        ThirdAppApplyDto held = thirdCode == null ? null : applications.get(thirdCode);
        if (held == null) {
            return result(false, "Data_NotFound", "no application for third code " + thirdCode, null);
        }
        held.setBillstatus(status);
        held.setSecretKey("S".equals(status) ? UUID.randomUUID().toString().replace("-", "") : null);
        held.setFileserver("S".equals(status) ? fileServer : null);
        return result(true, null, null, Collections.singletonMap("status", status));
    }

    private static CustomApiResult<Object> result(boolean status, String errorCode, String message, Object data) {
        CustomApiResult<Object> result = new CustomApiResult<>();
        result.setStatus(status);
        result.setErrorCode(errorCode);
        result.setMessage(message);
        result.setData(data);
        return result;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] bytes = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
