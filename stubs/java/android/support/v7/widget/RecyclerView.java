// Stand-in for recyclerview-v7's RecyclerView (not served here): a ListView that shows the rows of
// a RecyclerView.Adapter, reusing their view holders, laid out by a LinearLayoutManager.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Unlike recyclerview-v7, where RecyclerView extends ViewGroup and takes item view types, this
 * stub is a ListView: onCreateViewHolder always gets view type 0, and a reversed layout stacks
 * from the bottom with positions bound in reverse order.
 */
public class RecyclerView extends ListView {
    private boolean mReverseLayout = false;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        mReverseLayout = layout.mReverseLayout;
        setStackFromBottom(mReverseLayout);
    }

    public <VH extends ViewHolder> void setAdapter(final Adapter<VH> adapter) {
        adapter.mRows = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                VH holder = convertView == null ? adapter.onCreateViewHolder(parent, 0) : (VH) convertView.getTag();
                holder.itemView.setTag(holder);
                adapter.onBindViewHolder(holder, mReverseLayout ? getCount() - 1 - position : position);
                return holder.itemView;
            }
        };
        setAdapter((ListAdapter) adapter.mRows);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private BaseAdapter mRows;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (mRows != null) {
                mRows.notifyDataSetChanged();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
