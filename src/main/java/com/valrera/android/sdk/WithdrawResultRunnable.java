/*
 * Applies a withdrawal response to the WithdrawActivity and item held by its ItemWithdrawCallback:
 * it refreshes the balance text, shows the message, then by result code reopens the login layer or
 * shows the success layer, and finally reloads the config when asked.
 */
package com.valrera.android.sdk;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.utils.Utils;

class WithdrawResultRunnable implements Runnable {
    final ItemWithdrawCallback callback;
    final WithdrawResult result;

    WithdrawResultRunnable(ItemWithdrawCallback callback, WithdrawResult result) {
        this.callback = callback;
        this.result = result;
    }

    public void run() {
        callback.activity.tvCashValue.setText(XSBusiSdk.getUserAmount() + "元");
        callback.activity.showToast(result.msg);
        // Returning early on "1007" also skips the config reload, even when refresh is set.
        if (result.code.equals("1007")) {
            callback.activity.showWXLoginView(callback.item);
            return;
        } else if (result.code.equals("0")) {
            callback.activity.withdrawSucTip.setVisibility(View.VISIBLE);
            TextView tv = callback.activity.findViewById(R.id.rewardText);
            Spannable span = new SpannableString(callback.item.balance + "元");
            // Only the last character, the 元 unit, is sized at 32dp; for "0.3元" that is index 3
            // alone.
            span.setSpan(new AbsoluteSizeSpan(Utils.dip2px(callback.activity, 32)), span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(span);
        }
        if (result.refresh) {
            callback.activity.updateWithdrawConfig();
        }
    }
}
