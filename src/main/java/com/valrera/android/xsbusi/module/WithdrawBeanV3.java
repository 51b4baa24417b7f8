package com.valrera.android.xsbusi.module;

/** The server's answer to a withdrawal. */
public class WithdrawBeanV3 {
    public String code;
    public String msg;
    public Data data;

    public static class Data {
        /** The user's balance after the withdrawal. */
        public String balance;
    }
}
