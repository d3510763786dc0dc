/*
 * Renders the left panel's multi-level tag list in a RecyclerView, on top of the inherited
 * multi-level adapter that supplies rows through getItemAt. Each row is a TagItem. getItemViewType
 * maps separators to type 1 and all other rows to type 0, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder styles tag rows from the item's field, loading, highlighted and
 * level state. Clicks on a row's arrow, name or cancel button change the row on the spot and are
 * then passed to the optional listeners set through the three setters, each with the holder's
 * current adapter position.
 */
package com.oblavex.app.leftpanel;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.widget.multilevellist.MultiLevelExpIndListAdapter;

/**
 * This class extends MultilevelExpIndListAdapter to show rows
 * and handle interaction with the rows inside Left Panel view
 */
public class LeftPanelAdapter extends MultiLevelExpIndListAdapter {

    /**
     * Used to resolve colours and to convert the indent step from dp to pixels.
     */
    private Context context;
    /**
     * Indent step per hierarchy level, in dp. A row at level n gets n times this width, converted
     * to pixels, as left padding.
     */
    private final int indentDp = 10;

    /**
     * The three listeners are optional. Each click handler checks for null, so a row still updates
     * its own look when no listener is set.
     */
    private OnTagArrowClickListener arrowClickListener;
    private OnTagCancelListener cancelClickListener;
    private OnTextClickListener textClickListener;

    private final View.OnClickListener clickListener;

    /**
     * Constructor, listeners are registered to item that are clicked on the
     * left panel view
     *
     * @param context
     * @param clickListener
     */
    public LeftPanelAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Receives the arrow click after the row's loading flag has been toggled, so the item's
     * isLoading tells the listener whether the row is now opening or closing.
     */
    @SuppressWarnings("UnusedDeclaration")
    public interface OnTagArrowClickListener {

        void onArrowClick(View view, int position);
    }

    /**
     * Called when a row's cancel button is pressed. This adapter always passes false as
     * highlighted.
     */
    @SuppressWarnings("UnusedDeclaration")
    public interface OnTagCancelListener {

        void onCancelClick(View view, int position, Boolean highlighted);
    }

    /**
     * Called after the name is tapped and the row already shows Loading.... This adapter passes
     * false as highlighted.
     */
    @SuppressWarnings("UnusedDeclaration")
    public interface OnTextClickListener {

        void onTextClick(View view, int position, Boolean highlighted);
    }

    public void setArrowClickListener(OnTagArrowClickListener arrowClickListener) {
        this.arrowClickListener = arrowClickListener;
    }

