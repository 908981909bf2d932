/*
 * Binds a list of Drawing objects to square grid cells that show a name, lock, complete and hidden
 * icons, and a preview image. The fragment hands it new lists through setItems, which diffs them
 * by drawing id, and an ImageCache through setPreviewLoader. Each bind shows a spinner and asks
 * the loader to load the preview into the cell, and recycling a cell tells the loader to forget
 * that drawing. Clicks read the drawing stored in the cell's tag and pass it to the listener,
 * which may be null.
 */
package com.syvalio.pixel.coloring.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvalio.pixel.coloring.ImageCache;
import com.syvalio.pixel.coloring.R;
import com.syvalio.pixel.coloring.model.Drawing;

import java.util.List;
import java.util.Objects;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {


    private List<Drawing> items;
    private ImageCache previewLoader;

    /**
     * Width handed in by the fragment; itemHeight copies it, so every cell is as tall as it is
     * wide.
     */
    private int columnWidth;

    private int itemHeight;

    private OnPreviewClickListener listener;

    public PreviewAdapter(int columnWidth) {
        this.columnWidth = columnWidth;
        this.itemHeight = columnWidth;
        // Stable ids come from getItemId, which uses each drawing's id, so ids must be unique
        // within a list.
        setHasStableIds(true);
    }

    /**
     * Returns null when no list has been set, or for any position at or past the end of the list.
     */
    public Drawing getItem(int position) {
        if (items == null || items.size() <= position) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(final PreviewViewHolder holder, int position) {
        Drawing item = getItem(position);
        holder.item = item;

        // The click listener is made once per holder in onCreateViewHolder. It therefore reads the
        // currently bound drawing from this tag rather than capturing one drawing.
        holder.itemView.setTag(R.id.list_item, item);

        // Hidden drawings hide their item name behind placeholder text and show the hidden icon.
        if (item.isHidden()) {
            holder.nameText.setText("???");
            holder.hiddenIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setText(item.getItemName());
            holder.hiddenIcon.setVisibility(View.INVISIBLE);
        }
        if (item.isCompleted()) {
            holder.completeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.completeIcon.setVisibility(View.INVISIBLE);
        }
        holder.lockIcon.setVisibility(item.isLocked() ? View.VISIBLE : View.INVISIBLE);

        // Show the spinner until the loader delivers the preview image
        holder.progressDrawable.start();
        holder.previewImage.setImageDrawable(holder.progressDrawable);

        // Until a loader is set, the cell keeps showing the spinner.
        if (previewLoader != null) {
            previewLoader.loadInto(item, holder.previewImage);
        }
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_item, parent, false);
        PreviewViewHolder holder = new PreviewViewHolder(view, columnWidth);
        // The parent RecyclerView builds these params through its GridLayoutManager, so the cast
        // holds; only the height is overridden, to itemHeight.
        ViewGroup.MarginLayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        params.height = itemHeight;
        view.setLayoutParams(params);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment clears the listener while paused, so clicks made then are dropped.
                if (null != listener) {
                    listener.onPreviewClick((Drawing) view.getTag(R.id.list_item));
                }
            }
        });

        return holder;
    }

    @Override
    public void onViewRecycled(PreviewViewHolder holder) {
        if (null != previewLoader) {
            // holder.item is the drawing last bound here, so the loader forgets exactly the
            // drawing leaving this cell.
            previewLoader.forget(holder.item);
        }
        super.onViewRecycled(holder);
    }

    public void setItems(final List<Drawing> newItems) {
        // The first list is taken as is, with a full refresh, since there is nothing to diff
        // against.
        if (items == null) {
            items = newItems;
            notifyDataSetChanged();
            return;
        }

        // The diff runs synchronously against the current items, so items may only be replaced
        // after it returns.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return items.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Content equality uses Drawing.equals, so a same-id drawing that differs is
                // rebound in place.
                Drawing newItem = newItems.get(newItemPosition);
                Drawing oldItem = items.get(oldItemPosition);
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Identity is the drawing id, matching getItemId, so a moved drawing is reported
                // as a move rather than a removal plus an insertion.
                Drawing oldEntity = items.get(oldItemPosition);
                Drawing newEntity = newItems.get(newItemPosition);
                return Objects.equals(oldEntity.getId(), newEntity.getId());
            }
        });

        // items must hold the new list before dispatching, because the rebinds that follow read
        // positions from it.
        items = newItems;
        result.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public long getItemId(int position) {
        if (items != null && items.size() > position) {
            return items.get(position).getId();
        }
        return super.getItemId(position);
    }

    public void setPreviewLoader(ImageCache previewLoader) {
        this.previewLoader = previewLoader;
    }

    public void setOnPreviewClickListener(OnPreviewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Matches by title, not item name. Only the first match is acted on. A null key throws
     * NullPointerException.
     */
    public void selectByKey(String key) {
        // getItemCount is 0 when no list is set, so nothing is matched then. notifyItemChanged
        // rebinds the matched cell, restarting its spinner and reloading its preview.
        for (int i = 0; i < getItemCount(); i++) {
            if (key.equals(items.get(i).getTitle())) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public interface OnPreviewClickListener {
        void onPreviewClick(Drawing drawing);
    }

    class PreviewViewHolder extends RecyclerView.ViewHolder {

        ImageView previewImage;
        TextView nameText;
        View lockIcon;
        Drawing item;
        com.github.ybq.android.spinkit.sprite.Sprite progressDrawable;
        View completeIcon;
        View hiddenIcon;

        /**
         * Each holder owns one ThreeBounce spinner sprite, scaled to 0.8; every bind restarts it
         * and shows it until the preview arrives.
         */
        public PreviewViewHolder(View itemView, int size) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.preview);
            nameText = itemView.findViewById(R.id.name);
            hiddenIcon = itemView.findViewById(R.id.hide);
            lockIcon = itemView.findViewById(R.id.lock);
            completeIcon = itemView.findViewById(R.id.complete);
            progressDrawable = new com.github.ybq.android.spinkit.style.ThreeBounce();
            progressDrawable.setScale(0.8f);
            progressDrawable.setColor(Color.parseColor("#ABD2F2"));
        }
    }
}
