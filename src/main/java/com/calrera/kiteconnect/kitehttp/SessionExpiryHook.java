package com.calrera.kiteconnect.kitehttp;

/**
 * Callback interface which handles session expiry event.
 * Whenever session is expired needs re login, this method is invoked.
 */
public interface SessionExpiryHook {
    /**
     * Invoked when the User's session expires.
     */
    void sessionExpired();
}
