/*
 * Converts a bitmap into a centered grid of greyscale cells drawn on a SurfaceView. setBitmap
 * computes each cell's grey value, marks non-white cells in cellState, tallies the distinct source
 * colors, and records runs of boundary lines for each column and row. updateLayout then sizes the
 * cells to fit the padded bounds and turns those runs into pixel line coordinates. Drawing happens
 * on a Timer thread that repaints whenever dirty is set, and it holds the view's lock so setBitmap
 * and a frame never interleave. The timer starts only once both a bitmap is set and the surface
 * exists, and it stops when the surface is destroyed.
 */
package ru.ixranor.pixelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PixelView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "PixelView";
	/*
	 CellStates
	 */
	public static byte STATE_COLORED = 0x01,
			STATE_SELECTED = 0x02,
			STATE_MARKED = 0x03;

	/**
	 * Padding-inset drawing area in view pixels, set in onSizeChanged; the cells are fitted inside
	 * it.
	 */
	protected Rect bounds = new Rect();
	// Drawing params
	/**
	 * Size of each pixel in pixels
	 */
	protected int cellSize = 1;
	/**
	 * Label text color
	 */
	protected int labelTextColor;
	/**
	 * Label text size in pixels
	 */
	protected float labelTextSize;
	/**
	 * Grid line thickness in pixels
	 */
	protected float gridThickness;
	/**
	 * Grid line color
	 */
	protected int gridColor;
	/**
	 * Color of drawing data
	 */
	protected int dataColor;
	// Drawing controllers
	protected Paint labelPaint,
			gridPaint,
			dataPaint;
	// Calculated layout controllers
	protected int gridOffsetX,
			gridOffsetY;
	/**
	 * When true, drawPixels returns without painting, which leaves the surface just cleared to
	 * white.
	 */
	protected boolean drawingSuppressed = false;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set between surfaceCreated and surfaceDestroyed; scheduleRedraw does nothing while it is
	 * false.
	 */
	private boolean surfaceReady = false;
	/**
	 * Current dataState: `true`=dirty `false` = drawed
	 */
	protected boolean dirty = false;
	/**
	 * Current bitmap was changed
	 */
	protected boolean changed = false;
	/**
	 * If set, transaction states await.
	 */
	protected boolean awaitingCellState = false;
	/**
	 * Count of pixels with colors
	 */
	protected int pixelCount = 0,
			coloredPixelCount = 0;
	/**
	 * Flat x0, y0, x1, y1 quadruples in view pixels, four floats per boundary segment, rebuilt by
	 * updateLayout.
	 */
	protected float[] columnLines,
			rowLines;

	/**
	 * Grey color of each cell, indexed [y][x].
	 */
	protected int[][] pixelColors;
	/**
	 * One state byte per cell in row-major order, at index y * width + x.
	 */
	protected byte[] cellState;
	// Columns and row segments
	protected int columnSegmentCount;
	protected int rowSegmentCount;
	/**
	 * One list per vertical boundary x from 0 to width inclusive; each entry is {x, yStart, x,
	 * yEnd} in cell units, with yEnd exclusive.
	 */
	protected List<List<int[]>> columnSegments;
	/**
	 * Same scheme as columnSegments for horizontal boundaries: {xStart, y, xEnd, y}, one list per
	 * y from 0 to height.
	 */
	protected List<List<int[]>> rowSegments;
	protected Bitmap bitmap,
			greyscaleBitmap,
			workBitmap;
	/**
	 * All three are keyed by source ARGB color: palette holds the 1-based order in which the color
	 * was first met, paletteColors holds the color itself, and paletteCounts holds how many
	 * non-white cells have it.
	 */
	protected SparseIntArray palette,
			paletteColors,
			paletteCounts;
	/**
	 * Drives repaints; it is replaced on every scheduleRedraw and cancelled when the surface goes
	 * away.
	 */
	private Timer timer;

	public PixelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Rebuilds all three paints from the current fields, so each style setter calls it after
	 * storing its value.
	 */
	private void initPaints() {
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(labelTextSize);
		labelPaint.setColor(labelTextColor);

		gridPaint = new Paint();
		gridPaint.setStrokeWidth(gridThickness);
		gridPaint.setColor(gridColor);
		gridPaint.setStyle(Paint.Style.STROKE);

		dataPaint = new Paint();
		dataPaint.setStrokeWidth(0.5f);
		dataPaint.setColor(dataColor);
		dataPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		dataPaint.setAntiAlias(true);
	}

	/**
	 * Scales by densityDpi / 160, so 10 dp on a 320 dpi screen gives 20 px.
	 */
	public static float dpToPx(float dp, Context context) {
		return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * Synchronized on the view, the same lock the timer's draw holds, so a frame never sees
	 * half-replaced arrays. Every derived structure is rebuilt from scratch, with the palettes
	 * cleared first, and the method ends by laying out and scheduling a redraw.
	 */
	private synchronized void setBitmapInternal(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Mutable copy that is then overwritten pixel by pixel with the grey values.
		this.greyscaleBitmap = bitmap.copy(bitmap.getConfig(), true);
		this.workBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		pixelCount = 0;
		coloredPixelCount = 0;
		pixelColors = new int[bitmap.getHeight()][bitmap.getWidth()];
		cellState = new byte[bitmap.getHeight() * bitmap.getWidth()];
		palette.clear();
		paletteColors.clear();
		paletteCounts.clear();
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int pixelColor = bitmap.getPixel(x, y);
				// The grey value is the mean of the largest and smallest channel; for example,
				// rgb(200, 100, 50) gives (200 + 50) / 2 = 125. Alpha is ignored.
				int pixelValue = (Math.max(Math.max(Color.red(pixelColor), Color.green(pixelColor)),
						Color.blue(pixelColor)) + Math.min(Math.min(Color.red(pixelColor), Color.green(pixelColor)),
						Color.blue(pixelColor))) / 2;
				pixelColors[y][x] = Color.rgb(pixelValue, pixelValue, pixelValue);
				greyscaleBitmap.setPixel(x, y, pixelColors[y][x]);
				// Only pure white (grey 255) counts as empty; every other cell is counted and
				// marked STATE_COLORED.
				if (pixelValue < 0xFF) {
					pixelCount++;
					setCell(STATE_COLORED, x, y);
					// SparseIntArray.get returns 0 for a missing key, which is why palette indices
					// start at 1: a stored 0 would look absent.
					if (palette.get(pixelColor) == 0) {
						palette.put(pixelColor, palette.size() + 1);
						paletteColors.put(pixelColor, pixelColor);
						paletteCounts.put(pixelColor, 1);
					} else {
						paletteCounts.put(pixelColor, paletteCounts.get(pixelColor) + 1);
					}
				}
			}
		}
		// Calculate columns
		columnSegments = new ArrayList<>();
		columnSegmentCount = 0;
		// Runs to width inclusive so the right edge of the last column also gets a boundary line.
		for (int x = 0; x <= bitmap.getWidth(); x++) {
			columnSegments.add(new ArrayList<int[]>());
			boolean isSegment = false;
			for (int y = 0; y < bitmap.getHeight(); y++) {
				boolean pixel = false;
				// A boundary line at x is drawn where the cell on either side of it is not opaque
				// white; x == width looks only at the cell to its left.
				if (x < bitmap.getWidth() && bitmap.getPixel(x, y) != Color.WHITE) {
					pixel = true;
				} else if (x > 0 && bitmap.getPixel(x - 1, y) != Color.WHITE) {
					pixel = true;
				}

				// A run opens at the first row that needs a line and closes at the first row that
				// does not; for example, height 5 with lines needed on rows 1 to 3 gives {x, 1, x,
				// 4}.
				if (!isSegment && pixel) {
					columnSegments.get(x).add(new int[] { x, y, x, 0 });
					columnSegmentCount++;
					isSegment = true;
				} else if (isSegment && !pixel) {
					int[] lineSegment = columnSegments.get(x).get(columnSegments.get(x).size() - 1);
					lineSegment[3] = y;
					isSegment = false;
				}
			}
			// A run still open after the last row is closed at the bitmap height.
			if (isSegment) {
				int[] lineSegment = columnSegments.get(x).get(columnSegments.get(x).size() - 1);
				lineSegment[3] = bitmap.getHeight();
			}
		}
		// Calculate rows
		rowSegments = new ArrayList<>();
		rowSegmentCount = 0;
		for (int y = 0; y <= bitmap.getHeight(); y++) {
			rowSegments.add(new ArrayList<int[]>());
			boolean isSegment = false;
			for (int x = 0; x < bitmap.getWidth(); x++) {
				boolean pixel = false;
				if (y < bitmap.getHeight() && bitmap.getPixel(x, y) != Color.WHITE) {
					pixel = true;
				} else if (y > 0 && bitmap.getPixel(x, y - 1) != Color.WHITE) {
					pixel = true;
				}

				if (!isSegment && pixel) {
					rowSegments.get(y).add(new int[] { x, y, 0, y });
					rowSegmentCount++;
					isSegment = true;
				} else if (isSegment && !pixel) {
					int[] lineSegment = rowSegments.get(y).get(rowSegments.get(y).size() - 1);
					lineSegment[2] = x;
					isSegment = false;
				}
			}
			if (isSegment) {
				int[] lineSegment = rowSegments.get(y).get(rowSegments.get(y).size() - 1);
				lineSegment[2] = bitmap.getWidth();
			}
		}
		// awaitingCellState lets one following setCellState call replace the freshly computed
		// states.
		dirty = true;
		awaitingCellState = true;
		updateLayout();
		scheduleRedraw();
	}

	/**
	 * Reads data cell state by reference
	 * @param x - offset x
	 * @param y - offset y
	 * @return byte
	 */
	protected byte getCell(int x, int y) {
		// Row-major lookup; with width 20, cell (3, 2) is at index 2 * 20 + 3 = 43. Coordinates
		// are not range-checked.
		return cellState[y * bitmap.getWidth() + x];
	}

	/**
	 * Does nothing until a bitmap is set, since setBitmap lays out again; a bitmap larger than the
	 * bounds gives cellSize 0.
	 */
	protected void updateLayout() {
		if (bitmap == null) return;
		// Calculate cell size
		cellSize = Math.min(bounds.height() / bitmap.getHeight(), bounds.width() / bitmap.getWidth());
		// Half the cell size, e.g. cellSize 9 gives 0.2 + 4.5 = 4.7.
		labelTextSize = 0.2f + cellSize / 2f;
		// Recomputed on each layout, so a size set through setLabelTextSize lasts only until the
		// next call here.
		labelPaint.setTextSize(labelTextSize);
		// Calculate grid offsets
		gridOffsetX = (bounds.width() - bitmap.getWidth() * cellSize) / 2;
		gridOffsetY = (bounds.height() - bitmap.getHeight() * cellSize) / 2;

		int i = 0;
		// Process column lines
		columnLines = new float[columnSegmentCount * 4];
		// The array length comes from columnSegmentCount, which setBitmap increments once per
		// stored segment, so the fill index ends exactly at the length.
		if (columnSegments != null) {
			for (int xl = 0; xl < columnSegments.size(); xl++) {
				for (int a = 0; a < columnSegments.get(xl).size(); a++) {
					int[] lineSegment = columnSegments.get(xl).get(a);
					// Segment coordinates are in cells, so they are scaled by cellSize before the
					// pixel offsets are added.
					columnLines[i] = gridOffsetX + lineSegment[0] * cellSize;
					columnLines[i + 1] = gridOffsetY + lineSegment[1] * cellSize;
					columnLines[i + 2] = gridOffsetX + lineSegment[2] * cellSize;
					columnLines[i + 3] = gridOffsetY + lineSegment[3] * cellSize;
					i += 4;
				}
			}
		}
		// Process row lines
		i = 0;
		rowLines = new float[rowSegmentCount * 4];
		if (rowSegments != null) {
			for (int yl = 0; yl < rowSegments.size(); yl++) {
				for (int a = 0; a < rowSegments.get(yl).size(); a++) {
					int[] lineSegment = rowSegments.get(yl).get(a);
					rowLines[i] = gridOffsetX + lineSegment[0] * cellSize;
					rowLines[i + 1] = gridOffsetY + lineSegment[1] * cellSize;
					rowLines[i + 2] = gridOffsetX + lineSegment[2] * cellSize;
					rowLines[i + 3] = gridOffsetY + lineSegment[3] * cellSize;
					i += 4;
				}
			}
		}
	}

	/**
	 * Sets cell typed state
	 * @param state - byte
	 * @param x - offset x
	 * @param y - offset y
	 */
	protected void setCell(byte state, int x, int y) {
		cellState[y * bitmap.getWidth() + x] = state;
	}

	/**
	 * Paints one row at a time, merging neighbouring cells of the same grey into a single
	 * rectangle; rectLeft marks where the current run began.
	 */
	protected void drawPixels(Canvas c) {
		if (drawingSuppressed) return;
		float canvasY = bounds.top + gridOffsetY;
		float canvasX;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			canvasX = bounds.left + gridOffsetX;
			float rectLeft = canvasX;
			for (int x = 0; x < bitmap.getWidth(); x++) {
				dataPaint.setColor(pixelColors[y][x]);
				// Draw cell
				if (x < bitmap.getWidth() - 1 && pixelColors[y][x] != pixelColors[y][x + 1]) {
					// A run ends where the next cell differs: for greys A, A, B, cell 0 is
					// skipped, cell 1 draws one rectangle over cells 0 and 1, and cell 2, the
					// last, draws B.
					c.drawRect(rectLeft, canvasY, canvasX + cellSize, canvasY + cellSize, dataPaint);
					rectLeft = canvasX + cellSize;
				} else if (x >= bitmap.getWidth() - 1) {
					c.drawRect(rectLeft, canvasY, canvasX + cellSize, canvasY + cellSize, dataPaint);
				}
				canvasX += cellSize;
			}
			canvasY += cellSize;
		}
	}

	/**
	 * Does nothing until both the surface exists and a bitmap is set; surfaceCreated and setBitmap
	 * each call it, so whichever happens last starts the loop.
	 */
	protected void scheduleRedraw() {
		if (!surfaceReady || bitmap == null) return;
		// Cancelling first keeps only one timer thread painting.
		if (timer != null) {
			timer.cancel();
		}
		dirty = true;
		timer = new Timer();
		TimerTask updateViewTask = new TimerTask() {
			@Override
			public void run() {
				// Ticks without a change skip the frame; dirty is cleared before drawing, so a
				// change made during a frame sets it again and forces another.
				if (dirty) {
					Log.d(TAG, "updateView");
					dirty = false;
					if (surfaceHolder.getSurface().isValid()) {
						Canvas canvas = surfaceHolder.lockCanvas();
						if (canvas != null) {
							canvas.drawColor(Color.WHITE);
							// Holds the view's lock, so setBitmap never swaps the data mid-frame.
							synchronized (PixelView.this) {
								drawPixels(canvas);
							}
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
		};
		// First run after 1 ms, then every 10 ms until cancelled.
		timer.schedule(updateViewTask, 1, 10);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public byte[] getCellState() {
		return cellState;
	}

	public int getColoredPixelCount() {
		return coloredPixelCount;
	}

	public int getDataColor() {
		return dataColor;
	}

	public Bitmap getGreyscaleBitmap() {
		return greyscaleBitmap;
	}

	public int getGridColor() {
		return gridColor;
	}

	public float getGridThickness() {
		return gridThickness;
	}

	public float getLabelTextSize() {
		return labelTextSize;
	}

	public SparseIntArray getPalette() {
		return palette;
	}

	public int getPixelCount() {
		return pixelCount;
	}

	public Bitmap getWorkBitmap() {
		return workBitmap;
	}

	public boolean isChanged() {
		return changed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Unwraps a Bundle as built by onSaveInstanceState; any other state goes to the superclass
		// unchanged.
		if (state instanceof Bundle) {
			Bundle b = (Bundle) state;
			changed = b.getBoolean("changed");
			state = b.getParcelable("superState");
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// Only the changed flag is saved; the bitmap and cell data are not part of the saved
		// state.
		Bundle b = new Bundle();
		b.putParcelable("superState", super.onSaveInstanceState());
		b.putBoolean("changed", changed);
		return b;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Bounds exclude padding; the new size is laid out at once if a bitmap is present.
		bounds.set(getPaddingLeft(), getPaddingTop(),
				getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		updateLayout();
	}

	public void setBitmap(Bitmap bitmap) {
		setBitmapInternal(bitmap);
	}

	public void setCellState(byte[] cells) {
		// Accepted only once after each setBitmap; the array is kept by reference and indexed as y
		// * width + x, so it needs width × height entries.
		if (awaitingCellState) {
			this.cellState = cells;
			awaitingCellState = false;
		}
	}

	public void setDataColor(int dataColor) {
		this.dataColor = dataColor;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
		initPaints();
		ViewCompat.postInvalidateOnAnimation(this);
	}

	public void setGridThickness(float gridThickness) {
		this.gridThickness = gridThickness;
		initPaints();
		ViewCompat.postInvalidateOnAnimation(this);
	}

	public void setLabelTextSize(float labelTextSize) {
		this.labelTextSize = labelTextSize;
		initPaints();
		ViewCompat.postInvalidateOnAnimation(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		// Only flags a repaint; the running timer picks it up on its next tick.
		dirty = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		Log.d(TAG, "surfaceCreated");
		surfaceReady = true;
		this.surfaceHolder = surfaceHolder;
		// Starts the repaint timer if a bitmap is already set.
		scheduleRedraw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Log.d(TAG, "surfaceDestroyed");
		surfaceReady = false;
		// Stops the repaint timer; the next scheduleRedraw creates a new one.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Reads the style attributes, falling back to the fields' current values, which are all zero
	 * here. It then creates the paints, empty cell data and the palettes, which setBitmap clears
	 * before filling.
	 */
	public PixelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Load attributes
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PixelView, defStyle, defStyle);
		try {
			labelTextColor = a.getColor(R.styleable.PixelView_labelTextColor, labelTextColor);
			labelTextSize = a.getDimension(R.styleable.PixelView_labelTextSize, labelTextSize);
			gridThickness = a.getDimension(R.styleable.PixelView_gridThickness, gridThickness);
			gridColor = a.getColor(R.styleable.PixelView_gridColor, gridColor);
			dataColor = a.getColor(R.styleable.PixelView_dataColor, dataColor);
		} finally {
			// The finally block returns the TypedArray even if a read throws.
			a.recycle();
		}

		initPaints();
		pixelColors = new int[0][0];
		cellState = new byte[0];
		palette = new SparseIntArray();
		paletteColors = new SparseIntArray();
		paletteCounts = new SparseIntArray();

		// Registers this view for surface lifecycle callbacks, which start and stop the repaint
		// timer.
		getHolder().addCallback(this);
	}

}
