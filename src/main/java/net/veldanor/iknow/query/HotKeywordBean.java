package net.veldanor.iknow.query;

import java.util.ArrayList;

/**
 * The hot keywords, most searched first, as Server.hotKeywords answers them.
 */
public class HotKeywordBean {
    private int code;
    /**
     * Order matters: index 0 is the most searched keyword.
     */
    private ArrayList<String> datas;

    public int getCode() {
        return code;
    }

    public ArrayList<String> getDatas() {
        return datas;
    }
}
