package com.valrera.android.xsbusi.bridge;

/**
 * Holds the bridge that the game hands in.
 */
public class BridgeHelper {

    private static XSBridge bridge;

    public static void setBridge(XSBridge gameBridge) {
        bridge = gameBridge;
    }

    public static XSBridge getBridge() {
        return bridge;
    }
}
