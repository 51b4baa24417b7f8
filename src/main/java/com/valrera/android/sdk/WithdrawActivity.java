/*
 * Shows the user's cash balance and a set of withdrawal amounts loaded from a remote config. Three
 * overlay layers (the record list, the success tip and the wx-login guide) are shown and hidden by
 * visibility within this one screen. initData fetches the config asynchronously, and its callback
 * stores withdrawConfig and fills the item view and tip text. withdraw() and showRedItemTip()
 * later read that field and treat null as not yet loaded. The withdraw button runs eligibility
 * checks in a fixed order before calling XSBusiSdk.withdraw, whose result WithdrawResultRunnable
 * applies back to this activity.
 */
package com.valrera.android.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.sdk.view.CashWithdrawItems;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WithdrawActivity extends BaseActivity {
    /**
     * Stays null until the first non-null getNewWithdrawConfig callback, and is replaced only by
     * later non-null configs, so a failed reload keeps the previous one.
     */
    private WithdrawConfigBean withdrawConfig;

    /**
     * Package-private together with withdrawSucTip because WithdrawResultRunnable updates both
     * directly after a withdrawal result.
     */
    TextView tvCashValue;
    private TextView tvLevel;
    private CashWithdrawItems redItemsView;
    private LinearLayout llConditionSpan;
    private TextView tvWithdrawConditionTitle;
    private TextView tvWithdrawConditionInfo;
    private TextView tvWithdrawTipInfo;

    // 提现记录层
    private View withdrawRecordSpan;
    private ListView lvRecords;
    /**
     * Backing list shared by RecordAdapter and the row click handler; it is cleared before each
     * fetch so stale rows vanish while loading.
     */
    private List<WithdrawRecord> curRecords = new ArrayList<>();
    private RecordAdapter recordAdapter;
    private View withdrawRecordClose;

    // 提现成功提示层
    View withdrawSucTip;

    //微信登录引导层
    private View wxLoginSpan;
    private CheckBox wxLoginCb;
    private View wxLoginBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.lxy_activity_layout_withdraw;
    }

    @Override
    protected void initData() {
        // The loading indicator is hidden again only inside the config callback, which is skipped
        // when the activity is finishing or destroyed.
        showLoading();
        updateWithdrawConfig();
    }

    @Override
    protected void initView() {
        super.initView();
        tvCashValue = findViewById(R.id.cashValue);
        tvCashValue.getPaint().setFakeBoldText(true);
        // Shows the balance cached by the SDK at creation; WithdrawResultRunnable rewrites this
        // text after each withdrawal attempt.
        tvCashValue.setText(XSBusiSdk.getUserAmount() + "元");

        tvLevel = findViewById(R.id.tv_level);

        TextView tvWithdrawRecord = findViewById(R.id.withdrawRecord);
        tvWithdrawRecord.getPaint().setFakeBoldText(true);
        tvWithdrawRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWithdrawRecord();
            }
        });


        FrameLayout itemsContainer = findViewById(R.id.withdrawItemsContainer);
        // CashWithdrawItems calls back through showItemTip with an item, possibly null, which
        // fills or hides the condition layer via showRedItemTip.
        redItemsView = new CashWithdrawItems(this, new CashWithdrawItems.ActionHandler() {
            @Override
            public void showItemTip(WithdrawItemV3 item) {
                showRedItemTip(item);
            }
        });
        FrameLayout.LayoutParams lpItems = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        itemsContainer.addView(redItemsView, lpItems);

        findViewById(R.id.withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current selection goes through even when null, because withdraw() checks wx
                // binding before it checks for a missing selection.
                withdraw(redItemsView.getSelectedItem());
            }
        });


        // 条件说明层
        llConditionSpan = findViewById(R.id.conditionSpan);
        tvWithdrawConditionTitle = findViewById(R.id.withdrawCondtionTitle);
        tvWithdrawConditionTitle.getPaint().setFakeBoldText(true);
        tvWithdrawConditionInfo = findViewById(R.id.withdrawCondtionInfo);
        tvWithdrawConditionInfo.getPaint().setFakeBoldText(true);
        tvWithdrawTipInfo = findViewById(R.id.withdrawTipInfo);
        tvWithdrawTipInfo.getPaint().setFakeBoldText(true);

        // 提现记录
        withdrawRecordSpan = findViewById(R.id.withdrawRecordSpan);
        lvRecords = findViewById(R.id.recordList);
        recordAdapter = new RecordAdapter();
        lvRecords.setAdapter(recordAdapter);
        lvRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes curRecords directly, which matches the list the adapter
                // renders since getItem reads the same list.
                showToast(curRecords.get(i).info);
            }
        });
        withdrawRecordClose = findViewById(R.id.withdrawRecordClose);
        withdrawRecordClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWithdrawRecord();
            }
        });

        TextView userId = findViewById(R.id.userId);
        // The id view keeps its layout text when the tdid is empty.
        if (!TextUtils.isEmpty(UnityNative.getTdid())) {
            userId.setText(UnityNative.getTdid());
        }

        initWithdrawSucTipView();

        initWxLoginView();
    }

    /**
     * Turns the four-character phrases 隐私政策 and 用户协议 inside str into clickable ranges from
     * indexOf(phrase) to indexOf(phrase)+4, so str is expected to contain both phrases.
     */
    private SpannableString getClickableSpan(String str) {
        View.OnClickListener click1 = this::openPrivacyPolicy;
        View.OnClickListener click2 = this::openUserAgreement;
        SpannableString spanableInfo = new SpannableString(str);
        int p = str.indexOf("隐私政策");
        int p2 = str.indexOf("用户协议");
        spanableInfo.setSpan(new WithdrawActivity.Clickable(click1), p, p + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new WithdrawActivity.Clickable(click2), p2, p2 + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    private void openPrivacyPolicy(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://gameweb.example/app/pprivacy.html"));
        startActivity(intent);
    }

    private void openUserAgreement(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://gameweb.example/app/pservice.html"));
        startActivity(intent);
    }

    /**
     * Span that forwards clicks to a plain listener; taps only reach it because initWxLoginView
     * gives the hosting TextView LinkMovementMethod.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;
        public Clickable(View.OnClickListener l) {
            mListener = l;
        }
        @Override
        public void onClick(@NonNull View view) {
            mListener.onClick(view);
        }
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Replaces the default link look with a fixed red color and no underline.
            ds.setColor(Color.parseColor("#FF3020"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Confirming the success tip finishes the whole activity, which also triggers the account
     * refresh in finish().
     */
    private void initWithdrawSucTipView() {
        withdrawSucTip = findViewById(R.id.witdrawResultSpan);
        View btn = findViewById(R.id.rewardOp);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initWxLoginView() {
        wxLoginSpan = findViewById(R.id.wxLoginSpan);
        TextView tv = findViewById(R.id.wxLoginText);
        tv.getPaint().setFakeBoldText(true);
        tv = findViewById(R.id.wxLoginTipText);
        tv.getPaint().setFakeBoldText(true);
        findViewById(R.id.wxLoginClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxLoginSpan.setVisibility(View.GONE);
            }
        });

        wxLoginCb = findViewById(R.id.wxLoginPrivacy);
        wxLoginBtn = findViewById(R.id.wxLoginBtn);
        TextView tvPrivacy = findViewById(R.id.wxLoginPrivacyText);
        tvPrivacy.getPaint().setFakeBoldText(true);
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        // The spans are built from the layout's own text, and the movement method set just above
        // is what routes taps to them.
        tvPrivacy.setText(getClickableSpan(tvPrivacy.getText().toString()));
    }

    private void dismissWithdrawRecord() {
        withdrawRecordSpan.setVisibility(View.GONE);
    }

    /**
     * Clears the list and notifies the adapter before requesting, so the overlay opens empty; the
     * response is dropped while finishing, and otherwise handled through runOnUiThread because it
     * updates views.
     */
    private void showWithdrawRecord() {
        curRecords.clear();
        recordAdapter.notifyDataSetChanged();
        withdrawRecordSpan.setVisibility(View.VISIBLE);
        showLoading();
        XSBusiSdk.getWithdrawRecord(0, new WithdrawRecordCallback() {
            @Override
            public void onWithdrawRecordResult(final WithdrawRecordList list) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            onWithdrawResultGet(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * Code "0" with data replaces the list; code "0" with null or empty data leaves the
     * already-cleared list empty; any other code shows msg, where + "" turns a null msg into the
     * text "null".
     */
    private void onWithdrawResultGet(WithdrawRecordList list) {
        if ("0".equals(list.code)) {
            if (list.data != null && !list.data.isEmpty()) {
                curRecords.clear();
                curRecords.addAll(list.data);
                recordAdapter.notifyDataSetChanged();
            }
        } else {
            showToast(list.msg + "");
        }
    }

    /**
     * A null item hides the layer. Otherwise the first block picks one headline: balance "0.3"
     * gets a fixed text; with a loaded config and empty tipBar1 it names the first unmet condition
     * in the order balance, satisfaction, level. The second block appends the current satisfaction
     * or level only when the balance is already enough.
     */
    private void showRedItemTip(WithdrawItemV3 tipItem) {
        if (tipItem == null) {
            llConditionSpan.setVisibility(View.GONE);
            return;
        }
        llConditionSpan.setVisibility(View.VISIBLE);
        tvWithdrawConditionTitle.setText(tipItem.balance + "元提现说明：");
        tvWithdrawConditionInfo.setText(tipItem.tipBar1 + "");
        float cur = Utils.getFloatValue(tipItem.balance);
        float amount = Utils.getFloatValue(XSBusiSdk.getUserAmount());
        if ("0.3".equals(tipItem.balance)) {
            tvWithdrawConditionInfo.setText("余额满足即可提现");
        } else {
            // A non-empty tipBar1 keeps the server text set above instead of the generated
            // condition.
            if (withdrawConfig != null && TextUtils.isEmpty(tipItem.tipBar1)) {
                if (cur > amount) {
                    tvWithdrawConditionInfo.setText("账户余额满足" + tipItem.balance + "元");

                } else if (XSBusiSdk.getWithdrawSatisfied() > XSBusiSdk.getUserSatisfied()) {
                    tvWithdrawConditionInfo.setText("顾客满意度达到" + XSBusiSdk.getWithdrawSatisfied());
                } else {
                    tvWithdrawConditionInfo.setText("用户等级达到" + tipItem.totalLevel);
                }
            }
        }

        // When the balance is short, nothing is appended because the headline already names it;
        // for example, item "5" with a user amount of 3.2 gives cur 5 > 3.2 and returns here.
        if (cur > amount) {
            return;
        } else if (cur <= amount) {
            if (withdrawConfig != null) {
                // 满意度不满足的情况下，提示满意度
                if (XSBusiSdk.getWithdrawSatisfied() > XSBusiSdk.getUserSatisfied()) {
                    tvWithdrawConditionInfo.append("\n当前顾客满意度：" + XSBusiSdk.getUserSatisfied());
                } else if (withdrawConfig.level < tipItem.totalLevel) {
                    tvWithdrawConditionInfo.append("\n当前等级：" + withdrawConfig.level + "级");
                }
            }
        }
    }

    /**
     * Package-visible so WithdrawResultRunnable can reload after a result with refresh set; a null
     * config only shows a toast and leaves the stored config and items as they were.
     */
    final void updateWithdrawConfig() {
        XSBusiSdk.getNewWithdrawConfig(new WithdrawConfigCallback() {
            @Override
            public void onWithdrawConfigGet(final WithdrawConfigBean withdrawConfig) {
                if (!isFinishing() && !isDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (withdrawConfig != null) {
                                WithdrawActivity.this.withdrawConfig = withdrawConfig;
                                redItemsView.updateItems(withdrawConfig.withdrawConfigs);
                                updateWithdrawInfo(withdrawConfig);
                                // Reads the level from the field just assigned, so the label
                                // matches the stored config.
                                tvLevel.setText("等级：" + WithdrawActivity.this.withdrawConfig.level);
                            } else {
                                showToast("获取提现配置失败");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Joins tipBarList with newlines and drops the trailing one, e.g. ["a","b"] becomes "a\nb";
     * the length check ensures there is a newline to delete, and a null or empty list leaves the
     * previous tip text unchanged.
     */
    private void updateWithdrawInfo(WithdrawConfigBean withdrawConfig) {
        if (withdrawConfig.tipBarList != null && withdrawConfig.tipBarList.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String info : withdrawConfig.tipBarList) {
                sb.append(info).append("\n");
            }
            sb.deleteCharAt(sb.length() - 1);
            tvWithdrawTipInfo.setText(sb.toString());
        }
    }

    /**
     * Stops at the first failed check in this order: wx binding (so even a null item opens the
     * login layer), selection, loaded config, balance, satisfaction for items whose type is not 1,
     * then level. Only when every check passes does it show loading and hand the item to
     * ItemWithdrawCallback.
     */
    private void withdraw(final WithdrawItemV3 item) {
        if (!XSBusiSdk.isWXBind()) {
            showWXLoginView(item);
            return;
        }
        if (item == null) {
            showToast("请选择您要提现的额度");
            return;
        }
        if (withdrawConfig == null) {
            showToast("读取提现配置失败，请稍后重试");
            return;
        }
        if (Utils.getFloatValue(item.balance) > Utils.getFloatValue(XSBusiSdk.getUserAmount()) && withdrawConfig != null) {
            showToast("账户余额不足");
            return;
        }
        // Items of type 1 skip the satisfaction check but still need the level.
        if (item.type != 1) {
            if (XSBusiSdk.getUserSatisfied() < XSBusiSdk.getWithdrawSatisfied()) {
                showToast("顾客满意度不足");
                return;
            }
        }
        if (withdrawConfig != null) {
            if (withdrawConfig.level < item.totalLevel) {
                showToast("提现须满足用户等级条件");
                return;
            }
        }
        showLoading();
        XSBusiSdk.withdraw(item.id, new ItemWithdrawCallback(this,item));
    }

    /**
     * Package-visible because a result code can reopen this layer. Each call replaces the button
     * listener so it captures the latest item; the consent box is forced unchecked for coop
     * channels without attribution or for that one channel name, and is otherwise left as the user
     * set it.
     */
    final void showWXLoginView(WithdrawItemV3 item) {
        wxLoginSpan.setVisibility(View.VISIBLE);
        if ((XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) || "EE_DEFAUL".equals(ChannelTools.getChannel())) {
            wxLoginCb.setChecked(false);
        }
        wxLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wxLoginCb.isChecked()) {
                    wxLoginSpan.setVisibility(View.GONE);
                    // The layer is hidden before binding, so a successful bind continues straight
                    // into withdraw().
                    tryBindWx(item);
                } else {
                    SafeToast.show(WithdrawActivity.this, "请勾选阅读隐私政策及用户协议后进行微信登录", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * On success withdraw() runs again with the same item, so every eligibility check is repeated
     * after binding.
     */
    private void tryBindWx(final WithdrawItemV3 item) {
        XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
            @Override
            public void onWxBindError(String errorMsg) {
                showToast(errorMsg + "");
            }

            @Override
            public void onWxBindSuccess() {
                withdraw(item);
            }
        });
    }

    /**
     * Runs for every finish, including the success-tip button and a normal back press, so the
     * account is refreshed whenever the screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        XSBusiSdk.refreshAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends "refresh_home" with an empty JSON object through the bridge once the activity is
        // destroyed.
        BridgeHelper.getBridge().XSSdkCallback("refresh_home", "{}");
    }

    /**
     * Back closes at most one overlay per press, checked in the order records, success tip, wx
     * login; only when none is visible does the activity handle back normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (withdrawRecordSpan.getVisibility() == View.VISIBLE) {
                dismissWithdrawRecord();
                return true;
            }
            if (withdrawSucTip.getVisibility() == View.VISIBLE) {
                withdrawSucTip.setVisibility(View.GONE);
                return true;
            }
            if (wxLoginSpan.getVisibility() == View.VISIBLE) {
                wxLoginSpan.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Renders curRecords, so any change to that list needs notifyDataSetChanged to show.
     */
    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return curRecords.size();
        }

        @Override
        public WithdrawRecord getItem(int i) {
            return curRecords.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are inflated once and then reused; the ViewHolder kept in the tag avoids
            // repeated findViewById calls.
            if (view == null) {
                view = LayoutInflater.from(WithdrawActivity.this).inflate(R.layout.lxy_item_withdrawrecord_layout,
                        null);
                ViewHolder holder = new ViewHolder();
                holder.itemView = view.findViewById(R.id.container);
                holder.tvDate = view.findViewById(R.id.date);
                holder.tvAmount = view.findViewById(R.id.amount);
                holder.tvAmount.getPaint().setFakeBoldText(true);
                holder.tvInfo = view.findViewById(R.id.statusInfo);
                holder.vStatus = view.findViewById(R.id.status);
                view.setTag(holder);
            }
            WithdrawRecord record = getItem(i);
            ViewHolder holder = (ViewHolder) view.getTag();
            // Only the last row gets a 10dp bottom margin; every other row is reset to 0 so a
            // recycled former last row loses its gap.
            if (i == getCount() - 1) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.itemView.getLayoutParams();
                lp.bottomMargin = Utils.dip2px(WithdrawActivity.this, 10);
                holder.itemView.setLayoutParams(lp);
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.itemView.getLayoutParams();
                lp.bottomMargin = 0;
                holder.itemView.setLayoutParams(lp);
            }

            // Replacing spaces puts the date and time parts on separate lines.
            holder.tvDate.setText(record.date.replace(" ", "\n"));
            holder.tvAmount.setText("+" + record.amount + "元");
            holder.vStatus.setVisibility(View.VISIBLE);
            // Color and icon visibility are reset on every bind so recycled rows don't keep a red
            // amount or hidden icon; msg is matched by substring in the order success, failure,
            // review, and any other msg gets no icon.
            holder.tvAmount.setTextColor(Color.parseColor("#1EAC20"));
            if (record.msg.contains("成功")) {
                holder.vStatus.setBackgroundResource(R.mipmap.lxy_ic_withdraw_success);
            } else if (record.msg.contains("失败")) {
                holder.tvAmount.setTextColor(Color.parseColor("#AC1E39"));
                holder.vStatus.setBackgroundResource(R.mipmap.lxy_ic_withdraw_failure);
            } else if (record.msg.contains("审核")) {
                holder.vStatus.setBackgroundResource(R.mipmap.lxy_ic_withdraw_review);
            } else {
                holder.vStatus.setVisibility(View.GONE);
            }
            holder.tvInfo.setText(record.info);
            return view;
        }

        private class ViewHolder {
            public TextView tvDate;
            public TextView tvAmount;
            public TextView tvInfo;
            public View vStatus;
            public View itemView;
        }
    }
}
