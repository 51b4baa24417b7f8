/*
 * Fetches and caches the withdrawal configuration from "mk/rewardExplain/v1", serves it to
 * callers, and submits withdrawal requests against it. getGameConfig either answers from the
 * cached respBean or starts a fetch through the base class, whose onRequestSuccess and
 * onRequestFail hooks answer the stored config callback. withdraw runs local checks (registration,
 * FMAgent black box, item lookup, remaining count, balance) and then posts to "withdraw". Every
 * outcome passes through sendWithdrawResult, which either completes at once or first re-fetches
 * the config with retries. onWithdrawComplete clears the in-progress flag, the callback and the
 * selected item, so only one withdrawal callback is held at a time.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import cn.tongdun.android.shell.FMAgent;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.Map;

public class WithdrawServiceV5  extends BaseService<WithdrawConfigV3> {

    /**
     * Public result code sent when UnityNative reports no registration; the other result codes are
     * private constants further down.
     */
    public static final int CODE_WXBIND_ERROR = 1007;

    /**
     * Set while a config fetch started by getGameConfig is running, so that later calls do not
     * launch a second request.
     */
    private volatile boolean getConfigDoing;
    /**
     * Together with withdrawTTL (elapsedRealtime in ms when the attempt started), this blocks new
     * withdrawals for 90 seconds.
     */
    private volatile boolean withdrawDoing;
    private volatile long withdrawTTL;
    private WithdrawConfigCallback withdrawConfigCallback;
    private WithdrawCallback withdrawCallback;
    /**
     * Static, so the expiry state is shared by every instance; it starts true, so the first
     * getGameConfig fetches the config.
     */
    public static volatile boolean isExpired = true;
    private WithdrawItemV3 withdrawItem;
    /**
     * 10*60*1000 = 600000 ms between FMAgent re-inits; with lastFMAgentInit at 0, the first
     * getGameConfig always initialises.
     */
    private static final int FMAGENT_INIT_EXPERID = 10*60*1000;//10分钟
    private long lastFMAgentInit = 0;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the service must
     * be built on a thread that has one.
     */
    Handler mHandler = new Handler();

    /**
     * Compared with the server error number in withdraw, but every server error, matched or not,
     * ends as CODE_WITHDRAW_ERROR with a config refresh.
     */
    private static final String RESPCODE_HASDRAW = "100008";
    private static final String RESPCODE_WAIT_WITHDRAW = "100025";


    @Override
    protected String getRequestPath() {
        return "mk/rewardExplain/v1";
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
        return map;
    }

    /**
     * Falls back to "0.3" when no config is loaded or the config list is empty.
     */
    public String getFirstWithdrawPrice() {
        if (respBean!=null && respBean.data!=null && respBean.data.withdrawConfigs!=null && respBean.data.withdrawConfigs.size() > 0) {
            return respBean.data.withdrawConfigs.get(0).balance;
        }
        return "0.3";
    }

    public int getLevel() {
        if (respBean != null && respBean.data != null) {
            return respBean.data.level;
        }
        return 0;
    }

    /**
     * Only type 1 items have their residue count enforced in withdraw.
     */
    private boolean hasTimeLimit(WithdrawItemV3 item) {
        return item.type == 1;
    }

    private static final int CODE_WITHDRAW_SUCCESS = 0;
    private static final int CODE_BLACKBOX_ERROR = 1001;
    private static final int CODE_ITEM_ERROR = 1002;
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003;
    private static final int CODE_ITEM_CONDITION_ERROR = 1004;
    private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;
    private static final int CODE_WITHDRAW_ERROR = 1006;
    private static final int CODE_WITHDRAW_TIMEOUT_ERROR = 1008;

    public void withdraw(int itemId, WithdrawCallback callback) {
        // A second call 30 s after the first (30000 < 90000 ms) gets only a toast; after 90 s the
        // old attempt counts as stale, is logged as 1008 and is replaced.
        if (withdrawDoing && SystemClock.elapsedRealtime() - withdrawTTL < 90 * 1000) {
            // The toast is posted to mHandler so it shows on that handler's thread whatever thread
            // withdraw is called from.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SafeToast.show(XSBusi.context, "提现正在进行中，请耐心等待", Toast.LENGTH_SHORT);
                }
            });
            return;
        }
        if (withdrawDoing) {
            XSSDKDebug.onError("ERROR_WITHDRAW_1008");
        }
        // The flag is raised before any check, so each early return below must go through
        // sendWithdrawResult, which reaches onWithdrawComplete and clears it.
        withdrawDoing = true;
        withdrawTTL = SystemClock.elapsedRealtime();
        this.withdrawCallback = callback;
        if (!UnityNative.hasRegister()) {
            sendWithdrawResult(new WithdrawResult(CODE_WXBIND_ERROR, "请先绑定微信", false));
            return;
        }
        // An empty black box from FMAgent stops the attempt with refresh false, so the config is
        // not reloaded.
        String blackBox = FMAgent.onEvent(XSBusi.context);
        if (TextUtils.isEmpty(blackBox)) {
            sendWithdrawResult(new WithdrawResult(CODE_BLACKBOX_ERROR, "正在检测支付环境，请稍后重试。", false));
            XSSDKDebug.onError("ERROR_WITHDRAW_1001");
            return;
        }

        withdrawItem = null;
        // getWithdrawItemById reads respBean.data.withdrawConfigs directly, so the config must
        // have been fetched before withdraw is called.
        withdrawItem = getWithdrawItemById(itemId);
        if (withdrawItem == null) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, "提现额度未开启", true));
            XSSDKDebug.onError("ERROR_WITHDRAW_1002");
            return; // 额度id不存在
        }
        // Only a residue of exactly 0 is rejected; daysUp 1 picks the daily-limit message, any
        // other value the already-claimed one.
        if (hasTimeLimit(withdrawItem)) {
            if (withdrawItem.residue == 0) {
                if (withdrawItem.daysUp == 1) {
                    sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "今日次数用完，明日再来领取吧！", true));
                } else {
                    sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "您已领取该福利", true));
                }
                return; // 超过次数
            }
        }
        // Compares the parsed item balance with the local amount; for example, item "300" with an
        // amount of 250 fails here without a refresh.
        if (Utils.getFloatValue(withdrawItem.balance) > ServiceManager.getService(GameDataService.class).getAmount()) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, "余额不足，无法提现", false));
            return; // 余额不够
        }

        try {
            Map<String, Object> params = new HashMap<>();
            params.put("blackBox", blackBox);
            params.put("n", itemId);
            params.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
            params.put("dfdrRewardType", 2);
            // The "0.3" item sends types 14 and every other item sends 19; the same test at 169
            // decides whether the local balance is updated.
            params.put("types", "0.3".equals(withdrawItem.balance)?14:19);
            postRequest("withdraw", params, new RequestHandler<WithdrawBeanV3>() {
                @Override
                public void onPostRequestFail(String url, int code, String msg) {
                    // Network failures skip the config refresh and complete at once.
                    onWithdrawReuqestError(msg+"", false);
                }

                @Override
                public void onPostRequestServerError(String url, String num, String msg) {
                    if (RESPCODE_HASDRAW.equals(num)) {
                        onWithdrawReuqestError(""+msg, true);
                    } else if (RESPCODE_WAIT_WITHDRAW.equals(num)) {
                        onWithdrawReuqestError(""+msg, true);
                    } else {
                        onWithdrawReuqestError(""+msg, true);
                    }
                }

                @Override
                public void onPostRequestSuccess(String url, WithdrawBeanV3 resp, String msg) {
                    // For items other than "0.3", the balance returned by the server is pushed to
                    // GameDataService; withdrawItem is still set here because only
                    // onWithdrawComplete clears it.
                    if (!"0.3".equals(withdrawItem.balance)) {
                        ServiceManager.getService(GameDataService.class).onWithdraw(resp.data.balance);
                    }
                    sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, "" + resp.msg, true));
                }
            });

        } catch (Exception e) {
            // An exception thrown while building or posting the request is reported as a withdraw
            // error without a refresh.
            onWithdrawReuqestError("提现异常", false);
        }
    }

    private final String KEY_FIRST_300 = "first_300";
    private final String KEY_BALANCE_LOGIN_1 = "balance_login_1";
    private final String KEY_BALANCE_LOGIN_2 = "balance_login_2";
    private final String KEY_BALANCE_LOGIN_3 = "balance_login_2";
    /**
     * Local level read from DataCenter and sent as the "level" event parameter.
     */
    private String KEY_USER_LEVEL= "USER_LEVEL";
    /**
     * The first event is sent only while the KEY_FIRST_300 flag in DataCenter is 0; the flag is
     * set to 1 before sending.
     */
    public void report300() {
        if (respBean != null && respBean.data != null ) {
            if (DataCenter.getInt(KEY_FIRST_300, 0) == 0) {//仅上报一次
                DataCenter.putInt(KEY_FIRST_300, 1);
                Map<String, Object> params = new HashMap<>();
                params.put("redpackNum", XSBusiSdk.getSUCCCount());
                params.put("level", DataCenter.getInt(KEY_USER_LEVEL, 0));
                UnityNative.OnEvent("user_balance_300", new Gson().toJson(params));
            }

            //第二个提现额度的登录天数在1~3日时上报
            if (respBean.data.withdrawConfigs != null && respBean.data.withdrawConfigs.size() > 1) {
                // The second config entry is the one whose daysLogin decides the balance_login
                // event.
                WithdrawItemV3 item300 = respBean.data.withdrawConfigs.get(1);
                if (item300.daysLogin == 1 && DataCenter.getInt(KEY_BALANCE_LOGIN_1, 0) == 0) {//登录1日
                    DataCenter.putInt(KEY_BALANCE_LOGIN_1, 1);
                } else if (item300.daysLogin == 2 && DataCenter.getInt(KEY_BALANCE_LOGIN_2, 0) == 0) {//登录2日
                    DataCenter.putInt(KEY_BALANCE_LOGIN_2, 1);
                } else if (item300.daysLogin == 3 && DataCenter.getInt(KEY_BALANCE_LOGIN_2, 0) == 0) {//登录3日
                    DataCenter.putInt(KEY_BALANCE_LOGIN_2, 1);
                }
                // Sent on every call where daysLogin is 1 to 3; the flags written above do not
                // gate this event.
                if (item300.daysLogin > 0 && item300.daysLogin <= 3) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("loginDay", item300.daysLogin);
                    params.put("redpackNum", XSBusiSdk.getSUCCCount());
                    params.put("level",  DataCenter.getInt(KEY_USER_LEVEL, 0));
                    UnityNative.OnEvent("balance_login", new Gson().toJson(params));
                }
            }
        }
    }

    /**
     * True when the first config item has no remaining count (residue <= 0); false while no config
     * is loaded.
     */
    public boolean hasWithdrawPrice() {
        return respBean!=null && respBean.data!=null && respBean.data.withdrawConfigs!=null && respBean.data.withdrawConfigs.size() > 0
                && respBean.data.withdrawConfigs.get(0).residue <= 0;
    }

    /**
     * Each of the three outcomes calls the callback once; failures build a WithdrawRecordList
     * holding only the code (the int code turned into text) and the message.
     */
    public void getWithdrawRecord(final int maxId, final WithdrawRecordCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("maxId", maxId);
        postRequest("/withdraw/list", params,  new RequestHandler<WithdrawRecordList>() {
            @Override
            public void onPostRequestFail(String url, int code, String msg) {
                WithdrawRecordList resp = new WithdrawRecordList();
                resp.code = ""+code;
                resp.msg = msg;
                callback.onWithdrawRecordResult(resp);
            }

            @Override
            public void onPostRequestServerError(String url, String code, String msg) {
                WithdrawRecordList resp = new WithdrawRecordList();
                resp.code = code;
                resp.msg = msg;
                callback.onWithdrawRecordResult(resp);
            }

            @Override
            public void onPostRequestSuccess(String url, WithdrawRecordList resp, String msg) {
                setRecordStatus(resp);
                callback.onWithdrawRecordResult(resp);
            }
        });
    }

    /**
     * Rewrites statuses in place: 4, 5, 10 and 11 become 2, 0 and 3 become 6, and any other value
     * is kept.
     */
    private void setRecordStatus(WithdrawRecordList resp) {
        if (resp!=null && resp.data!=null) {
            for (WithdrawRecord item : resp.data) {
                if (item.status == 4 || item.status == 5 || item.status == 10 || item.status == 11) {
                    item.status = 2;
                } else if (item.status == 0 || item.status == 3) {
                    item.status = 6;
                }
            }
        }
    }

    private void sendWithdrawRecordResult(WithdrawRecordList resp) {
        // Passes the list as fastjson text to the bridge under the "withdraw_record" key.
        BridgeHelper.getBridge().XSSdkCallback("withdraw_record", JSON.toJSONString(resp));
    }

    /**
     * Acts only when XSBusiSdk.hasRealAttr() is false; it sets tipBar1 for the balances "300",
     * "500", "1000" and "2000" and mutates and returns the same bean, so the cached respBean.data
     * changes too.
     */
    private WithdrawConfigBean handleWithdrawConfig4OPPO(WithdrawConfigBean bean) {
        if (!XSBusiSdk.hasRealAttr()) {
            if (bean!=null && bean.withdrawConfigs!=null && !bean.withdrawConfigs.isEmpty()) {
                for (WithdrawItemV3 item : bean.withdrawConfigs) {
                    if ("300".equals(item.balance)) {
                        item.tipBar1 = "账户余额满足300元\n顾客满意度达到"+XSBusiSdk.getWithdrawSatisfied()+"\n用户等级达到30级即可提现";
                    } else if ("500".equals(item.balance)) {
                        item.tipBar1 = "账户余额满足500元\n顾客满意度达到"+XSBusiSdk.getWithdrawSatisfied()+"\n用户等级达到30级即可提现";
                    } else if ("1000".equals(item.balance)) {
                        item.tipBar1 = "账户余额满足1000元\n顾客满意度达到"+XSBusiSdk.getWithdrawSatisfied()+"\n用户等级达到30级即可提现";
                    } else if ("2000".equals(item.balance)) {
                        item.tipBar1 = "账户余额满足2000元\n顾客满意度达到"+XSBusiSdk.getWithdrawSatisfied()+"\n用户等级达到30级即可提现";
                    }
                }

                // Because the same bean is processed on every config read, the rules entry is
                // prepended only when the first tip does not already contain "提现规则" (or there is
                // none). For example, a list of 2 tips becomes 3, with the rules text first.
                if (bean.tipBarList!=null && (bean.tipBarList.length==0 || !bean.tipBarList[0].contains("提现规则"))) {
                    // The new array is one longer: the rules text goes to index 0 and the old tips
                    // shift up by one.
                    String[] tipBarList = new String[bean.tipBarList.length+1];
                    tipBarList[0] = "提现规则：\n0.3元提现条件：账户余额满0.3元即可提现\n300元提现条件：账户余额满足300元；顾客满意度达到"+XSBusiSdk.getWithdrawSatisfied()+"；用户等级达到30级即可提现。\n500元提现条件：账户余额满足500元；顾客满意度达到"+XSBusiSdk.getWithdrawSatisfied()+"；用户等级达到30级即可提现。\n1000元提现条件：账户余额满足1000元；顾客满意度达到"+XSBusiSdk.getWithdrawSatisfied()+"；用户等级达到30级即可提现。\n2000元提现条件：账户余额满足2000元；顾客满意度达到"+XSBusiSdk.getWithdrawSatisfied()+"；用户等级达到30级即可提现。";
                    for (int i=0; i<bean.tipBarList.length; i++) {
                        tipBarList[i+1] = bean.tipBarList[i];
                    }
                    bean.tipBarList = tipBarList;
                }
            }
        }
        return bean;
    }

    /**
     * Answers synchronously from the cache when it is not expired; otherwise the answer arrives
     * later from onRequestSuccess or onRequestFail.
     */
    public void getGameConfig(WithdrawConfigCallback callback) {
        // 定期重新初始化 FMAgent
        if (System.currentTimeMillis() - lastFMAgentInit > FMAGENT_INIT_EXPERID) {
            FMAgent.init(XSBusi.context, FMAgent.ENV_PRODUCTION);
            lastFMAgentInit = System.currentTimeMillis();
        }
        if (isExpired()) {
            // While a fetch is running, each new caller replaces the stored callback, so only the
            // last caller is answered.
            this.withdrawConfigCallback = callback;
            if (!getConfigDoing) {
                getConfigDoing = true;
                checkConfigUpdate();
            }
        } else {
            // Serving from the cache also clears any pending fetch state and callback.
            getConfigDoing = false;
            this.withdrawConfigCallback = null;
            callback.onWithdrawConfigGet(handleWithdrawConfig4OPPO(respBean.data));
        }
    }

    @Override
    protected void onRequestSuccess() {
        // The base class runs first, so respBean holds the new config before it is handed out; the
        // config is then marked fresh.
        super.onRequestSuccess();
        isExpired = false;
        getConfigDoing = false;
        if (this.withdrawConfigCallback!=null) {
            this.withdrawConfigCallback.onWithdrawConfigGet(handleWithdrawConfig4OPPO(respBean.data));
            this.withdrawConfigCallback = null;
        }
    }

    @Override
    protected void onRequestFail() {
        super.onRequestFail();
        getConfigDoing = false;
        if (this.withdrawConfigCallback!=null) {
            // On failure the waiting caller receives null instead of a config.
            this.withdrawConfigCallback.onWithdrawConfigGet(null);
            this.withdrawConfigCallback = null;
        }
    }

    @Override
    public boolean isExpired() {
        return isExpired;
    }

    /**
     * Network, server and exception errors all share CODE_WITHDRAW_ERROR; only refresh differs.
     */
    public void onWithdrawReuqestError(String msg, boolean refresh) {
        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg, refresh));
    }

    /**
     * Returns the first item with a matching id, or null when none matches.
     */
    private WithdrawItemV3 getWithdrawItemById(int id) {
        for (WithdrawItemV3 item : respBean.data.withdrawConfigs) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }


    /**
     * Retries only failures with code 0; for example, retry 3 allows up to four requests, and any
     * other code completes at once. Success replaces respBean directly without touching isExpired
     * or the config callback.
     */
    final void refreshWithdrawConfig(final WithdrawResult result, final int retry) {
        String url = getRequestPath();
        Map<String, Object> params = getRequestParams();
        postRequest(url, params, new BaseService.RequestHandler<WithdrawConfigV3>() {
            @Override
            public void onPostRequestFail(String url, int code, String msg) {
                if (retry > 0 && code == 0) {
                    refreshWithdrawConfig(result, retry -1);
                } else {
                    onWithdrawComplete(result);
                }
            }

            @Override
            public void onPostRequestServerError(String url, String code, String msg) {
                onWithdrawComplete(result);
            }

            @Override
            public void onPostRequestSuccess(String url, WithdrawConfigV3 resp, String msg) {
                WithdrawServiceV5.this.respBean = resp;
                onWithdrawComplete(result);
            }
        });
    }

    final void onWithdrawComplete(WithdrawResult result) {
        // Clears the in-progress state before calling back, so the callback may start a new
        // withdrawal straight away.
        withdrawDoing = false;
        withdrawTTL = 0;
        if (this.withdrawCallback!=null) {
            this.withdrawCallback.onWithdrawResult(result);
        }
        // Cleared after the call so each result is delivered once; a later stray completion finds
        // no callback.
        this.withdrawCallback = null;
        this.withdrawItem = null;
    }

    private void sendWithdrawResult(final WithdrawResult result) {
        // With refresh set, the config is reloaded first, so the caller gets the result after
        // residue and balances are updated.
        if (result.refresh) {
            refreshWithdrawConfig(result, 3);
        } else {
            onWithdrawComplete(result);
        }

    }

}
