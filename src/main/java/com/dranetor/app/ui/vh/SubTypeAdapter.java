/*
 * Shows a list of Type items in a RecyclerView, one text view per row from the item_type layout,
 * labelled with the type's name. Rows whose type id is -1 are shown disabled. A tap reports the
 * type and its current adapter position to the listener given through setOnClickItemListener, then
 * disables the tapped row. With no listener set, taps do nothing.
 */
package com.dranetor.app.ui.vh;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranetor.app.R;
import com.dranetor.app.model.Type;

import java.util.ArrayList;

public class SubTypeAdapter extends RecyclerView.Adapter<SubTypeAdapter.MyViewHolder> {
    private ArrayList<Type> list;
    private OnClickItemListener onClickItemListener;


    public SubTypeAdapter(ArrayList<Type> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so onBindViewHolder is never asked for a position.
        if (list == null || list.isEmpty()) {
            return 0;
        } else {

            return list.size();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final Type type = list.get(position);
        if (type != null) {
            holder.tvType.setText(type.getName());
            if (type.getId() == -1) {
                holder.tvType.setEnabled(false);
            } else {
                // Holders are recycled, so this clears a disabled state left by an earlier row or
                // tap.
                holder.tvType.setEnabled(true);
            }
            holder.tvType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickItemListener != null) {
                        // The adapter position is read at tap time because rows may have moved
                        // since binding.
                        onClickItemListener.onClickItem(type, holder.getAdapterPosition());
                        // Disabling after reporting blocks repeat taps on this row until it is
                        // bound again.
                        holder.tvType.setEnabled(false);
                    }
                }
            });
        }
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvType;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }

    public interface OnClickItemListener {
        void onClickItem(Type type, int position);
    }


}
