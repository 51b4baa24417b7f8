/*
 * Stand-in for the WeChat sign-in, a sign-in service that is not rebuilt here: it asks no one and
 * reports the user's consent as given.
 */
package wechat.signin;

import android.content.Context;

public final class WeChatSignIn {

    private WeChatSignIn() {
    }

    public interface Callback {
        void onResult(boolean granted);
    }

    public static void authorize(Context context, Callback callback) {
        callback.onResult(true);
    }
}
