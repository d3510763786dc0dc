/*
 * Holds one row of the left panel's tag tree, built either from an Aggregation or from a label and
 * key. It serves as the data type that the multi-level list adapter reads through getChildren,
 * isGroup and the group setters. Besides the tree links it carries display state that
 * LeftPanelAdapter reads when binding: loading, loaded, highlighted, separator and level. Equality
 * and hashing rest on the name, and field, selection and sequence decide between items that share
 * a name.
 */
package com.oblavex.app.leftpanel;

import com.oblavex.app.common.widget.multilevellist.MultiLevelExpIndListAdapter;
import com.oblavex.app.domain.bean.feed.Aggregation;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains inner item of a Left panel row item
 *
 */
public class TagItem implements MultiLevelExpIndListAdapter.ExpIndData {
    private boolean hasChildren;

    //data
    private boolean group;
    private int groupSize;
    public boolean checked;

    public String label;
    public String key;
    public String field;
    public int index;
    public int count;
    private boolean separator;
    private boolean expanded = false;
    public String name;
    public String selection;
    private int sequence;
    private boolean loaded;
    private boolean loading;
    private int childCount;
    private boolean highlighted;
    /**
     * Stays -1 until setGroupPosition is called.
     */
    private int groupPosition = -1;
    private int level;
    private List<TagItem> children;

    /**
     * Sets only label and key. Name, field and selection stay null, and the item starts at level
     * 0.
     */
    public TagItem(String label, String key) {
        this.label = label;
        this.key = key;
        this.children = new ArrayList<>();
        this.checked = false;
        setLevel(0);
    }

    /**
     * Label, key and name all take the aggregation's name. The child count is copied from the
     * aggregation rather than counted from the children list, which starts empty.
     */
    public TagItem(Aggregation agg) {
        this.label = agg.getName();
        this.key = agg.getName();
        this.name = agg.getName();
        this.count = agg.getCount();
        this.field = agg.getField();
        this.selection = agg.getSelection();
        this.checked = false;
        this.childCount = agg.getChildCount();
        this.sequence = agg.getSequence();
        this.loaded = false;
        this.children = new ArrayList<>();
        this.loading = false;
        this.highlighted = false;
        this.index = 0;
        setLevel(0);
    }

    /**
     * Items with the same name compare by selection when both fields are tag or systemtag, even
     * across the two fields, and by sequence otherwise. For example, two items named x with fields
     * tag and systemtag and selection s are equal, while a tag item and a clientTagpath item named
     * x are equal only if their sequences match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TagItem klTag = (TagItem) o;

        // Items with different names are never equal. A null name matches only a null name.
        if (name != null ? name.equals(klTag.name) : klTag.name == null) {
            if (("systemtag".equals(field) || "tag"
                    .equals(field))
                    && ("systemtag".equals(klTag.field) || "tag"
                    .equals(klTag.field))) {
                if (selection != null) {
                    return selection.equals(klTag.selection);
                } else {
                    if (klTag.selection != null) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } else if (sequence == klTag.sequence) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Equal items always share a name, so they always share this hash, as HashMap and HashSet
     * require.
     */
    @Override
    public int hashCode() {
        // Only the name feeds the hash. For example, name "a" hashes to "a".hashCode() * 31.
        return (name != null ? name.hashCode() : 0) * 31;
    }

    @Override
    public String toString() {
        // Reports only name, selection and expanded.
        final StringBuilder sb = new StringBuilder();
        sb.append("KlTag{");
        sb.append(", mName='").append(name).append('\'');
        sb.append(", mSelection='").append(selection).append('\'');
        sb.append(", shouldExpanded=").append(expanded);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    public String getField() {
        return field;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    /**
     * Returns the count copied from the aggregation, which can be above 0 before any child has
     * been added.
     */
    public int getChildCount() {
        return childCount;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSeparator(boolean separator) {
        this.separator = separator;
    }

    public boolean isSeparator() {
        return separator;
    }

    public String getName() {
        return name;
    }

    public String getSelection() {
        return selection;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The child's level comes from this item's level at the time of the call, so a parent at level
     * 1 makes the child level 2. It is not updated if the parent's level changes later.
     */
    public void addChild(TagItem childItem) {
        children.add(childItem);
        childItem.setLevel(getLevel() + 1);
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // A chosen tag shows highlighted, with its remove button.
        this.highlighted = checked;
    }

    @Override
    public boolean isGroup() {
        return group;
    }

    @Override
    public List<? extends MultiLevelExpIndListAdapter.ExpIndData> getChildren() {
        return children;
    }

    @Override
    public void setIsGroup(final boolean isGroup) {
        this.group = isGroup;
    }

    @Override
    public void setGroupSize(final int size) {
        this.groupSize = size;
    }
}
