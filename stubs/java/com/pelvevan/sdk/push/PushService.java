/*
 * Stand-in for the vendor SDK's push service (com.pelvevan.sdk), which no registry serves: no
 * push session is opened.
 */
package com.pelvevan.sdk.push;

public class PushService {

    private static final PushService instance = new PushService();

    public static PushService getInstance() {
        return instance;
    }

    public void startSessionWithSenderId(String senderId) {
    }
}
