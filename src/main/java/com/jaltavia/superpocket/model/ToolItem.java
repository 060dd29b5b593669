package com.jaltavia.superpocket.model;

import java.io.Serializable;

/**
 * One tile of a tool grid. The type picks the tool that a tap opens; lists of items are kept in
 * the preferences, so an item must serialize.
 */
public class ToolItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int type;
    private final String title;
    private final String description;

    public ToolItem(int type, String title, String description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
