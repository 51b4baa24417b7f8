package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.utils.Utils;

/**
 * The user's balance in yuan, as the game stores it in DataCenter.
 */
public class GameDataService {

    public static final String KEY_AMOUNT = "user_amount";

    public float getAmount() {
        return Utils.getFloatValue(getAmountString());
    }

    public String getAmountString() {
        return DataCenter.getString(KEY_AMOUNT, "0");
    }

    /** Takes the balance that the server answers after a withdrawal. */
    public void onWithdraw(String balance) {
        DataCenter.putString(KEY_AMOUNT, balance);
    }
}
