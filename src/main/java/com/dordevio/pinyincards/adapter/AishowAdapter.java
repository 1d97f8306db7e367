/*
 * Binds a list of VideoBean items to RecyclerView rows inflated from aishow_item. Each row shows
 * an image, a like icon, a name and a view text. A tap on a row's image goes back to the owning
 * TeachFragment through its OnItemClick with the row's position, so the fragment and the adapter
 * share the same list indices.
 */
package com.dordevio.pinyincards.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.bean.VideoBean;
import com.dordevio.pinyincards.fragment.TeachFragment;

import java.util.ArrayList;

public class AishowAdapter extends RecyclerView.Adapter<AishowAdapter.VideoHolder> {

    /**
     * Owning fragment, held to receive image taps rather than used as an Android Context.
     */
    private TeachFragment mcontext;
    /**
     * Backing list held by reference; its size gives getItemCount, and each index maps to one row.
     */
    private ArrayList<VideoBean> videoBeans;

    public AishowAdapter(TeachFragment context, ArrayList<VideoBean> videoBeans) {
        mcontext = context;
        this.videoBeans = videoBeans;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.aishow_item, parent, false);
        VideoHolder holder = new VideoHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        final VideoBean videoBean = videoBeans.get(position);
        holder.face.setImageResource(videoBeans.get(position).getPic());
        // A like value of exactly 1 shows the selected icon; any other value, including 0, shows
        // the normal one.
        if (videoBeans.get(position).getLike() == 1) {
            holder.like.setImageResource(R.mipmap.icon_like_sel);
        } else {
            holder.like.setImageResource(R.mipmap.icon_like_nor);
        }
        holder.tv_name.setText(videoBeans.get(position).getName());
        holder.tv_view.setText(videoBeans.get(position).getView());
        // The listener is set again on every bind, replacing the one left on a recycled holder, so
        // the reported position belongs to the row now shown.
        holder.face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mcontext.OnItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoBeans.size();
    }

    public class VideoHolder extends RecyclerView.ViewHolder {

        private ImageView face, like;
        private TextView tv_name, tv_view;


        VideoHolder(View itemView) {
            super(itemView);
            // All four ids must exist in aishow_item, or the fields stay null and binding fails on
            // the first setter.
            face = (ImageView) itemView.findViewById(R.id.image_face);
            like = (ImageView) itemView.findViewById(R.id.image_like);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_view = (TextView) itemView.findViewById(R.id.tv_view);
        }
    }
}
