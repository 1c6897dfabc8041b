/*
 * Drives the game-facing calls of WELTADORHelper (role data, entering a zone, paying and logging
 * out) against a local SdkServer, and checks both the answer handed back and the request the
 * server logged. Most tests first register an account through SdkTestBase.register so the SDK has
 * a user. They then make the call and wait with waitFor, because the answer comes back through the
 * main looper after a request on another thread.
 */
package com.weltador.ui.frame;

import android.util.Log;
import android.webkit.WebView;

import com.weltador.ui.data.WELTADORRoleData;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the game reports and pays through the SDK, against the SDK server stand-in. */
public class GameJobsTest extends SdkTestBase {
    /**
     * Slot 0 holds the last answer's code and slot 1 its message; tests clear slot 0 before a call
     * so that waitFor only sees the new answer.
     */
    private final String[] answer = new String[2];

    private void answered(String code, String message) {
        answer[0] = code;
        answer[1] = message;
    }

    /**
     * A role carrying the fields the roledata report is checked for: roleid 1001 and zone name S1.
     */
    private static WELTADORRoleData role() {
        WELTADORRoleData role = new WELTADORRoleData();
        role.setRoleId("1001");
        role.setRoleName("hero");
        role.setRoleLevel("12");
        role.setZoneId("1");
        role.setZoneName("S1");
        return role;
    }

    @Test
    public void roleDataAndEnterGameReachTheServer() {
        sdk.onCreate(activity, null);
        // With no account yet, the refusal comes back at once, so the message is checked with no
        // wait.
        sdk.setRoleData(activity, role(), this::answered);
        assertEquals("未登录的错误码", answer[1]);
        sdk.setRoleData(activity, null, this::answered);
        assertEquals("角色参数不正确的错误码", answer[1]);

        register("player21", "secret1");
        answer[0] = null;
        sdk.setRoleData(activity, role(), this::answered);
        waitFor(() -> answer[0] != null);
        assertEquals("success", answer[0]);
        // The server logs each request as its action name, a space and then its parameters, so
        // contains() can check the role and user fields that were sent.
        String report = lastRequest("user_fcm.roledata");
        assertTrue(report, report.contains("roleid=1001") && report.contains("uname=player21") && report.contains("zonename=S1"));

        answer[0] = null;
        // enterGame sends the zone it is given, S2 here, and not the role's S1.
        sdk.enterGame(activity, "S2", this::answered);
        waitFor(() -> answer[0] != null);
        assertEquals("success", answer[0]);
        assertTrue(lastRequest("user_fcm.entergame").contains("zonename=S2"));
    }

    @Test
    public void anUnreachableServerFailsTheReport() {
        register("player25", "secret5");
        // The server is stopped before the call, so the request fails and the SDK answers
        // "failed".
        server.stop();
        sdk.enterGame(activity, "S1", this::answered);
        waitFor(() -> answer[0] != null);
        assertEquals("failed", answer[0]);
    }

    @Test
    public void alipayGetsTheServersOrderString() {
        register("player22", "secret2");
        // The price 600 appears as total_amount=6.00 in the Alipay data checked below, so the
        // amount is in hundredths.
        sdk.pay(activity, "", "S1", "cp-22", "1001", "", "600", "p1", "gems", "", "", null);
        // imageView2 switches the pay screen from WeChat to Alipay before phone_submit sends the
        // order.
        click(top(), "imageView2");
        click(top(), "phone_submit");
        // The test waits for the first "Pay" log line, which marks that the order reply has been
        // handled.
        waitFor(() -> !ShadowLog.getLogsForTag("Pay").isEmpty());
        String order = PaySelectView.sdkOrder;
        assertTrue(lastRequest("pay.order").contains("paytype=zhifubao"));
        boolean handed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WELTADORHelper")) {
            // This is the exact line the helper logs: the server's order id, the product name, and
            // the amount in yuan.
            handed |= item.msg.equals("-alipay--data===out_trade_no=" + order + "&subject=gems&total_amount=6.00");
        }
        assertTrue(handed);
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("Pay").get(0).type);
    }

    @Test
    public void wechatLoadsTheH5PageForTheServersOrder() {
        register("player23", "secret3");
        sdk.pay(activity, "", "S1", "cp-23", "1001", "", "600", "p1", "gems", "", "", null);
        // WeChat is the pay screen's default, so submitting without a switch orders with
        // paytype=weixin.
        click(top(), "phone_submit");
        waitFor(() -> top() instanceof H5ShowView);
        WebView page = find(top(), "show_webview");
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL carries the product, the price still as 600, and the order id that
        // PaySelectView kept.
        assertTrue(url, url.endsWith("?app=pay.wxh5.openapp&proname=gems&money=600&orderid=" + PaySelectView.sdkOrder));
        assertTrue(lastRequest("pay.order").contains("paytype=weixin"));
    }

    @Test
    public void logoutIsRefusedBeforeAZoneAndReportsTheExitInOne() {
        register("player24", "secret4");
        Boolean[] exit = new Boolean[1];
        // Before any zone is entered, logout answers false at once and sends no fcmbehavior
        // report.
        sdk.logout(activity, isChannelExit -> exit[0] = isChannelExit);
        assertFalse(exit[0]);
        assertNull(lastRequest("user_fcm.fcmbehavior"));

        sdk.enterGame(activity, "S1", this::answered);
        waitFor(() -> answer[0] != null);
        new FloatView(activity);
        // Reset to null so the next assert proves that the second logout answered.
        exit[0] = null;
        sdk.logout(activity, isChannelExit -> exit[0] = isChannelExit);
        // Once a zone is entered, logout answers true, clears the user name, closes the float
        // window, and reports the exit with bt=0.
        assertTrue(exit[0]);
        assertEquals("", sdk.weltaDorUser.getUName());
        assertNull(windowHolding("float_iv"));
        waitFor(() -> lastRequest("user_fcm.fcmbehavior") != null);
        assertTrue(lastRequest("user_fcm.fcmbehavior").startsWith("user_fcm.fcmbehavior user=player24 bt=0"));
    }
}
