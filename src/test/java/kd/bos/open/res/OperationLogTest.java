/*
 * Checks the operation log through the host. A submit writes one log row pointing at the bill. The
 * list's view operation either opens that bill, printing "form: " with the show parameters as
 * JSON, or prints "tip: " with a message. The tables are emptied before each test, so every log
 * row seen comes from that test's own submits.
 */
package kd.bos.open.res;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** View the record behind a log row; one log row per record of an operation. */
class OperationLogTest extends HostTestBase {

    @Test
    void submitWritesOneLogRowForTheRecord() {
        JSONObject bill = createBill();
        // "op <entity> <operation> <ids>" prints ok on success and the refusal text otherwise.
        assertEquals("ok", exec("op res_pub_app_apply submit " + bill.getLongValue("id")));

        List<JSONObject> logs = list("res_pub_operation_log");
        assertEquals(1, logs.size());
        JSONObject log = logs.get(0);
        // The log row keeps the bill's third code as its number and the bill id as typeid. The
        // type reference names the entity, read through type.number.
        assertEquals(bill.getString("thirdcode"), log.getString("number"));
        assertEquals(bill.getLongValue("id"), log.getLongValue("typeid"));
        assertEquals("submit", log.getString("operationcode"));
        assertEquals("res_pub_app_apply", log.getJSONObject("type").getString("number"));
    }

    @Test
    void viewOpensTheLoggedBillInViewModeInAMainTab() {
        JSONObject bill = createBill();
        exec("op res_pub_app_apply submit " + bill.getLongValue("id"));
        long logId = list("res_pub_operation_log").get(0).getLongValue("id");

        // "listop <entity> <operation> <ids>" runs a list operation on the selected log rows.
        String out = exec("listop res_pub_operation_log view " + logId);
        assertTrue(out.startsWith("form: "), out);
        JSONObject form = JSON.parseObject(out.substring("form: ".length()));
        assertEquals("res_pub_app_apply", form.getString("formId"));
        assertEquals(bill.getLongValue("id"), form.getLongValue("pkId"));
        assertEquals("VIEW", form.getString("status"));
        assertEquals("MainNewTabPage", form.getJSONObject("openStyle").getString("showType"));
        // MUTEX_OBJ_ID carries the bill id as a string, hence the comparison with getString.
        assertEquals(bill.getString("id"), form.getJSONObject("customParams").getString("MUTEX_OBJ_ID"));
    }

    @Test
    void viewTipsForNoRowTwoRowsAndADeletedBill() {
        JSONObject bill = createBill();
        exec("op res_pub_app_apply submit " + bill.getLongValue("id"));
        // A second submit of the same bill adds a second log row, one per run.
        exec("op res_pub_app_apply submit " + bill.getLongValue("id"));
        List<JSONObject> logs = list("res_pub_operation_log");

        // No selected row and two selected rows are each refused with a tip: a row must be chosen,
        // and only one may be.
        assertEquals("tip: 必须选择一行。", exec("listop res_pub_operation_log view"));
        assertEquals("tip: 只能选择一行。",
            exec("listop res_pub_operation_log view " + logs.get(0).getLongValue("id") + " " + logs.get(1).getLongValue("id")));

        // Deleting the bill leaves its log row in place. Viewing that row then gives a tip and
        // opens no form.
        sql("DELETE FROM t_pub_res_app_apply WHERE fid = ?", bill.getLongValue("id"));
        String out = exec("listop res_pub_operation_log view " + logs.get(0).getLongValue("id"));
        assertEquals("tip: 关联单据已经不存在，无法查看。", out);
        assertFalse(out.contains("form:"));
    }
}
