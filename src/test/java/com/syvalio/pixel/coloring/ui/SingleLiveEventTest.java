/*
 * Checks that SingleLiveEvent hands each value to one delivery only. An observer added after a
 * value was set does not receive that value, and it also does not receive the next one, which the
 * first observer takes.
 */
package com.syvalio.pixel.coloring.ui;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleLiveEventTest {

    @Test
    public void eachValueIsHandedOutOnce() {
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SingleLiveEvent<String> event = new SingleLiveEvent<>();
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        event.observe(owner, first::add);
        event.setValue("one");
        // Plain LiveData would replay "one" to this late observer; here it receives nothing, not
        // even "two".
        event.observe(owner, second::add);
        event.setValue("two");

        assertEquals(Arrays.asList("one", "two"), first);
        assertEquals(Arrays.asList(), second);
    }
}
