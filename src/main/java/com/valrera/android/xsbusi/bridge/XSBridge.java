package com.valrera.android.xsbusi.bridge;

/**
 * The game's side of the bridge: the SDK reports events to it by key, with a JSON payload.
 */
public interface XSBridge {
    void XSSdkCallback(String key, String json);
}
