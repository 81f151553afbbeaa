/*
 * Shared JUnit base. It starts a local HTTP server once per test class on a free port and points
 * the public.resource.server property at it. Before each test it empties the bill and
 * operation-log tables. Its helpers drive the host through text commands, run SQL directly, post
 * review decisions to the server and build request DTOs.
 */
package kd.bos.open.res;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import standin.Host;
import standin.ResourceServer;

/** Runs the jobs the way the host does, against the cloud replacement on a free local port. */
abstract class HostTestBase {

    static HttpServer server;
    static String serverUrl;

    @BeforeAll
    static void startServer() throws IOException {
        server = ResourceServer.start(0);
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Must be set before the code under test reads the property. A bill without a target URL
        // is sent to this address.
        System.setProperty("public.resource.server", serverUrl);
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @BeforeEach
    void emptyTables() {
        sql("DELETE FROM t_pub_res_app_apply");
        sql("DELETE FROM t_pub_res_operation_log");
    }

    static String exec(String line) {
        return Host.exec(line);
    }

    static List<JSONObject> list(String entity) {
        List<JSONObject> rows = new ArrayList<>();
        // The list command prints one JSON object per line. An empty output splits into one empty
        // string, which the check skips, so an empty table gives an empty list.
        for (String line : exec("list " + entity).split("\n")) {
            if (!line.isEmpty()) {
                rows.add(JSON.parseObject(line));
            }
        }
        return rows;
    }

    /** A new application bill, made by createThirdAppApplyByEnvType; returns its row. */
    static JSONObject createBill() {
        exec("create DEV");
        List<JSONObject> rows = list("res_pub_app_apply");
        // Relies on list printing rows in insertion order, so that the last row is the one just
        // made.
        return rows.get(rows.size() - 1);
    }

    static void sql(String sql, Object... params) {
        DB.execute(DBRoute.basedata, sql, params);
    }

    static void review(String thirdCode, String status) throws IOException {
        // thirdCode and status go into the query string without URL encoding.
        URL url = new URL(serverUrl + "review?thirdcode=" + thirdCode + "&status=" + status);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        // Only exactly 200 is accepted, and the reply body is not read.
        if (connection.getResponseCode() != 200) {
            throw new IOException("review answered " + connection.getResponseCode());
        }
    }

    /** A DTO, as JSON, that asks the server about a bill row. */
    static String ask(JSONObject bill, String field, Object value) {
        JSONObject dto = new JSONObject();
        dto.put("thirdcode", bill.getString("thirdcode"));
        dto.put("targeturl", serverUrl);
        dto.put("accesstoken", bill.getString("accesstoken"));
        dto.put("accountid", bill.getString("accountid"));
        // Put last, so it can replace one of the four fields above, as ask(bill, "accountid",
        // "another") does.
        dto.put(field, value);
        return dto.toJSONString();
    }
}
