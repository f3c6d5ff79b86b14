/*
 * Supplies RecyclerView rows that each show two lines taken from an item by the subclass's title
 * and second. The subclass also fixes the row layout. setData swaps the whole list and redraws
 * every row, and binding attaches a click handler that reports the row's position to the listener.
 */
package net.veldanor.library.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.veldanor.library.R;
import net.veldanor.library.data.ItemClickListener;

/**
 * Rows of books, each its title and a second line. A tapped row goes to the listener with its position.
 */
public abstract class BookRowsAdapter<T> extends RecyclerView.Adapter<BookRowsAdapter.ViewHolder> {

    private final int layout;
    private List<T> data;
    private ItemClickListener listener;

    /**
     * Package-private, so only adapters in this package can fix the layout and the first list.
     */
    BookRowsAdapter(int layout, List<T> data) {
        this.layout = layout;
        this.data = data;
    }

    abstract String title(T item);

    abstract String second(T item);

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Replaces the list without copying it and refreshes every row, not just the changed ones.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false takes its layout params but leaves adding the view to
        // RecyclerView.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        T item = data.get(position);
        holder.title.setText(title(item));
        holder.second.setText(second(item));
        // setOnItemClickListener must be called before a row is tapped, because the handler calls
        // listener directly. The position is fixed at bind time, and the full refresh in setData
        // rebinds rows so it stays current.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, position));
    }

    @Override
    public int getItemCount() {
        // data must be non-null, from the constructor or setData, since its size is read here.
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
