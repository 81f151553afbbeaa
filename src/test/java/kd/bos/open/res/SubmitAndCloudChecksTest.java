/*
 * Covers submitting a bill to the cloud and the cloud checks the service offers. "service <method>
 * <json>" calls a client-service method with a DTO built by ask and prints its answer. Some
 * answers are JSON, like the stored application or a validation result, and some are plain text,
 * like true, false or a refusal message. Submit rules run through the host, except one check that
 * calls the submit plugin directly. Old-style codes are built the same way the service recognises
 * them.
 */
package kd.bos.open.res;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.isc.util.misc.Hash;
import kd.bos.open.res.plugin.op.ThirdAppApplySubmitOpPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Submit to the cloud, the cloud checks, and old-style third codes. */
class SubmitAndCloudChecksTest extends HostTestBase {

    /**
     * Asks the server for the application it holds for the bill's third code and account.
     */
    private static JSONObject serverStatus(JSONObject bill) {
        return JSON.parseObject(exec("service findThirdApplyServerStatus " + ask(bill, "accountid", bill.getString("accountid"))));
    }

    /**
     * Hashes tenant id and account id joined by a comma. For tenant t1 and account a1 the input is
     * "t1,a1".
     */
    private static String oldCode(JSONObject bill) {
        return "KDRS_" + Hash.mur2digital32(bill.getString("tenantid") + "," + bill.getString("accountid"));
    }

    @Test
    void submitStoresTheApplicationOnTheServerInReview() {
        JSONObject bill = createBill();
        assertEquals("ok", exec("op res_pub_app_apply submit " + bill.getLongValue("id")));

        // After submit the server holds the bill in review, with number code plus 1 and isold "0"
        // for a new-style code.
        JSONObject stored = serverStatus(bill);
        assertEquals("R", stored.getString("billstatus"));
        assertEquals(bill.getString("thirdcode") + "1", stored.getString("billno"));
        assertEquals("0", stored.getString("isold"));
    }

    @Test
    void submitRules() {
        JSONObject bill = createBill();
        JSONObject other = createBill();
        // With no id, two ids or id 0 (an unsaved bill), the submit is refused with a message and
        // nothing is sent.
        assertEquals("请至少选择一行进行操作。", exec("op res_pub_app_apply submit"));
        assertEquals("不能选择多行。", exec("op res_pub_app_apply submit " + bill.getLongValue("id") + " " + other.getLongValue("id")));
        assertEquals("请先保存数据后再提交。", exec("op res_pub_app_apply submit 0"));

        // Clearing the code and calling the plugin directly, outside the host, shows that it
        // throws KDBizException with error code Data_Invalid.
        sql("UPDATE t_pub_res_app_apply SET fthirdcode = NULL WHERE fid = ?", other.getLongValue("id"));
        DynamicObject[] noCode = {BusinessDataServiceHelper.loadSingle(other.getLongValue("id"), "res_pub_app_apply")};
        KDBizException refused = assertThrows(KDBizException.class, () -> new ThirdAppApplySubmitOpPlugin()
            .beforeExecuteOperationTransaction(new BeforeOperationArgs("submit", noCode)));
        assertEquals("Data_Invalid", refused.getErrorCode().getCode());
        assertEquals("thirdcode, name and email are required", refused.getMessage());

        // No target url on the bill: the public.resource.server setting is used; an old-style code is sent as isold 1.
        sql("UPDATE t_pub_res_app_apply SET ftargeturl = NULL, fthirdcode = ? WHERE fid = ?", oldCode(bill), bill.getLongValue("id"));
        // Keeps the JSON copy in step with the row so that ask sends the old-style code.
        bill.put("thirdcode", oldCode(bill));
        assertEquals("ok", exec("op res_pub_app_apply submit " + bill.getLongValue("id")));
        // The bill had no target URL, yet the server received it, so submit fell back to the
        // public.resource.server address.
        assertEquals("1", serverStatus(bill).getString("isold"));
    }

    @Test
    void thirdCodeHeldByAnotherAccountIsNotFree() {
        JSONObject bill = createBill();
        exec("op res_pub_app_apply submit " + bill.getLongValue("id"));

        // The bill's own account may use its code. Asking for the same code as account "another"
        // is refused with the server's message.
        JSONObject own = JSON.parseObject(exec("service checkThirdCodeServerValid " + ask(bill, "accountid", bill.getString("accountid"))));
        assertTrue(own.getBooleanValue("thirdCodeResult"));
        JSONObject other = JSON.parseObject(exec("service checkThirdCodeServerValid " + ask(bill, "accountid", "another")));
        assertFalse(other.getBooleanValue("thirdCodeResult"));
        assertEquals("third code " + bill.getString("thirdcode") + " is held by another account", other.getString("thirdCodeMessage"));
    }

    @Test
    void emailHeldByAnotherCodeIsRefusedWithTheServersMessage() {
        JSONObject bill = createBill();
        exec("op res_pub_app_apply submit " + bill.getLongValue("id"));
        // The newcomer has no accountid, so ask puts a null value there, and fastjson leaves null
        // fields out of the JSON by default.
        JSONObject newcomer = new JSONObject();
        newcomer.put("thirdcode", "NEWCODE");
        newcomer.put("accesstoken", "token");

        // A free email gives the text true. An email held by another code gives the server's
        // message verbatim instead of false.
        assertEquals("true", exec("service checkEmailServerExits " + ask(newcomer, "email", "free@demo.example")));
        assertEquals("email " + bill.getString("email") + " is held by third code " + bill.getString("thirdcode"),
            exec("service checkEmailServerExits " + ask(newcomer, "email", bill.getString("email"))));
    }

    @Test
    void statusOfAnUnknownCodeFailsWithTheUrl() {
        JSONObject unknown = new JSONObject();
        unknown.put("thirdcode", "UNKNOWN");
        unknown.put("accesstoken", "token");
        // A failed request is reported with the full endpoint: the server URL followed by
        // kapi/v2/kdec/kdec_public_resource/thirdapplyserver/findApplyInfo, plus the server's own
        // message.
        String out = exec("service findThirdApplyServerStatus " + ask(unknown, "accountid", "1"));
        assertTrue(out.startsWith("提交失败，访问云端地址 " + serverUrl + "kapi/v2/kdec/kdec_public_resource/thirdapplyserver/findApplyInfo"), out);
        assertTrue(out.contains("no application for third code UNKNOWN"), out);
    }

    @Test
    void onlyTheCodeOfTenantAndAccountIsOld() {
        JSONObject bill = createBill();
        // A freshly created bill's code is not old. The lower-cased old-style code still counts as
        // old, so the comparison ignores case.
        assertEquals("false", exec("service isThirdAppOldCode " + ask(bill, "tenantid", bill.getString("tenantid"))));
        bill.put("thirdcode", oldCode(bill).toLowerCase());
        assertEquals("true", exec("service isThirdAppOldCode " + ask(bill, "tenantid", bill.getString("tenantid"))));
    }
}
