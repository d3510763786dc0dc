/*
 * Shows an alert-style dialog built from a fragment, configured through chained setters for title,
 * icon, message, up to three buttons, a custom view or layout, and listeners, then shown with
 * showOn through the activity's support fragment manager. When the framework builds the view,
 * onCreateView inflates custom_dialog_layout, bindViews caches view references, and setupPanels
 * runs the custom view, message, buttons, title, full-screen styling, scroll indicators and dialog
 * listeners in that order, each step reading visibility left by the ones before. onStart and
 * onConfigurationChanged size and center the window unless fullScreen is set. Button taps go
 * through ButtonClickListener, which may dismiss the dialog and then calls the stored listener.
 * Setters called after the view exists also write straight into the bound views.
 */
package com.oblavex.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavex.app.R;

/**
 * The Custom Alert Dialog Fragment
 */
public class CustomDialogFragment extends DialogFragment {

    /**
     * Zero means no icon resource; setupTitle checks this before iconDrawable, so a resource takes
     * precedence over a drawable.
     */
    private int iconResId = 0;
    private Drawable iconDrawable;
    /**
     * Null hides the whole content panel in setupMessage; otherwise it is shown in the WebView or
     * the TextView depending on useWebView and plainMessage.
     */
    private CharSequence message;
    private CharSequence title;
    private CharSequence positiveText;
    private View.OnClickListener positiveListener;
    private CharSequence negativeText;
    private View.OnClickListener negativeListener;
    private CharSequence neutralText;
    private View.OnClickListener neutralListener;

    /*Dialogs Events*/
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * These dialog callbacks are handed to the Dialog in setupDialogListeners, so they must be set
     * before the view is created.
     */
    private DialogInterface.OnShowListener showListener;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnKeyListener keyListener;
    //Icon listener
    private View.OnClickListener iconListener;
    //Content and layout
    private View customView;
    /**
     * Inflated only when customView is null; zero means no layout.
     */
    private int customLayoutRes;
    /**
     * Called from the key listener whenever the back key reaches the dialog; the listener still
     * returns false, so the dialog's own back handling continues.
     */
    private BackKeyListener backKeyListener;

    /**
     * Both flags are applied to the dialog in setupDialogListeners during view creation.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    /**
     * The four padding values are applied to the custom frame only when this is true.
     */
    private boolean hasCustomPadding = false;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * Set by showOn and onAttach, cleared in onDetach; used as the inflater context for
     * customLayoutRes.
     */
    private AppCompatActivity activity;
    /**
     * When true, onStart skips window sizing, applyFullScreenLayout restyles the panels, and the
     * icon receives a click listener.
     */
    private boolean fullScreen;
    /**
     * setMessage sets this false and setHtmlMessage sets it true, so the last of the two calls
     * decides the rendering mode.
     */
    private boolean useWebView;
    /**
     * When false, the TextView message is passed through Html.fromHtml before display.
     */
    private boolean plainMessage = false;

    /* Views */
    private ImageView iconView;
    /**
     * Filled first by bindViews from the root view; setupTitle and setupMessage later replace some
     * of these with lookups inside the resolved panels.
     */
    private TextView titleView;
    private ImageView iconImage;
    private View titleTemplate;
    private TextView messageView;
    private WebView webView;
    private FrameLayout webFrame;
    private AppCompatButton positiveButton;
    private AppCompatButton negativeButton;
    private AppCompatButton neutralButton;
    private NestedScrollView scrollView;
    private NestedScrollView customScrollView;
    private View contentPanel;
    private View customPanel;

    /**
     * Constant id that lets ButtonClickListener tell the icon apart from the DialogInterface
     * button ids (-1 positive, -2 negative, -3 neutral); being final with a constant initializer
     * makes it usable as a switch case label.
     */
    private final int iconButtonId = -5;
    private View rootView;
    /**
     * True from construction, so every button or icon tap dismisses the dialog before its listener
     * runs.
     */
    private boolean dismissOnClick;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public CustomDialogFragment() {
        dismissOnClick = true;
    }

