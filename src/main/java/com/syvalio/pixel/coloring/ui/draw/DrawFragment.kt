/*
 * Runs the screen where the user colors a numbered pixel artwork: it wires the palette list to the
 * pixel view, moves tutorial hints along, saves progress and a PNG thumbnail when paused, and
 * handles completion, reset, rewards and sharing. State comes from DrawViewModel flows collected
 * in onViewCreated, and user actions go back to the view model, which saves progress or resets it.
 * Callbacks and click listeners are attached in onResume and detached in onPause, so the view and
 * adapter only call back while the fragment is resumed. The tutorial counter advances one step per
 * callback, each acting only at its own step.
 */
package com.syvalio.pixel.coloring.ui.draw

import analytics.EventLogger
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvalio.pixel.coloring.MainActivity
import com.syvalio.pixel.coloring.R
import com.bumptech.glide.Glide
import com.google.android.gms.internal.ads.ba_2
import databinding.FragmentDrawBinding
import drawing.BackClickListener
import drawing.BaseFragment
import drawing.Cell
import drawing.CleanClickListener
import drawing.CompleteDialogFragment
import drawing.DelayedAction
import drawing.DownloadClickListener
import drawing.PaletteAdapter
import drawing.ShareClickListener
import drawing.WallpaperClickListener
import images.ImageLoader
import images.ImageSelector
import images.ThumbnailTarget
import imagesaver.ArtworkListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pixel.PixelViewListener
import rewards.RewardListener
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

