package com.dralania.mokeng.app.pictureselector;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.R;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.tools.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of picked pictures and videos of a publishing screen: one cell per item, with a delete
 * button and, for videos, the duration; while fewer than selectMax are picked, a last "+" cell
 * opens the picker through the onAddPicClickListener.
 * Java, so that callers can use its getters and setters both as properties and as methods, and
 * implement getPictureStyle as a method while reading it as a property.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private List<LocalMedia> list = new ArrayList<>();
    private int selectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;

    /** Opens the picker; getPictureStyle is the style the picker and the previews use. */
    public interface onAddPicClickListener {
        PictureParameterStyle getPictureStyle();

        void onAddPicClick();
    }

    /** context is the screen the grid is on. */
    public GridImageAdapter(Context context) {
    }

    public onAddPicClickListener getOnAddPicClickListener() {
        return mOnAddPicClickListener;
    }

    public void setOnAddPicClickListener(onAddPicClickListener listener) {
        mOnAddPicClickListener = listener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public List<LocalMedia> getList() {
        return list;
    }

    /** Replaces the items by a copy of list; the caller refreshes the grid. */
    public void setList(List<LocalMedia> list) {
        this.list = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public List<LocalMedia> getData() {
        return list;
    }

    /** Removes the item at position, if there is one. A full grid gets its add cell back. */
    public void delete(int position) {
        if (position < 0 || position >= list.size()) {
            return;
        }
        boolean full = list.size() >= selectMax;
        list.remove(position);
        notifyItemRemoved(position);
        if (full) {
            notifyItemInserted(list.size());
        }
        notifyItemRangeChanged(position, list.size() + 1);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /** The side of a cell in pixels; 0 makes a square as wide as the grid gives it. */
    protected int getItemSize() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new SquareLayout(parent.getContext(), getItemSize()));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.image.setImageDrawable(null);
            holder.image.setVisibility(View.GONE);
            holder.add.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.GONE);
            holder.duration.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (mOnAddPicClickListener != null) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        holder.image.setVisibility(View.VISIBLE);
        holder.add.setVisibility(View.GONE);
        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (index != RecyclerView.NO_POSITION) {
                delete(index);
            }
        });
        boolean video = PictureMimeType.getMimeType(media.getMimeType()) == PictureMimeType.ofVideo();
        holder.duration.setVisibility(video ? View.VISIBLE : View.GONE);
        if (video) {
            holder.duration.setText(DateUtils.formatDurationTime(media.getDuration()));
        }
        GlideEngine.createGlideEngine().loadGridImage(holder.itemView.getContext(), pathOf(media), holder.image);
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (mItemClickListener != null && index != RecyclerView.NO_POSITION) {
                mItemClickListener.onItemClick(v, index);
            }
        });
    }

    /** The file to show: the cropped one, else the compressed one, else the original. */
    private static String pathOf(LocalMedia media) {
        if (media.isCut() && !media.isCompressed()) {
            return media.getCutPath();
        }
        if (media.isCompressed()) {
            return media.getCompressPath();
        }
        if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
            return media.getAndroidQToPath();
        }
        return media.getPath();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView add;
        final ImageView delete;
        final TextView duration;

        ViewHolder(SquareLayout view) {
            super(view);
            image = view.image;
            add = view.add;
            delete = view.delete;
            duration = view.duration;
        }
    }

    /** A cell: the picture, a "+" for the add cell, the delete button and the video duration. */
    static class SquareLayout extends FrameLayout {
        private final int size;
        final ImageView image;
        final TextView add;
        final ImageView delete;
        final TextView duration;

        SquareLayout(Context context, int size) {
            super(context);
            this.size = size;
            int width = size > 0 ? size : ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(new RecyclerView.LayoutParams(width, width));
            setBackgroundColor(Color.parseColor("#F2F2F2"));

            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            add = new TextView(context);
            add.setText("+");
            add.setGravity(Gravity.CENTER);
            add.setTextColor(Color.parseColor("#999999"));
            add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            addView(add, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            delete = new ImageView(context);
            delete.setImageResource(R.drawable.picture_icon_delete);
            int button = dp(context, 20);
            addView(delete, new LayoutParams(button, button, Gravity.TOP | Gravity.END));

            duration = new TextView(context);
            duration.setTextColor(Color.WHITE);
            duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            int padding = dp(context, 4);
            duration.setPadding(padding, padding, padding, padding);
            addView(duration, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.START));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (size > 0) {
                int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
                super.onMeasure(spec, spec);
            } else {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        }

        private static int dp(Context context, int dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
