/*
 * Shows the gallery as a two-column grid fed by paged data from the view model, with the coin
 * balance above it, and reacts to the view model's events. A reload event opens either a
 * spend-coins dialog or a not-enough-coins alert, depending on the balance. The spend dialog's
 * request comes back through onDrawClicked to the view model. An OpenDraw event counts clicks
 * toward a video ad and then navigates to the drawing screen. The binding lives only between
 * onCreateView and onDestroyView, while the adapter lives as long as the fragment.
 */
package com.syvalio.pixel.coloring.ui.gallery

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.b0_2
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager

import com.syvalio.pixel.coloring.MainActivity
import com.syvalio.pixel.coloring.R

import adapter.GalleryAdapter

import ads.AdContentCallback

import callbacks.AdCallbackAction

import common.CoinAlertDialogFragment
import common.ImageLoader
import common.SpendCoinDialogFragment

import databinding.FragmentGalleryBinding

import gallery.BaseGalleryFragment
import gallery.GalleryEvent

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import timber.log.Timber

class GalleryFragment : BaseGalleryFragment(), SpendCoinDialogFragment.Listener {
    private val viewModel: GalleryViewModel by viewModels()
    private var binding: FragmentGalleryBinding? = null
    /**
     * Must be assigned before onViewCreated, which hands it to the adapter; reading it unassigned
     * throws.
     */
    lateinit var imageLoader: ImageLoader

    /**
     * Lazy, so the column width, which needs the activity's display, is measured on first use in
     * onCreateView rather than at construction. The adapter keeps that width for the fragment's
     * whole life.
     */
    private val adapter: GalleryAdapter by lazy {
        GalleryAdapter(getColumnWidth(), GalleryItemClickListener(this))
    }

    /**
     * Called with the request confirmed in SpendCoinDialogFragment, which this fragment listens
     * to.
     */
    override fun onDrawClicked(data: SpendCoinDialogFragment.Request) {
        viewModel.onDrawClicked(data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentGalleryBinding.inflate(inflater, container)
        binding!!.recyclerView.apply {
            setHasFixedSize(true)
            // Two columns, matching the halving in getColumnWidth.
            this.layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = this@GalleryFragment.adapter
        }

        // Shown on each new view until the first load yields items.
        binding!!.placeholderText.isVisible = true

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The loader and the recycler view are let go with the view, since the adapter outlives
        // it; onViewCreated sets the loader again.
        adapter.imageLoader = null
        binding?.recyclerView?.adapter = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            b0_2.b(lifecycle) {
                launch {
                    viewModel.uiState.collectLatest {
                        adapter.submitData(it)
                    }
                }

                launch {
                    adapter.loadStateFlow.collect {
                        // Goes by the item count, not the load state, so the placeholder hides
                        // once any item exists and stays hidden for this view.
                        if (adapter.itemCount > 0) {
                            binding!!.placeholderText.visibility = View.GONE
                        }
                    }
                }

                launch {
                    viewModel.settingsFlow.collect {
                        binding!!.coinsText.text = it.toString()
                    }
                }

                launch {
                    viewModel.refreshFlow.collect {
                        when (it) {
                            is GalleryEvent.OpenDraw -> {
                                val activity = this@GalleryFragment.activity as MainActivity
                                val adManager = activity.adManager

                                // Counters start over after 30 minutes
                                if (System.currentTimeMillis() - adManager.periodStart >= 1800000L) {
                                    adManager.clickCount = 0
                                    adManager.clicksBeforeAd = 0
                                    adManager.periodStart = System.currentTimeMillis()
                                }

                                adManager.clickCount++
                                val clicksBeforeAd = adManager.clicksBeforeAd
                                // With counters fresh, click 1 gives 1 > 0, so an ad shows and the
                                // threshold becomes 2. Three more clicks are needed (3 > 2), then
                                // the threshold becomes 1. Then two clicks, then 5, after which
                                // every sixth click shows an ad, since 5 maps to 5.
                                val showAd = if (adManager.clickCount > clicksBeforeAd) {
                                    adManager.clickCount = 0
                                    adManager.clicksBeforeAd = when (clicksBeforeAd) {
                                        0 -> 2
                                        2 -> 1
                                        else -> 5
                                    }
                                    true
                                } else {
                                    false
                                }

                                // When no ad is loaded, only an error is logged and a load is
                                // requested, so the next qualifying click can show one.
                                if (showAd) {
                                    val source = activity.adDataSource
                                    val action = AdCallbackAction()
                                    val ad = source.videoAd
                                    if (ad != null) {
                                        ad.c(AdContentCallback(source, action))
                                        ad.e(activity)
                                    } else {
                                        Timber.e("No video Ad to show")
                                        source.loadAd()
                                    }
                                }

                                // Navigation runs whether or not an ad was shown; the draw id
                                // travels as the "drawId" argument.
                                val bundle = bundleOf(
                                    "drawId" to it.drawId
                                )
                                findNavController().navigate(R.id.to_draw_fragment, bundle)
                            }
                        }
                    }
                }

                launch {
                    viewModel.reloadFlow.collect {
                        val value = viewModel.settingsFlow.value
                        // A balance equal to the price counts as enough. With 10 coins, a 10-coin
                        // picture opens the spend dialog, while an 11-coin one opens the alert.
                        if (value >= it.coins) {
                            val message = getString(R.string.open_for)
                            val dialog = SpendCoinDialogFragment()
                            dialog.arguments = bundleOf(
                                "arg_coin" to it.coins,
                                "arg_draw_id" to it.drawId,
                                "arg_message" to message
                            )
                            dialog.show(parentFragmentManager, "SpendCoinDialogFragment")
                        } else {
                            val dialog = CoinAlertDialogFragment()
                            dialog.arguments = bundleOf(
                                "arg_coin" to it.coins
                            )
                            dialog.show(parentFragmentManager, "CoinAlertDialogFragment")
                        }
                    }
                }
            }
        }

        adapter.imageLoader = imageLoader
    }

    // Half of the screen width minus a 44dp margin
    private fun getColumnWidth(): Int {
        val display =
            requireActivity().windowManager.defaultDisplay
        val point = Point()

        display.getSize(point)

        // point.x / 2 is integer division before the margin is subtracted. At 1080 px wide and 480
        // dpi, this gives 540 - 132 = 408 px.
        return ((point.x / 2) - dpToPx(44f)).toInt()
    }

    private fun dpToPx(dp: Float): Float {
        // Scales by densityDpi over the 160 dpi baseline, so 44 dp at 480 dpi is 3 × 44 = 132 px.
        return requireContext().resources.displayMetrics.densityDpi.toFloat() / 160 * dp
    }
}
