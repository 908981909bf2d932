/*
 * Runs the colouring screen for one picture. onCreate wires the pixel view, palette, rewarded
 * video and review request, then waits for the picture's row from MainViewModel. That first row
 * starts loading the original bitmap, and onLoaded builds the palette and restores the saved cell
 * states. Pixel-view callbacks mark colours done and, in onClear, finish the picture once.
 * saveProgress writes the row and thumbnail on every pause and on completion, while coins go
 * straight into shared preferences or arrive through the video's onRewarded; awardCoins,
 * claimCoinsOrShowAd and saveToDownloads are public entry points for other classes.
 */
package com.syvalio.pixel.coloring.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseIntArray;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalio.pixel.coloring.AppDatabase;
import com.syvalio.pixel.coloring.ImageCache;
import com.syvalio.pixel.coloring.ImageSaver;
import com.syvalio.pixel.coloring.R;
import com.syvalio.pixel.coloring.WorkerExecutor;
import com.syvalio.pixel.coloring.model.Drawing;
import com.syvalio.pixel.coloring.model.PaletteColor;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import ru.ixranor.pixelview.PixelEditableView;
import ru.ixranor.pixelview.PixelListener;

/**
 * Drawing screen for one picture, opened with the extra "drawId". It colours the picture on the
 * pixel view, saves the progress when paused and pays the completion coins.
 */
