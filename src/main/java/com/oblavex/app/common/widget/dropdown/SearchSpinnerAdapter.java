/*
 * Shows search types in a spinner using the platform's plain layouts, with each row's text taken
 * from the item's toString, its label.
 */
package com.oblavex.app.common.widget.dropdown;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows the search types by their labels.
 */
public class SearchSpinnerAdapter extends ArrayAdapter<SearchDropdownItem> {

    public SearchSpinnerAdapter(Context context, List<SearchDropdownItem> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
