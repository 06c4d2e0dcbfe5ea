package com.calrera.ticker;

/*
    Callback interface which handles WebSocket disconnect.
    onDisconnected method is invoked when WebSocket method is disconnected normally or abnormally.
 */
public interface OnDisconnect {
    /**
     * Called on both normal and abnormal WebSocket disconnects.
     */
    void onDisconnected();
}
