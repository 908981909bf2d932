/*
 * Runs `MainActivity` and drives its gallery, works and settings tabs. It checks the sample import
 * on the first start and the coin costs of hidden and locked pictures. It also checks the ad
 * counters, the video top-up, the daily bonus and the forwarding of the content-changed broadcast.
 * State is shared through the "syvalio_preference" file: tests preset coins, flags and times there
 * before `start`, then read them back. Each test calls `start`, because `tearDown` pauses, stops
 * and destroys `controller`. The list helpers read the laid-out children of whichever tab's
 * RecyclerView is the primary navigation fragment.
 */
package com.syvalio.pixel.coloring.ui;

import static com.syvalio.pixel.coloring.TestSupport.onWorker;
import static com.syvalio.pixel.coloring.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvalio.pixel.coloring.AppDatabase;
import com.syvalio.pixel.coloring.R;
import com.syvalio.pixel.coloring.TestSupport;
import com.syvalio.pixel.coloring.model.Drawing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        // the start's downloads and imports finish before the next test's start
        TestSupport.settle();
        controller.pause().stop().destroy();
        TestSupport.resetSingletons();
    }

    private String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private RecyclerView list() {
        // This is the list of the current tab, so after `tab` the same helpers read the works list
        // instead of the gallery.
        return activity.getSupportFragmentManager().getPrimaryNavigationFragment().getView().findViewById(R.id.preview_list);
    }

    /** Waits until the shown list has this many pictures, each with its thumbnail. */
    private void waitForList(int count) {
        waitFor(() -> {
            RecyclerView list = list();
            // Both counts must match: the adapter can hold rows that are not laid out yet. A row
            // counts as ready only once its preview holds a `BitmapDrawable`, that is, once its
            // thumbnail has loaded.
            if (list.getAdapter().getItemCount() != count || list.getChildCount() != count) return false;
            for (int i = 0; i < count; i++) {
                if (!(((ImageView) list.getChildAt(i).findViewById(R.id.preview)).getDrawable() instanceof BitmapDrawable)) return false;
            }
            return true;
        });
    }

    private View item(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Only laid-out rows are searched; a name that is scrolled off or still loading ends
            // in the AssertionError.
            if (((TextView) child.findViewById(R.id.name)).getText().toString().equals(name)) return child;
        }
        throw new AssertionError("no picture " + name);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private int coins() {
        return prefs.getInt(key(R.string.coin_settings_key), SettingsFragment.defaultCoins);
    }

    private Drawing row(long number) {
        return onWorker(() -> AppDatabase.getInstance(activity).drawingDao().getAllSync()).stream()
                .filter(d -> d.getNumber() == number).findFirst().get();
    }

    private void save(Drawing drawing) {
        onWorker(() -> AppDatabase.getInstance(activity).drawingDao().update(drawing));
    }

    private void tab(int id) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(id);
        // Idling runs the fragment transaction the selection starts. Without it the primary
        // navigation fragment would still be the old tab.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private long openedDrawId() {
        // `getNextStartedActivity` removes the intent it returns. A second call sees the next
        // start or null, and -1 stands for a missing `drawId`.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), next.getComponent().getClassName());
        return next.getLongExtra("drawId", -1);
    }

    private DialogFragment galleryDialog(String tag) {
        // The purchase dialogs are shown through the gallery fragment's child fragment manager,
        // which is found by its class name as tag.
        Fragment gallery = activity.getSupportFragmentManager().findFragmentByTag(GalleryFragment.class.getName());
        return (DialogFragment) gallery.getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void theStartShowsTheGalleryWithTheBalanceAndTheTabsSwitch() {
        start();
        waitForList(5);
        // A first start shows 25 coins and the five imported samples. The hidden one is shown as
        // "???" with its hide icon, Cat as locked and Heart with no lock.
        assertEquals("25", ((TextView) activity.findViewById(R.id.coin)).getText().toString());
        assertEquals(Arrays.asList("Tree", "???", "Cat", "Mushroom", "Heart"), names());
        assertEquals(View.VISIBLE, item("???").findViewById(R.id.hide).getVisibility());
        assertEquals(View.VISIBLE, item("Cat").findViewById(R.id.lock).getVisibility());
        assertEquals(View.INVISIBLE, item("Heart").findViewById(R.id.lock).getVisibility());
        assertTrue(prefs.getBoolean(key(R.string.data_loaded_settings_key), false));
        Fragment gallery = activity.getSupportFragmentManager().getPrimaryNavigationFragment();

        tab(R.id.works);
        assertTrue(activity.getSupportFragmentManager().getPrimaryNavigationFragment() instanceof GalleryFragment2);
        // Switching tabs hides the gallery fragment instead of removing it, so going back returns
        // the same instance.
        assertTrue(gallery.isHidden());
        tab(R.id.settings);
        assertTrue(activity.getSupportFragmentManager().getPrimaryNavigationFragment() instanceof SettingsFragment);
        tab(R.id.gallery);
        assertSame(gallery, activity.getSupportFragmentManager().getPrimaryNavigationFragment());
        assertFalse(gallery.isHidden());
    }

    @Test
    public void aLaterStartFetchesTheUpdates() {
        // With the import marked as done, a start fetches only the updates; here that is the
        // single picture Flower.
        prefs.edit().putBoolean(key(R.string.data_loaded_settings_key), true).apply();
        start();
        waitForList(1);
        assertEquals(Arrays.asList("Flower"), names());
    }

    @Test
    public void aFreePictureOpensTheDrawingScreen() {
        start();
        waitForList(5);
        item("Heart").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A free picture opens with its own row id and costs no coins.
        assertEquals((long) row(1).getId(), openedDrawId());
        assertEquals(SettingsFragment.defaultCoins, coins());
    }

    @Test
    public void aHiddenPictureCostsTenCoinsAndOpensUnlockedWithoutAnAd() {
        start();
        waitForList(5);
        item("???").performClick();
        waitFor(() -> galleryDialog("SpendCoinDialogFragment") != null);
        DialogFragment dialog = galleryDialog("SpendCoinDialogFragment");
        assertEquals("10", ((TextView) dialog.getDialog().findViewById(R.id.coin)).getText().toString());
        dialog.getDialog().findViewById(R.id.spend).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // 25 − 10 = 15, shown both in the preferences and in the toolbar balance.
        assertEquals(15, coins());
        assertEquals("15", ((TextView) activity.findViewById(R.id.coin)).getText().toString());
        assertEquals((long) row(4).getId(), openedDrawId());
        // The show-ad counter stays at 0: this opening does not count towards an interstitial.
        assertEquals(0, prefs.getInt(key(R.string.show_ad_counter_settings_key), 0));
        // The stored row loses its hidden flag, and the list then shows the picture under its
        // name, Star, instead of "???".
        waitFor(() -> !row(4).isHidden());
        waitFor(() -> names().contains("Star"));
    }

    @Test
    public void aLockedPictureCostsFifteenAndAShortBalanceOnlyTellsSo() {
        // A balance of 14 is one coin short of the 15 that Cat costs.
        prefs.edit().putInt(key(R.string.coin_settings_key), 14).apply();
        start();
        waitForList(5);
        item("Cat").performClick();
        waitFor(() -> galleryDialog("CoinAlertDialogFragment") != null);
        DialogFragment alert = galleryDialog("CoinAlertDialogFragment");
        assertEquals("You need 15 coins to open this picture.",
                ((TextView) alert.getDialog().findViewById(R.id.alert)).getText().toString());
        // Clicking the alert's button only closes it: no drawing screen, no charge, and row 3
        // stays locked.
        alert.getDialog().findViewById(R.id.spend).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(galleryDialog("CoinAlertDialogFragment"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(14, coins());
        assertTrue(row(3).isLocked());
    }

    @Test
    public void theWorksTabListsPicturesWithColouredCells() {
        start();
        waitForList(5);
        Drawing heart = row(1);
        // A coloured count above zero is enough to put a picture on the works tab; no other
        // picture has one.
        heart.setColoredPixelCount(3);
        save(heart);
        tab(R.id.works);
        waitForList(1);
        assertEquals(Arrays.asList("Heart"), names());

        item("Heart").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals((long) heart.getId(), openedDrawId());
    }

    @Test
    public void theGalleryAndTheWorksKeepTheirOwnThumbnailsOfAPicture() {
        start();
        waitForList(5);
        // Two rounds, with 2 and then 3 coloured cells, rewrite both rows. After each round the
        // works tab must show two loaded thumbnails, and at the end the gallery must still show
        // all five.
        for (int colored = 2; colored <= 3; colored++) {
            for (long number : new long[] {1, 2}) {
                Drawing drawing = row(number);
                drawing.setColoredPixelCount(colored);
                save(drawing);
            }
            tab(R.id.works);
            waitForList(2);
        }
        tab(R.id.gallery);
        waitForList(5);
    }

    @Test
    public void hideCompleteSwitchesTheGalleryAndWorksQueries() {
        start();
        waitForList(5);
        for (long number : new long[] {1, 2}) {
            Drawing drawing = row(number);
            drawing.setColoredPixelCount(2);
            // Setting `lastModified` to the number makes Mushroom (2) newer than Heart (1), and
            // only Mushroom is finished. The works order flips from newest first to unfinished
            // first once the setting is on.
            drawing.setLastModified(number);
            drawing.setCompleted(number == 2);
            save(drawing);
        }
        tab(R.id.works);
        waitForList(2);
        assertEquals(Arrays.asList("Mushroom", "Heart"), names());

        tab(R.id.settings);
        RecyclerView settings = activity.getSupportFragmentManager().getPrimaryNavigationFragment().getView()
                .findViewById(androidx.preference.R.id.recycler_view);
        settingsItem(settings, "Hide finished pictures").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean(key(R.string.hide_complete_settings_key), false));

        tab(R.id.works);
        waitFor(() -> names().equals(Arrays.asList("Heart", "Mushroom")));
        tab(R.id.gallery);
        // With finished pictures hidden, the gallery drops Mushroom and keeps 4 of the 5 rows.
        waitFor(() -> list().getChildCount() == 4);
        assertFalse(names().contains("Mushroom"));
    }

    private static View settingsItem(RecyclerView settings, String title) {
        for (int i = 0; i < settings.getChildCount(); i++) {
            // Rows without a title view are skipped instead of failing.
            TextView text = settings.getChildAt(i).findViewById(android.R.id.title);
            if (text != null && text.getText().toString().equals(title)) return settings.getChildAt(i);
        }
        throw new AssertionError("no setting " + title);
    }

    @Test
    public void theSettingsLinksOpenTheirScreens() {
        start();
        tab(R.id.settings);
        RecyclerView settings = activity.getSupportFragmentManager().getPrimaryNavigationFragment().getView()
                .findViewById(androidx.preference.R.id.recycler_view);

        settingsItem(settings, "Share the app").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share link is started through a chooser, which carries the share intent in
        // `EXTRA_INTENT`.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.syvalio.pixel.coloring"));

        settingsItem(settings, "Privacy policy").performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        settingsItem(settings, "Send feedback").performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        settingsItem(settings, "Fan art policy").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Fan art policy opens a dialog in the app instead of starting another activity.
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void theFeedbackLinkWithoutAMailAppSaysSo() {
        start();
        tab(R.id.settings);
        // With this check Robolectric throws `ActivityNotFoundException` when no activity resolves
        // an intent. The feedback link then shows its toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        RecyclerView settings = activity.getSupportFragmentManager().getPrimaryNavigationFragment().getView()
                .findViewById(androidx.preference.R.id.recycler_view);
        settingsItem(settings, "Send feedback").performClick();
        assertEquals("No e-mail app is installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interstitialsComeAfterTwoThenOneThenTwoSkippedOpenings() {
        start();
        List<Integer> counters = new ArrayList<>();
        int[] actions = {0};
        for (int i = 0; i < 8; i++) {
            // The action must run on every call whether or not an ad is shown; the counter is read
            // after each call.
            activity.showInterstitialThen(() -> actions[0]++);
            counters.add(prefs.getInt(key(R.string.show_ad_counter_settings_key), -1));
        }
        // 0 is an ad shown (the skip counter starts again)
        assertEquals(Arrays.asList(1, 2, 0, 1, 0, 1, 2, 0), counters);
        assertEquals(8, actions[0]);
        assertEquals(0, prefs.getInt(key(R.string.show_ad_counter_2_settings_key), -1));
    }

    @Test
    public void theVideoTopsTheBalanceUpToFifteenWithAtLeastFive() {
        // A balance of 12 is 3 short of 15, below the minimum of 5. The video then pays 5 and the
        // balance becomes 17, which hides the video icon.
        prefs.edit().putInt(key(R.string.coin_settings_key), 12).apply();
        start();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View videoIcon = activity.findViewById(R.id.video_icon);
        assertEquals(View.VISIBLE, videoIcon.getVisibility());

        activity.findViewById(R.id.balance_layout).performClick();
        assertEquals(17, coins());
        assertEquals(View.GONE, videoIcon.getVisibility());

        // the next video loads after the first closes
        prefs.edit().putInt(key(R.string.coin_settings_key), 3).apply();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.balance_layout).performClick();
        assertEquals(15, coins());
        assertEquals("15", ((TextView) activity.findViewById(R.id.coin)).getText().toString());
    }

    @Test
    public void theDailyBonusComesOnANewDayOnlyAndNotRightAfterAFinishedPicture() {
        // A last visit a day back is what makes the start offer the daily bonus.
        long yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        prefs.edit().putLong(key(R.string.last_visit_settings_key), yesterday).apply();
        start();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // a rotation brings the dialog back and pays nothing
        activity = controller.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(SettingsFragment.defaultCoins, coins());
        DialogFragment bonus = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DailyBonusDialogFragment");
        bonus.getDialog().findViewById(R.id.collect).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Collecting pays 5 coins once.
        assertEquals(SettingsFragment.defaultCoins + 5, coins());

        // Resuming on the same day must not offer the bonus again.
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DailyBonusDialogFragment"));

        // With a finished picture flagged, resuming skips the bonus and clears the flag. It leaves
        // the last visit at yesterday, so the bonus is still due on a later resume.
        prefs.edit().putLong(key(R.string.last_visit_settings_key), yesterday)
                .putBoolean(key(R.string.image_complete_settings_key), true).apply();
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DailyBonusDialogFragment"));
        assertFalse(prefs.getBoolean(key(R.string.image_complete_settings_key), true));
        assertEquals(yesterday, prefs.getLong(key(R.string.last_visit_settings_key), 0));
    }

    /**
     * Records the intents delivered as results with request code 1 and `RESULT_OK`, so the test
     * can see what the activity forwards to its fragments.
     */
    public static class ResultFragment extends Fragment {
        final List<Intent> results = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) results.add(data);
        }
    }

    @Test
    public void theContentChangedBroadcastReachesTheFragments() {
        start();
        ResultFragment fragment = new ResultFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "result").commitNow();
        // The "content_changed" broadcast is expected to reach the added fragment as a result
        // carrying the same "key" extra.
        activity.sendBroadcast(new Intent("content_changed").putExtra("key", "0000001.bmp"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0000001.bmp", fragment.results.get(0).getStringExtra("key"));
    }
}
