/*
 * Stand-in for Firebase Messaging's message (not served): the extras of the Intent that carried it.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * The SDK's message offers getData(); this one has no accessor.
 */
public class RemoteMessage {

    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }
}
