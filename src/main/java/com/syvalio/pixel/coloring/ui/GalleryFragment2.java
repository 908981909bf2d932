/*
 * Shows the drawings from an activity-scoped GalleryViewModel in a two-column grid backed by
 * PreviewAdapter. The fragment lifecycle sets things up in order: onCreate builds the adapter from
 * half the display width, onCreateView attaches it to the grid, and onActivityCreated wires the
 * view model and applies the hide-complete preference. It also feeds each non-empty works list
 * into the adapter and gives the adapter the drawing loader for previews. Clicks reach
 * onPreviewClick only while the fragment is resumed, and they open the drawing through
 * MainActivity after its interstitial. A successful result for request code 1 redraws the cell
 * whose title matches the returned key.
 */
package com.syvalio.pixel.coloring.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalio.pixel.coloring.R;
import com.syvalio.pixel.coloring.model.Drawing;

import java.util.List;

public class GalleryFragment2 extends Fragment implements PreviewAdapter.OnPreviewClickListener {

    /**
     * Built once in onCreate; each time onCreateView builds a new view, this same instance is
     * attached to it.
     */
    private PreviewAdapter adapter;
    private GalleryViewModel viewModel;
    /**
     * Both views are set in onCreateView and are afterwards only touched by the works observer.
     */
    private RecyclerView previewList;
    private View progressView;

    /**
     * The click listener is detached here and set again when onResume runs, so clicks reach this
     * fragment only between those calls.
     */
    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.setOnPreviewClickListener(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.setOnPreviewClickListener(this);
        }
    }

    @Override
    public void onPreviewClick(Drawing drawing) {
        // Nothing opens until the loader holds the drawing's original image.
        if (viewModel.getDrawingLoader().hasOriginal(drawing)) {
            ((MainActivity) getActivity()).showInterstitialThen(new Runnable() {
                @Override
                public void run() {
                    // Only open the drawing if the fragment is still at least started
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        ((MainActivity) getActivity()).openDrawActivity(drawing.getId());
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so other fragments in the same activity get this same view model
        // instance.
        viewModel = new ViewModelProvider(getActivity()).get(GalleryViewModel.class);

        SharedPreferences preferences = requireContext().getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);
        // The hide-complete flag defaults to false when the preference has never been saved.
        viewModel.setHideComplete(preferences.getBoolean(getString(R.string.hide_complete_settings_key), false));

        // The fragment itself, not its view, is the lifecycle owner of this observer.
        viewModel.getWorks().observe(this, new Observer<List<Drawing>>() {
            @Override
            public void onChanged(List<Drawing> list) {
                // A null or empty list is ignored: the spinner stays up and the grid keeps
                // whatever it showed before.
                if (list != null && list.size() > 0) {
                    previewList.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    adapter.setItems(list);
                }
            }
        });
        // The adapter must already exist here; it is created in onCreate.
        adapter.setPreviewLoader(viewModel.getDrawingLoader());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled, and the returned "key" extra picks the
        // cell to redraw.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String key = data.getStringExtra("key");
            adapter.selectByKey(key);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        // Each cell is half the screen width minus 44dp. For example, on a 1080px-wide display
        // where dpToPx gives 132, the width is 540 - 132 = 408.
        int width = outPoint.x / 2 - (int) MainActivity.dpToPx(44.0F, requireContext());

        adapter = new PreviewAdapter(width);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_fragment, container, false);
        progressView = view.findViewById(R.id.progress);
        previewList = view.findViewById(R.id.preview_list);
        previewList.setHasFixedSize(true);
        // Two columns, to match the half-width cells sized in onCreate.
        previewList.setLayoutManager(new GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false));
        previewList.setAdapter(adapter);
        return view;
    }
}
