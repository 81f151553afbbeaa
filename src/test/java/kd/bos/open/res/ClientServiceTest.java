/*
 * Tests the three client-service calls through the host's text commands. "find <account>" prints a
 * bill as JSON or null, "info" prints a result with errorCode, status and data for the current
 * account, and "create <envType>" makes a draft. Each test starts from emptied bill and log
 * tables. The review state on the server is driven with review() between info calls.
 */
package kd.bos.open.res;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.encrypt.EncrypterFactory;

/** Find the approved application, application info of the current account, create an application. */
class ClientServiceTest extends HostTestBase {

    private static JSONObject info() {
        return JSON.parseObject(exec("info"));
    }

    /**
     * Reads the first listed bill. In the tests that use it, the first info call is the only step
     * that makes a bill, so this is that bill.
     */
    private static JSONObject onlyBill() {
        return list("res_pub_app_apply").get(0);
    }

    @Test
    void findGivesTheHighestApprovedVersionElseCopiesTheOldRowElseNull() {
        // Inserts three rows for account acc-x: versions 1 and 2 with status S, and version 3 with
        // status R. find returns CODE2, so the R row is passed over despite its higher version,
        // and among the S rows version 2 beats version 1.
        String insert = "INSERT INTO t_pub_res_app_apply (fid, fbillstatus, fthirdcode, fbillno, faccountid, fversion) VALUES (?, ?, 'CODE', ?, 'acc-x', ?)";
        sql(insert, 1L, "S", "CODE1", 1);
        sql(insert, 2L, "S", "CODE2", 2);
        sql(insert, 3L, "R", "CODE3", 3);
        assertEquals("CODE2", JSON.parseObject(exec("find acc-x")).getString("billno"));

        // This account has no inserted row, yet find returns an approved bill built from data the
        // test does not insert.
        JSONObject copied = JSON.parseObject(exec("find 1400000000000000002"));
        assertEquals("S", copied.getString("billstatus"));
        assertEquals("OLDAPP011", copied.getString("billno"));
        assertEquals("Operator", copied.getString("appilerusername"));

        // The host prints the literal null when nothing is found for the account.
        assertEquals("null", exec("find 1400000000000000001"));
    }

    @Test
    void infoAppliesThenFollowsTheReviewUntilApproved() throws IOException {
        // The first call files an application: errorCode APPLY01 with status true, and the new
        // bill is in review (R).
        JSONObject applied = info();
        assertEquals("APPLY01", applied.getString("errorCode"));
        assertTrue(applied.getBooleanValue("status"));
        JSONObject bill = onlyBill();
        assertEquals("R", bill.getString("billstatus"));

        // Calling again while the bill is still in review gives APPLY02.
        assertEquals("APPLY02", info().getString("errorCode"));

        // After the server approves the bill, info returns errorCode 0 and the decoded keys. The
        // access token equals the decoded stored one, and the public key no longer begins with the
        // {enc} prefix.
        review(bill.getString("thirdcode"), "S");
        JSONObject approved = info();
        assertEquals("0", approved.getString("errorCode"));
        JSONObject keys = approved.getJSONObject("data");
        assertFalse(keys.getString("secretKey").isEmpty());
        assertEquals(EncrypterFactory.getEncrypter().decode(bill.getString("accesstoken")), keys.getString("accesstoken"));
        assertFalse(keys.getString("publickey").startsWith("{enc}"));
        assertEquals("S", onlyBill().getString("billstatus"));
    }

    @Test
    void failedReviewWithoutApprovedRowIsApply04() throws IOException {
        // Called only to file the bill, so its result is not checked.
        info();
        // A failed review with no approved row gives APPLY04, and the local bill takes the
        // server's F.
        review(onlyBill().getString("thirdcode"), "F");
        assertEquals("APPLY04", info().getString("errorCode"));
        assertEquals("F", onlyBill().getString("billstatus"));
    }

    @Test
    void disabledApplicationIsApply03() throws IOException {
        info();
        // A disabled application gives APPLY03, and the local bill takes the server's D.
        review(onlyBill().getString("thirdcode"), "D");
        assertEquals("APPLY03", info().getString("errorCode"));
        assertEquals("D", onlyBill().getString("billstatus"));
    }

    @Test
    void createMakesADraftForTheEnvironmentType() {
        JSONObject bill = createBill();
        assertEquals("A", bill.getString("billstatus"));
        assertEquals(serverUrl, bill.getString("targeturl"));
        assertEquals("<DEV_TARGET_ACCOUNT_ID>", bill.getString("targetaccountid"));
        // A new bill is version 1, so its number is the code followed by 1.
        assertEquals(bill.getString("thirdcode") + "1", bill.getString("billno"));

        // An unknown environment type comes back as printed text, not as a thrown error.
        assertEquals("saveAppApply error:invalid envType, envType is only PRD, SDX, TE, DEV.", exec("create XYZ"));
    }
}
