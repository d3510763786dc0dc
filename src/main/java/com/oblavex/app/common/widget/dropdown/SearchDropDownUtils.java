/*
 * Builds the search-type list as key and label items from a map of search types, taken from
 * AppSettingsData when loaded or else from JSON stored in preferences. It also maps a spinner's
 * selection back to a key.
 */
package com.oblavex.app.common.widget.dropdown;

import android.content.Context;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.oblavex.app.common.utils.KlAppSettingsPref;
import com.oblavex.app.domain.bean.AppSettingsData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The search types of the app settings' search_filter (key to label, in order), and the spinner
 * that picks one.
 */
public class SearchDropDownUtils {

    /** The search type whose results with no search text are the feed kept in the database. */
    private static final String DATABASE_SEARCH_TYPE = "feed";
    private static final String DEFAULT_SEARCH_TYPE = "all";

    @SuppressWarnings("unchecked")
    public static List<SearchDropdownItem> getSearchTypes(Context context) {
        // The in-memory map wins; the stored JSON is parsed only when the map is null, and with
        // neither source the list is empty.
        Map<String, Object> types = AppSettingsData.jsonObjSearchType;
        if (types == null) {
            String stored = KlAppSettingsPref.getInstance(context).getString(KlAppSettingsPref.Key.SEARCH_FILTER);
            // Parsed into a LinkedHashMap so the items keep the JSON's order; each value becomes a
            // label through String.valueOf.
            types = stored == null ? new LinkedHashMap<String, Object>() : new Gson().fromJson(stored, LinkedHashMap.class);
        }
        List<SearchDropdownItem> items = new ArrayList<>();
        for (Map.Entry<String, Object> type : types.entrySet()) {
            items.add(new SearchDropdownItem(type.getKey(), String.valueOf(type.getValue())));
        }
        return items;
    }

    public static String getSelectedKey(Spinner spinner, List<SearchDropdownItem> items) {
        int position = spinner == null ? -1 : spinner.getSelectedItemPosition();
        // Falls back to all when there is no spinner or list, nothing is selected (position -1),
        // or the position lies beyond the list.
        return items == null || position < 0 || position >= items.size() ? DEFAULT_SEARCH_TYPE : items.get(position).key;
    }

    public static boolean isApplicableForDatabase(Context context, Spinner spinner, List<SearchDropdownItem> items) {
        // True only for the feed key; the fallback all never matches.
        return DATABASE_SEARCH_TYPE.equals(getSelectedKey(spinner, items));
    }
}
