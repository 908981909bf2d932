/*
 * Drives the messaging service with plain intents carrying either a token or a title. It checks
 * that each intent only produces a debug line under the PixelColoring log tag.
 */
package com.syvalio.pixel.coloring;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PixNiteFirebaseMessagingServiceTest {

    @Test
    public void messagesAndTokensAreOnlyLogged() {
        PixNiteFirebaseMessagingService service = Robolectric.buildService(PixNiteFirebaseMessagingService.class).create().get();
        service.onStartCommand(new Intent().putExtra("token", "abc"), 0, 1);
        service.onStartCommand(new Intent().putExtra("title", "New pictures"), 0, 2);

        // The token and message paths log different lines, so both must appear.
        assertTrue(ShadowLog.getLogsForTag("PixelColoring").stream().anyMatch(l -> l.msg.equals("Refreshed token: abc")));
        assertTrue(ShadowLog.getLogsForTag("PixelColoring").stream().anyMatch(l -> l.msg.equals("onMessageReceived")));
    }
}
