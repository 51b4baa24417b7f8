package com.valrera.android.xsbusi.module;

/** The server's answer to the withdraw config request. */
public class WithdrawConfigV3 {
    public String code;
    public String msg;
    public WithdrawConfigBean data;
}
