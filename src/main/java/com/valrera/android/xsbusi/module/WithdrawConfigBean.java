/*
 * The withdraw config: the withdrawable items, the user's level and the tip bar texts.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawConfigBean {
    public List<WithdrawItemV3> withdrawConfigs;
    /** The user's level. */
    public int level;
    public String[] tipBarList;
}
