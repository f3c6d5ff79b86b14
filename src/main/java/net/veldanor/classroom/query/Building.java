/*
 * Lists the five buildings a request can name. Text is sent as the build query parameter,
 * description is the Chinese name for display, and index is a position. getBuildingByIndex looks
 * up values() by position, not by the index field. The two agree because the constants are
 * declared with indexes 0 to 4 in order, so a position in getDescriptionList maps back through it.
 */
package net.veldanor.classroom.query;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public enum Building {

    // 三个参数： text， description， index
    D9("D9", "东九", 0), D12("D12", "东十二", 1), D5("D5", "东五", 2), X5("X5", "西五", 3), X12("X12", "西十二", 4);

    private String text;
    private String description;
    private int index;

    private Building(String text, String description, int index) {
        this.text = text;
        this.description = description;
        this.index = index;
    }

    /**
     * Accepts 0 to size() - 1; for example, 5 throws IllegalArgumentException.
     */
    public static @NonNull Building getBuildingByIndex(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("index is smaller than 0.");
        }
        if (index >= size()) {
            throw new IllegalArgumentException("index is bigger than size()");
        }

        return values()[index];
    }

    public static int size() {
        return values().length;
    }

    public static @NonNull ArrayList<String> getDescriptionList() {
        ArrayList<String> result = new ArrayList<>();
        for (Building building : values()) {
            result.add(building.getDescription());
        }
        return result;
    }

    public @NonNull String getText() {
        return text;
    }

    public @NonNull String getDescription() {
        return description;
    }

    public int getIndex() {
        return index;
    }
}
