/*
 * Lists the four campus areas, each with display text and an index. Cache stores the index, and
 * getAreaByIndex maps it back through values(). That mapping works because each index equals the
 * constant's declaration position, so new constants must keep the two in step.
 */
package net.veldanor.electricity.query;

import java.util.ArrayList;

public enum Area {
    EAST("东区", 0),
    WEST("西区", 1),
    YUNYUAN("韵苑", 2),
    ZISONG("紫菘", 3);
    private String text;
    private int index;

    Area(String text, int index) {
        this.text = text;
        this.index = index;
    }

    public static ArrayList<String> getAreaTextList() {
        ArrayList<String> result = new ArrayList<>();
        for (Area area : Area.values())
            result.add(area.getText());
        return result;
    }

    public static Area getAreaByIndex(int index) {
        if (index < 0)
            throw new IllegalArgumentException("index is smaller than 0.");
        if (index >= size())
            throw new IllegalArgumentException("index is bigger than size()");
        return values()[index];
    }

    public static int size() {
        return values().length;
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }
}
