/*
 * Drives WithdrawActivity under Robolectric against a local WithdrawServer that is started fresh
 * for each test with a balance of 20. Each test opens the screen and lets the main looper run
 * until the loading overlay hides. It then taps cells and buttons and checks text, toasts and
 * panel visibility. The state the screen reads (balance, satisfaction values and the wx bind flag)
 * lives in DataCenter, so tests change it between steps to walk the withdrawal checks one at a
 * time. A lambda bridge records the keys the SDK sends to the game.
 */
package com.valrera.android.sdk;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valrera.android.sdk.view.CashWithdrawItems;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import gameserver.WithdrawServer;

import static com.valrera.android.xsbusi.SdkTestSupport.idleUntil;
import static com.valrera.android.xsbusi.SdkTestSupport.newProcess;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WithdrawScreenTest {

    /**
     * Started through newProcess in game() and stopped in stop() after every test.
     */
    private WithdrawServer server;
    /**
     * Keys passed to the game bridge, in the order they were sent.
     */
    private final List<String> bridged = new ArrayList<>();
    /**
     * Kept so a test can drive later lifecycle steps, such as destroy, after setup.
     */
    private ActivityController<WithdrawActivity> controller;
    private WithdrawActivity screen;

    @Before
    public void game() throws Exception {
        // newProcess resets the SDK's statics and stores 20 as the balance, so the screen shows
        // 20元.
        server = newProcess("20");
        BridgeHelper.setBridge((key, json) -> bridged.add(key));
        // User satisfaction starts at 50 with the withdraw value at 60; tests raise the user value
        // to 90 to get past the satisfaction check.
        DataCenter.putInt(XSBusiSdk.KEY_USER_SATISFIED, 50);
        DataCenter.putInt(XSBusiSdk.KEY_WITHDRAW_SATISFIED, 60);
        // The screen shows the Android ID as the user id, so a fixed value makes that text
        // checkable.
        Settings.Secure.putString(XSBusi.context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
    }

    @After
    public void stop() {
        server.stop();
    }

    private void open() throws InterruptedException {
        // setup takes the activity to resumed, which starts the config request; settle then waits
        // for the answer.
        controller = Robolectric.buildActivity(WithdrawActivity.class, new Intent(XSBusi.context, WithdrawActivity.class)).setup();
        screen = controller.get();
        settle();
    }

    /** Lets the main looper run until the loading overlay is gone. */
    private void settle() throws InterruptedException {
        // Child 1 of android.R.id.content is taken to be the loading overlay that shows while a
        // request runs.
        View loading = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(1);
        idleUntil(() -> loading.getVisibility() != View.VISIBLE);
        // If idleUntil timed out, the overlay is still visible and this fails; the overlay must
        // end GONE, not INVISIBLE.
        assertEquals(View.GONE, loading.getVisibility());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private CashWithdrawItems items() {
        // The cells sit inside a CashWithdrawItems view, the first child of
        // withdrawItemsContainer, with one child per item in config order.
        return (CashWithdrawItems) ((ViewGroup) screen.findViewById(R.id.withdrawItemsContainer)).getChildAt(0);
    }

    private void tapItem(int index) {
        items().getChildAt(index).performClick();
    }

    private void withdraw() throws InterruptedException {
        // A press may send a request, so the test waits for the overlay to hide before it reads
        // the outcome.
        screen.findViewById(R.id.withdraw).performClick();
        settle();
    }

    @Test
    public void screenShowsBalanceLevelItemsTipsAndUser() throws Exception {
        open();
        // The balance 20 comes from newProcess; the level, the cells and the tip text come from
        // the config the server returns.
        assertEquals("20元", text(R.id.cashValue));
        assertEquals("等级：12", text(R.id.tv_level));
        String[] cells = {"0.3元", "5元", "300元", "500元"};
        for (int i = 0; i < cells.length; i++) {
            assertEquals(cells[i], ((TextView) items().getChildAt(i)).getText().toString());
        }
        assertTrue(text(R.id.withdrawTipInfo).endsWith("用完即止\n审核通过后1-3个工作日到账微信零钱"));
        assertEquals("device-42", text(R.id.userId));
    }

    @Test
    public void failedConfigFetchToasts() throws Exception {
        // Stopping the server first makes the config request fail, so opening the screen must
        // toast the failure message.
        server.stop();
        open();
        assertEquals("获取提现配置失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAnItemShowsItsConditions() throws Exception {
        open();
        // The conditions panel stays hidden until a cell is tapped; tapping a cell selects it and
        // deselects the one before.
        assertFalse(shown(R.id.conditionSpan));
        tapItem(0);
        assertTrue(shown(R.id.conditionSpan));
        assertEquals("0.3元提现说明：", text(R.id.withdrawCondtionTitle));
        // With satisfaction 50 the text ends with a line giving the current value; after raising
        // it to 90 and tapping again, that line is gone.
        assertEquals("余额满足即可提现\n当前顾客满意度：50", text(R.id.withdrawCondtionInfo));
        assertTrue(items().getChildAt(0).isSelected());
        tapItem(1);
        assertFalse(items().getChildAt(0).isSelected());
        assertEquals("每日可提现1次，等级达到10级即可提现\n当前顾客满意度：50", text(R.id.withdrawCondtionInfo));
        DataCenter.putInt(XSBusiSdk.KEY_USER_SATISFIED, 90);
        // Tapping again re-reads DataCenter, and the selected item holds its balance as the string
        // "5".
        tapItem(1);
        assertEquals("每日可提现1次，等级达到10级即可提现", text(R.id.withdrawCondtionInfo));
        assertEquals("5", items().getSelectedItem().balance);
    }

    @Test
    public void withdrawalChecksInOrderThenSucceeds() throws Exception {
        open();
        // The checks run in a fixed order: wx bind, a chosen cell, balance, satisfaction, then
        // level. Each step fixes one cause so the next failure becomes visible.
        withdraw();
        assertTrue("WeChat first", shown(R.id.wxLoginSpan));
        screen.findViewById(R.id.wxLoginClose).performClick();
        DataCenter.putInt(XSBusiSdk.KEY_WX_BIND, 1);
        withdraw();
        assertEquals("请选择您要提现的额度", ShadowToast.getTextOfLatestToast());
        tapItem(2);
        withdraw();
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
        // A balance of 600 covers the 300 cell, so satisfaction is the next check to fail.
        DataCenter.putString(GameDataService.KEY_AMOUNT, "600");
        withdraw();
        assertEquals("顾客满意度不足", ShadowToast.getTextOfLatestToast());
        DataCenter.putInt(XSBusiSdk.KEY_USER_SATISFIED, 90);
        withdraw();
        // At level 12 the 300 cell still fails its level condition, while the 5 cell asks for
        // level 10 and passes.
        assertEquals("提现须满足用户等级条件", ShadowToast.getTextOfLatestToast());

        tapItem(1);
        withdraw();
        // Success takes 5 from 600, leaving 595, and opens the result panel showing the amount.
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertEquals("595元", text(R.id.cashValue));
        assertTrue(shown(R.id.witdrawResultSpan));
        assertEquals("5元", text(R.id.rewardText));
        // After a success the config is fetched again and the cells are redrawn, so no cell stays
        // selected.
        assertNull("the refreshed config redrew the items", items().getSelectedItem());

        // The selected item is null here; a callback given the wx bind error code must open the
        // login panel, and idle runs what it posts to the looper.
        new ItemWithdrawCallback(screen, items().getSelectedItem()).onWithdrawResult(new WithdrawResult(WithdrawServiceV5.CODE_WXBIND_ERROR, "请先绑定微信", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.wxLoginSpan));
    }

    @Test
    public void weChatPanelNeedsConsentThenBindsAndWithdraws() throws Exception {
        open();
        tapItem(1);
        // Balance 20 and the 5 cell with no bind, so the withdrawal stops at the login panel.
        withdraw();
        TextView privacy = screen.findViewById(R.id.wxLoginPrivacyText);
        Spanned spanned = (Spanned) privacy.getText();
        // The consent text's first span opens the privacy page and its second span opens the
        // service page, each as an intent whose data is that URL.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        links[0].onClick(privacy);
        assertEquals("http://gameweb.example/app/pprivacy.html", shadowOf(screen).getNextStartedActivity().getDataString());
        links[1].onClick(privacy);
        assertEquals("http://gameweb.example/app/pservice.html", shadowOf(screen).getNextStartedActivity().getDataString());

        // With the box unchecked, login only shows a toast and binding stays false.
        screen.findViewById(R.id.wxLoginBtn).performClick();
        assertEquals("请勾选阅读隐私政策及用户协议后进行微信登录", ShadowToast.getTextOfLatestToast());
        assertFalse(XSBusiSdk.isWXBind());
        ((CheckBox) screen.findViewById(R.id.wxLoginPrivacy)).setChecked(true);
        // With consent given, login binds, hides the panel and carries on with the pending 5
        // withdrawal, so 20 becomes 15.
        screen.findViewById(R.id.wxLoginBtn).performClick();
        settle();
        assertTrue(XSBusiSdk.isWXBind());
        assertFalse(shown(R.id.wxLoginSpan));
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        assertEquals("15元", text(R.id.cashValue));
    }

    @Test
    public void recordsPanelListsTheServersRecordsAndBackClosesPanelsOneAtATime() throws Exception {
        // Bound beforehand, so the withdrawal goes straight to the server and the result panel
        // opens.
        DataCenter.putInt(XSBusiSdk.KEY_WX_BIND, 1);
        open();
        tapItem(1);
        withdraw();
        screen.findViewById(R.id.withdrawRecord).performClick();
        settle();
        ListView list = screen.findViewById(R.id.recordList);
        // The server answers two records; row 1 is a failed 300 withdrawal, with its date and time
        // on separate lines.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("+300元", ((TextView) row.findViewById(R.id.amount)).getText().toString());
        assertEquals("2026-12-01\n09:30:00", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals(R.mipmap.lxy_ic_withdraw_failure, shadowOf(row.findViewById(R.id.status).getBackground()).getCreatedFromResId());
        row = list.getAdapter().getView(0, null, list);
        assertEquals(R.mipmap.lxy_ic_withdraw_success, shadowOf(row.findViewById(R.id.status).getBackground()).getCreatedFromResId());
        // Clicking a successful record shows its arrival toast.
        list.performItemClick(row, 0, 0);
        assertEquals("已到账微信零钱", ShadowToast.getTextOfLatestToast());

        // With the login panel also open, three panels are stacked; each back press must return
        // true and hide only the topmost one: records, then result, then login.
        screen.showWXLoginView(null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        int[] panels = {R.id.withdrawRecordSpan, R.id.witdrawResultSpan, R.id.wxLoginSpan};
        for (int i = 0; i < panels.length; i++) {
            assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            for (int j = 0; j < panels.length; j++) {
                // After press i, panel j is still shown only when it comes later in that order.
                assertEquals(j > i, shown(panels[j]));
            }
        }
        // The close button hides a reopened records panel as well.
        screen.findViewById(R.id.withdrawRecord).performClick();
        settle();
        screen.findViewById(R.id.withdrawRecordClose).performClick();
        assertFalse(shown(R.id.withdrawRecordSpan));
    }

    @Test
    public void leavingRefreshesTheAccountAndTellsTheGame() throws Exception {
        open();
        // Opening fetched the config and left isExpired false; finishing the screen sets it true
        // again.
        assertFalse(WithdrawServiceV5.isExpired);
        screen.finish();
        assertTrue(WithdrawServiceV5.isExpired);
        // Destroying the activity sends refresh_home to the game, and it is the only key sent in
        // the whole test.
        controller.destroy();
        assertEquals(List.of("refresh_home"), bridged);
    }
}