    public void setCancelClickListener(OnTagCancelListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void setTextClickListener(OnTextClickListener textClickListener) {
        this.textClickListener = textClickListener;
    }

    /**
     * The types returned here must match the cases in onCreateViewHolder and onBindViewHolder: 1
     * for separator rows and 0 for every other row. Any other value makes both methods throw
     * IllegalStateException.
     */
    @Override
    public int getItemViewType(int position) {
        return ((TagItem) getItemAt(position)).isSeparator() ? 1 : 0;
    }

    /**
     * This methods controls appearance of left panel view
     *
     * @param holder   view holder
     * @param position for which position left panel view is rendered
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                final TagViewHolder tagHolder = (TagViewHolder) holder;
                final TagItem tagItem = (TagItem) getItemAt(position);

                // Fields tag and systemtag show the arrow once loaded even with a child count of
                // 0, while other fields show it only when the child count is above 0. For example,
                // a loaded tag with count 0 keeps its arrow.
                if ((tagItem.getField().equals("tag")
                        || tagItem.getField().equals("systemtag"))) {
                    if (tagItem.getChildCount() > 0 || tagItem.isLoaded()) {
                        tagHolder.arrowButton.setVisibility(View.VISIBLE);
                    } else {
                        tagHolder.arrowButton.setVisibility(View.GONE);
                    }
                } else {
                    if (tagItem.getChildCount() > 0) {
                        tagHolder.arrowButton.setVisibility(View.VISIBLE);
                    } else {
                        tagHolder.arrowButton.setVisibility(View.GONE);
                    }
                }

                // This sets the grey icon first, and the highlighted branch below replaces it with
                // the blue variant, so this order must stay.
                if (tagItem.isLoading()) {
                    // Show expanded arrow
                    tagHolder.arrowButton
                            .setImageResource(R.drawable.ic_leftpanel_sel_arw_normal_expand_12dp);
                } else {
                    // Show normal arrow
                    tagHolder.arrowButton
                            .setImageResource(R.drawable.ic_leftpanel_sel_arw_normal_12dp);
                }

                // Highlighted rows get the highlight colour, the semi-bold typeface and a visible
                // cancel button. The else branch must reset all three because a recycled holder
                // keeps the previous row's styling.
                if (tagItem.isHighlighted()) {
                    Log.d("ExampleApp", "-----Description for highlighted text -----" + tagItem.getName());
                    tagHolder.nameText.setTextColor(ContextCompat.getColor(context,
                            R.color.color_leftpanel_tag_highlighted));
                    tagHolder.nameText.setTypeface(Typeface.create("local_open_sans_semi_bold",
                            Typeface.NORMAL));
                    tagHolder.cancelButton.setVisibility(View.VISIBLE);
                    if (tagItem.isLoading()) {
                        tagHolder.arrowButton
                                .setImageResource(R.drawable.ic_leftpanel_sel_arw_expand_blue_12dp);
                    } else {
                        tagHolder.arrowButton
                                .setImageResource(R.drawable.ic_leftpanel_sel_arw_blue_normal_12dp);
                    }
                } else {
                    tagHolder.nameText.setTextColor(ContextCompat.getColor(context,
                            R.color.color_leftpanel_tag_normal));
                    tagHolder.nameText.setTypeface(Typeface.create("local_open_sans_regular",
                            Typeface.NORMAL));
                    tagHolder.cancelButton.setVisibility(View.GONE);
                }

                // System and client tags get their own colour when not highlighted
                if (tagItem.getField().equals("systemtag") && !tagItem.isHighlighted()) {
                    // These overrides run after the highlight block so that they replace the
                    // normal colour set there.
                    tagHolder.nameText.setTextColor(ContextCompat.getColor(context,
                            R.color.color_leftpanel_tag_system));
                }
                if (tagItem.getField().equals("clientTagpath") && !tagItem.isHighlighted()) {
                    tagHolder.nameText.setTextColor(ContextCompat.getColor(context,
                            R.color.color_leftpanel_clientTag_system));
                }
                // A new listener is set on every bind and captures this bind's item and holder, so
                // a recycled holder never acts on the item it showed before.
                tagHolder.arrowButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Toggles loading. The first click sets it and shows Loading... in place
                        // of the label. The next click clears it without restoring the label,
                        // which comes back only on the next bind.
                        if (!tagItem.isLoading()) {
                            tagItem.setLoading(true);
                            tagHolder.nameText.setText("Loading...");
                        } else {
                            tagItem.setLoading(false);
                        }
                        if (arrowClickListener != null) {
                            // getAdapterPosition is read at click time, so the listener gets the
                            // row's current place even if rows were inserted above it since the
                            // bind.
                            arrowClickListener.onArrowClick(view, tagHolder.getAdapterPosition());
                        }
                    }
                });

                tagHolder.nameText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Gives immediate feedback before the listener runs: system-tag colour, a
                        // visible cancel button and Loading... text, all of which last until the
                        // row is bound again.
                        tagHolder.nameText.setTextColor(ContextCompat.getColor(context,
                                R.color.color_leftpanel_tag_system));
                        tagHolder.cancelButton.setVisibility(View.VISIBLE);
                        tagHolder.nameText.setText("Loading...");
                        if (textClickListener != null) {
                            textClickListener.onTextClick(view, tagHolder.getAdapterPosition(), false);
                        }
                    }
                });
                // Runs on every bind, so a rebind shows the label again even if a click had
                // replaced it with Loading....
                tagHolder.nameText.setText(tagItem.label);

                tagHolder.cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (cancelClickListener != null) {
                            cancelClickListener.onCancelClick(view, tagHolder.getAdapterPosition(), false);
                        }
                    }
                });
                // Indent the row according to its level in the hierarchy
                if (tagItem.getLevel() == 0) {
                    tagHolder.setIndent(0);
                } else {
                    // For example, level 2 gets padding of twice the pixel width of 10dp. Level 0
                    // is set to 0 explicitly, so a recycled holder drops an earlier indent.
                    tagHolder.setIndent(tagItem.getLevel() * KlUtils.dpToPx(context, indentDp));
                }
                if (tagItem.isGroup()) {
                    // Indicate that the Kltag is a group

                }

                break;
            }
            // Separator rows carry no data, so nothing is bound.
            case 1: {
                //do nothing
                break;
            }
            default: {
                throw new IllegalStateException("unknown viewType");
            }
        }
    }

    /**
     * This method creates the view holder for the given view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        RecyclerView.ViewHolder viewHolder;
        // The value switched on is the view type from getItemViewType: 0 inflates a tag row and 1
        // a separator.
        switch (position) {
            case 0: {
                View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.kl_leftpanel_view, viewGroup, false);
                viewHolder = new TagViewHolder(layoutView);
                break;
            }
            case 1: {
                View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.kl_left_panel_separator, viewGroup, false);
                viewHolder = new SeparatorViewHolder(layoutView);
                break;
            }
            default: {
                throw new IllegalStateException("unknown viewType");
            }
        }

        return viewHolder;
    }

    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        public SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * ViewHolder class for Items present in Left panel view.
     * This class holds references of present in Left Panel view
     */
    public static class TagViewHolder extends RecyclerView.ViewHolder {

        private static final String[] colors = {"#000000", "#3366FF", "#E65CE6", "#E68A5C",
                "#00E68A", "#CCCC33"};

        private View rootView;
        public TextView nameText;
        public ImageButton arrowButton;
        public ImageButton cancelButton;

        public TagViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.txtViewTagName);
            arrowButton = (ImageButton) itemView.findViewById(R.id.imgBtnTagArrow);
            cancelButton = (ImageButton) itemView.findViewById(R.id.imgBtnTagCancel);
            arrowButton.setTag("1");

            // onBindViewHolder replaces these do-nothing listeners on every bind of a tag row.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            arrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        /**
         * Method to set padding for a row item.
         * This method is called when a row has to be rendered in the Left Panel view
         *
         * @param dp left padding in pixels for the row
         */
        public void setIndent(int dp) {
            // Only left padding is kept. Top, right and bottom are set to 0, so any padding from
            // the layout is dropped.
            rootView.setPadding(dp, 0, 0, 0);
        }

    }
}
