/*
 * Overlay bar above a feed item's player showing a view count with age, a title, a source label
 * with icon, and a public or private indicator. reset binds an OblavexData item, chooses its
 * external URL and restores defaults captured at inflation, so a reused view drops styling left by
 * the previous item. Tapping the source label or icon opens that URL in the in-app browser and, at
 * most once per item id in the shared ViewCountUtils cache, raises the item's view count and
 * reports it to the listener. setOblavexTitle and setOblavexSourceText override reset's output, so
 * they take effect only when called after it.
 */
package com.oblavex.app.common.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.player.callback.FeedItemListener;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlTimeUtils;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.ViewCountUtils;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.inappbrowser.InAppBrowserActivity;

/*
* Kl player Top controls with source site, time stamp & privacy sign.
*/
public class TopControlView extends RelativeLayout {

    private static final String TAG = TopControlView.class.getSimpleName();

    private Context mContext;
    public TextView mAddedWhen;
    private TextView mOblavexTitle;
    private TextView mVideoSource;
    private ImageView mImgViewSource;
    public ImageView mKlPublicIndicator;

    public static final String AGE_PREFIX = "<i>";
    public static final String AGE_POSTFIX = "</i>";
    private String mExternalUrl;
    private OblavexData mOblavexData;
    private FeedItemListener mOnViewCountUpdateListener;
    /**
     * Captured in init before any item recolours the label, so reset can undo the colour given to
     * oblavex sources.
     */
    private ColorStateList mDefaultSourceColors;
    /**
     * Title visibility as inflated; reset restores it, undoing setOblavexTitle.
     */
    private int mDefaultTitleVisibility;

    public TopControlView(Context context) {
        super(context);
        init(context);
    }

    public TopControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;

        inflate (mContext, R.layout.kl_player_top_control_view, this);
        setBackground(getResources().getDrawable(R.drawable.transparent_gradient_top_to_bottom));
        setGravity(Gravity.CENTER_VERTICAL);
        // getDimension returns pixels for the current density; the cast truncates the fraction.
        int topPadding = (int)mContext.getResources().getDimension(R.dimen.dp6);
        int bottomPadding = (int)mContext.getResources().getDimension(R.dimen.dp15);
        int padding = (int)mContext.getResources().getDimension(R.dimen.dp10);
        setPadding(padding, topPadding, padding,bottomPadding);

        mAddedWhen = (TextView)findViewById(R.id.top_control_views_and_added_when);
        mOblavexTitle = (TextView)findViewById(R.id.top_control_oblavex_title);
        mVideoSource = (TextView)findViewById(R.id.top_control_video_source);
        mImgViewSource = (ImageView)findViewById(R.id.img_oblavex_source);
        mKlPublicIndicator = (ImageView)findViewById(R.id.public_indicator_img);
        mDefaultSourceColors = mVideoSource.getTextColors();
        mDefaultTitleVisibility = mOblavexTitle.getVisibility();

