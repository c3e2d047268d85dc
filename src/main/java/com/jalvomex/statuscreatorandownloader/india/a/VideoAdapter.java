/*
 * Shows VideoItem entries as plain text tiles in a RecyclerView. A tap on a real item starts
 * VideoStatusListActivityOnline with the item's id under the "videoId" extra, while a null entry
 * renders as an ad tile that does nothing. The list is held by reference and replaced through
 * setItems, so the caller must notify the adapter after swapping or changing it.
 */
package com.jalvomex.statuscreatorandownloader.india.a;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.statuscreatorandownloader.R;
import com.jalvomex.statuscreatorandownloader.india.videostatus.VideoStatusListActivityOnline;
import com.jalvomex.statuscreatorandownloader.india.videostatus.model.VideoItem;

import java.util.ArrayList;

/** The search grid: a tile per video that opens the feed from it; a null entry is an ad slot. */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private ArrayList<VideoItem> items;

    public VideoAdapter(Activity activity, ArrayList<VideoItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Only swaps the reference; nothing is redrawn until the caller notifies the adapter.
     */
    public void setItems(ArrayList<VideoItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_video, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoItem item = items.get(position);
        // The root of item_video is cast straight to TextView, so that layout's root must be a
        // TextView or binding throws ClassCastException.
        TextView title = (TextView) holder.itemView;
        title.setText(item == null ? "Ad" : item.getTitle());
        title.setBackgroundResource(item == null ? R.color.ad_slot : R.color.video_tile);
        // The listener is cleared on ad slots because holders are recycled, and a tile that once
        // showed a video would otherwise still open that video.
        title.setOnClickListener(item == null ? null : v -> activity.startActivity(
                new Intent(activity, VideoStatusListActivityOnline.class).putExtra("videoId", item.id)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
