package com.valrera.android.sdk;

import android.content.Intent;
import android.widget.TextView;

import com.almenix.android.xiaoyuan.shell.Screen;
import com.valrera.android.xsbusi.SdkTestSupport;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.GameDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import gameserver.WithdrawServer;

/**
 * The SDK example: plays the game's part (the game itself is not here). It starts the game's
 * server stand-in, hands in a bridge that prints each callback, stores the game's values and opens
 * the withdraw screen; once the config has arrived it prints the screen's texts and writes a PNG.
 * Run: mvn -q test -Dtest=WithdrawExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WithdrawExample {

    @Test
    public void openWithdrawScreen() throws Exception {
        WithdrawServer server = new WithdrawServer();
        BaseService.baseUrl = server.start();
        BridgeHelper.setBridge((key, json) -> System.out.println("bridge: " + key + " " + json));
        DataCenter.putString(GameDataService.KEY_AMOUNT, "8.6");
        DataCenter.putInt(XSBusiSdk.KEY_USER_SATISFIED, 75);
        DataCenter.putInt(XSBusiSdk.KEY_WITHDRAW_SATISFIED, 80);
        DataCenter.putInt(XSBusiSdk.KEY_SUCC_COUNT, 3);

        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class,
                new Intent(XSBusi.context, WithdrawActivity.class)).setup().get();
        TextView level = activity.findViewById(R.id.tv_level);
        SdkTestSupport.idleUntil(() -> level.getText().length() > 0);
        Screen.show(activity, new File("target/withdraw-example.png"));
        server.stop();
    }
}