        mVideoSource.setClickable(true);
        mVideoSource.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoOnOriginalSource();
            }
        });

        mImgViewSource.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoOnOriginalSource();
            }
        });
    }

    private void showVideoOnOriginalSource() {
        // mExternalUrl is set only by reset, so taps before any reset do nothing.
        if (!KlUtils.isEmpty(mExternalUrl)) {

            // The id enters the cache before the count is parsed, so an unparseable count is not
            // retried for that item; with no listener nothing is counted.
            if (mOnViewCountUpdateListener != null &&
                    !ViewCountUtils.sViewCountCache.contains(mOblavexData._id)) {

                ViewCountUtils.sViewCountCache.add(mOblavexData._id);
                try {
                    // Example: a count of "41" becomes "42", an empty count becomes "1", and "abc"
                    // throws and stays as it was, though the listener still receives the item.
                    if (KlUtils.isEmpty(mOblavexData.viewCount)) {
                        mOblavexData.viewCount = "1";

                    } else {
                        mOblavexData.viewCount = String.valueOf((Long.valueOf(mOblavexData.viewCount) + 1));
                    }
                    // resetViewCount gets the held item itself, so this only redraws the count
                    // line.
                    resetViewCount(mOblavexData);
                } catch (NumberFormatException nfe) {
                    // ignore error -- use the current data without increment
                }
                mOnViewCountUpdateListener.onItemSelected(mOblavexData);
            }
            // Both catch blocks only log, so a failed launch leaves the view unchanged;
            // ActivityNotFoundException must come before Exception or the code would not compile.
            try {
                // Opens mExternalUrl. Links containing "oblavex" in any case are not
                // opened.
                if (!mExternalUrl.toLowerCase().contains("oblavex")) {
                    InAppBrowserActivity.start(mContext, mExternalUrl,true);
                }
            } catch(ActivityNotFoundException e) {
                KlLog.d(TAG, "" + e.getMessage());

            } catch(Exception e) {
                KlLog.d(TAG, "" + e.getMessage());
            }
        }
    }

    /**
     * Must run before any tap or resetViewCount, which use mOblavexData; origin must be non-null
     * or equalsIgnoreCase throws.
     */
    public void reset(OblavexData oblavexData) {
        mOblavexData = oblavexData;
        // weburl wins when present; otherwise sourceurl is used even if empty, which turns taps
        // into no-ops.
        if (KlUtils.isEmpty(oblavexData.weburl)) {
            mExternalUrl = oblavexData.sourceurl;
        } else {
            mExternalUrl = oblavexData.weburl;
        }

        StringBuilder currentView = new StringBuilder();

        // A null or non-numeric viewCount throws NumberFormatException and leaves the builder
        // empty, so only the age is shown.
        try {
            currentView .append(KlUtils.formatUserViews(Long.valueOf(oblavexData.viewCount)))
                    .append( "    <font color='#AAADC4'>|</font>    ");
        } catch (NumberFormatException e) {}

        // When the formatted count is "0 views", the count and separator are dropped and only
        // the age remains.
        if (currentView.toString().toLowerCase().startsWith("0 view")) {
            currentView = new StringBuilder();
        }
        currentView.append(KlTimeUtils.getTimeAgo(oblavexData.timestamp));
        // Html.fromHtml renders the font tag, so the separator bar shows in its own colour.
        mAddedWhen.setText(Html.fromHtml(currentView.toString()));
        // Undoes an earlier setOblavexTitle by restoring the inflated title visibility and showing
        // the age and privacy icon again.
        mOblavexTitle.setVisibility(mDefaultTitleVisibility);
        mAddedWhen.setVisibility(View.VISIBLE);
        mKlPublicIndicator.setVisibility(View.VISIBLE);
        // Label rule: "oblavex" shows OblavexCam; "webpage", "image" or an empty origin show the
        // domain of sourceurl; any other origin gets ".com" appended, so "example" shows
        // "example.com".
        if (oblavexData.origin.equalsIgnoreCase("oblavex")) {
            mVideoSource.setText("OblavexCam");
        } else if (oblavexData.origin.equalsIgnoreCase("webpage") || oblavexData.origin.equalsIgnoreCase("image") || oblavexData.origin.equalsIgnoreCase("")) {
            mVideoSource.setText(KlUtils.getDomainFromUrl(oblavexData.sourceurl));
        }else
            mVideoSource.setText(oblavexData.origin + ".com");

        // A true acl shows the globe icon, false the lock.
        if (oblavexData.acl) {
            mKlPublicIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_globe_10dp));
        } else {
            mKlPublicIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_feedscreen_lock10dp));
        }

        mImgViewSource.setImageDrawable(getResources().getDrawable(R.drawable.ic_extrnal_link_10dp));
        // Restores the inflated colours so a reused view does not keep the highlight from a
        // previous oblavex item.
        mVideoSource.setTextColor(mDefaultSourceColors);
        // Tests the displayed text, so it covers both "OblavexCam" and any domain containing
        // "oblavex". The external-link icon set just above is replaced.
        if (mVideoSource.getText().toString().toLowerCase().contains("oblavex")) {
            mVideoSource.setTextColor(getResources().getColor(R.color.external_link_text_color));
            mImgViewSource.setImageDrawable(getResources().getDrawable(R.drawable.oblavex_cam_10dp));

        }
    }

    public void resetViewCount(OblavexData oblavexData)
    {
        // Needs reset to have run first, or mOblavexData is null and this throws; it then rebuilds
        // the same line as reset from the copied count.
        mOblavexData.viewCount=oblavexData.viewCount;
        StringBuilder currentView = new StringBuilder();
        try {
            currentView .append(KlUtils.formatUserViews(
                    Long.valueOf(mOblavexData.viewCount)))
                    .append( "    <font color='#AAADC4'>|</font>    ");
        } catch (NumberFormatException e) {}
        if(currentView.toString().toLowerCase().startsWith("0 view")){
            currentView = new StringBuilder();
        }
        currentView.append(KlTimeUtils.getTimeAgo(mOblavexData.timestamp));
        mAddedWhen.setText(Html.fromHtml(currentView.toString()));
    }

    public TopControlView setOblavexSourceText(String oblavexSourceText) {
        // Empty text keeps the label set by reset; returning this lets callers chain
        // setOblavexTitle.
        if (!KlUtils.isEmpty(oblavexSourceText)) {
            mVideoSource.setText(oblavexSourceText);
        }
        return this;
    }

    /**
     * A non-empty title hides the age line and the privacy icon. reset makes them
     * visible again.
     */
    public TopControlView setOblavexTitle(String oblavexSourceText) {
        // An empty title changes nothing, so a title and hidden age line from an earlier call stay
        // until reset.
        if (!KlUtils.isEmpty(oblavexSourceText)) {
            mOblavexTitle.setVisibility(View.VISIBLE);
            mAddedWhen.setVisibility(View.GONE);
            mKlPublicIndicator.setVisibility(View.GONE);

            mOblavexTitle.setText(oblavexSourceText);
        }
        return this;
    }

    /**
     * Without a listener, source taps still open the browser but never count a view.
     */
    public void setOnViewCountUpdateListener(FeedItemListener mOnViewCountUpdateListener) {
        this.mOnViewCountUpdateListener = mOnViewCountUpdateListener;
    }

}
