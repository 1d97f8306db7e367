/*
 * Lists Song entries as rows from rubish_item, each with a title and a marker icon that is visible
 * when the song's select flag is not 0. Tapping a row rewrites the select flag on every song in
 * the shared list so that only the tapped song holds 1, then rebinds all rows. The list therefore
 * carries the selection state for any other code that reads the same Song objects.
 */
package com.dordevio.pinyincards.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.bean.Song;

import java.util.List;

public class VideoRecyclerViewAdapter extends RecyclerView.Adapter<VideoRecyclerViewAdapter.VideoHolder> {

    private Context mcontext;
    /**
     * Held by reference, so flag changes made on a tap are visible to whoever supplied the list.
     */
    private List<Song> songs;


    public VideoRecyclerViewAdapter(Context context, List<Song> songs) {
        mcontext = context;
        this.songs = songs;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rubish_item, parent, false);
        VideoHolder holder = new VideoHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        final Song song = songs.get(position);
        holder.title.setText(song.getName());

        // Any select value other than 0 shows the icon; INVISIBLE keeps the icon's space, so
        // titles stay aligned whether or not their row is marked.
        if(song.getSelect() == 0){
            holder.icon.setVisibility(View.INVISIBLE);
        }else{
            holder.icon.setVisibility(View.VISIBLE);
        }

        // Single selection: mark only the tapped song as selected
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with three songs and a tap on position 1, the flags become 0, 1, 0, so
                // after the rebind only row 1 shows its icon.
                for(int i = 0;i<songs.size();i++){
                    if(i == position){
                        songs.get(i).setSelect(1);
                    }else{
                        songs.get(i).setSelect(0);
                    }
                }
                // A full refresh is needed because the previously selected row must hide its icon
                // too, and its position is not tracked.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class VideoHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;
        private LinearLayout layout;

        /**
         * Looks up the three views once per holder, so binding only sets their content.
         */
        VideoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_rubish);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
        }
    }
}
