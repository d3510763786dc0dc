/*
 * Lists three span kinds, each with a display name that toString returns instead of the constant
 * name.
 */
package com.oblavex.app.common.utils.autospan;

public enum SpanMode {

    HASHTAG("Hashtag"),
    MENTION("Mention"),
    URL("Url");

    private String name;

    SpanMode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
