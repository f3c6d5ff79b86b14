/*
 * Shows a 25-cell grid of teaching weeks, which the user toggles one by one or resets with
 * odd-week, even-week and all-week buttons, and returns the pattern through the subclass's
 * onConfirm. The inner adapter owns the boolean array. Grid taps and the preset buttons change it
 * and call notifyDataSetChanged, so getView recolours each cell. Confirm hands that same array to
 * onConfirm before closing. Cell position p stands for week p+1.
 */
package net.veldanor.syllabus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import clickguard.ClickGuard;

import net.veldanor.syllabus.R;

public abstract class ChooseWeekDialog extends Dialog {
    private ChooseWeekAdapter mAdapter;

    public ChooseWeekDialog(@NonNull Context context, @Nullable boolean[] selected) {
        super(context, R.style.SY_ChoseWeekDialog);
        setContentView(R.layout.syllabus_modify_dialog_choose_week);
        // Outside taps are ignored, leaving the confirm and cancel buttons as the on-screen ways
        // to close the dialog.
        setCanceledOnTouchOutside(false);
        GridView gridView = (GridView) findViewById(R.id.syllabus_modify_dialog_choose_week_grid);
        mAdapter = new ChooseWeekAdapter(selected);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position equals array index, so tapping the third cell flips week 3.
                mAdapter.toggle(position);
            }
        });

        findViewById(R.id.syllabus_modify_dialog_choose_week_single).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.resetToSingle();
            }
        }));
        findViewById(R.id.syllabus_modify_dialog_choose_week_double).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.resetToDouble();
            }
        }));
        findViewById(R.id.syllabus_modify_dialog_choose_week_all).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.resetToAll();
            }
        }));
        findViewById(R.id.syllabus_modify_dialog_choose_week_confirm).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter's own array rather than a copy, then closes; the cancel
                // button below closes without calling onConfirm.
                onConfirm(mAdapter.selected);
                cancel();
            }
        }));
        findViewById(R.id.syllabus_modify_dialog_choose_week_cancel).setOnClickListener(ClickGuard.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        }));
    }


    public abstract void onConfirm(boolean[] selectedWeek);


    private class ChooseWeekAdapter extends BaseAdapter {
        /**
         * Fixed number of weeks; the array and the grid have this size whatever the input length.
         */
        private static final int COUNT = 25;
        private boolean[] selected = new boolean[COUNT];


        /**
         * A null input leaves every week off. Otherwise up to 25 leading entries are copied: a
         * 20-entry array fills weeks 1–20 and leaves 21–25 off, and entries past 25 are ignored.
         */
        public ChooseWeekAdapter(@Nullable boolean[] selected) {
            if (selected != null)
                System.arraycopy(selected, 0, this.selected, 0, Math.min(selected.length, this.selected.length));
        }

        public void toggle(int position) {
            selected[position] = !selected[position];
            notifyDataSetChanged();
        }

        /**
         * Selects even indices, that is weeks 1, 3, 5 … 25, and clears the rest.
         */
        public void resetToSingle() {
            for (int i = 0; i < selected.length; i++)
                selected[i] = i % 2 == 0;
            notifyDataSetChanged();
        }

        /**
         * Selects odd indices, that is weeks 2, 4 … 24, and clears the rest.
         */
        public void resetToDouble() {
            for (int i = 0; i < selected.length; i++)
                selected[i] = i % 2 != 0;
            notifyDataSetChanged();
        }

        public void resetToAll() {
            for (int i = 0; i < selected.length; i++)
                selected[i] = true;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return COUNT;
        }

        @Override
        public Object getItem(int position) {
            // Items are week numbers, one more than the position, while every item id is 0.
            return position + 1;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when there is no view to reuse; a reused view carries
            // its holder in the tag set by the ViewHolder constructor.
            if (convertView == null)
                holder = new ViewHolder();
            else
                holder = (ViewHolder) convertView.getTag();
            holder.textView.setText(String.valueOf(position + 1));
            // Each cell is set to either the red or the grey background on every call, so a
            // recycled cell keeps no stale colour.
            if (selected[position])
                holder.textView.setBackgroundResource(R.color.red_fb9b6b);
            else
                holder.textView.setBackgroundResource(R.color.gray_f9f9f9);
            return holder.container;
        }


        private class ViewHolder {
            private View container;
            private TextView textView;


            private ViewHolder() {
                container = View.inflate(getContext(), R.layout.syllabus_item_dialog_modify_choose_week, null);
                textView = (TextView) container.findViewById(R.id.syllabus_item_dialog_modify_choose_week_text);
                container.setTag(this);
            }
        }
    }
}
