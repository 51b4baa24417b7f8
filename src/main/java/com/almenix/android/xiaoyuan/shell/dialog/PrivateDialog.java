/*
 * Shows one shared modal dialog whose message text has two tappable regions and whose cancel and
 * confirm buttons report back through one OnTipItemClickListener. Callers get the shared instance,
 * register a listener with setOnTipItemClickListener, then call create or showConnectDialog. Each
 * show first dismisses any dialog still held in tipDialog. Either button clears the listener, so
 * it must be registered again before the next show if callbacks are wanted. The two Clickable
 * spans read the same listener field when tapped, not a copy taken at show time.
 */
package com.almenix.android.xiaoyuan.shell.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.almenix.android.xiaoyuan.shell.R;

public class PrivateDialog {
    private String title = "温馨提示";
    private String message;
    private String cancel;
    private String sure;
    private AlertDialog tipDialog;
    private OnTipItemClickListener listener;
    /**
     * Lazily created shared instance. getInstance checks it again inside the class lock so a
     * thread that waited on the lock reuses the object built before it.
     */
    private static PrivateDialog instance = null;
    /**
     * Time of the last cancel press, from SystemClock.elapsedRealtime. Only the cancel button
     * writes it.
     */
    private float clickTimer = 0;

    public static PrivateDialog getInstance() {
        if (instance == null) {
            synchronized (PrivateDialog.class) {
                if (instance == null) {
                    instance = new PrivateDialog();
                }
            }
        }
        return instance;
    }

    public PrivateDialog() {
    }

    /**
     * Replaces any dialog on screen with a new one built from R.layout.klqq_private_dialog. If
     * cancel was pressed less than 500 ms ago, the old dialog is closed and nothing new is shown.
     * For example, cancel at 10,000 ms and a call at 10,300 ms gives 300 < 500, so the method
     * returns.
     */
    public void showConnectDialog(final Context context) {
        dismiss();
        if (SystemClock.elapsedRealtime() - clickTimer < 500) {
            return;
        }
        tipDialog = new AlertDialog.Builder(context).create();
        tipDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.klqq_private_dialog, null, false);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView message = view.findViewById(R.id.dialog_message);
        TextView tv_cancel = view.findViewById(R.id.dialog_cancel);
        Button tv_confirm = view.findViewById(R.id.dialog_confirg);
        // Spans go over the layout's own message text. Offsets 142–148 and 149–155 are fixed
        // character positions, so that text must be at least 155 characters long or setSpan throws
        // IndexOutOfBoundsException. Editing the string moves the tappable words.
        SpannableStringBuilder builder = new SpannableStringBuilder(message.getText().toString());
        ClickableSpan clickableSpan = new Clickable(context, 1);
        builder.setSpan(clickableSpan, 142, 148, Spanned.SPAN_MARK_MARK);
        ClickableSpan clickableSpan1 = new Clickable(context, 2);
        builder.setSpan(clickableSpan1, 149, 155, Spanned.SPAN_MARK_MARK);
        message.setText(builder);
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpans.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stamping the time here arms the 500 ms guard at the top of showConnectDialog;
                // confirm leaves it untouched.
                clickTimer = SystemClock.elapsedRealtime();
                dismiss();
                if(listener != null) listener.cancelClick();
                // Cleared so a later show calls nothing unless a listener is set again.
                listener = null;
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(listener != null) listener.sureClick();
                listener = null;
            }
        });
        tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes only the search key; the back key still reaches the
                // dialog, but setCancelable(false) keeps it from closing.
                return keyCode == KeyEvent.KEYCODE_SEARCH; //不响应搜索键
            }
        });

        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.holo_blue_bright);
        // The content view and window attributes are set after show(), once the window exists,
        // replacing the AlertDialog's default content.
        tipDialog.show();
        tipDialog.setCancelable(false);
        tipDialog.getWindow().setContentView(view);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = tipDialog.getWindow().getAttributes();
        // Width is 80% of the display width, truncated to int: a 1080-pixel-wide display gives
        // 864.
        layoutParams.width = (int)(display.getWidth() * 0.8);
        tipDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Does nothing when no dialog is held. Otherwise it closes the dialog if visible and drops the
     * reference, so the next show builds a fresh one.
     */
    public void dismiss() {
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
    }

    public PrivateDialog setOnTipItemClickListener(OnTipItemClickListener l) {
        listener = l;
        return this;
    }

    public PrivateDialog title(String title) {
        this.title = title;
        return this;
    }

    public PrivateDialog message(String message) {
        this.message = message;
        return this;
    }

    public PrivateDialog sure(String sure) {
        this.sure = sure;
        return this;
    }

    public PrivateDialog cancel(String cancel) {
        this.cancel = cancel;
        return this;
    }

    public void create(Context context) {
        showConnectDialog(context);
    }

    /**
     * cancelClick and sureClick come from the two buttons, userClick from the first span and
     * termsClick from the second.
     */
    public interface OnTipItemClickListener {
        void cancelClick();
        void sureClick();
        void userClick();
        void termsClick();
    }

    /**
     * Forwards a tap to the enclosing dialog's current listener. mNum picks the callback: 1 calls
     * userClick and any other value calls termsClick.
     */
    class Clickable extends ClickableSpan {
        Context mContext;
        Integer mNum;

        public Clickable() {
        }

        public Clickable(Context context, Integer num) {
            this.mContext = context;
            this.mNum = num;
        }

        @Override
        public void onClick(View widget) {
            // 处理点击事件
            if(listener != null){
                if(mNum == 1){
                    listener.userClick();
                }else{
                    listener.termsClick();
                }
            }
        }

        /**
         * Colors the span text from a color resource and turns off the default link underline. It
         * needs mContext, which only the two-argument constructor sets.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // 设置颜色等事件
            ds.setColor(ContextCompat.getColor(mContext, R.color.bsdxg_private_text_color));
            ds.setUnderlineText(false);//true会带下划线
        }
    }
}
