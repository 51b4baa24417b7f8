package com.valrera.android.sdk;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.utils.Utils;

/**
 * Applies one withdraw response. The balance is refreshed and msg is toasted for every code.
 */
class WithdrawResultRunnable implements Runnable {
    final WithdrawActivity$7 outer;
    final WithdrawResult result;

    WithdrawResultRunnable(WithdrawActivity$7 o, WithdrawResult result) {
        outer = o;
        this.result = result;
    }

    public void run() {
        outer.this$0.tvCashValue.setText(XSBusiSdk.getUserAmount() + "元");
        outer.this$0.showToast(result.msg);
        // Reopens the login overlay for the same item and returns, so refresh is ignored for this
        // code.
        if (result.code.equals("1007")) {
            outer.this$0.showWXLoginView(outer.val$a);
            return;
        } else if (result.code.equals("0")) {
            outer.this$0.withdrawSucTip.setVisibility(View.VISIBLE);
            TextView tv = outer.this$0.findViewById(R.id.rewardText);
            Spannable span = new SpannableString(outer.val$a.balance + "元");
            // Only the last character, 元, is enlarged. AbsoluteSizeSpan(int) takes pixels, hence
            // dip2px on 32. For "10元" the span covers index 2 to 3.
            span.setSpan(new AbsoluteSizeSpan(Utils.dip2px(outer.this$0, 32)), span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(span);
        }
        // Re-fetches the config for any code except 1007.
        if (result.refresh) {
            outer.this$0.updateWithdrawConfig();
        }
    }
}
