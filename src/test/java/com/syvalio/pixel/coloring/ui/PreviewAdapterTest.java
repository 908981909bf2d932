/*
 * Checks that PreviewAdapter applies a second list as fine-grained changes rather than one full
 * refresh. Items with the same id are treated as one item, and a changed name counts as a change
 * of content.
 */
package com.syvalio.pixel.coloring.ui;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.syvalio.pixel.coloring.model.Drawing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreviewAdapterTest {

    private static Drawing drawing(long id, String name) {
        // Only the id and the name vary; the id fills both of the first two constructor arguments.
        return new Drawing(id, id, name, 1, 1, 1, false, false, 0);
    }

    @Test
    public void aNewListIsAppliedAsItsDifferences() {
        PreviewAdapter adapter = new PreviewAdapter(100);
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { events.add("all"); }
            @Override public void onItemRangeChanged(int start, int count, Object payload) { events.add("changed " + start); }
            @Override public void onItemRangeInserted(int start, int count) { events.add("inserted " + start); }
            @Override public void onItemRangeRemoved(int start, int count) { events.add("removed " + start); }
        });
        adapter.setItems(Arrays.asList(drawing(1, "a"), drawing(2, "b"), drawing(3, "c")));
        // The old list is ids 1, 2, 3 and the new list is ids 1, 3 (renamed c2), 4. That gives an
        // insert of 4 after c at 3, a change of c at old position 2, and a removal of b at 1,
        // reported from the end of the list backwards.
        adapter.setItems(Arrays.asList(drawing(1, "a"), drawing(3, "c2"), drawing(4, "d")));

        assertEquals(Arrays.asList("all", "inserted 3", "changed 2", "removed 1"), events);
        // Position 2 now holds the drawing with id 4, so the item id is the drawing id.
        assertEquals(4L, adapter.getItemId(2));
        assertEquals("c2", adapter.getItem(1).getItemName());
    }
}
