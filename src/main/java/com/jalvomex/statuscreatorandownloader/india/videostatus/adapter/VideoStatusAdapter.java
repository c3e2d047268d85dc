/*
 * Binds the feed into a RecyclerView with two view types. Type 0 inflates item_video_status and
 * fills the title, like icon and counts from the VideoItem; type 1 builds a full-size TextView ad
 * placeholder for null entries. Every button press goes to the single OnItemClickListener with the
 * holder's current position, the bound item and the pressed view, and the listener decides what
 * like, download, share or wpDownload do. The list is held by reference and swapped by updateList,
 * so the owner must notify changes.
 */
package com.jalvomex.statuscreatorandownloader.india.videostatus.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.statuscreatorandownloader.R;
import com.jalvomex.statuscreatorandownloader.india.videostatus.model.VideoItem;

import java.util.ArrayList;

/** The feed: a full-screen item per video with its counts and buttons; a null entry is an ad slot. */
public class VideoStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        /**
         * The view tells the receiver which control was pressed; its id is one of like_button,
         * like, download, share or wpDownload.
         */
        void onItemClick(int position, VideoItem item, View view);
    }

    private final Activity activity;
    private ArrayList<VideoItem> items;
    private final OnItemClickListener listener;

    public VideoStatusAdapter(Activity activity, ArrayList<VideoItem> items, OnItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Only replaces the reference; the caller must notify the adapter afterwards for the screen to
     * change.
     */
    public void updateList(ArrayList<VideoItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Null marks an ad slot, so its holder comes from the placeholder branch and binding
        // leaves it alone.
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item keeps its id only while nothing is inserted
        // before it.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            TextView ad = new TextView(activity);
            // MATCH_PARENT in both directions makes the ad fill the page like a video item. The
            // TextView is built in code because no layout is inflated for ads.
            ad.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ad.setGravity(Gravity.CENTER);
            ad.setText("Ad");
            ad.setBackgroundResource(R.color.ad_slot);
            view = ad;
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_video_status, parent, false);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoItem item = items.get(position);
        if (item == null) {
            // Ad holders need no binding, since their view is fixed when it is created.
            return;
        }
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
        ((ImageView) view.findViewById(R.id.like_button)).setImageResource(item.liked ? R.drawable.ic_like_fill : R.drawable.ic_like);
        ((TextView) view.findViewById(R.id.like)).setText(String.valueOf(item.likes));
        ((TextView) view.findViewById(R.id.download)).setText("Download " + item.downloads);
        ((TextView) view.findViewById(R.id.share)).setText("Share " + item.shares);
        // Listeners are set on every bind so that a recycled view never reports an older item.
        for (int id : new int[]{R.id.like_button, R.id.like, R.id.download, R.id.share, R.id.wpDownload}) {
            // getAdapterPosition is read at click time rather than captured at bind, so it stays
            // correct after items move. It is RecyclerView.NO_POSITION (-1) while a layout is
            // pending.
            view.findViewById(id).setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition(), item, v));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
