/*
 * Displays a list of Drawable thumbnails as rows from video_item, each with an image and a close
 * icon. A tap on the close icon calls VideoPinjieActivity.OnItemClick with that row's position,
 * and the adapter itself never changes the list.
 */
package com.dordevio.pinyincards.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.activity.VideoPinjieActivity;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {

    private VideoPinjieActivity mcontext;
    /**
     * Held by reference; getItemCount and binding read it directly, so list entries and rows share
     * indices.
     */
    private ArrayList<Drawable> drawables;

    public VideoAdapter(VideoPinjieActivity context, ArrayList<Drawable> drawables) {
        mcontext = context;
        this.drawables = drawables;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        VideoHolder holder = new VideoHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        Drawable drawable = drawables.get(position);
        // The drawable is set as the view's background rather than its image source, so it is
        // stretched to the view's bounds.
        holder.icon.setBackground(drawable);
        // Only the close icon gets a listener; taps elsewhere on the row are not handled here.
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mcontext.OnItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return drawables.size();
    }

    public class VideoHolder extends RecyclerView.ViewHolder {

        private ImageView icon, close;

        VideoHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image_video);
            close = (ImageView) itemView.findViewById(R.id.image_close);
        }
    }
}
