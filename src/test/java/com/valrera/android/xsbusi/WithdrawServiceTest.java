/*
 * Robolectric tests drive the SDK's withdraw flow against a local WithdrawServer that is built
 * before each test and stopped after it. Each test reads the withdraw config, withdraws by item id
 * and reads the records through the SdkTestSupport helpers, then checks the codes, messages and
 * balances the SDK returns. Several tests stop the server partway through, so that the later steps
 * show what the SDK answers from its cache or without a network. Withdrawals need bind() first, or
 * they come back with 1007.
 */
package com.valrera.android.xsbusi;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;

import gameserver.WithdrawServer;

import static com.valrera.android.xsbusi.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WithdrawServiceTest {

    private WithdrawServer server;

    @Before
    public void start() throws Exception {
        // The constructor parses withdraw-data.json again each time, so residues and records used
        // up in one test do not carry into the next.
        server = newProcess("20");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The bind is asserted right after the call, so the test expects the callback to have run
     * before wxBind returns; a reported bind error fails the test at once.
     */
    private static void bind() {
        XSBusiSdk.wxBind(new com.valrera.android.sdk.utils.WxHandler.WXLoginResultCallback() {
            @Override
            public void onWxBindError(String errorMsg) {
                fail(errorMsg);
            }

            @Override
            public void onWxBindSuccess() {
            }
        });
        assertTrue(XSBusiSdk.isWXBind());
    }

    private static void assertResult(String code, String msg, WithdrawResult result) {
        assertEquals(code, result.code);
        assertEquals(msg, result.msg);
    }

    @Test
    public void withdrawalThroughTheSdkLowersTheBalanceAndIsRecorded() throws Exception {
        bind();
        assertEquals(4, config().withdrawConfigs.size());
        // The 15 left from the starting balance after the 5 item shows that the SDK takes the
        // balance the server sends back.
        assertResult("0", "提现成功", withdraw(2));
        assertEquals("15", XSBusiSdk.getUserAmount());
        assertEquals(0, config().withdrawConfigs.get(1).residue);

        WithdrawRecordList list = records();
        assertEquals("0", list.code);
        // The server lists records newest first, so with one earlier record in the data file the
        // new withdrawal is at index 0 and the list holds two.
        assertEquals(2, list.data.size());
        assertEquals("5", list.data.get(0).amount);
        assertEquals("提现成功", list.data.get(0).msg);
        // The server stores status 4 for an item that is paid at once; the SDK is expected to show
        // it as 2.
        assertEquals("4 becomes 2", 2, list.data.get(0).status);
    }

    @Test
    public void configIsFetchedOnceAndCachedUntilRefreshAccount() throws Exception {
        WithdrawServiceV5 service = ServiceManager.getService(WithdrawServiceV5.class);
        // The level reads 0 until the first config fetch fills it in from the server's 12.
        assertEquals(0, service.getLevel());
        WithdrawConfigBean config = config();
        assertEquals(12, config.level);
        assertEquals(12, service.getLevel());
        assertEquals("0.3", service.getFirstWithdrawPrice());
        assertFalse(service.hasWithdrawPrice());
        // Without the real attribution the tips are rewritten once, however often they are read.
        assertTrue(config.withdrawConfigs.get(2).tipBar1.startsWith("账户余额满足300元"));
        assertEquals(3, config.tipBarList.length);
        // With the server down, the same object can only come from the SDK's cache; refreshAccount
        // drops that cache, and the next fetch then fails and gives null.
        server.stop();
        assertSame(config, config());
        assertEquals(3, config().tipBarList.length);
        XSBusiSdk.refreshAccount();
        assertNull(config());
    }

    @Test
    public void realAttributionKeepsTheServersTips() throws Exception {
        // With the real-attribution flag set, the server's empty tipBar1 and its two tips reach
        // the caller unchanged, not rewritten as in the test above.
        DataCenter.putInt(XSBusiSdk.KEY_HAS_REAL_ATTR, 1);
        WithdrawConfigBean config = config();
        assertEquals("", config.withdrawConfigs.get(2).tipBar1);
        assertEquals(2, config.tipBarList.length);
    }

    @Test
    public void anEmptyTipListGetsTheRulesAlone() throws Exception {
        // The server's private data object is reached by reflection so that its tipBarList is
        // empty before the first fetch.
        Field data = WithdrawServer.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JsonObject) data.get(server)).add("tipBarList", new JsonArray());
        String[] tips = config().tipBarList;
        assertEquals(1, tips.length);
        assertTrue(tips[0].startsWith("提现规则"));
    }

    @Test
    public void withdrawalErrorsComeBackWithTheirCodes() throws Exception {
        // The order matters: unbound gives 1007, bound with no config fetched gives 1001, and only
        // after config() does the item check run. These codes and messages differ from the
        // server's 1000xx answers, for example 1005 here against the server's 100003 for too
        // little balance.
        assertResult("1007", "请先绑定微信", withdraw(1));
        bind();
        assertResult("1001", "正在检测支付环境，请稍后重试。", withdraw(1));
        config();
        assertResult("1002", "提现额度未开启", withdraw(99));
        // The balance is written straight into DataCenter, so the next check sees 0.1, which is
        // below item 2's price.
        DataCenter.putString(GameDataService.KEY_AMOUNT, "0.1");
        assertResult("1005", "余额不足，无法提现", withdraw(2));
        DataCenter.putString(GameDataService.KEY_AMOUNT, "600");
        assertResult("1006", "该额度的提现次数已用完", withdraw(4));

        assertResult("0", "提现成功", withdraw(1));
        // Withdrawing the 0.3 item leaves the balance at 600 and marks the first-withdrawal price
        // as taken, so a second try gets 1003.
        assertEquals("the 0.3 item leaves the balance", "600", XSBusiSdk.getUserAmount());
        assertTrue(ServiceManager.getService(WithdrawServiceV5.class).hasWithdrawPrice());
        assertResult("1003", "您已领取该福利", withdraw(1));
        assertResult("0", "提现成功", withdraw(2));
        assertResult("1003", "今日次数用完，明日再来领取吧！", withdraw(2));

        assertResult("0", "提现申请已提交，请等待审核", withdraw(3));
        // Items other than type 1 are stored by the server with status 0, and the SDK shows them
        // as 6; 600 falling to 295 means 305 was taken for item 3.
        assertEquals("0 becomes 6", 6, records().data.get(0).status);
        assertEquals("295", XSBusiSdk.getUserAmount());
        DataCenter.putString(GameDataService.KEY_AMOUNT, "600");
        server.stop();
        // With the server stopped, the answer is 1006 without refresh, whereas the network failure
        // on item 1 comes back with refresh set.
        WithdrawResult failed = withdraw(3);
        assertEquals("1006", failed.code);
        assertFalse(failed.refresh);
        assertTrue("network failures are retried, then the result is handed on", withdraw(1).refresh);
    }

    @Test
    public void aSecondWithdrawalWithin90SecondsOnlyToasts() throws Exception {
        bind();
        config();
        // This socket accepts connections but never replies, so the first withdrawal stays in
        // flight while the second one is made.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            BaseService.baseUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            CompletableFuture<WithdrawResult> first = new CompletableFuture<>();
            CompletableFuture<WithdrawResult> second = new CompletableFuture<>();
            XSBusiSdk.withdraw(2, first::complete);
            XSBusiSdk.withdraw(2, second::complete);
            // Idling the main looper runs the posted toast. The second callback is never
            // completed, so that call gives only the toast.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("提现正在进行中，请耐心等待", ShadowToast.getTextOfLatestToast());
            assertFalse(second.isDone());
        }
    }

    @Test
    public void report300SendsTheFirstEventOnceAndTheLoginEventEachTime() throws Exception {
        config();
        WithdrawServiceV5 service = ServiceManager.getService(WithdrawServiceV5.class);
        service.report300();
        service.report300();
        int first = 0;
        int login = 0;
        // Counted from the UnityNative log: two report300 calls give one user_balance_300 event
        // and two balance_login events that carry loginDay 2.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityNative")) {
            first += item.msg.startsWith("OnEvent user_balance_300 ") ? 1 : 0;
            login += item.msg.startsWith("OnEvent balance_login ") && item.msg.contains("\"loginDay\":2") ? 1 : 0;
        }
        assertEquals(1, first);
        assertEquals(2, login);
    }
}
