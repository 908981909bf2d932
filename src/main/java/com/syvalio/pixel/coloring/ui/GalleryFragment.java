/*
 * Shows the gallery as a two-column grid of drawing previews backed by an activity-scoped
 * GalleryViewModel, and takes a tap through coin spending and an interstitial to the drawing
 * screen. A tap goes to onDrawingClicked. A paid drawing comes back as a spend event, which opens
 * either the confirm dialog or a not-enough-coins dialog. A confirmed spend deducts coins in the
 * "syvalio_preference" file and calls confirmPurchase, whose draw-id event opens the drawing.
 * onCreate must run before onActivityCreated, because the adapter it builds receives the image
 * loader there, and the click and load listeners are attached only between onResume and onPause.
 */
package com.syvalio.pixel.coloring.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalio.pixel.coloring.ImageCache;
import com.syvalio.pixel.coloring.R;
import com.syvalio.pixel.coloring.model.Drawing;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class GalleryFragment extends Fragment
    implements PreviewAdapter.OnPreviewClickListener, SpendCoinDialogFragment2.OnSpendListener, ImageCache.LoadListener {

  private RecyclerView previewList;
  private TextView loadingMessage;
  private View progressView;
  private GalleryViewModel viewModel;
  private PreviewAdapter galleryAdapter;
  /**
   * Set in onCreate to half the display width less 44 dp, and passed to PreviewAdapter.
   */
  private int columnWidth;
  private int initialState;

  public GalleryFragment() {
  }

  /**
   * Detaches both listeners so clicks and load errors are not handled while paused; onResume
   * attaches them again.
   */
  @Override public void onPause() {
    if (galleryAdapter != null) {
      galleryAdapter.setOnPreviewClickListener(null);
    }
    viewModel.getDrawingLoader().setListener(null);
    super.onPause();
  }

  /**
   * Compares the stored balance (SettingsFragment.defaultCoins when the key is absent) with the
   * cost. A 15-coin request against 20 coins opens the confirming SpendCoinDialogFragment2;
   * against 12 coins it opens SpendCoinDialogFragment with the cost instead. Nothing is deducted
   * here; that waits for onSpendConfirmed.
   */
  public void onSpendRequested(SpendCoinDialogFragment2.SpendRequest request) {
    int cost = request.coinCost;
    SharedPreferences sharedPreferences =
        getActivity().getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);
    if (sharedPreferences.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins) >= cost) {
      SpendCoinDialogFragment2.newInstance(request, getString(R.string.open_for))
          .show(getChildFragmentManager(), "SpendCoinDialogFragment");
    } else {
      SpendCoinDialogFragment.newInstance(cost).show(getChildFragmentManager(), "CoinAlertDialogFragment");
    }
  }

  @Override public void onResume() {
    super.onResume();
    if (galleryAdapter != null) {
      galleryAdapter.setOnPreviewClickListener(this);
    }

    // Replaces the loading text when no network is found; the progress view stays until an
    // accepted list arrives.
    if (initialState == 0 && !MainActivity.isNetworkAvailable(requireContext())) {
      loadingMessage.setText(R.string.no_internet_connection);
    }
    viewModel.getDrawingLoader().setListener(this);
  }

  /**
   * Only an ExecutionException whose message contains "memory" produces a dialog; every other
   * failure is dropped here, and the drawing argument is not used.
   */
  @Override public void onError(Exception exception, Drawing drawing) {
    if (exception instanceof ExecutionException && exception.getMessage() != null) {
      if (exception.getMessage().contains("memory")) {
        new AlertDialog.Builder(requireContext()).setMessage(
            "Something went wrong :(\n"
                + "Probably not enough free space in the phone's memory.\n"
                + "Clean memory and scroll gallery down to reload broken files").show();
      }
    }
  }

  @Override public void onPreviewClick(Drawing drawing) {
    // Clicks are ignored until the loader reports that it holds the drawing's original.
    if (viewModel.getDrawingLoader().hasOriginal(drawing)) {
      viewModel.onDrawingClicked(drawing);
    }
  }

  /**
   * Reads the balance again and subtracts the cost, so 25 - 15 leaves 10. apply() updates the
   * in-memory preferences at once, so a read right after sees the new total. confirmPurchase runs
   * last, and it is what opens the drawing.
   */
  @Override public void onSpendConfirmed(SpendCoinDialogFragment2.SpendRequest request) {
    SharedPreferences sharedPreferences =
        getActivity().getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);
    sharedPreferences.edit()
        .putInt(getString(R.string.coin_settings_key),
            sharedPreferences.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins)
                - request.coinCost)
        .apply();
    ((MainActivity) getActivity()).updateCoinText();
    viewModel.confirmPurchase(request);
  }

  /**
   * A successful load needs no action here; the interface requires the method.
   */
  @Override public void onLoaded(Bitmap bitmap) {
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Scoped to the activity, so SettingsFragment gets the same instance and its hide-complete
    // toggle changes this list.
    viewModel = new ViewModelProvider(getActivity()).get(GalleryViewModel.class);

    final SharedPreferences prefs =
        requireContext().getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);

    viewModel.getDrawings().observe(this, new Observer<List<Drawing>>() {
      @Override public void onChanged(List<Drawing> drawings) {
        // A list is accepted only if it is non-empty and its first number is below 1000000. The
        // data-loaded flag is then set, so later launches load the updates instead of the
        // templates.
        if (drawings != null && drawings.size() > 0 && drawings.get(0).getNumber() < 1000000) {
          prefs.edit().putBoolean(getString(R.string.data_loaded_settings_key), true).apply();
          progressView.setVisibility(View.GONE);
          previewList.setVisibility(View.VISIBLE);
          galleryAdapter.setItems(drawings);
        }
      }
    });
    // Carries a paid drawing from onDrawingClicked into the coin check in onSpendRequested.
    viewModel.getSpendEvent().observe(this, new Observer<SpendCoinDialogFragment2.SpendRequest>() {
      @Override public void onChanged(SpendCoinDialogFragment2.SpendRequest request) {
        onSpendRequested(request);
      }
    });
    viewModel.getSelectedDrawIdEvent().observe(this, new Observer<Long>() {
      @Override public void onChanged(final Long drawId) {
        if (drawId != null) {
          // The interstitial comes first only while it is enabled. confirmPurchase turns it off,
          // so a just-bought drawing opens directly and the flag is switched back on.
          if (viewModel.isInterstitialEnabled()) {
            ((MainActivity) getActivity()).showInterstitialThen(new Runnable() {
              @Override public void run() {
                // The interstitial may finish after the fragment is gone, so the drawing opens
                // only while the lifecycle is still at least CREATED.
                if (GalleryFragment.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                  ((MainActivity) getActivity()).openDrawActivity(drawId);
                }
              }
            });
          } else {
            viewModel.enableInterstitial();
            ((MainActivity) getActivity()).openDrawActivity(drawId);
          }
        }
      }
    });

    // Only on a fresh start, since after recreation the activity-scoped ViewModel still holds its
    // filter and data. setHideComplete comes first because the drawing list emits nothing until
    // the filter has a value.
    if (savedInstanceState == null) {
      viewModel.setHideComplete(
          prefs.getBoolean(getString(R.string.hide_complete_settings_key), false));
      if (!prefs.getBoolean(getString(R.string.data_loaded_settings_key), false)) {
        viewModel.loadTemplates();
      } else {
        viewModel.loadUpdates();
      }
    }

    // The adapter is built in onCreate, which runs before this, so it exists here.
    galleryAdapter.setPreviewLoader(viewModel.getDrawingLoader());
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    // For example, on a 1080-pixel-wide display this is 540 minus 44 dp in pixels, which suits the
    // two-column grid set up in onCreateView.
    columnWidth = size.x / 2 - (int) MainActivity.dpToPx(44, requireContext());
    galleryAdapter = new PreviewAdapter(columnWidth);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.gallery_fragment, container, false);
    loadingMessage = view.findViewById(R.id.loading_message);
    progressView = view.findViewById(R.id.progress);
    previewList = view.findViewById(R.id.preview_list);
    // Lets the list skip re-measuring itself when its items change.
    previewList.setHasFixedSize(true);
    previewList.setLayoutManager(new GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false));
    previewList.setAdapter(galleryAdapter);
    return view;
  }

  /**
   * The adapter is made in onCreate and outlives each view, so its reference to the loader is
   * dropped here.
   */
  @Override public void onDestroyView() {
    if (galleryAdapter != null) {
      galleryAdapter.setPreviewLoader(null);
    }
    super.onDestroyView();
  }
}
