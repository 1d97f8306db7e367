/*
 * Shows a list of GoodsBean offers as selectable cards from vip_item_adapter, each with a badge, a
 * name, the current price and a struck-through original price, both prices prefixed with the
 * money_unit string. One card at a time is marked selected through curPosition, which starts at 0,
 * so the first card is selected before any tap. A click on a different card reports its bean and
 * layout position to the registered OnItemClickLitener, then moves the selection and redraws every
 * row, while a long click is only reported. Rows bound while no listener is set get no click
 * handlers.
 */
package com.dordevio.pinyincards.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordevio.pinyincards.R;
import com.dordevio.pinyincards.bean.GoodsBean;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    /**
     * Index of the selected card, compared with each bound position to set the layout's selected
     * state.
     */
    private int curPosition = 0;
    private LayoutInflater mInflater;
    private List<GoodsBean> mDatas;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Read once from resources so that binding does not look it up for every row.
     */
    private String moneyUnit;

    public GalleryAdapter(Context context, List<GoodsBean> datats) {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
        moneyUnit = context.getString(R.string.money_unit);
    }

    /**
     * Call this before rows are bound, because rows bound while the listener is null get no click
     * or long-click handlers.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return null == mDatas ? 0 : mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.vip_item_adapter,
                parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.totalLayout = (LinearLayout) view.findViewById(R.id.vip_total_layout);
        viewHolder.lefTipTv = (TextView) view.findViewById(R.id.tv_vip_left_corner);
        viewHolder.vipTypeTv = (TextView) view.findViewById(R.id.vip_type);
        viewHolder.priceNowTv = (TextView) view.findViewById(R.id.vip_price_now);
        viewHolder.priceOldTv = (TextView) view.findViewById(R.id.vip_price_old);
        // ORing in the strike-through flag keeps the paint's other flags, and doing it at creation
        // applies it once per holder instead of on every bind.
        viewHolder.priceOldTv.getPaint().setFlags(viewHolder.priceOldTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder,final int position) {
        GoodsBean bean = mDatas.get(position);
        viewHolder.lefTipTv.setText(bean.getGoods_badge());
        viewHolder.vipTypeTv.setText(bean.getGoods_name());

        viewHolder.priceNowTv.setText(moneyUnit+bean.getGoods_price());
        // A fixed label comes before the unit and the amount on the old-price line.
        viewHolder.priceOldTv.setText("原价："+moneyUnit+bean.getOriginal_price());
        // The else branch must clear the state explicitly because a recycled holder may still be
        // marked selected from another row.
        if (curPosition == position) {
            viewHolder.totalLayout.setSelected(true);
        } else {
            viewHolder.totalLayout.setSelected(false);
        }

        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the card that is already selected does nothing. Example: with
                    // curPosition 0, a tap on position 2 fires onItemClick with the bean at 2,
                    // sets curPosition to 2, then rebinds all rows, so card 0 loses its selected
                    // state and card 2 gains it.
                    if(curPosition != position) {
                        int pos = viewHolder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(viewHolder.itemView,mDatas.get(position), pos);
                        curPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = viewHolder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(viewHolder.itemView, pos);
                    // Returning false leaves the long press unconsumed by this listener.
                    return false;
                }
            });
        }
    }

    public static interface OnItemClickLitener {
        void onItemClick(View view, GoodsBean goodsBean, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * The fields are filled in onCreateViewHolder, not in this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView lefTipTv;
        TextView vipTypeTv;
        TextView priceNowTv;
        TextView priceOldTv;
        LinearLayout totalLayout, vipIM;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