public class DrawActivity extends AppCompatActivity implements PixelListener,
        PaletteAdapter.OnColorSelectedListener, ImageCache.LoadListener, ImageSaver.SaveListener,
        RewardedVideoAdListener {

    /**
     * Coins for a finished picture; the rewarded video pays three times as many.
     */
    public static int completeCoins = 10;

    private MainViewModel viewModel;
    private ReviewViewModel reviewViewModel;
    private PixelEditableView pixelView;
    private PaletteAdapter paletteAdapter;
    /**
     * Palette entries indexed by number minus one; null until onLoaded runs, which
     * onColorSelected(int) checks.
     */
    private List<PaletteColor> colors;
    private RewardedVideoAd rewardedAd;
    /**
     * The open picture, null until the first database emission; the download button, onClear and
     * saveProgress do nothing before it arrives.
     */
    private Drawing drawing;
    /**
     * The database update and thumbnail write from saveProgress run through this executor rather
     * than inside the lifecycle callback.
     */
    private final Executor saveExecutor = new WorkerExecutor();

    private SharedPreferences getPreferences() {
        return getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draw_activity);

        SharedPreferences prefs = getPreferences();
        pixelView = findViewById(R.id.pixel_view);
        pixelView.setPixelViewListener(this);
        // Both view options default to on when the user never changed them in settings.
        pixelView.setFillEnabled(prefs.getBoolean(getString(R.string.use_double_tap_settings_key), true));
        pixelView.setNumbersEnabled(prefs.getBoolean(getString(R.string.highlight_active_areas_settings_key), true));

        RecyclerView palette = findViewById(R.id.palette);
        palette.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        paletteAdapter = new PaletteAdapter();
        paletteAdapter.setListener(this);
        palette.setAdapter(paletteAdapter);

        findViewById(R.id.download).setOnClickListener(v -> {
            // Ignores taps that come before the picture's row has loaded.
            if (drawing != null) {
                DownloadDialogFragment.newInstance(drawing.isCompleted())
                        .show(getSupportFragmentManager(), "DownloadDialogFragment");
            }
        });

        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        // Loading starts now so the video may be ready by the time the completion dialog offers
        // it.
        rewardedAd.loadAd(getString(R.string.ads_rewarded_video), new AdRequest.Builder().build());

        reviewViewModel = new ViewModelProvider(this,
                new ReviewViewModel.ReviewViewModelFactory(ReviewManagerFactory.create(this)))
                .get(ReviewViewModel.class);
        // Requested early so the review info may already be available when the rate event fires.
        reviewViewModel.requestReview();

        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        viewModel.getRateEvent().observe(this, unused -> showReview());
        // A missing extra gives -1.
        viewModel.getImageById(getIntent().getLongExtra("drawId", -1)).observe(this, new Observer<Drawing>() {
            @Override
            public void onChanged(Drawing loaded) {
                // Only the first value opens the picture; later ones are this screen's own saves.
                if (loaded != null && drawing == null) {
                    drawing = loaded;
                    // This activity is both the context and the listener, so the decoded bitmap
                    // arrives in onLoaded.
                    viewModel.getImageRepository().loadOriginal(DrawActivity.this, drawing, DrawActivity.this);
                }
            }
        });
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        pixelView.setBitmap(bitmap);
        // The palette maps each colour to its number, from 1; the adapter lists them by number.
        SparseIntArray palette = pixelView.getPalette();
        // The list is filled with nulls so entries can be set by index in whatever order the
        // SparseIntArray yields them; the numbers must run from 1 to size. For the palette {red→2,
        // blue→1}, blue lands at index 0 and red at index 1.
        colors = new ArrayList<>(Arrays.asList(new PaletteColor[palette.size()]));
        for (int i = 0; i < palette.size(); i++) {
            colors.set(palette.valueAt(i) - 1, new PaletteColor(palette.valueAt(i), palette.keyAt(i), false));
        }
        paletteAdapter.setColors(colors);

        byte[] saved = drawing.getProgress();
        // One byte per cell, so a 10×9 picture needs exactly 90 bytes; progress of any other
        // length is left unused and the picture starts blank.
        if (saved != null && saved.length == bitmap.getWidth() * bitmap.getHeight()) {
            pixelView.setCellState(saved);
        }
        if (!colors.isEmpty()) {
            // Starts on palette number 1 so the view has an active colour as soon as a palette
            // exists.
            paletteAdapter.setSelectedIndex(0);
            pixelView.setActiveColor(colors.get(0).getColor());
        }
    }

    @Override
    public void onError(Exception ex, Drawing drawing) {
    }

    @Override
    public void onColorSelected(PaletteColor color) {
        pixelView.setActiveColor(color.getColor());
    }

    @Override
    public void onColorSelected(int color) {
        // SparseIntArray.get returns 0 for a colour not in the palette, and the number > 0 check
        // skips that case. Otherwise the entry at number - 1 is replaced with a completed copy.
        int number = pixelView.getPalette().get(color);
        if (colors != null && number > 0) {
            paletteAdapter.setColorAt(number - 1, new PaletteColor(number, color, true));
        }
    }

    @Override
    public void onClear() {
        // Once per picture: a finished picture that is opened again is not paid again.
        if (drawing == null || drawing.isCompleted()) {
            return;
        }
        // Marked and saved before the dialog appears, so a later reopen sees completed and the
        // early return above skips payment.
        drawing.setCompleted(true);
        saveProgress();
        viewModel.countCompletionForRate();
        viewModel.setImageComplete(true);
        getPreferences().edit().putBoolean(getString(R.string.image_complete_settings_key), true).apply();
        // The dialog learns whether the video is ready. If it is not, onRewardedVideoAdLoaded
        // enables that choice later.
        CompleteDialogFragment.newInstance(completeCoins, rewardedAd.isLoaded())
                .show(getSupportFragmentManager(), "CompleteDialogFragment");
    }

    @Override
    public void onZoomIn() {
    }

    @Override
    public void onZoomOut() {
    }

    @Override
    public void onReset() {
    }

    /**
     * Stores the cell states and counts in the picture's row and refreshes its gallery thumbnail.
     */
    private void saveProgress() {
        if (drawing == null || pixelView.getBitmap() == null) {
            return;
        }
        // Cloned so further colouring on the view does not change the array handed to the queued
        // save.
        drawing.setProgress(pixelView.getCellState().clone());
        drawing.setColoredPixelCount(pixelView.getColoredPixelCount());
        drawing.setPixelCount(pixelView.getPixelCount());
        drawing.setLastModified(System.currentTimeMillis());
        final Drawing toSave = drawing;
        // Copied for the same reason: the view keeps drawing into its work bitmap while the save
        // is pending.
        final Bitmap colorBitmap = pixelView.getWorkBitmap().copy(Bitmap.Config.ARGB_8888, false);
        final Bitmap grayBitmap = pixelView.getGreyscaleBitmap();
        final ImageCache imageCache = viewModel.getImageRepository();
        // Everything the task needs is captured into finals first, so the task works on these
        // references and not on the activity's fields.
        final AppDatabase database = AppDatabase.getInstance(this);
        saveExecutor.execute(() -> {
            database.drawingDao().update(toSave);
            imageCache.saveComposite(toSave, colorBitmap, grayBitmap);
        });
    }

    private void addCoins(int coins) {
        SharedPreferences prefs = getPreferences();
        // A missing balance starts from SettingsFragment.defaultCoins. For example, 50 stored plus
        // 10 writes 60; apply writes the new value asynchronously.
        int balance = prefs.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
        prefs.edit().putInt(getString(R.string.coin_settings_key), balance + coins).apply();
    }

    public void awardCoins() {
        addCoins(completeCoins);
    }

    public void claimCoinsOrShowAd() {
        // With the video loaded, payment comes later through onRewarded as three times
        // completeCoins (30 by default). Otherwise the plain completeCoins are paid at once.
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            awardCoins();
        }
    }

    public void saveToDownloads(boolean large) {
        // "0000001.bmp" becomes "0000001", and the file goes into the shared Pictures directory.
        ImageSaver saver = ImageSaver.create(pixelView)
                .setFileName(drawing.getFileName().replace(".bmp", ""))
                .setDirectoryName(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath())
                .setListener(this);
        if (large) {
            // four times the watermarked save's 400x320 frame
            saver.saveFramed(1600, 1280);
        } else {
            saver.saveWatermarked();
        }
    }

    @Override
    public void onBitmapCreated(Bitmap bitmap) {
    }

    @Override
    public void onFailed() {
        Toast.makeText(this, R.string.image_not_saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaved(String path) {
        Toast.makeText(this, getString(R.string.image_saved) + ": " + path, Toast.LENGTH_SHORT).show();
    }

    private void showReview() {
        ReviewInfo reviewInfo = reviewViewModel.getReviewInfo();
        if (reviewInfo != null) {
            // Whatever the flow's outcome, the view model is dismissed and the rate-dialog
            // preference is turned off.
            reviewViewModel.getReviewManager().launchReviewFlow(this, reviewInfo).addOnCompleteListener(task -> {
                reviewViewModel.dismiss();
                getPreferences().edit().putBoolean(getString(R.string.show_rate_dialog_key), false).apply();
            });
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // With the default 10 coins this adds 30.
        addCoins(completeCoins * 3);
        RewardDialogFragment.newInstance().show(getSupportFragmentManager(), "RewardDialogFragment");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A completion dialog opened before the video loaded gets its x3 choice now.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("CompleteDialogFragment");
        // getDialog() is null when the fragment is found but has no dialog showing, so
        // enableAdCollect is only called on a live dialog.
        if (dialog instanceof CompleteDialogFragment && ((CompleteDialogFragment) dialog).getDialog() != null) {
            ((CompleteDialogFragment) dialog).enableAdCollect();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    protected void onResume() {
        rewardedAd.resume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        rewardedAd.pause(this);
        // Saving on every pause keeps progress when the screen is left or the process is later
        // killed in the background.
        saveProgress();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        rewardedAd.destroy(this);
        super.onDestroy();
    }
}
