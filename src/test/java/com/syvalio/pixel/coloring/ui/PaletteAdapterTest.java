/*
 * Checks PaletteAdapter inside a real horizontal RecyclerView: a tap selects a colour by position
 * and reports it to the listener once, the indicator shows only on the selected item, and a colour
 * replaced by a completed one shows a tick instead of its number. Each step idles the main looper
 * so that binding and layout happen before views are read.
 */
package com.syvalio.pixel.coloring.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalio.pixel.coloring.R;
import com.syvalio.pixel.coloring.model.PaletteColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

@RunWith(RobolectricTestRunner.class)
public class PaletteAdapterTest {

    @Test
    public void aTapSelectsByNumberOnceAndACompletedColourShowsATick() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // A fixed 600 by 200 frame lays out all three items, so findViewHolderForAdapterPosition
        // returns a holder for each position instead of null for an unbound one.
        activity.setContentView(list, new FrameLayout.LayoutParams(600, 200));
        PaletteAdapter adapter = new PaletteAdapter();
        List<PaletteColor> picked = new ArrayList<>();
        adapter.setListener(picked::add);
        adapter.setColors(new ArrayList<>(Arrays.asList(new PaletteColor(1, Color.BLACK, false),
                new PaletteColor(2, Color.YELLOW, false), new PaletteColor(3, Color.RED, false))));
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping the same item twice checks that a repeat tap on the selected colour does not
        // reach the listener again: picked ends with one entry.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getSelectedIndex());
        assertEquals(1, picked.size());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.indicator).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.indicator).getVisibility());

        // The third constructor argument true marks yellow as completed, and only position 1 is
        // replaced.
        adapter.setColorAt(1, new PaletteColor(2, Color.YELLOW, true));
        shadowOf(Looper.getMainLooper()).idle();
        TextView yellow = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.color_number);
        TextView black = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.color_number);
        // The completed yellow item shows a tick in black text, while the untouched black item
        // keeps its number 1 in white text.
        assertEquals("✓", yellow.getText().toString());
        assertEquals(Color.BLACK, yellow.getCurrentTextColor());
        assertEquals("1", black.getText().toString());
        assertEquals(Color.WHITE, black.getCurrentTextColor());
    }
}
