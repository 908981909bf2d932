/*
 * Shows the works as a two-column paged grid with a count above it, and opens the draw screen on a
 * view-model event. Three view-model flows are collected while the fragment is started. The
 * adapter is built once per fragment, but its image loader and recycler view are attached with
 * each view and released in onDestroyView.
 */
package com.syvalio.pixel.coloring.ui.works

import adapter.WorksAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.syvalio.pixel.coloring.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentWorksBinding
import events.DrawEvent
import images.ImageLoader
import javax.inject.Inject
import kotlinx.coroutines.launch
import model.Work

@AndroidEntryPoint
class WorksFragment : Fragment() {
    private val viewModel by viewModels<WorksViewModel>()

    private var binding: FragmentWorksBinding? = null

    @Inject
    lateinit var imageLoader: ImageLoader

    /**
     * Lazy, so it is first built in onCreateView, when the activity and context that
     * requireActivity and requireContext need are available.
     */
    private val adapter: WorksAdapter by lazy {
        val intentDisplay: Display = requireActivity().windowManager.defaultDisplay
        val outPoint = Point().also { intentDisplay.getSize(it) }
        // Half the screen width (integer division) minus 44dp
        val widthPx: Float = outPoint.x / 2 - requireContext().resources.displayMetrics.densityDpi / 160f * 44
        WorksAdapter(widthPx.toInt(), ItemClickListener(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Each child collector is cancelled when the fragment stops and relaunched when it
            // starts again.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect { adapter.submitData(it) }
                }
                launch {
                    viewModel.preferencesState.collect {
                        // Relies on onCreateView having set binding before this collector runs.
                        binding!!.countText.text = it.toString()
                    }
                }
                launch {
                    viewModel.drawEvents.collect { event ->
                        when (event) {
                            is DrawEvent.Open -> findNavController().navigate(
                                R.id.to_draw_fragment,
                                Bundle().apply {
                                    // The draw screen reads the work id under this key.
                                    putLong("drawId", event.id)
                                }
                            )
                        }
                    }
                }
            }
        }

        adapter.imageLoader = imageLoader
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FragmentWorksBinding.inflate(inflater, container, false).apply {
            recyclerView.setHasFixedSize(true)
            // Two columns, matching the half-screen item width the adapter was given.
            recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
            recyclerView.adapter = adapter
            binding = this
        }.root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for request code 1 are handled; others are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val key: String = data!!.getStringExtra("key").orEmpty()
            var selectedPosition: Int? = null

            // Linear scan that stops at the first item whose key matches; if none matches, no item
            // is refreshed.
            for (i in 0 until adapter.itemCount) {
                val item: Work? = adapter.getItem(i)
                if (key == item?.key) {
                    selectedPosition = i
                    break
                }
            }

            if (selectedPosition != null) {
                // Rebinds just that cell so it shows the changed work.
                adapter.notifyItemChanged(selectedPosition)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The lazy adapter belongs to the fragment and outlives each view, so the loader it got in
        // onViewCreated and the recycler view are dropped here.
        adapter.imageLoader = null
        // Detaching the adapter lets the recycler view release its reference to it before the
        // binding is cleared.
        binding?.recyclerView?.adapter = null
        binding = null
    }

    companion object {
        val defaultIndex: Int = 0
    }
}
