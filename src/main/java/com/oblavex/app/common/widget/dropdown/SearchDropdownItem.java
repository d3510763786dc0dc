package com.oblavex.app.common.widget.dropdown;

/**
 * One search type of the search spinner: the key sent to the server and the label shown.
 */
public class SearchDropdownItem {
    public String key;
    public String label;

    public SearchDropdownItem(String key, String label) {
        this.key = key;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
