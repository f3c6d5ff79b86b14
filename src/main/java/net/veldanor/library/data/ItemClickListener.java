package net.veldanor.library.data;

import android.view.View;

/**
 * Told which row of a list was tapped.
 */
public interface ItemClickListener {
    /**
     * position is the adapter position of the tapped row.
     */
    void onItemClick(View view, int position);
}
