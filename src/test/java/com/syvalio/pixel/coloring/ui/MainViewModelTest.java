/*
 * Checks the rate prompt of MainViewModel: four completions in a row raise the rate event twice,
 * on the third and fourth, and once the show-rate-dialog preference is written as false, a further
 * completion raises none. tearDown resets the singletons TestSupport tracks, so one test's state
 * does not reach the next.
 */
package com.syvalio.pixel.coloring.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.syvalio.pixel.coloring.R;
import com.syvalio.pixel.coloring.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainViewModelTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void theRateEventFiresFromTheThirdCompletionWhileTheDialogIsWanted() {
        MainViewModel model = new MainViewModel(RuntimeEnvironment.getApplication());
        AtomicInteger events = new AtomicInteger();
        model.getRateEvent().observeForever(unused -> events.incrementAndGet());
        for (int i = 0; i < 4; i++) {
            model.countCompletionForRate();
            // Runs whatever the completion posted to the main looper before the next one, so each
            // event reaches the observer in turn.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Completions one and two raise nothing; three and four raise one event each, giving 2.
        assertEquals(2, events.get());

        // Turns off the wish for the dialog by writing false under the show_rate_dialog key in the
        // "syvalio_preference" file.
        RuntimeEnvironment.getApplication().getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.show_rate_dialog_key), false).apply();
        model.countCompletionForRate();
        assertEquals(2, events.get());
    }
}
