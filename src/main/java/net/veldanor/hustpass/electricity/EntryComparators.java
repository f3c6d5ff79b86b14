/*
 * Wraps EleMainActivity.compareEntries as a Comparator over date-keyed record entries, so the sort
 * order is exactly whatever that static method returns.
 */
package net.veldanor.hustpass.electricity;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the daily records by their date keys, oldest first.
 */
class EntryComparators {
    static Comparator<Map.Entry<String, ElectricityRecord>> create() {
        return new Comparator<Map.Entry<String, ElectricityRecord>>() {
            @Override
            public int compare(Map.Entry<String, ElectricityRecord> entry, Map.Entry<String, ElectricityRecord> other) {
                return EleMainActivity.compareEntries(entry, other);
            }
        };
    }
}
