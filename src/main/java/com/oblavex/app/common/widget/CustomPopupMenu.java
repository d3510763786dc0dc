/*
 * PopupMenu that can draw each item's icon inside its title text, and can carry one OblavexData
 * value for the caller. enableIconsForMenus must run after the menu is populated: it rewrites each
 * title to start with a tinted icon span and clears the item's own icon. VerticalImageSpan centers
 * that icon on the text line, both when the line is measured and when it is drawn.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.oblavex.app.R;
import com.oblavex.app.domain.bean.feed.OblavexData;

public class CustomPopupMenu extends PopupMenu {

    /**
     * Five spaces. The icon span replaces the second one, which leaves one space before the icon
     * and three before the title.
     */
    private static final String SPACE_PLACEHOLDER = "     ";
    private Context mContext;
    /**
     * Value attached by the caller; this class only stores and returns it.
     */
    private OblavexData mArgument;

    public CustomPopupMenu(Context context, View anchor) {
        super(context, anchor);

        mContext = context;
    }

    public CustomPopupMenu(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);

        mContext = context;
    }

    public void enableIconsForMenus() {

        Menu menu = getMenu();

        // Calling this twice adds the placeholder again. Since icons are null after the first
        // pass, the second pass inserts transparent spans.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            insertMenuItemIcon(mContext, menuItem);
        }

    }

    private void insertMenuItemIcon(Context context, MenuItem item) {

        Drawable drawable = item.getIcon();

        // Items without an icon get a transparent drawable, so every title keeps the same indent.
        if (drawable == null) drawable = new ColorDrawable(Color.TRANSPARENT);
        drawable.setTint(ContextCompat.getColor(context, R.color.popup_menu_item_color));
        int size = context.getResources().getDimensionPixelSize(R.dimen.menu_item_icon_size);
        // Bounds must be set here, because VerticalImageSpan sizes and positions itself from them.
        drawable.setBounds(0, 0, size, size);

        VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(SPACE_PLACEHOLDER + item.getTitle());
        ssBuilder.setSpan(imageSpan, 1, 1 + 1, 0);

        item.setTitle(ssBuilder);
        // After this call, the icon appears only through the title span.
        item.setIcon(null);
    }

    public OblavexData getArgument() {
        return mArgument;
    }

    public void setArgument(OblavexData argument) {
        mArgument = argument;
    }

    public class VerticalImageSpan extends ImageSpan {

        public VerticalImageSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

            Drawable drawable = getDrawable();
            canvas.save();

            final Paint.FontMetricsInt fm = paint.getFontMetricsInt();

            // Places the drawable's center on the text's center. y is the baseline, y + descent is
            // the text bottom, minus half the text height gives the middle, and minus half the
            // drawable height gives its top. For example, baseline 40, ascent -24, descent 6 and a
            // 20 px icon give 40 + 6 - 15 - 10 = 21, so the icon spans 21 to 41 around the text's
            // midpoint at 31.
            int transY = y + fm.descent - ((fm.descent - fm.ascent) / 2) - ((drawable.getBounds().bottom - drawable.getBounds().top) / 2);
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

            Drawable drawable = getDrawable();
            Rect rect = drawable.getBounds();
            // fm is non-null only when the line's metrics are being requested. They are set to
            // exactly the drawable's height, centered on the font's middle. For example, ascent
            // -24, descent 6 and a 20 px icon give centerY = -9, ascent -19 and descent 1.
            if (fm != null) {
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                int fontHeight = pfm.descent - pfm.ascent;
                int drHeight = rect.bottom - rect.top;
                int centerY = pfm.ascent + fontHeight / 2;

                fm.ascent = centerY - drHeight / 2;
                fm.top = fm.ascent;
                fm.bottom = centerY + drHeight / 2;
                fm.descent = fm.bottom;
            }

            // The width is the right edge of the bounds, which equals the icon size because the
            // bounds start at 0.
            return rect.right;
        }
    }

}
