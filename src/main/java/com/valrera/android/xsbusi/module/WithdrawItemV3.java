package com.valrera.android.xsbusi.module;

/** One withdrawable amount and its conditions. */
public class WithdrawItemV3 {
    public int id;
    public String balance;
    /** 1: a limited number of uses (residue). */
    public int type;
    public int residue;
    public int daysUp;
    public int daysLogin;
    public int totalLevel;
    public String tipBar1;
}
