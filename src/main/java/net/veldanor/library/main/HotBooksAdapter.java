package net.veldanor.library.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.veldanor.library.R;
import net.veldanor.library.data.ItemClickListener;
import net.veldanor.library2.retrofit.Bean;

/**
 * Rows of the hot books, each its title and how often it was asked for. A tapped row goes to the listener with its position.
 */
public class HotBooksAdapter extends RecyclerView.Adapter<HotBooksAdapter.ViewHolder> {

    private List<Bean.Hot.Item> data;
    private ItemClickListener listener;

    public HotBooksAdapter(List<Bean.Hot.Item> data) {
        this.data = data;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public List<Bean.Hot.Item> getData() {
        return data;
    }

    public void setData(List<Bean.Hot.Item> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.library_item_hot_books, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Bean.Hot.Item item = data.get(position);
        holder.title.setText(item.title);
        holder.second.setText("热度 " + item.count);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView second;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.library_tv_book_title);
            second = (TextView) itemView.findViewById(R.id.library_tv_book_second);
        }
    }
}
