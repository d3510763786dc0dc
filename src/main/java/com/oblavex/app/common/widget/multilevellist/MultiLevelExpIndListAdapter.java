package com.oblavex.app.common.widget.multilevellist;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter for a tree shown as an indented list. The list holds the rows on screen;
 * collapsing a row takes its shown descendants out (the row becomes a group of that size),
 * expanding puts its children back, with the descendants of those that are not collapsed.
 */
public abstract class MultiLevelExpIndListAdapter extends RecyclerView.Adapter {

    /**
     * One node of the tree.
     */
    public interface ExpIndData {
        List<? extends ExpIndData> getChildren();

        /** True while the node is collapsed. */
        boolean isGroup();

        void setIsGroup(boolean isGroup);

        void setGroupSize(int size);
    }

    private final List<ExpIndData> data = new ArrayList<>();
    private boolean notifyOnChange = true;

    public List<ExpIndData> getItems() {
        return data;
    }

    public List<ExpIndData> getData() {
        return data;
    }

    /**
     * The row at that position, or null when there is none.
     */
    public ExpIndData getItemAt(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    private void changed() {
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void add(ExpIndData item) {
        data.add(item);
        changed();
    }

    public void addAll(Collection<? extends ExpIndData> items) {
        data.addAll(items);
        changed();
    }

    public void addAt(int position, ExpIndData item) {
        data.add(position, item);
        changed();
    }

    public void clear() {
        data.clear();
        changed();
    }

    public void collapseGroup(int position) {
        ExpIndData item = getItemAt(position);
        if (item == null || item.isGroup()) {
            return;
        }
        int count = shownDescendants(item);
        data.subList(position + 1, Math.min(data.size(), position + 1 + count)).clear();
        item.setIsGroup(true);
        item.setGroupSize(count);
        changed();
    }

    public void expandGroup(int position) {
        ExpIndData item = getItemAt(position);
        if (item == null || !item.isGroup()) {
            return;
        }
        List<ExpIndData> rows = new ArrayList<>();
        addShown(item, rows);
        data.addAll(position + 1, rows);
        item.setIsGroup(false);
        item.setGroupSize(0);
        changed();
    }

    public void toggleGroup(int position) {
        ExpIndData item = getItemAt(position);
        if (item == null) {
            return;
        }
        if (item.isGroup()) {
            expandGroup(position);
        } else {
            collapseGroup(position);
        }
    }

    /**
     * @param view the row that was tapped; the rows are redrawn from the data, so it is not used
     */
    public void toggleGroup(int position, View view) {
        toggleGroup(position);
    }

    /**
     * Collapses the groups at the given positions again, as they were saved.
     */
    public void restoreGroups(List<Integer> groups) {
        if (groups == null) {
            return;
        }
        List<Integer> positions = new ArrayList<>(groups);
        java.util.Collections.sort(positions, java.util.Collections.<Integer>reverseOrder());
        for (int position : positions) {
            collapseGroup(position);
        }
    }

    private static int shownDescendants(ExpIndData item) {
        int count = 0;
        if (item.getChildren() != null) {
            for (ExpIndData child : item.getChildren()) {
                count += 1 + (child.isGroup() ? 0 : shownDescendants(child));
            }
        }
        return count;
    }

    private static void addShown(ExpIndData item, List<ExpIndData> rows) {
        if (item.getChildren() != null) {
            for (ExpIndData child : item.getChildren()) {
                rows.add(child);
                if (!child.isGroup()) {
                    addShown(child, rows);
                }
            }
        }
    }
}
