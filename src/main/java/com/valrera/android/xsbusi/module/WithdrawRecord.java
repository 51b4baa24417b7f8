/*
 * One past withdrawal, as the record list carries it.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawRecord {
    public String date;
    public String amount;
    public int status;
    public String msg;
    public String info;
}
