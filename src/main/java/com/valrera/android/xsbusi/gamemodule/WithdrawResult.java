package com.valrera.android.xsbusi.gamemodule;

/**
 * The outcome of one withdrawal: a code ("0" on success), a message for the user, and whether
 * the withdraw config is to be fetched again before the result is handed on.
 */
public class WithdrawResult {
    public String code;
    public String msg;
    public boolean refresh;

    public WithdrawResult(int code, String msg, boolean refresh) {
        this.code = String.valueOf(code);
        this.msg = msg;
        this.refresh = refresh;
    }
}