    /*
     * Resolve a theme dimension attribute to pixels
     * */
    private int getThemeDimension(Context context, int resId) {
        // Asks the theme for one attribute, so the value sits at index 0; a missing attribute
        // yields the default 0 pixels.
        TypedArray styledAttributes = null;
        try {
            styledAttributes = context.getTheme().
                    obtainStyledAttributes(new int[]{
                            resId
                    });
            return styledAttributes.getDimensionPixelSize(0, 0);
        } finally {
            // Recycling in finally returns the TypedArray even if reading the dimension throws.
            if (styledAttributes != null) styledAttributes.recycle();
        }
    }

    /*
    * Size, position and background of the dialog window
    * */
    private void applyWindowLayout() {
        // Requires a created dialog and an attached view whose layout params are
        // FrameLayout.LayoutParams; it runs from onStart and on every configuration change so the
        // sizing follows the current display metrics.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                getView().getLayoutParams();

        // Phones and tablets both give the window the full display width; only tablets also narrow
        // the content view to a fixed width and center it.
        if (DeviceUtils.isTablet(getContext())) {
            params.width = displaymetrics.widthPixels;
            // The dimension is truncated to int before the multiplication, so a 50.6px resource
            // gives 50 * 6 = 300px.
            lp.width = (int) getResources().getDimension(R.dimen.tablet_fixed_dialog_extra_width) * 6;
            lp.gravity = Gravity.CENTER;
        } else {
            params.width = displaymetrics.widthPixels;
        }

        int left = (int) getResources().getDimension(R.dimen.dialog_margin_left);
        int right = (int) getResources().getDimension(R.dimen.dialog_margin_right);
        // Lollipop and later take a separate top margin resource.
        int top = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                (int) getResources().getDimension(R.dimen.dialog_margin_top_above_L) :
                (int) getResources().getDimension(R.dimen.dialog_margin_top);
        int bottom = (int) getResources().getDimension(R.dimen.dialog_margin_bottom);
        lp.setMargins(left, top, right, bottom);
        getView().setLayoutParams(lp);
        getView().setBackgroundResource(R.drawable.custom_dialog_background);

        // The window background is made transparent so only the view's custom_dialog_background
        // drawable and the margins around it are seen, over a 0.6 dim.
        getDialog().getWindow().setDimAmount(.6f);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // Width changes on params reach the window only through this setAttributes call.
        window.setAttributes((WindowManager.LayoutParams) params);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Create margins and display settings for AlertDialog
     *
     * @param topPanel
     */
    private void applyFullScreenLayout(View parent, View topPanel) {
        // Does nothing unless fullScreen is set; setupPanels calls it after the panels are
        // resolved so these layout params overwrite the layout's own.
        if (fullScreen) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

            int padding = (int) getResources().getDimension(R.dimen.full_screen_dialog_margins);
            int paddingTopFullScreen = (int) getResources().getDimension(R.dimen.full_screen_dialog_margin_top);

            /*Modify topPanelStyle*/
            LinearLayout.LayoutParams topPanelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top panel is given at least the theme's action bar height.
            int actionBar = getThemeDimension(getContext(), android.R.attr.actionBarSize);
            int defaultPadding = (int)getResources().getDimension(R.dimen.default_margin);
            topPanelLayoutParams.setMargins(defaultPadding,defaultPadding,defaultPadding,defaultPadding);
            topPanel.setMinimumHeight(actionBar);
            topPanel.setLayoutParams(topPanelLayoutParams);
            // Background and elevation are set only on Lollipop and later, where View.setElevation
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                topPanel.setBackgroundColor(Color.WHITE);
                topPanel.setElevation(4);
            }
            /*Modify contentPanel*/
            LinearLayout.LayoutParams contentPanellayParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentPanellayParams.setMargins(padding,padding,padding,padding);
            // This uses the contentPanel field bound from the root view, not the resolved content
            // panel that setupPanels holds locally.
            contentPanel.setLayoutParams(contentPanellayParams);

            /*Content Panel*/
            /*Customize Message style*/
            LinearLayout.LayoutParams messagePanellayParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            messagePanellayParams.setMargins(defaultPadding,defaultPadding,defaultPadding,defaultPadding);
            messageView.setLayoutParams(messagePanellayParams);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.setMargins(padding,defaultPadding,padding,defaultPadding);
            titleView.setLayoutParams(titleParams);

            LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsTitle.setMargins(padding,paddingTopFullScreen,defaultPadding,defaultPadding);
            titleTemplate.setLayoutParams(layoutParamsTitle);
            // This local paddingTop shadows the field of the same name, which stays untouched
            // here; the parent's top padding is dialog_margin_top on Lollipop and later, else the
            // default margin.
            int paddingTop = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                    (int) getResources().getDimension(R.dimen.dialog_margin_top) : defaultPadding ;
            parent.setPadding(defaultPadding, paddingTop, defaultPadding, defaultPadding);
        }
    }

    /*
   * Add the custom view to dialog
   * */
    private void setupCustomView(ViewGroup container) {
        // The container is the custom panel; its scroll view is made non-focusable and non-nested
        // so it does not take focus or join nested scrolling.
        customScrollView = (NestedScrollView)
                container.findViewById(R.id.customScrollView);
        customScrollView.setFocusable(false);
        customScrollView.setNestedScrollingEnabled(false);
        // A supplied View wins over a layout resource; with neither, the custom panel is hidden.
        View customView = null;
        if (this.customView != null) {
            customView = this.customView;
        } else if (customLayoutRes != 0) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflating with the container but attachToRoot false gives correct layout params
            // without adding the view yet.
            customView = inflater.inflate(customLayoutRes, container, false);
        }
        boolean hasCustom = customView != null;
        if (hasCustom) {
            FrameLayout custom = (FrameLayout)
                    rootView.findViewById(R.id.custom);
            // ViewGroup.addView throws if the child already has a parent, which happens when a
            // retained instance rebuilds its view with the same customView, so it is detached
            // first.
            ViewGroup parent = (ViewGroup) customView.getParent();
            if (parent != null) parent.removeView(customView);
            custom.addView(customView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Custom padding goes on the enclosing frame, not on the supplied view.
            if (hasCustomPadding) {
                custom.setPadding(paddingLeft, paddingTop,
                        paddingRight, paddingBottom);
            }
        } else {
            // setupPanels reads this GONE state later to decide that there is no custom content.
            container.setVisibility(View.GONE);
        }
    }

    /*
        * Scroll bars
        * */
    private void setupScrollIndicators(ViewGroup customPanel, View contentPanel,
                                       int mask, int mode) {
        // setupPanels passes the resolved content panel as the first argument and a scroll view as
        // the second, so indicator views are removed from the content panel and platform
        // indicators are set on the scroll view.
        View scrollIndicatorUp = rootView.findViewById(
                R.id.scrollIndicatorUp);
        View scrollIndicatorDown = rootView.findViewById(
                R.id.scrollIndicatorDown);

        View customScrollIndicatorUp = rootView.findViewById(
                R.id.customScrollIndicatorUp);
        View customScrollIndicatorDown = rootView.findViewById(
                R.id.customScrollIndicatorDown);
        // On Marshmallow and later the platform draws indicators from the mask, so the separate
        // indicator views are removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ViewCompat.setScrollIndicators(contentPanel, mask, mode);
            if (scrollIndicatorUp != null || customScrollIndicatorUp != null) {
                customPanel.removeView(scrollIndicatorUp);
                customPanel.removeView(customScrollIndicatorUp);
            }
            if (scrollIndicatorDown != null || customScrollIndicatorDown != null) {
                customPanel.removeView(scrollIndicatorDown);
                customPanel.removeView(customScrollIndicatorDown);
            }
        } else {

            // Before Marshmallow, indicator views whose bit is missing from the mask are removed;
            // with a title but no buttons the mask is SCROLL_INDICATOR_TOP (1), so both bottom
            // views go and both top views stay.
            if ((scrollIndicatorUp != null && (mask & View.SCROLL_INDICATOR_TOP) == 0) ||
                    (customScrollIndicatorUp != null && (mask & View.SCROLL_INDICATOR_TOP) == 0)) {
                customPanel.removeView(scrollIndicatorUp);
                customPanel.removeView(customScrollIndicatorUp);
                scrollIndicatorUp = customScrollIndicatorUp = null;
            }
            if ((scrollIndicatorDown != null && (mask & View.SCROLL_INDICATOR_BOTTOM) == 0) ||
                    (customScrollIndicatorDown != null && (mask & View.SCROLL_INDICATOR_BOTTOM) == 0)) {
                customPanel.removeView(scrollIndicatorDown);
                customPanel.removeView(customScrollIndicatorDown);
                scrollIndicatorDown = customScrollIndicatorDown = null;
            }
            if (scrollIndicatorUp != null || scrollIndicatorDown != null ||
                    customScrollIndicatorUp != null || customScrollIndicatorDown != null) {
                // With a message the message scroll view drives both message indicators; otherwise
                // the custom scroll view drives only the custom bottom indicator and the message
                // indicators are removed.
                if (message != null) {
                    final View top = scrollIndicatorUp;
                    final View bottom = scrollIndicatorDown;
                    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v,
                                                   int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // Each scroll re-evaluates which edges still have hidden content.
                            CustomDialogFragment.updateScrollIndicators(v, top, bottom);
                        }
                    });
                    // Posting waits until after layout, so canScrollVertically reflects the
                    // measured content before the user scrolls.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomDialogFragment.updateScrollIndicators(scrollView, top, bottom);
                        }
                    });
                } else {
                    final View customBottom = customScrollIndicatorDown;
                    customScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v,
                                                   int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            CustomDialogFragment.updateScrollIndicators(v, null, customBottom);
                        }
                    });
                    customScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomDialogFragment.updateScrollIndicators(customScrollView, null, customBottom);
                        }
                    });
                    if (scrollIndicatorUp != null) {
                        customPanel.removeView(scrollIndicatorUp);
                    }
                    if (scrollIndicatorDown != null) {
                        customPanel.removeView(scrollIndicatorDown);
                    }
                }
            }
        }
    }

    /**
     * Picks the panel to use: a same-id panel inside the custom view replaces the default, which
     * is then detached from its parent; otherwise the default is kept. A ViewStub is inflated and
     * its inflated view returned, and the chosen view must be a ViewGroup; with both arguments
     * null the result is null.
     */
    private ViewGroup resolveViewGroup(View childView, View parentView) {
        ViewGroup viewGroup = null;
        if (childView == null) {
            viewGroup = (ViewGroup) (parentView instanceof ViewStub
                    ? ((ViewStub) parentView).inflate() : parentView);
        } else {
            if (parentView != null) {
                ViewParent customParent = parentView.getParent();
                if (customParent instanceof ViewGroup) {
                    ((ViewGroup) customParent).removeView(parentView);
                }
            }
            viewGroup = (ViewGroup) (childView instanceof ViewStub
                    ? ((ViewStub) childView).inflate() : childView);
        }
        return viewGroup;
    }

    /**
     * Runs before setupPanels so fields are bound even when a panel is later swapped; setupTitle
     * and setupMessage overwrite several of these with lookups in the resolved panels.
     */
    private void bindViews() {
        this.titleView = (TextView) rootView.findViewById(R.id.alertTitle);
        this.iconImage = (ImageView) rootView.findViewById(R.id.alertIcon);
        this.titleTemplate = rootView.findViewById(R.id.title_template);

        this.messageView = (TextView) rootView.findViewById(R.id.message);
        this.webView = (WebView) rootView.findViewById(R.id.webviewMessage);
        this.webFrame = (FrameLayout) rootView.findViewById(R.id.webviewMessageFramelayout);

        this.contentPanel = rootView.findViewById(R.id.contentPanel);
        this.customPanel = rootView.findViewById(R.id.custom);

        this.positiveButton = (AppCompatButton) rootView.findViewById(R.id.buttonPositive);
        this.negativeButton = (AppCompatButton) rootView.findViewById(R.id.buttonNegative);
        this.neutralButton = (AppCompatButton) rootView.findViewById(R.id.buttonNeutral);

        // Same id as iconImage, so this is the same ImageView; setupButtons uses it as the
        // full-screen icon target.
        this.iconView = (ImageView) rootView.findViewById(R.id.alertIcon);
    }

    /*
     * Scroll indicator view display configuration
     * */
    private static void updateScrollIndicators(View v, View top, View bottom) {
        // Direction -1 tests for content above and 1 for content below; INVISIBLE rather than GONE
        // keeps the indicator's space so the layout does not shift.
        if (top != null) {
            top.setVisibility(v.canScrollVertically(-1) ?
                    View.VISIBLE : View.INVISIBLE);
        }
        if (bottom != null) {
            bottom.setVisibility(v.canScrollVertically(1) ?
                    View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Layout title properties
     * @param container
     */
    private void setupTitle(ViewGroup container) {

        //backup views
        this.titleTemplate = container.findViewById(R.id.title_template);
        // Looked up inside the resolved top panel so a custom top panel's views are the ones
        // filled.
        this.titleView = (TextView) container.findViewById(R.id.alertTitle);
        this.iconImage = (ImageView) container.findViewById(R.id.alertIcon);

        // A null or empty title hides the whole top panel, which setupPanels then reads as having
        // no top.
        boolean hasTextTitle = !TextUtils.isEmpty(title);
        if (hasTextTitle) {
            this.titleView.setText(title);
            if (iconResId != 0) {
                this.iconImage.setImageResource(iconResId);
            } else if (iconDrawable != null) {
                this.iconImage.setImageDrawable(iconDrawable);
            } else {
                // With no icon, the title takes over the icon's padding and the icon is removed
                // from layout.
                titleView.setPadding(iconImage.getPaddingLeft(),
                        iconImage.getPaddingTop(),
                        iconImage.getPaddingRight(),
                        iconImage.getPaddingBottom());
                iconImage.setVisibility(View.GONE);
            }
        } else {
            this.titleTemplate.setVisibility(View.GONE);
            this.iconImage.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        }

    }

    /**
     * setupAlert view
     */
    private void setupPanels() {
        // Order matters: the custom view is added first so its same-id panels can be found, then
        // message, buttons and title set visibilities that the checks below read.
        View parentPanel = rootView.findViewById(R.id.parentPanel);
        View defaultTopPanel = parentPanel.findViewById(R.id.topPanel);
        View defaultContentPanel = parentPanel.findViewById(R.id.contentPanel);
        View defaultButtonPanel = parentPanel.findViewById(R.id.button_layout);
        ViewGroup customPanel = (ViewGroup) parentPanel.findViewById(R.id.customPanel);

        setupCustomView(customPanel);

        // Any of these found inside the custom content replaces the matching default panel in
        // resolveViewGroup.
        View customTopPanel = customPanel.findViewById(R.id.topPanel);
        View customContentPanel = customPanel.findViewById(R.id.contentPanel);
        View customButtonPanel = customPanel.findViewById(R.id.button_layout);

        ViewGroup topPanel = resolveViewGroup(customTopPanel, defaultTopPanel);
        ViewGroup contentPanel = resolveViewGroup(customContentPanel, defaultContentPanel);
        ViewGroup buttonPanel = resolveViewGroup(customButtonPanel, defaultButtonPanel);

        setupMessage(contentPanel);
        setupButtons(buttonPanel);
        setupTitle(topPanel);

        // Each flag is true only if the panel exists and was not set to GONE by the setup steps
        // above.
        boolean hasCustom = customPanel != null &&
                customPanel.getVisibility() != View.GONE;
        boolean hasTop = topPanel != null &&
                topPanel.getVisibility() != View.GONE;

        boolean hasButtons = buttonPanel != null &&
                buttonPanel.getVisibility() != View.GONE;

        // Without buttons, the layout's spacer is shown at the bottom of the content.
        if (!hasButtons && contentPanel != null) {
            View spacer = contentPanel.findViewById(R.id.textSpacerNoButtons);
            if (spacer != null) {
                spacer.setVisibility(View.VISIBLE);
            }
        }

        // With a visible top panel the message scroll view, or failing that the custom one, clips
        // its content to its padding.
        if (hasTop) {
            if (scrollView != null) {
                scrollView.setClipToPadding(true);
            } else if (customScrollView != null) {
                customScrollView.setClipToPadding(true);
            }
        }

        // Receives the default top panel found in the layout, even when a custom top panel
        // replaced it.
        applyFullScreenLayout(parentPanel, defaultTopPanel);

        // For a title plus positive and negative buttons and no custom content, indicators is
        // SCROLL_INDICATOR_BOTTOM | SCROLL_INDICATOR_TOP = 3.
        if (!hasCustom) {
            if (scrollView != null) {
                int indicators = (hasButtons ? View.SCROLL_INDICATOR_BOTTOM : 0) |
                        (hasTop ? View.SCROLL_INDICATOR_TOP : 0);
                setupScrollIndicators(contentPanel, scrollView, indicators,
                        View.SCROLL_INDICATOR_TOP | View.SCROLL_INDICATOR_BOTTOM);
            }
        } else if (customScrollView != null) {
            int indicators = (hasTop ? View.SCROLL_INDICATOR_TOP : 0) |
                    (hasButtons ? View.SCROLL_INDICATOR_BOTTOM : 0);
            setupScrollIndicators(contentPanel, customScrollView, indicators,
                    View.SCROLL_INDICATOR_TOP | View.SCROLL_INDICATOR_BOTTOM);
        }

        // Needs the Dialog, which a DialogFragment has already created by the time onCreateView
        // runs.
        setupDialogListeners();
    }

    /*
    * Setup Custom Alert Message layout properties
    * */
    private void setupMessage(final ViewGroup contentPanel) {
        // The content panel must contain this scroll view, since it is dereferenced at once.
        scrollView = (NestedScrollView) contentPanel.findViewById(R.id.scrollView);
        scrollView.setFocusable(false);
        scrollView.setNestedScrollingEnabled(false);
        //backup references
        this.messageView = (TextView) contentPanel.findViewById(R.id.message);
        // The WebView is found from the root view, not from the given panel.
        this.webView = (WebView) rootView.findViewById(R.id.webviewMessage);

        if (messageView != null || webView != null) {
            if (message != null) {
                if (useWebView) {
                    messageView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // Black with alpha 1 of 255, so the WebView is almost fully transparent until
                    // its page draws.
                    webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
                    // On a certificate error the page load pauses and a second themed dialog asks
                    // the user; continue calls proceed and cancel calls cancel and dismisses that
                    // dialog.
                    webView.setWebViewClient(new WebViewClient() {
                        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                            final AlertDialog.Builder builder = new AlertDialog.Builder(
                                    new ContextThemeWrapper(webView.getContext(), R.style.AlertDialogCustom));
                            String message = "SSL Certificate error.";

                            // Maps the primary error to text; any other code keeps the generic
                            // "SSL Certificate error." text.
                            switch (error.getPrimaryError()) {
                                case SslError.SSL_UNTRUSTED:
                                    message = "The certificate authority is not trusted.";
                                    break;
                                case SslError.SSL_EXPIRED:
                                    message = "The certificate has expired.";
                                    break;
                                case SslError.SSL_IDMISMATCH:
                                    message = "Hostname mismatch.";
                                    break;
                                case SslError.SSL_NOTYETVALID:
                                    message = "The certificate is not yet valid.";
                                    break;
                                case SslError.SSL_DATE_INVALID:
                                    message = "The date of the certificate is invalid.";
                                    break;
                                case SslError.SSL_INVALID:
                                    message = "A generic error occurred.";
                                    break;
                                case SslError.SSL_MAX_ERROR:
                                    message = "The number of different SSL errors.";
                                    break;
                            }
                            message += " Do you want to continue anyway?";
                            builder.setTitle("SSL Certificate Error");
                            builder.setMessage(message);
                            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.proceed();
                                }
                            });
                            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                    dialog.dismiss();
                                }
                            });
                            final AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    });
                    // The message is inserted into the body markup as-is, with zero margins and a
                    // white background.
                    String summary = "<body style='margin:0;padding:0;background-color:#FFFFFF'>" + message + "</body>";
                    webView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);

                } else {
                    // The text branch also hides the WebView frame; the WebView branch leaves the
                    // frame as the layout defines it.
                    webView.setVisibility(View.GONE);
                    webFrame.setVisibility(View.GONE);
                    messageView.setVisibility(View.VISIBLE);
                    if (!plainMessage) {
                        messageView.setText(Html.fromHtml(message.toString()));
                    } else {
                        messageView.setText(message.toString());
                    }
                }
            } else {
                // With no message the message view is removed from its scroll view and the content
                // panel field is hidden.
                messageView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                scrollView.removeView(messageView);
                this.contentPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Overide dialog listeners properties
     */
    private void setupDialogListeners() {
        // Re-applies the stored flags each time the view is built, since the Dialog is created
        // anew.
        setCancelable(cancelable);
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        getDialog().setOnShowListener(showListener);
        getDialog().setOnCancelListener(cancelListener);
        getDialog().setOnDismissListener(dismissListener);
        getDialog().setOnKeyListener(keyListener);
        // Only the back key is checked; returning false leaves the event to the dialog, so back
        // still cancels it when cancelable.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (backKeyListener !=null) {
                        backKeyListener.onBackKey();
                    }
                } return false;
            }
        });
    }

    /*Setup dialog buttons*/
    private void setupButtons(ViewGroup buttonLayout) {

        // Every button gets a click listener whether or not it is shown; a button is shown only
        // when its text is non-empty.
        boolean hasButton = false;
        positiveButton = (AppCompatButton) buttonLayout.findViewById(R.id.buttonPositive);
        positiveButton.setOnClickListener(new ButtonClickListener(
                DialogInterface.BUTTON_POSITIVE));
        if (!TextUtils.isEmpty(positiveText)) {
            this.positiveButton.setText(positiveText);
            this.positiveButton.setVisibility(View.VISIBLE);
            // OR-ing with true simply sets the flag; any one visible button keeps the button
            // layout.
            hasButton |= true;
        } else {
            this.positiveButton.setVisibility(View.GONE);
        }
        negativeButton = (AppCompatButton) buttonLayout.findViewById(R.id.buttonNegative);
        negativeButton.setOnClickListener(new ButtonClickListener(
                DialogInterface.BUTTON_NEGATIVE));

        if (!TextUtils.isEmpty(negativeText)) {
            this.negativeButton.setText(negativeText);
            this.negativeButton.setVisibility(View.VISIBLE);
            hasButton |= true;
        } else {
            this.negativeButton.setVisibility(View.GONE);
        }

        neutralButton = (AppCompatButton) buttonLayout.findViewById(R.id.buttonNeutral);
        neutralButton.setOnClickListener(new ButtonClickListener(
                DialogInterface.BUTTON_NEUTRAL));
        if (!TextUtils.isEmpty(neutralText)) {
            this.neutralButton.setText(neutralText);
            this.neutralButton.setVisibility(View.VISIBLE);
            hasButton |= true;
        } else {
            this.neutralButton.setVisibility(View.GONE);
        }

        // With no texts at all the whole button row is hidden, which setupPanels reads as no
        // buttons.
        if (!hasButton) {
            buttonLayout.setVisibility(View.GONE);
        }

        // The icon responds to taps only in full-screen mode, where its tap goes to iconListener.
        if (fullScreen) {
            iconView.setOnClickListener(new ButtonClickListener(iconButtonId));
        }
    }

    /**
     * Shows only when the activity is non-null and not finishing and this fragment is not already
     * added; the tag is the class's simple name, and this is returned for chaining.
     */
    public CustomDialogFragment showOn(AppCompatActivity activity) {
        this.activity = activity;
        if (this.activity != null && !this.activity.isFinishing()) {
            if (!isAdded()) {
                show(this.activity.getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
            }
        }
        return this;
    }

    /**
     * Before view creation the title is only stored; afterwards the TextView is also updated, but
     * the top panel's visibility is not recomputed.
     */
    public CustomDialogFragment setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            this.titleView.setText(title);
        }
        return this;
    }

    /*
    * Positive button configuration
    * */
    public CustomDialogFragment setPositiveButton(CharSequence text,
                                                  View.OnClickListener listener) {
        // ButtonClickListener reads the listener field at click time, so a new listener applies at
        // once, while the text is read only when setupButtons runs.
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    /**
     * Calls super directly so the change applies even to a dialog already built, and keeps the
     * field for the next setupDialogListeners.
     */
    public CustomDialogFragment setDismissible(boolean dismissible) {
        super.setCancelable(dismissible);
        this.cancelable = dismissible;
        return this;
    }

    /**
     * Switches to TextView mode; on an existing view the text is set without HTML parsing and
     * visibilities are not changed.
     */
    public CustomDialogFragment setMessage(CharSequence message) {
        this.useWebView = false;
        this.message = message;
        if (messageView != null) {
            this.messageView.setText(message);
        }

        return this;
    }

    public CustomDialogFragment setNegativeButton(CharSequence text,
                                                  View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    /**
     * Webview config
     */
    public CustomDialogFragment setHtmlMessage(CharSequence message) {
        // Switches to WebView mode; if the WebView is already bound the page loads now with its
        // own certificate-error handler, otherwise setupMessage loads it when the view is built.
        this.useWebView = true;
        this.message = message;
        if (this.webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(webView.getContext(), R.style.AlertDialogCustom));
                    String message = "SSL Certificate error.";
                    // Same error-to-text mapping as in setupMessage; unlisted codes keep the
                    // generic text.
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_UNTRUSTED:
                            message = "The certificate authority is not trusted.";
                            break;
                        case SslError.SSL_EXPIRED:
                            message = "The certificate has expired.";
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = "Hostname mismatch.";
                            break;
                        case SslError.SSL_NOTYETVALID:
                            message = "The certificate is not yet valid.";
                            break;
                        case SslError.SSL_DATE_INVALID:
                            message = "The date of the certificate is invalid.";
                            break;
                        case SslError.SSL_INVALID:
                            message = "A generic error occurred.";
                            break;
                        case SslError.SSL_MAX_ERROR:
                            message = "The number of different SSL errors.";
                            break;
                    }
                    message += " Do you want to continue anyway?";
                    builder.setTitle("SSL Certificate Error");
                    builder.setMessage(message);
                    builder.setPositiveButton("continuar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
                    builder.setNegativeButton("cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog dialog1 = builder.create();
                    dialog1.show();
                }
            });
            // The stored message goes into the body as-is, with the same zero margins and white
            // background as in setupMessage.
            String summary = "<body style='margin:0;padding:0;background-color:#FFFFFF'>" + this.message + "</body>";
            this.webView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
        }
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setting the animation style on the window attributes makes the dialog's show and hide
        // use CustomDialogAnimation.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation or other changes alter the display metrics, so the window is sized again.
        applyWindowLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives activity recreation, keeping all configured fields; this is why
        // setupCustomView detaches a reused customView and onDestroyView clears the dismiss
        // message.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    /**
     * requestFeature must run before the window gets content, so the title bar is removed first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(
                R.layout.custom_dialog_layout, container, false);
        bindViews();

        //Define dialog behavior
                setupPanels();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog's teardown during
        // recreation from dismissing the fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Forwards to the caller's listener after the fragment's own dismissal handling.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so the window and view exist when sizing runs;
        // full-screen dialogs keep the window's own size.
        super.onStart();
        if (!fullScreen) {
            applyWindowLayout();
        }
    }

    /**
     * Notified when the back key is pressed on the dialog
     */
    public interface BackKeyListener {
        /**
         * Invoked on each back key event the dialog receives, before the dialog's own handling.
         */
        void onBackKey();
    }

    /**
     * Button listener
     */
    private class ButtonClickListener implements View.OnClickListener {
        /**
         * One of the DialogInterface button ids or iconButtonId; any other value makes onClick
         * throw IllegalArgumentException.
         */
        private final int buttonId;

        ButtonClickListener(int buttonId) {
            this.buttonId = buttonId;
        }

        @Override
        public void onClick(View v) {
            // With dismissOnClick set, the dialog is dismissed before the listener runs, so
            // listeners run after the dismissal has begun.
            final Dialog dialog = getDialog();
            if (dialog != null && dismissOnClick) {
                dialog.dismiss();
            }
            switch (buttonId) {
                case iconButtonId:
                    if (iconListener != null) {
                        iconListener.onClick(v);
                    }
                    break;
                case AlertDialog.BUTTON_POSITIVE:
                    if (positiveListener != null) {
                        positiveListener.onClick(v);
                    }
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    }
                    break;
                case AlertDialog.BUTTON_NEUTRAL:
                    if (neutralListener != null) {
                        neutralListener.onClick(v);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Button does not exist");
            }
        }
    }
}
