/*
 * The server's answer to a withdraw record request, with its records.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawRecordList {
    public String code;
    public String msg;
    public List<WithdrawRecord> data;
}
