/*
 * Static entry points for the game and the withdraw screen. Withdraw calls go to the single
 * WithdrawServiceV5 from ServiceManager, and the amount comes from the single GameDataService.
 * Everything else reads or writes ints in DataCenter under the keys below, where a flag counts as
 * set only when it is stored as 1. wxBind stores the bound flag once WeChat sign-in is granted,
 * and refreshAccount marks the withdraw config for refetching.
 */
package com.valrera.android.xsbusi;

import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import wechat.signin.WeChatSignIn;

/**
 * The SDK's calls for the game and the withdraw screen. The game keeps the user's values
 * (amount, satisfaction, counts, channel attributes) in DataCenter under the keys below.
 */
public class XSBusiSdk {

    /**
     * Set to 1 by wxBind on success and read by isWXBind.
     */
    public static final String KEY_WX_BIND = "wx_bind";
    /**
     * This key and the five below hold ints that the game stores; their getters return 0 when
     * unset, and the last three count as true only at 1.
     */
    public static final String KEY_WITHDRAW_SATISFIED = "withdraw_satisfied";
    public static final String KEY_USER_SATISFIED = "user_satisfied";
    public static final String KEY_SUCC_COUNT = "succ_count";
    public static final String KEY_COOP_CHANNEL = "coop_channel";
    public static final String KEY_HAS_ATTR = "has_attr";
    public static final String KEY_HAS_REAL_ATTR = "has_real_attr";

    /**
     * Looked up on each call, but ServiceManager returns the same instance every time, so the
     * service's state is kept between calls.
     */
    private static WithdrawServiceV5 withdrawService() {
        return ServiceManager.getService(WithdrawServiceV5.class);
    }

    public static String getUserAmount() {
        return ServiceManager.getService(GameDataService.class).getAmountString();
    }

    public static void getNewWithdrawConfig(WithdrawConfigCallback callback) {
        withdrawService().getGameConfig(callback);
    }

    public static void withdraw(int itemId, WithdrawCallback callback) {
        withdrawService().withdraw(itemId, callback);
    }

    public static void getWithdrawRecord(int maxId, WithdrawRecordCallback callback) {
        withdrawService().getWithdrawRecord(maxId, callback);
    }

    public static boolean isWXBind() {
        // Any value but 1, including the default 0 when nothing is stored, means not bound.
        return DataCenter.getInt(KEY_WX_BIND, 0) == 1;
    }

    /** Signs in with WeChat; with the user's consent the account counts as bound. */
    public static void wxBind(final WxHandler.WXLoginResultCallback callback) {
        // On consent the flag is stored before the callback runs, so isWXBind already returns true
        // inside onWxBindSuccess.
        WeChatSignIn.authorize(XSBusi.context, granted -> {
            if (granted) {
                DataCenter.putInt(KEY_WX_BIND, 1);
                callback.onWxBindSuccess();
            } else {
                // A refusal leaves the stored flag as it was, so an earlier bind stays in place.
                callback.onWxBindError("微信授权失败");
            }
        });
    }

    /** Marks the withdraw config expired, so the next request fetches it again. */
    public static void refreshAccount() {
        // A static flag, so it applies to every WithdrawServiceV5 instance; no request is made
        // here.
        WithdrawServiceV5.isExpired = true;
    }

    public static int getWithdrawSatisfied() {
        // 0 when the game has stored nothing.
        return DataCenter.getInt(KEY_WITHDRAW_SATISFIED, 0);
    }

    public static int getUserSatisfied() {
        return DataCenter.getInt(KEY_USER_SATISFIED, 0);
    }

    public static int getSUCCCount() {
        return DataCenter.getInt(KEY_SUCC_COUNT, 0);
    }

    public static boolean isCoopChannel() {
        return DataCenter.getInt(KEY_COOP_CHANNEL, 0) == 1;
    }

    public static boolean hasAttr() {
        return DataCenter.getInt(KEY_HAS_ATTR, 0) == 1;
    }

    public static boolean hasRealAttr() {
        return DataCenter.getInt(KEY_HAS_REAL_ATTR, 0) == 1;
    }
}
