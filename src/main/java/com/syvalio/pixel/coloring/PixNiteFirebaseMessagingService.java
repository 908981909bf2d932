/*
 * Receives push messaging callbacks and only writes debug log lines for incoming messages and
 * refreshed tokens.
 */
package com.syvalio.pixel.coloring;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import logging.Logger;

public class PixNiteFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.INSTANCE.debug("onMessageReceived");
    }

    @Override
    public final void onNewToken(String str) {
        // The new token is logged here and is neither stored nor sent anywhere by this class.
        Logger.INSTANCE.debug("Refreshed token: %s", str);
    }
}
