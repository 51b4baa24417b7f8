/*
 * Resets the SDK's static state and starts a local WithdrawServer, so each test begins as if in a
 * new process. It also gives helpers that wait on the SDK's callbacks. newProcess clears cached
 * services, stores the balance and points BaseService.baseUrl at the new server. idleUntil pumps
 * the main looper while background requests finish. config, withdraw and records each turn an SDK
 * callback into a CompletableFuture and wait on it.
 */
package com.valrera.android.xsbusi;

import android.os.Looper;

import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.tongdun.android.shell.FMAgent;
import gameserver.WithdrawServer;

import static org.robolectric.Shadows.shadowOf;

/** A new SDK process against a new game server, and waits for the SDK's callbacks. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    public static WithdrawServer newProcess(String amount) throws Exception {
        // Services are cached in a static map; clearing it keeps any service built in one test out
        // of the next.
        Field services = ServiceManager.class.getDeclaredField("services");
        services.setAccessible(true);
        ((Map<?, ?>) services.get(null)).clear();
        // The static FMAgent environment is reset to null the same way.
        Field environment = FMAgent.class.getDeclaredField("environment");
        environment.setAccessible(true);
        environment.set(null, null);
        // isExpired starts true, the same state that finishing the withdraw screen leaves.
        WithdrawServiceV5.isExpired = true;
        DataCenter.putString(GameDataService.KEY_AMOUNT, amount);
        WithdrawServer server = new WithdrawServer();
        // start returns the address the server listens on, which becomes the SDK's base URL.
        BaseService.baseUrl = server.start();
        return server;
    }

    /** Lets the main looper run, as a device would, until done (20 s at most). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The loop ends once done is true or 20 s have passed and returns either way, so callers
        // must check the outcome themselves; the 5 ms sleep gives worker threads time to post
        // their answers.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    public static <T> T await(CompletableFuture<T> answer) throws Exception {
        idleUntil(answer::isDone);
        // With a zero timeout, get throws TimeoutException at once if idleUntil gave up before the
        // future completed.
        return answer.get(0, TimeUnit.SECONDS);
    }

    public static WithdrawConfigBean config() throws Exception {
        CompletableFuture<WithdrawConfigBean> answer = new CompletableFuture<>();
        // The callback completes the future with the SDK's answer, and await runs the looper until
        // it arrives.
        XSBusiSdk.getNewWithdrawConfig(answer::complete);
        return await(answer);
    }

    public static WithdrawResult withdraw(int itemId) throws Exception {
        CompletableFuture<WithdrawResult> answer = new CompletableFuture<>();
        XSBusiSdk.withdraw(itemId, answer::complete);
        return await(answer);
    }

    public static WithdrawRecordList records() throws Exception {
        CompletableFuture<WithdrawRecordList> answer = new CompletableFuture<>();
        XSBusiSdk.getWithdrawRecord(0, answer::complete);
        return await(answer);
    }
}
