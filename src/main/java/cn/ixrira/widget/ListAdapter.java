/*
 * BaseAdapter that lets ListView and GridView use the view-holder pattern. getView reuses the
 * holder stored in the recycled view's tag or creates one, records position and type on it, then
 * binds it. Holders extend RecyclerView.ViewHolder, so the same holder classes work in both kinds
 * of list.
 */
package cn.ixrira.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Field;

import cn.ixrira.util.ViewUtils;

/**
 * ListView / GridView 的适配器, 以 ViewHolder 的方式创建和绑定条目 (同 RecyclerView.Adapter 的写法)
 */
public abstract class ListAdapter<VH extends ListAdapter.ViewHolder> extends BaseAdapter {

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public abstract int getItemCount();

    @Override
    public int getCount() {
        return getItemCount();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // The itemView tag belongs to the adapter; code that replaces it breaks reuse.
        VH holder = convertView != null ? (VH) convertView.getTag() : null;
        if (holder == null) {
            holder = onCreateViewHolder(parent, viewType);
            holder.itemView.setTag(holder);
        }
        // Set before binding so bind code can read the position from the holder.
        holder.setListPosition(position, viewType);
        onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * 列表条目的视图持有者; 两种列表通用: 是 RecyclerView.ViewHolder, 在 ListView/GridView 里由
     * ListAdapter 设置位置与类型, 所以 getPosition()/getLayoutPosition()/getItemViewType() 在两边都对.
     * 构造时注入 itemView 中的 @ViewById 字段.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private static Field sPosition;
        private static Field sViewType;

        public ViewHolder(View itemView) {
            super(itemView);
            // Injection happens inside this constructor, before subclass constructor bodies run.
            ViewUtils.inject(this, itemView);
        }

        void setListPosition(int position, int viewType) {
            try {
                // Both private RecyclerView fields are looked up once and cached for all holders.
                if (sPosition == null) {
                    sPosition = field("mPosition");
                    sViewType = field("mItemViewType");
                }
                sPosition.setInt(this, position);
                sViewType.setInt(this, viewType);
            } catch (ReflectiveOperationException e) {
                // Thrown if those fields cannot be found or written.
                throw new IllegalStateException(e);
            }
        }

        private static Field field(String name) throws NoSuchFieldException {
            Field f = RecyclerView.ViewHolder.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }
    }
}
