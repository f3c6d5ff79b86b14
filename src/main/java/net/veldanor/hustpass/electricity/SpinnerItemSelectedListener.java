/*
 * Writes the spinner's selected position straight into the activity's selectedArea field. When
 * nothing is selected, the field keeps its last value.
 */
package net.veldanor.hustpass.electricity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the area chosen in the switch screen's spinner.
 */
class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private final EleSwitchDormitoryActivity activity;

    SpinnerItemSelectedListener(EleSwitchDormitoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The raw adapter position is stored without mapping, so it counts from 0 in the spinner's
        // item order.
        activity.selectedArea = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
