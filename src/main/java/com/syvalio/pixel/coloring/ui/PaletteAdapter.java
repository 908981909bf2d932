/*
 * Shows the palette as swatches, each showing its color number or a check mark once completed, and
 * tracks one selected index. A tap moves the selection, redraws the old and new rows, and reports
 * the color to the listener. The list comes from setColors and can be changed one entry at a time
 * with setColorAt.
 */
package com.syvalio.pixel.coloring.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvalio.pixel.coloring.R;
import com.syvalio.pixel.coloring.model.PaletteColor;

import java.util.List;

public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.PaletteViewHolder> {

  private OnColorSelectedListener listener;
  private List<PaletteColor> colors;
  /**
   * Position in colors of the swatch that shows the indicator; starts at the first swatch.
   */
  private int selectedIndex = 0;

  public interface OnColorSelectedListener {

    public void onColorSelected(PaletteColor color);
  }

  /**
   * colors must already be set and mutable; only the one row is redrawn.
   */
  public void setColorAt(int idx, PaletteColor color) {
    colors.set(idx, color);
    notifyItemChanged(idx);
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  @Override public void onBindViewHolder(PaletteViewHolder holder, int position) {
    PaletteColor color = colors.get(position);
    // Perceived brightness decides between dark and light number text
    int brightness = (int) (0.3 * Color.red(color.getColor())
        + 0.59 * Color.green(color.getColor())
        + 0.11 * Color.blue(color.getColor()));
    holder.itemView.setTag(R.id.color_tag, color);
    // The weighted channel sum is on a 0–255 scale. Pure red gives 0.3*255 ≈ 76 and gets white
    // text; yellow gives 76 + 150 = 226 and gets black.
    if (brightness > 128) {
      holder.colorNumber.setTextColor(Color.BLACK);
    } else {
      holder.colorNumber.setTextColor(Color.WHITE);
    }

    if (position == selectedIndex) {
      holder.indicator.setVisibility(View.VISIBLE);
    } else {
      holder.indicator.setVisibility(View.GONE);
    }
    if (color.isCompleted()) {
      holder.colorNumber.setText("✓");
    } else {
      holder.colorNumber.setText(String.valueOf(color.getNumber()));
    }
    holder.colorNumber.setBackgroundColor(color.getColor());
  }

  @Override public PaletteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    PaletteViewHolder holder =
        new PaletteViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.pallete_item, parent, false));

    holder.itemView.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        // With no listener set, taps do nothing, and the selection does not move either.
        if (listener != null) {
          PaletteColor color = (PaletteColor) v.getTag(R.id.color_tag);
          int prevIdx = selectedIndex;
          // Assumes color numbers start at 1 and follow list order, so number 3 selects index 2.
          // Tapping the selected swatch again changes nothing and fires no callback.
          selectedIndex = color.getNumber() - 1;
          if (prevIdx != selectedIndex) {
            notifyItemChanged(prevIdx);
            notifyItemChanged(selectedIndex);
            listener.onColorSelected(color);
          }
        }
      }
    });
    return holder;
  }

  /**
   * Only stores the index; rows show it when they are next bound.
   */
  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  public void setColors(List<PaletteColor> colors) {
    this.colors = colors;
    notifyDataSetChanged();
  }

  public void setListener(OnColorSelectedListener listener) {
    this.listener = listener;
  }

  @Override public int getItemCount() {
    if (colors != null) {
      return colors.size();
    } else {
      return 0;
    }
  }

  static class PaletteViewHolder extends RecyclerView.ViewHolder {

    TextView colorNumber;
    View indicator;

    public PaletteViewHolder(View itemView) {
      super(itemView);
      colorNumber = itemView.findViewById(R.id.color_number);
      indicator = itemView.findViewById(R.id.indicator);
    }
  }
}