class DrawFragment : BaseFragment(), PaletteAdapter.Listener, PixelViewListener, RewardListener,
    ImageSelector.Listener, ArtworkListener {

    companion object {
        /**
         * Starting value for tutorialStep; the hint handlers react only at steps 1 to 4, so from
         * here no hint moves until the step reaches 1.
         */
        const val INITIAL_STEP = 0
    }

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentDrawBinding? = null

    // Current step of the in-drawing tutorial hints
    private var tutorialStep = INITIAL_STEP
    private val viewModel: DrawViewModel by viewModels()
    private val binding: FragmentDrawBinding get() = _binding!!
    /**
     * The Lazy is kept apart from the delegate so onPause can check isInitialized and avoid
     * creating an adapter only to clear its listener.
     */
    private val adapterLazy = lazy { PaletteAdapter() }
    private val adapter by adapterLazy
    /**
     * Both lateinit properties must be assigned before onPause or the drawState collector runs, or
     * reading them throws UninitializedPropertyAccessException.
     */
    lateinit var imageLoader: ImageLoader
    lateinit var applicationScope: CoroutineScope

    private var cacheDir: File? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDrawBinding.inflate(inflater, container, false)
        // With HORIZONTAL orientation the span count of 2 is the number of rows, so palette cells
        // fill two rows and scroll sideways.
        binding.palette.layoutManager =
            GridLayoutManager(requireContext(), 2, RecyclerView.HORIZONTAL, false)
        binding.palette.adapter = adapter

        // Four-stop left-to-right gradient drawn behind the divider.
        val pixelLinearGradient = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                Color.parseColor("#e95eff"),
                Color.parseColor("#37d1ff"),
                Color.parseColor("#e98d4b"),
                Color.parseColor("#87e339")
            )
        )

        binding.divider2.background = pixelLinearGradient

        cacheDir = requireContext().cacheDir

        return binding.root
    }

    /**
     * Tapping a palette cell makes its color key the one the pixel view paints with, and at
     * tutorial step 2 shows the next hint and moves to step 3.
     */
    override fun onCellTapped(cell: Cell) {
        if (tutorialStep == 2) {
            tutorialStep++
            val hint: String = "${getString(R.string.tap)} ${getString(R.string.tap_on_cell_with_selected_number)}"
            binding.actionHint.text = hint
        }
        binding.pixelView.activeColor = cell.colorKey
    }

    /**
     * palette maps a color key index to its 1-based palette number, so subtracting 1 gives the
     * adapter position; for example a value of 3 rebuilds the cell at position 2 as Cell(3, index,
     * true). Only that one item is redrawn.
     */
    override fun onPaletteSelected(index: Int) {
        val position = binding.pixelView.palette[index] - 1
        adapter.cells[position] = Cell(position + 1, index, true)
        adapter.notifyItemRangeChanged(position, 1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        if (adapterLazy.isInitialized()) {
            adapter.listener = null
        }
        // Progress is saved only while the pixel view's state flag is set, and only when a
        // drawState has been loaded.
        if (binding.pixelView.state) {
            viewModel.drawState.value?.let { drawState ->
                val pixelView = binding.pixelView
                val cellState = pixelView.cellState
                val pixelCount = pixelView.pixelCount
                val coloredPixelCount = pixelView.coloredPixelCount
                viewModel.saveProgressOnPause(cellState, pixelCount, coloredPixelCount)
                // Save the current coloring as a thumbnail in the background
                applicationScope.launch(Dispatchers.IO) {
                    val loader = imageLoader
                    val greyscaleBitmap = pixelView.greyscaleBitmap
                    val workingBitmap = pixelView.workBitmap
                    if (greyscaleBitmap != null) {
                        val thumbnailFile =
                            "${String.format("%7s", drawState.id).replace(' ', '0')}.png"
                        // A mutable copy of the greyscale base is needed because Canvas can only
                        // draw into a mutable bitmap; the colored working bitmap is then drawn
                        // over it.
                        val bitmap = greyscaleBitmap.copy(greyscaleBitmap.config, true)
                        val canvas = Canvas(bitmap)
                        // Anti-aliasing and filtering are off so every pixel keeps its exact color
                        // instead of being blended with its neighbours.
                        canvas.drawBitmap(workingBitmap, 0f, 0f, Paint().apply {
                            isAntiAlias = false
                            isFilterBitmap = false
                        })
                        val file = File(loader.directory, thumbnailFile)
                        // Any old thumbnail is removed first; the stream is also opened without
                        // append, so the new PNG replaces it either way.
                        if (file.exists()) {
                            file.delete()
                        }
                        try {
                            BufferedOutputStream(FileOutputStream(file, false)).use {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                        bitmap.recycle()
                    }
                }
            }
        }
        // Mirrors onResume, which reattaches all these listeners, so no click or pixel callback
        // arrives while paused.
        binding.back.setOnClickListener(null)
        binding.setAsWallpaper.setOnClickListener(null)
        binding.cleanProgress.setOnClickListener(null)
        binding.share.setOnClickListener(null)
        binding.download.setOnClickListener(null)
        binding.pixelView.pixelViewListener = null

        // DelayedAction runs on the main looper three seconds after pausing.
        Handler().postDelayed(DelayedAction(this), 3000)
    }

    /**
     * At step 1 asks the user to pick a color, then moves to step 2.
     */
    override fun showSelectColorHint() {
        if (tutorialStep == 1) {
            tutorialStep++
            val hint: String = getString(R.string.select_color_in_palette)
            binding.actionHint.text = hint
        }
    }

    /**
     * At step 3 shows the double-tap hint, then moves to step 4.
     */
    override fun showDoubleTapHint() {
        if (tutorialStep == 3) {
            tutorialStep++
            val hint: String =
                "${getString(R.string.double_tap)} ${getString(R.string.double_tap_to_color_whole_area)}"
            binding.actionHint.text = hint
        }
    }

    /**
     * The last tutorial step: hides the hint bar, records the tutorial as done in the view model
     * and leaves the counter at 5, where no handler reacts again.
     */
    override fun onHintFinished() {
        if (tutorialStep == 4) {
            tutorialStep++
            binding.actionHint.visibility = View.GONE
            viewModel.markTutorialDone()
        }
    }

    /**
     * Restarts the chosen artwork from scratch: reloads it, rebuilds the palette with no cell
     * marked, selects the first color, logs clear_progress and resets saved progress.
     */
    override fun onImageSelected(data: ImageSelector.Selection) {
        viewModel.loadArtwork(data.artworkId)
        binding.pixelView.state = true
        binding.pixelView.isWaitLoad = false
        binding.pixelView.bitmap = binding.pixelView.bitmap
        val paletteToPaint = ArrayList<Cell>()
        (1..binding.pixelView.palette.size()).forEach { colorIndex ->
            paletteToPaint.add(
                Cell(
                    colorIndex,
                    binding.pixelView.palette.keyAt(
                        binding.pixelView.palette.indexOfValue(
                            colorIndex
                        )
                    ),
                    false
                )
            )
        }
        binding.pixelView.activeColor = paletteToPaint[0].colorKey
        adapter.selectedPosition = 0
        adapter.cells = paletteToPaint
        // The whole list is replaced, so a full refresh is used instead of item-range updates.
        adapter.notifyDataSetChanged()
        viewModel.drawState.value?.let { drawState ->
            val params = Bundle()
            params.putString("item_name", drawState.name)
            params.putString("content_type", "image")
            EventLogger.get().log(params, "clear_progress")
        }
        viewModel.resetProgress()
    }

    /**
     * After the reward is granted, the toast shows three times the artwork's reward coins; for
     * example 10 coins shows +30.
     */
    override fun onRewardEarned(rewardItem: ba_2) {
        viewModel.grantReward()
        viewModel.drawState.value?.let { drawState ->
            Toast.makeText(
                requireContext(),
                "+${drawState.rewardCoins() * 3} Pix-bucks ",
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        adapter.listener = this
        binding.pixelView.pixelViewListener = this
        binding.back.setOnClickListener(BackClickListener(0, this))
        binding.setAsWallpaper.setOnClickListener(WallpaperClickListener(this))
        binding.cleanProgress.setOnClickListener(CleanClickListener(this))
        binding.download.setOnClickListener(DownloadClickListener(this))
        binding.share.setOnClickListener(ShareClickListener(this))
    }

    /**
     * Acts only the first time an artwork is finished: the completed flag check keeps repeat calls
     * from logging, saving or showing the dialog again.
     */
    override fun onPixelArtCompleted() {
        viewModel.drawState.value?.let {
            if (!it.completed) {
                val logData = Bundle()
                logData.putString("item_name", it.name)
                logData.putString("content_type", "image")
                EventLogger.get().log(logData, "complete")
                // The cell state and counts are read before markCompleted so the saved progress
                // matches what is on screen at completion.
                val drawingData = binding.pixelView.run { Triple(cellState, pixelCount, coloredPixelCount) }

                viewModel.markCompleted()
                viewModel.saveProgress(
                    drawingData.first,
                    drawingData.second,
                    drawingData.third
                )

                // enableX3 is true only when the host is MainActivity and its ad source holds a
                // rewarded ad, and it is passed to the dialog with the coin amount.
                viewModel.drawState.value?.rewardCoins()?.let { coin ->
                    val enableX3 = (activity as MainActivity?)?.let { mainActivity ->
                        mainActivity.adDataSource.rewardedAd != null
                    } ?: false
                    CompleteDialogFragment().apply {
                        arguments = Bundle().apply {
                            putInt("arg_coin", coin)
                            putBoolean("arg_enable_x3", enableX3)
                        }
                    }.show(parentFragmentManager, "CompleteDialogFragment")
                }
            }
        }
    }

    /**
     * Shares the PNG through a content URI from FileProvider; getUriForFile throws when the file
     * lies outside the provider's configured paths.
     */
    override fun shareImage(file: File) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(
                requireContext(),
                "com.syvalio.pixel.coloring.provider",
                file
            )
        )
        sharingIntent.type = "image/png"
        val stringId = requireContext().applicationInfo.labelRes
        val packageName = requireContext().packageName
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(stringId))
        sharingIntent.putExtra(
            Intent.EXTRA_TEXT,
            requireContext().resources.getString(R.string.share_image, packageName)
        )
        // A null chooser title uses the system default.
        startActivity(Intent.createChooser(sharingIntent, null))
        viewModel.drawState.value?.let { drawState ->
            val params = Bundle()
            params.putString("item_name", drawState.name)
            params.putString("content_type", "image")
            EventLogger.get().log(params, "share")
        }
        Handler().postDelayed(DelayedAction(this), 3000)
    }

    override fun scheduleDelayedAction() {
        Handler().postDelayed(DelayedAction(this), 3000)
    }

    override fun onImageSaved(file: File) {}

    /**
     * Collection runs only while the fragment is started and restarts on each start; selectLogged
     * lives outside the repeat block, so a restart does not log select_content a second time.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        var selectLogged = false
        viewLifecycleOwner.lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.colorPickerState.collect {
                        binding.pixelView.colorPickerView = it
                    }
                }
                launch {
                    viewModel.zoomState.collect {
                        binding.pixelView.tile = it
                    }
                }
                launch {
                    viewModel.brushSizeState.collect {
                        // The brushSizeState value is shown as plain text in the coin view.
                        binding.coin.text = "$it"
                    }
                }
                launch {
                    // Each new drawState reloads the cached original image and sets the
                    // completed-only buttons; INVISIBLE keeps their layout space so nothing shifts
                    // when they appear.
                    viewModel.drawState.collect { drawState ->
                        drawState?.let {
                            val loader = imageLoader
                            val hostActivity = requireActivity()
                            val callback = OriginalImageCallback(this@DrawFragment)
                            val originalFile =
                                "${String.format("%7s", drawState.id).replace(' ', '0')}_orig.bmp"
                            val file = File(loader.directory, originalFile)
                            // Load the original artwork only when it has been cached already
                            if (file.exists()) {
                                // Glide decodes the file off the main thread and hands the bitmap
                                // to OriginalImageCallback through ThumbnailTarget.
                                Glide.with(hostActivity).asBitmap().load(file)
                                    .into(ThumbnailTarget(callback))
                            }
                            if (drawState.completed) {
                                binding.cleanProgress.visibility = View.VISIBLE
                                binding.share.visibility = View.VISIBLE
                                binding.download.visibility = View.VISIBLE
                            } else {
                                binding.cleanProgress.visibility = View.INVISIBLE
                                binding.share.visibility = View.INVISIBLE
                                binding.download.visibility = View.INVISIBLE
                            }
                            // select_content is logged once, on a fresh creation only, not when
                            // the fragment is restored from saved state.
                            if (savedInstanceState == null && !selectLogged) {
                                selectLogged = true
                                val params = Bundle()
                                params.putString("item_name", drawState.name)
                                params.putString("content_type", "image")
                                EventLogger.get().log(params, "select_content")
                            }
                        }
                    }
                }
            }
        }
    }

}
