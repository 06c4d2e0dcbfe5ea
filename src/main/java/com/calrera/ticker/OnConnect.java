package com.calrera.ticker;

/*
   Callback interface which handles connection event.
    onConnected method is invoked when a WebSocket connection is established.
 */
public interface OnConnect {
    /**
     * Called once the WebSocket connection is established.
     */
    void onConnected();
}
