/*
 * Lets the user add, edit or reshare an oblavex in a screen started for a result through start,
 * which loads the passed item, shows its video with a trim control or its cover image, and
 * collects title, rich-text description, visibility and recipients. onCreate binds views and reads
 * the extras, attaches listeners, then fills the media area, the form and the formatting toolbar.
 * The post button saves through OblavexSaver and returns the item as RESULT_OK. The share button
 * saves with a progress dialog and then opens the system share chooser. After a successful share
 * the form is locked, and the cancel button switches to a label that unlocks it again, after which
 * saves are treated like edits. Video addresses are resolved per source before a player fragment
 * is attached, and a handler copies the player position into the trim control every second once
 * the startup pause has run.
 */
package com.oblavex.app.addeditkloojj;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chinalwb.are.styles.a.e;
import com.chinalwb.are.styles.a.f;
import com.chinalwb.are.styles.a.g;
import com.chinalwb.are.styles.a.h;
import com.chinalwb.are.styles.a.i;
import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.utils.KlConstants;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlSingleton;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.autospan.SpanMode;
import com.oblavex.app.common.widget.KlButton;
import com.oblavex.app.common.widget.chipview.ChipSearchView;
import com.oblavex.app.common.widget.chipview.ChipViewLayout;
import com.oblavex.app.common.widget.descriptiontext.DescriptionTextAdapter;
import com.oblavex.app.common.widget.descriptiontext.KLDescriptionTextView;
import com.oblavex.app.common.widget.descriptiontext.PrefixTokenizer;
import com.oblavex.app.common.widget.rangebar.EditOblavexTuneControl;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.fb.OblavexContentData;
import com.oblavex.app.domain.bean.feed.FeedParent;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.bean.vimeo.Progressive;
import com.oblavex.app.domain.bean.vimeo.VimeoVideoInfo;
import com.oblavex.app.domain.rest.OblavexApi;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.domain.rest.VideoCdnService;
import com.oblavex.app.player.PlayerControls;
import com.oblavex.app.player.PlayerFragment;
import com.oblavex.app.player.YouTubePlayerFragment;

import java.util.ArrayList;
import java.util.List;

public class AddEditActivity extends BaseOblavexActivity {
    private static final String TAG = AddEditActivity.class.getSimpleName();
    private static final SpanMode[] spanModes = new SpanMode[]{
            SpanMode.HASHTAG,
            SpanMode.MENTION
    };

    private ScrollView scrollContainer;
    private ImageView coverImage;
    private FrameLayout playerContainer;

    private KLDescriptionTextView descriptionView;
    private OblavexApi apiClient;
    private PlayerControls playerFragment;

    /**
     * Static, so it is shared by every instance and readable through isActivityOpen without an
     * instance; start and initViews set it, finish clears it, and onPause clears it when the
     * activity is finishing.
     */
    private static boolean activityOpen = false;
    /**
     * Working copy of the item: the form reads from it in populateFields, collectFormData writes
     * back into it, and returnResult sends it to the caller. For add and reshare, initViews
     * replaces it with a reset copy carrying the new id.
     */
    private OblavexData oblavex;
    private EditOblavexTuneControl tuneControl;
    private AppCompatEditText titleEditText;
    /**
     * One of "add", "edit" or "reshare", as enforced by start; it decides whether the item is
     * reset, whether the stored description and recipients are loaded, and which save options are
     * sent.
     */
    private String actionMode;
    private ChipViewLayout sharedWithLayout;
    private ChipSearchView userSearchView;
    private KlButton shareButton;
    private KlButton cancelButton;
    private KlButton postButton;
    /**
     * Mirrors the soft keyboard state reported by the listener registered in onResume, and is
     * reset in onPause; the focus listeners read it so the formatting toolbar only shows while
     * typing.
     */
    private boolean keyboardVisible;
    private Toolbar richTextToolbar;
    /**
     * True after a successful share; the post and share buttons then reuse the saved item instead
     * of submitting again, until the cancel button reopens the form for editing.
     */
    private boolean isShared;
    private LinearLayout topContainer;
    /**
     * True from onCreate until the delayed startup task pauses the player. While true, the
     * progress poll stops rescheduling itself and tune changes only seek without resuming
     * playback.
     */
    private boolean isLoading;
    private View ownerInfoContainer;
    private ImageView ownerProfileImage;
    private TextView ownerName;
    private KLDescriptionTextView ownerDescription;
    private AppCompatSpinner aclSpinner;
    private VisibilitySpinnerAdapter aclAdapter;
    private boolean aclChanged;
    /**
     * Set by every trim change, even before a player exists; it is passed to the saver only on the
     * edit paths in submitOblavex.
     */
    private boolean tuneChanged;
    /**
     * Set when the user unlocks a shared item from the cancel button; from then on submitOblavex
     * and collectFormData treat the item as an edit, so its counters and timestamp are kept.
     */
    private boolean editEnabled;
    private int adapterPosition;
    private int groupPosition;
    private ImageView spinnerIndicator;
    private ProgressBar progressBar;


    /**
     * Validates the mode, marks the screen open, packs the item, mode and id into extras, and
     * starts the activity for a result with a slide-up animation. The caller's onActivityResult
     * gets requestCode with RESULT_OK and the same two extras from returnResult, or
     * RESULT_CANCELED from the cancel button.
     */
    public static void start(AppCompatActivity context, OblavexData oblavex,
                             String actionMode, int requestCode) {
        // The mode check uses case-sensitive equals, so "Edit" or any other value throws before
        // the activity is started, as does a mode that KlUtils.isEmpty rejects.
        if (KlUtils.isEmpty(actionMode)
                || !("add".equals(actionMode) || "edit".equals(actionMode)
                || "reshare".equals(actionMode))) {
            throw new IllegalArgumentException("Action mode " + actionMode + " not valid");
        }

        activityOpen = true;
        Bundle extras = new Bundle();
        extras.putParcelable("extra_oblavex_info", oblavex);
        extras.putString("action_mode", actionMode);
        // Edit keeps the oblavex's own id, so oblavex must not be null there. Add and reshare get a
        // freshly generated id, which initViews writes into id and _id.
        extras.putString("new_oblavex_id",
                "edit".equals(actionMode) ? oblavex.id : KlUtils.generateGuidForAnalytics());

        Intent intent = new Intent(context.getApplicationContext(), AddEditActivity.class);
        intent.putExtras(extras);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private com.chinalwb.are.styles.toolbar.b_2 areToolbar;

    private Handler progressHandler = new Handler();
    /**
     * Each run copies the player position into the trim control and queues itself again one second
     * later. The chain ends when there is no player or isLoading is true: the first run queued by
     * setupMedia falls inside the loading window and stops there, and the delayed task in onCreate
     * starts a new chain after pausing the player.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (playerFragment != null && !isLoading) {
                int currentPosition = playerFragment.getCurrentPosition();
                tuneControl.setPlayProgress(currentPosition);
                scheduleProgressUpdate();
            }
        }
    };

    /**
     * Handles the post path. On success the id from the server response is copied into both id
     * fields, so the item returned to the caller carries the server's id; on error only the
     * progress dialog is hidden and the form stays open for another attempt.
     */
    private RestCallback saveCallback = new RestCallback() {
        @Override
        public void onSuccess2(Object response) {
            OblavexData newOblavex = (OblavexData) response;
            oblavex.id = newOblavex.id;
            oblavex._id = newOblavex.id;
            hideProgressDialog();
            returnResult();
        }

        @Override
        public void onError(String errorCode, String reason, String details) {
            hideProgressDialog();
        }
    };
    /**
     * Handles the share path. UI work is posted to the UI thread before views are touched; the
     * server's item is kept for the chooser, the dialog is told the upload finished only if it is
     * still showing, and the form is then locked with the cancel button switched to the label its
     * listener checks for.
     */
    private RestCallback shareCallback = new RestCallback() {
        @Override
        public void onSuccess2(Object response) {
            AddEditActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createdOblavex = (OblavexData) response;
                    if (shareDialog != null && shareDialog.getDialog() != null && shareDialog.getDialog().isShowing()) {
                        shareDialog.onUploadComplete();
                    }
                    cancelButton.setText(getResources().getString(R.string.add_edit_cancel_btn_text1));
                    isShared = true;
                    setFieldsEnabled(false);
                }
            });
        }

        @Override
        public void onError(String errorCode, String reason, String details) {
            AddEditActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shareDialog != null && !isFinishing()) {
                        shareDialog.dismiss();
                    }
                    KlLog.e(TAG, "Error while creating/ sharing Oblavex " + errorCode);
                }
            });


        }
    };

    /**
     * The item returned by a successful share; the chooser is opened for this object, not for the
     * working copy, so it carries the server-side URL.
     */
    private OblavexData createdOblavex;
    /**
     * Id read from the extras: the item's own id for edit, a freshly generated one for add and
     * reshare.
     */
    private String newOblavexId;
    private AddEditProgressDialog shareDialog;

    /**
     * Sets shareCount to the number of recipients, builds an OblavexSaver for the working copy and
     * starts the save. A null list counts as zero, so two user ids and one email give 3, and no
     * chips at all give 0. The share path opens the share dialog and logs an analytics event; the
     * save path shows the progress dialog and wires saveCallback.
     */
    private void submitOblavex(boolean share, RestCallback callback) {
        List<String> listOfUserIds = sharedWithLayout.getListOfUserIds();
        List<String> listOfUserEmails = sharedWithLayout.getListOfUserEmails();
        oblavex.shareCount = (listOfUserIds == null ? 0 : listOfUserIds.size())
                + (listOfUserEmails == null ? 0 : listOfUserEmails.size());

        OblavexSaver saver = new OblavexSaver(getApplicationContext(), oblavex, listOfUserIds, listOfUserEmails, callback);

        if (share) {
            showShareDialog();
            saver.setCallback(null);

            KlAnalyticsData mAnalyticsData = new KlAnalyticsData();
            mAnalyticsData.setAct("btn-addeditkloojj-sharekloojj");
            KlAnalytics.captureKlAnalytics(getApplicationContext(), mAnalyticsData);
        } else {
            showProgressDialog();
            saver.setCallback(saveCallback);
        }

        // Tune and edit options apply only to edits, including a shared oblavex re-opened for
        // editing.
        if (editEnabled || "edit".equals(actionMode)) {
            saver.setSaveOptions(tuneChanged, true);
        }
        boolean needsSharedWith = editEnabled || "edit".equals(actionMode);
        saver.prepareAndSave(actionMode, needsSharedWith, share);
    }

    /**
     * Cancel listener of the share dialog: it only closes the dialog, and any exception thrown by
     * dismiss is caught so the tap never crashes the screen.
     */
    private final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (shareDialog != null && !isFinishing()) {
                    shareDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Post listener of the share dialog: it closes the dialog first, then opens the chooser for
     * the item saved by the share.
     */
    private final View.OnClickListener shareDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shareDialog != null && !isFinishing()) {
                shareDialog.dismiss();
            }
            shareOblavex(createdOblavex);
        }
    };

    /**
     * Locks or unlocks the trim control, description, recipients and visibility spinner; the title
     * field and the buttons are not touched.
     */
    private void setFieldsEnabled(boolean areFieldsEnabled) {
        tuneControl.setEnabled(areFieldsEnabled);
        descriptionView.setEnabled(areFieldsEnabled);
        sharedWithLayout.setEnabled(areFieldsEnabled);
        aclSpinner.setEnabled(areFieldsEnabled);
    }

    public static boolean isActivityOpen() {
        return activityOpen;
    }

    /**
     * Looks up the formatting toolbar and registers its styles, then hands the toolbar to the
     * description view. It runs last in onCreate because it needs descriptionView already bound by
     * initViews. clear and ulStyle are registered for every user.
     */
    private void setupRichTextToolbar() {
        areToolbar = (com.chinalwb.are.styles.toolbar.b_2) findViewById(R.id.areToolbar);
        com.chinalwb.are.styles.a.b_2 imageStyle = new com.chinalwb.are.styles.a.b_2();
        e boldStyle = new e();
        i italicStyle = new i();
        h underlineStyle = new h();
        g strikethroughStyle = new g();
        f olStyle = new f();
        com.chinalwb.are.styles.a.c_2 ulStyle = new com.chinalwb.are.styles.a.c_2();
        com.chinalwb.are.styles.a.d clear = new com.chinalwb.are.styles.a.d();

        areToolbar.a(clear);
        areToolbar.a(ulStyle);
        // The remaining styles are only offered to agency accounts
        if(KlUtils.isUserLoggedIn(this)
                && KlUtils.loggedInUserBadgeName(AddEditActivity.this).toString().equalsIgnoreCase("agency")){
            areToolbar.a(imageStyle);
            areToolbar.a(boldStyle);
            areToolbar.a(italicStyle);
            areToolbar.a(underlineStyle);
            areToolbar.a(strikethroughStyle);
            areToolbar.a(olStyle);
        }

        descriptionView.setToolbar(areToolbar);
    }

    /**
     * <p>
     * reads the intent extras and binds the views
     * </p>
     */
    private void initViews() {
        Bundle extras = getIntent().getExtras();
        // The oblavex extra must be present, because its fields are read on the next lines.
        oblavex = extras.getParcelable("extra_oblavex_info");
        // Defaults to an empty string, so a missing mode is handled like add or reshare here: the
        // item is reset and given the new id.
        actionMode = extras.getString("action_mode", "");
        newOblavexId = extras.getString("new_oblavex_id");
        // Both positions are captured before the add/reshare reset can replace oblavex.
        // returnResult writes them back so the caller can find its list item.
        adapterPosition = oblavex.positionInAdapter;
        groupPosition = oblavex.mGroupPosition;
        activityOpen = true;
        scrollContainer = (ScrollView) findViewById(R.id.scroll_container);
        coverImage = (ImageView) findViewById(R.id.img_cover);
        playerContainer = (FrameLayout) findViewById(R.id.player_container);
        topContainer = (LinearLayout) findViewById(R.id.view_container_top);
        tuneControl = (EditOblavexTuneControl) findViewById(R.id.fine_tune_seek_bar_view);
        ownerInfoContainer = findViewById(R.id.oblavex_parent_user_info_container);
        ownerProfileImage = (ImageView) findViewById(R.id.kl_owner_profile_image);
        ownerName = (TextView) findViewById(R.id.kl_owner_name);
        ownerDescription = (KLDescriptionTextView) findViewById(R.id.kl_owner_description);
        descriptionView = (KLDescriptionTextView) findViewById(R.id.description_textView);

        // To force clearing of composing text
        descriptionView.clearComposingText();

        titleEditText = (AppCompatEditText) findViewById(R.id.title_edittext);
        sharedWithLayout = (ChipViewLayout) findViewById(R.id.to_be_shared_with);
        userSearchView = (ChipSearchView) sharedWithLayout.findViewById(R.id.user_search_view);
        shareButton = (KlButton) findViewById(R.id.share_btn);
        cancelButton = (KlButton) findViewById(R.id.share_cancel);
        postButton = (KlButton) findViewById(R.id.post_btn);
        aclSpinner = (AppCompatSpinner) findViewById(R.id.acl_spinner);
        progressBar = (ProgressBar) findViewById(R.id.progres_bar);
        richTextToolbar = (Toolbar) findViewById(R.id.klRichTextToolBar);
        this.apiClient = new OblavexApi(getApplicationContext());
        isShared = false;
        // Every fresh onCreate starts unlocked and not yet shared, whatever state an earlier
        // instance reached.
        editEnabled = false;

        // Fit the media size into the fixed maximum height
        oblavex.originalHeightOfVideo = oblavex.tHeight;
        int maxPixelHeight = (int) getResources().getDimension(R.dimen.thumb_player_fixed_max_height);
        // The size is fitted before the add/reshare reset runs. With a maximum of 600 pixels, a
        // height of 400 keeps 400 by 400's width, while a height of 900 takes the width and height
        // returned by KlUtils.rescaleWithHeight. setupMedia recomputes only when the stored height
        // is not positive.
        if (oblavex.tHeight > maxPixelHeight) {
            // Rescale
            int[] rescale = KlUtils.rescaleWithHeight(oblavex.tWidth, oblavex.tHeight, maxPixelHeight);
            oblavex.tWidthForFixedHeight = rescale[0];
            oblavex.tHeightForFixedHeight = rescale[1];
        } else {
            // Keep original tWidth and tHeight
            oblavex.tWidthForFixedHeight = oblavex.tWidth;
            oblavex.tHeightForFixedHeight = oblavex.tHeight;
        }

        // Add and reshare work on a reset copy produced by KlUtils and take the id from start, so
        // the server sees a new item rather than the source item.
        if (!"edit".equalsIgnoreCase(actionMode)) {
            oblavex = KlUtils.resetOblavexForAddOrReshare(getApplicationContext(), oblavex);

            oblavex.id = newOblavexId;
            oblavex._id = newOblavexId;
        }

        // Only add drops the parent; a reshare keeps it, so populateParentInfo shows the header
        // with the original owner.
        if ("add".equals(actionMode)) {
            oblavex.parentOblavex = null;
        }

        spinnerIndicator = (ImageView) findViewById(R.id.spinner_indicator);
    }

    /**
     * Sets up the player area or the cover thumbnail
     */
    private void setupMedia() {
        // initViews always assigns the item, so this guard only matters if the extras lacked it.
        if (oblavex == null) {
            return;
        }

        // A video gets a fixed-size player area, a hidden cover and the trim control; any other
        // type gets the cover image sized to the computed height, with the trim control hidden.
        if ("video".equals(oblavex.type)) {
            //set up a player
            if (oblavex.tHeightForFixedHeight <= 0 && oblavex.tHeight <= 0) {
                // Fit the media size into the fixed maximum height
                oblavex.originalHeightOfVideo = oblavex.tHeight;
                // This branch only runs when no height is known, so tHeight is not above the
                // maximum and the else branch gives the player the full maximum height; with a
                // maximum of 600 and tHeight 0, the player is 600 high.
                int maxPixelHeight = (int) getResources().getDimension(R.dimen.thumb_player_fixed_max_height);
                if (oblavex.tHeight > maxPixelHeight) {
                    // Rescale
                    int[] rescale = KlUtils.rescaleWithHeight(oblavex.tWidth, oblavex.tHeight, maxPixelHeight);
                    oblavex.tWidthForFixedHeight = rescale[0];
                    oblavex.tHeightForFixedHeight = rescale[1];
                } else {
                    // Keep the original width and use the maximum height
                    oblavex.tWidthForFixedHeight = oblavex.tWidth;
                    oblavex.tHeightForFixedHeight = maxPixelHeight;
                }
            }


            FrameLayout playerLayout = (FrameLayout) findViewById(R.id.player_container);
            //player only needs to account for max width
            FrameLayout.LayoutParams playerParams =
                    new FrameLayout.LayoutParams(KlSingleton.getInstance().mThumbMaxWidth,
                            oblavex.tHeightForFixedHeight);
            playerParams.gravity = Gravity.CENTER;
            playerLayout.setLayoutParams(playerParams);

            coverImage.setVisibility(View.GONE);
            // Queued on the UI thread, so resetting the trim control and attaching the player
            // happen after onCreate returns. A missing playback address is resolved first; an
            // address already present attaches the player at once.
            tuneControl.post(new Runnable() {
                @Override
                public void run() {
                    tuneControl.reset(oblavex);
                    if (KlUtils.isEmpty(oblavex.mCurrentCDNUrl)) {
                        loadVideoSource();
                    } else {
                        attachPlayerFragment();
                    }
                }
            });

            // The first tick comes while isLoading is still true, so it ends without rescheduling;
            // polling resumes from the delayed task in onCreate.
            scheduleProgressUpdate();
        } else {
            tuneControl.setVisibility(View.GONE);
            coverImage.setVisibility(View.VISIBLE);
            //set up cover thumbnail
            if (oblavex.tHeightForFixedHeight <= 0) {
                // Fit the media size into the fixed maximum height
                oblavex.originalHeightOfVideo = oblavex.tHeight;
                // After initViews this branch is reached only when tHeight is not positive, so the
                // cover takes the maximum height and keeps whatever width is already stored.
                int maxPixelHeight = (int) getResources().getDimension(R.dimen.thumb_player_fixed_max_height);
                if (oblavex.tHeight > maxPixelHeight) {
                    // Rescale
                    int[] rescale = KlUtils.rescaleWithHeight(oblavex.tWidth, oblavex.tHeight, maxPixelHeight);
                    oblavex.tWidthForFixedHeight = rescale[0];
                    oblavex.tHeightForFixedHeight = rescale[1];
                } else if (oblavex.tHeight <= 0) {
                    // No height known; use the maximum height
                    oblavex.tHeightForFixedHeight = maxPixelHeight;
                } else {
                    oblavex.tWidthForFixedHeight = oblavex.tWidth;
                    oblavex.tHeightForFixedHeight = oblavex.tHeight;
                }
            }

            // The cover spans the full width and uses the computed height, so a missing height
            // still yields a visible area of the maximum height.
            LinearLayout.LayoutParams imgViewParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            oblavex.tHeightForFixedHeight);
            imgViewParams.gravity = Gravity.CENTER;
            coverImage.setLayoutParams(imgViewParams);

            // The thumbnail may be a full http address, a data URL or a bare file name joined to
            // the image storage base. A null thumbnail loads nothing and leaves the sized but
            // empty cover.
            String thumbnailUrl = oblavex.thumbnail;
            if (thumbnailUrl == null || thumbnailUrl.startsWith("http")) {
                if (thumbnailUrl != null) {
                    RequestOptions glideOptions = new RequestOptions();
                    // All decoded and source images are cached on disk, and a failed load shows
                    // the thumbnail error drawable.
                    glideOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                    glideOptions.error(R.drawable.oblavex_thumb_error);
                    Glide.with(getApplicationContext())
                            .applyDefaultRequestOptions(glideOptions).load(thumbnailUrl).into(coverImage);
                }
            } else {
                if (thumbnailUrl.startsWith("data:image")) {
                    if (thumbnailUrl.contains("png")) {
                        String base64Image = thumbnailUrl.substring(
                                "data:image/png;base64, ....".indexOf(",") + 1);
                        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
                        Glide.with(getApplicationContext()).load(decodedString).into(coverImage);
                    } else {
                        // Skip the data URL header up to its comma
                        String base64Image = thumbnailUrl.substring(thumbnailUrl.indexOf(",") + 1);
                        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
                        Glide.with(getApplicationContext()).load(decodedString).into(coverImage);
                    }
                } else {
                    // A bare name is joined to the image storage base and then loaded with the
                    // same options as a full address.
                    String thumbnailPath = "https://storage.example/prod-img/" + thumbnailUrl;
                    if (thumbnailPath != null) {
                        RequestOptions glideOptions = new RequestOptions();
                        glideOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                        glideOptions.error(R.drawable.oblavex_thumb_error);
                        Glide.with(getApplicationContext())
                                .applyDefaultRequestOptions(glideOptions).load(thumbnailPath).into(coverImage);
                    }
                }
            }
        }
    }

    /**
     * <p>
     * helper method to update display
     * </p>
     */
    private void populateFields() {
        // The parent header is built first; it may copy this item's commentsHtml onto the parent
        // before either description is shown.
        populateParentInfo();
        // Tokens start at '#' or '@', matching the hashtag and mention modes, and suggestions come
        // from DescriptionTextAdapter.
        descriptionView.setTokenizer(new PrefixTokenizer('#', '@'));
        DescriptionTextAdapter adapter = new DescriptionTextAdapter(this);
        descriptionView.setThreshold(0);
        descriptionView.setAdapter(adapter);
        aclAdapter = new VisibilitySpinnerAdapter(getApplicationContext());
        aclSpinner.setAdapter(aclAdapter);

        // The title is loaded in every mode; the description, recipients and visibility only for
        // edit, because add and reshare start from a reset copy.
        titleEditText.setText(oblavex.title);
        if ("edit".equals(actionMode)) {

            // Stored HTML uses em tags, which are turned into i tags for the view, and
            // collectFormData turns them back. The text is then wrapped so it always has html and
            // body, for example "Hi <em>x</em>" becomes "<html><body>Hi <i>x</i></body></html>".
            if (oblavex.commentsHtml != null && oblavex.commentsHtml.length() > 0) {
                oblavex.commentsHtml = oblavex.commentsHtml.replaceAll("<em>", "<i>");
                oblavex.commentsHtml = oblavex.commentsHtml.replaceAll("</em>", "</i>");

                if (oblavex.commentsHtml.toLowerCase().contains("<html>")) {
                    if (oblavex.commentsHtml.toLowerCase().contains("<body>")) {
                        descriptionView.fromHtml(oblavex.commentsHtml);
                    } else {
                        String str = "<body>" + oblavex.commentsHtml + "</body>";
                        descriptionView.fromHtml(str);
                    }

                } else {
                    if (oblavex.commentsHtml.toLowerCase().contains("<body>")) {
                        String str = "<html>" + oblavex.commentsHtml + "</html>";
                        descriptionView.fromHtml(str);
                    } else {
                        String str = "<html><body>" + oblavex.commentsHtml + "</body></html>";
                        descriptionView.fromHtml(str);
                    }
                }
            } else {
                // With no stored HTML, the plain comments are passed to fromHtml instead.
                descriptionView.fromHtml(oblavex.comments);
            }

            // Recipients arrive later through loadChips; until then the chip layout shows none.
            loadChips();
            // A non-public oblavex selects the private option, and sharing stays disabled
            // unless acl is true.
            if (!oblavex.acl) {
                aclSpinner.setSelection(aclAdapter.getPrivatePosition());
            }
            shareButton.setEnabled(oblavex.acl);
        }
    }

    /**
     * attaches various item listeners
     */
    private void setupListeners() {
        // Each trim change seeks the player to the new position; once loading is over it also
        // calls playPrevious and resume so the change can be previewed.
        tuneControl.setOnTuneChangeListener(new EditOblavexTuneControl.OnTuneChangeListener() {
            @Override
            public void onTune(boolean fromUser, int progress) {
                if (playerFragment != null) {
                    playerFragment.seekTo(progress);
                    if (isLoading) {
                        // Playback is paused by the delayed task started in onCreate
                    } else {
                        playerFragment.playPrevious();
                        playerFragment.resume();
                    }
                }
                tuneChanged = true;
            }
        });

        // Spinner also reports the initial and programmatic selections, so aclChanged and
        // oblavex.acl can be set without a user tap.
        aclSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean isPublic = aclAdapter.isPublic(position);
                shareButton.setEnabled(isPublic);
                oblavex.acl = isPublic;
                aclChanged = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The first tap collects the form and submits it with sharing; after a successful share,
        // later taps only reopen the chooser for the saved item. On the first tap the analytics
        // event is captured here and again inside submitOblavex.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KlAnalyticsData mAnalyticsData = new KlAnalyticsData();
                mAnalyticsData.setAct("btn-addeditkloojj-sharekloojj");
                KlAnalytics.captureKlAnalytics(getApplicationContext(), mAnalyticsData);

                if (!isShared) {
                    collectFormData();
                    submitOblavex(true, shareCallback);
                } else {
                    shareOblavex(createdOblavex);
                }
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once shared, the oblavex is already saved, so posting just returns it.
                if (!isShared) {
                    collectFormData();
                    submitOblavex(false, null);

                    KlAnalyticsData mAnalyticsData = new KlAnalyticsData();
                    mAnalyticsData.setAct("btn-addeditkloojj-savekloojj");
                    KlAnalytics.captureKlAnalytics(getApplicationContext(), mAnalyticsData);
                } else {
                    returnResult();
                }
            }
        });

        // The button label acts as state: after a share it shows the label set by shareCallback,
        // and a tap unlocks the form and marks the item for edit-style saving; with the normal
        // label, a tap cancels and closes the screen.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed text is compared with the resource string, so the same label used
                // elsewhere would also trigger the unlock branch.
                if (getResources().getString(R.string.add_edit_cancel_btn_text1).equals(cancelButton.getText().toString())) {
                    cancelButton.setText(getResources().getString(R.string.add_edit_cancel_btn_text));
                    isShared = false;
                    editEnabled = true;
                    setFieldsEnabled(true);

                    KlAnalyticsData mAnalyticsData = new KlAnalyticsData();
                    mAnalyticsData.setAct("btn-addeditkloojj-editkloojj");
                    KlAnalytics.captureKlAnalytics(getApplicationContext(), mAnalyticsData);
                } else {
                    KlAnalyticsData mAnalyticsData = new KlAnalyticsData();
                    mAnalyticsData.setAct("btn-addeditkloojj-cancleeditkloojj");
                    KlAnalytics.captureKlAnalytics(getApplicationContext(), mAnalyticsData);

                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        // Title focus hides the formatting toolbar, because the title is a plain text field.
        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && richTextToolbar.getVisibility() != View.GONE) {
                    richTextToolbar.setVisibility(View.GONE);
                }
            }
        });

        // Description focus shows the toolbar only while the keyboard is up, so focusing without
        // typing leaves it hidden.
        descriptionView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && keyboardVisible && richTextToolbar.getVisibility() != View.VISIBLE) {
                    richTextToolbar.setVisibility(View.VISIBLE);
                }
            }
        });

        // The recipient search is plain text too, so its focus hides the toolbar while the
        // keyboard is up.
        userSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && keyboardVisible && richTextToolbar.getVisibility() == View.VISIBLE) {
                    richTextToolbar.setVisibility(View.GONE);
                }
            }
        });

        // The indicator icon opens the spinner's dropdown, the same as tapping the spinner itself.
        spinnerIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aclSpinner.performClick();
            }
        });
    }

    /**
     * schedules the next progress update
     */
    private void scheduleProgressUpdate() {
        // Each call queues one more run of progressUpdater, one second ahead.
        progressHandler.postDelayed(progressUpdater, 1000);
    }


    /**
     * Resolves a playable address for the item's source. YouTube uses the VUID and other unlisted
     * sources use sourceurl right away; Vimeo, Facebook and Instagram fetch it through
     * VideoCdnService with the progress bar showing. The player is attached only when the address
     * is non-empty.
     */
    private void loadVideoSource() {
        KlConstants.OblavexSource oblavexSource = oblavex.getSourceOfOblavex();
        if (oblavexSource.equals(KlConstants.OblavexSource.YOUTUBE)) {
            progressBar.setVisibility(View.GONE);
            oblavex.mCurrentCDNUrl = oblavex.VUID; // For Youtube videos
            attachPlayerFragment();
        } else if (oblavexSource.equals(KlConstants.OblavexSource.VIMEO)) {
            progressBar.setVisibility(View.VISIBLE);
            new VideoCdnService().loadVimeoVideo(oblavex.VUID, new RestCallback() {
                @Override
                public void onSuccess2(Object response) {
                    VimeoVideoInfo vimeoVideoInfo = (VimeoVideoInfo) response;
                    if (vimeoVideoInfo != null && vimeoVideoInfo.request != null
                            && vimeoVideoInfo.request.files != null && vimeoVideoInfo.request.files.progressive != null
                            && !vimeoVideoInfo.request.files.progressive.isEmpty()) {
                        ArrayList<Progressive> progressiveArrayList = vimeoVideoInfo.request.files.progressive;
                        // Exactly three entries pick the last one, and any other count picks the
                        // first: two or four entries give index 0. If the response has no usable
                        // file list, the address stays empty and no player is attached.
                        if (progressiveArrayList.size() == 3) {
                            oblavex.mCurrentCDNUrl = progressiveArrayList.get(2).url; // For Vimeo videos
                        } else {
                            oblavex.mCurrentCDNUrl = progressiveArrayList.get(0).url; // For Vimeo videos
                        }
                    }
                    progressBar.setVisibility(View.GONE);

                    if (!KlUtils.isEmpty(oblavex.mCurrentCDNUrl)) {
                        attachPlayerFragment();
                    }
                }

                @Override
                public void onError(String errorCode, String reason, String details) {
                    // On error only the spinner is hidden; the cover is already gone, so the
                    // player area stays empty.
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else if (oblavexSource.equals(KlConstants.OblavexSource.FACEBOOK)) {
            progressBar.setVisibility(View.VISIBLE);
            new VideoCdnService().loadFacebookCdnVideo(getApplicationContext(), oblavex.sourceurl, new RestCallback() {
                @Override
                public void onSuccess2(Object response) {
                    OblavexContentData oblavexContentData = (OblavexContentData) response;
                    // The address comes from the response's videoSrc; if it is empty, no player is
                    // attached.
                    oblavex.mCurrentCDNUrl = oblavexContentData.data.videoSrc; // For Facebook videos
                    progressBar.setVisibility(View.GONE);

                    if (!KlUtils.isEmpty(oblavex.mCurrentCDNUrl)) {
                        attachPlayerFragment();
                    }
                }

                @Override
                public void onError(String errorCode, String reason, String details) {
                    progressBar.setVisibility(View.GONE);
                    KlLog.e(TAG, "Error " + errorCode + " Reason : " + reason + " Details : " + details);
                }
            });
        } else if (oblavexSource.equals(KlConstants.OblavexSource.INSTAGRAM)) {
            progressBar.setVisibility(View.VISIBLE);
            // Instagram is resolved from weburl, while Facebook uses sourceurl.
            new VideoCdnService().loadInstagramVideo(getApplicationContext(), oblavex.weburl, new RestCallback() {
                @Override
                public void onSuccess2(Object response) {
                    OblavexContentData oblavexContentData = (OblavexContentData) response;
                    oblavex.mCurrentCDNUrl = oblavexContentData.data.videoSrc; // For Instagram videos
                    progressBar.setVisibility(View.GONE);

                    if (!KlUtils.isEmpty(oblavex.mCurrentCDNUrl)) {
                        attachPlayerFragment();
                    }
                }

                @Override
                public void onError(String errorCode, String reason, String details) {
                    progressBar.setVisibility(View.GONE);
                    KlLog.e(TAG, "Error " + errorCode + " Reason : " + reason + " Details : " + details);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            // Unlisted sources are played straight from sourceurl without a lookup.
            oblavex.mCurrentCDNUrl = oblavex.sourceurl; // For other videos
            attachPlayerFragment();
        }
    }

    /**
     * attaches the appropriate player fragment based on the oblavex type
     */
    private void attachPlayerFragment() {
        // Adds the player fragment into player_container, tagged with its class name; it is stored
        // as PlayerControls so the trim, progress and pause code works the same for YouTube and
        // other players.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (oblavex.isYouTubeVideo()) {
            YouTubePlayerFragment frag = YouTubePlayerFragment.newInstance(oblavex);
            transaction.add(R.id.player_container, frag, YouTubePlayerFragment.class.getSimpleName())
                    .commit();
            playerFragment = frag;
        } else {
            PlayerFragment frag = PlayerFragment.newPlayerModeInstance(oblavex);
            transaction.add(R.id.player_container, frag, PlayerFragment.class.getSimpleName())
                    .commit();
            playerFragment = frag;
        }
    }

    /**
     * collect information from the UI
     */
    private void collectFormData() {
        //text
        oblavex.comments = descriptionView.getText().toString();

        // Reverses populateFields: the html and body wrappers are removed and i tags go back to
        // em, so "<html><body>Hi <i>x</i></body></html>" is stored as "Hi <em>x</em>".
        String commentsHtml = descriptionView.getHtml();

        if (commentsHtml.toLowerCase().contains("<html>")) {
            commentsHtml = commentsHtml.replace("<html>", "");
        }

        if (commentsHtml.toLowerCase().contains("</html>")) {
            commentsHtml = commentsHtml.replace("</html>", "");
        }

        if (commentsHtml.toLowerCase().contains("<body>")) {
            commentsHtml = commentsHtml.replace("<body>", "");
        }

        if (commentsHtml.toLowerCase().contains("</body>")) {
            commentsHtml = commentsHtml.replace("</body>", "");
        }
        commentsHtml = commentsHtml.replaceAll("<i>", "<em>");
        commentsHtml = commentsHtml.replaceAll("</i>", "</em>");

        oblavex.commentsHtml = commentsHtml;

        //media data
        oblavex.starttime = tuneControl.getMinProgress() / 1000;
        // Trim bounds share units with the player's seekTo and getCurrentPosition and are divided
        // by 1000 before storing, as for starttime above; with integer values 12500 stores 12.
        oblavex.endtime = tuneControl.getMaxProgress() / 1000;
        oblavex.title = titleEditText.getText().toString();
        // Tags are taken from the description text itself.
        oblavex.tagpath = descriptionView.getAllTags();

        // Visibility is read again from the spinner's current position, so the stored value
        // matches what the user sees.
        oblavex.acl = aclAdapter.isPublic(aclSpinner.getSelectedItemPosition());

        // Only brand-new items get a fresh timestamp and zero counters; shareCount set here is
        // replaced by submitOblavex, which both buttons call right after this method.
        if (!editEnabled && !"edit".equals(actionMode)) {
            oblavex.timestamp = System.currentTimeMillis();
            oblavex.likeCount = "0";
            oblavex.commentCount = "0";
            oblavex.shareCount = 0;
        }
    }

    @Override
    @TargetApi(22)
    protected void shareOblavex(OblavexData oblavex) {
        // Closes the share progress dialog if it is still showing, builds a text message from the
        // stored user name and the item's URL, and opens the system chooser.
        AddEditProgressDialog fragmentByTag = (AddEditProgressDialog) getSupportFragmentManager().findFragmentByTag(AddEditProgressDialog.class.getSimpleName());
        if (fragmentByTag != null && fragmentByTag.getDialog() != null && fragmentByTag.getDialog().isShowing()) {
            shareDialog.dismiss();
        }
        String oblavexName = KlUserPref.getInstance(getApplicationContext()).getString("name");
        String shareMsg = "See this Oblavex by " + oblavexName + " " + oblavex.oblavexUrl;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);

        // On API 21 and below the plain chooser is used. From API 22 the chooser takes an
        // IntentSender, so ShareOblavexReceiver is told which component was picked through
        // EXTRA_CHOSEN_COMPONENT.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        } else {
            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated shares reuse the same
            // PendingIntent to ShareOblavexReceiver.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, ShareOblavexReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            startActivity(Intent.createChooser(shareIntent, "Share with",
                    pendingIntent.getIntentSender()));
        }
    }

    /**
     * displays the dialog for confirmation/ keeping the user busy while the shares are being processed
     */
    private void showShareDialog() {
        // The dialog is stored in shareDialog so shareCallback and the listeners can update or
        // close it later.
        shareDialog = AddEditProgressDialog.showIn(this);
        shareDialog.setCancelListener(dismissListener);
        shareDialog.setPostListener(shareDialogListener);
    }

    /**
     * <p>
     * assembles the header showing the owner of the parent oblavex
     * </p>
     */
    private void populateParentInfo() {
        // Builds the header for the parent's owner: profile image, name and the parent
        // description, colored by whether the owner is the logged-in user. Without a parent the
        // header is hidden.
        if (oblavex == null) {
            return;
        }

        final FeedParent parent = oblavex.parentOblavex;
        // When this oblavex has commentsHtml, the parent header shows it in place of the parent's
        // own HTML.
        if (parent != null && oblavex.commentsHtml != null && oblavex.commentsHtml.length() > 0) {
            parent.commentsHtml = oblavex.commentsHtml;
        }

        if (parent != null) {
            View ownerIndicator = findViewById(R.id.kl_owner_user_indicator);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ownerIndicator.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            ownerIndicator.setLayoutParams(params);

            String loggedInUserId = KlUserPref.getInstance(getApplicationContext()).getString("mUId", "");
            RequestOptions options = new RequestOptions();
            options.error(R.drawable.ic_oblavex_user_24dp);
            // The comparison ignores case; a match gives the same-user color to the name and
            // description tokens, any other value the different-user color.
            boolean isCurrentUser = loggedInUserId.equalsIgnoreCase(parent.userId);
            ownerInfoContainer.setVisibility(View.VISIBLE);

            // The profile picture name is joined to the profile image base; a failed load shows
            // the default user icon.
            String ownerProfilePic = "https://storage.example/prod-user-profile-img/" + parent.userPhotoUrl;

            Glide.with(getApplicationContext())
                    .applyDefaultRequestOptions(options)
                    .load(ownerProfilePic)
                    .into(ownerProfileImage);

            ownerName.setText(parent.userFullName);
            if (isCurrentUser) {
                ownerName.setTextColor(getResources().getColor(R.color.same_user_indicator_color));
            } else {
                ownerName.setTextColor(getResources().getColor(R.color.different_user_indicator_color));
            }

            // The description shows only when the plain parent comments are non-empty, even if
            // HTML exists. HTML is preferred when present and gets the same em and wrapper
            // handling as populateFields.
            if (!KlUtils.isEmpty(parent.comments)) {
                ownerDescription.setLinkTextColor(getResources().getColor(R.color.different_user_indicator_color));
                ownerDescription.setVisibility(View.VISIBLE);
                if (isCurrentUser) {
                    ownerDescription.setmTokenColor(getResources().getColor(R.color.same_user_indicator_color));
                } else {
                    ownerDescription.setmTokenColor(getResources().getColor(R.color.different_user_indicator_color));
                }

                if (parent.commentsHtml != null && parent.commentsHtml.length() > 0) {

                    parent.commentsHtml = parent.commentsHtml.replaceAll("<em>", "<i>");
                    parent.commentsHtml = parent.commentsHtml.replaceAll("</em>", "</i>");

                    if (parent.commentsHtml.toLowerCase().contains("<html>")) {
                        if (parent.commentsHtml.toLowerCase().contains("<body>")) {
                            ownerDescription.fromHtml(parent.commentsHtml);
                        } else {
                            String str = "<body>" + parent.commentsHtml + "</body>";
                            ownerDescription.fromHtml(str);
                        }
                    } else {
                        if (parent.commentsHtml.toLowerCase().contains("<body>")) {
                            String str = "<html>" + parent.commentsHtml + "</html>";
                            ownerDescription.fromHtml(str);
                        } else {
                            String str = "<html><body>" + parent.commentsHtml + "</body></html>";
                            ownerDescription.fromHtml(str);
                        }
                    }
                } else {
                    ownerDescription.setText(parent.comments);
                }
            } else {
                ownerDescription.setVisibility(View.GONE);
            }
        } else {
            // Without a parent, as on every add, the whole owner header is hidden.
            ownerInfoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Puts back the list positions saved in initViews, because the add/reshare reset may have
     * replaced them, and returns the item and mode under the same keys start used, with RESULT_OK.
     */
    private void returnResult() {
        Intent resultData = new Intent();
        Bundle extras = new Bundle();
        oblavex.positionInAdapter = adapterPosition;
        oblavex.mGroupPosition = groupPosition;

        extras.putParcelable("extra_oblavex_info", oblavex);
        extras.putString("action_mode", actionMode);
        resultData.putExtras(extras);
        setResult(AppCompatActivity.RESULT_OK, resultData);
        finish();
    }

    /**
     * Requests the users this item is shared with, passing "10" and "0" as given, and puts them
     * into the chip layout. Errors are ignored, so the recipients simply stay empty.
     */
    private void loadChips() {
        OblavexRestClient restClient = new OblavexRestClient(getApplicationContext());
        restClient.getSharedUserList(oblavex.id, "10", "0", new RestCallback() {
            @Override
            public void onSuccess2(Object response) {
                List listData = (List) response;
                if (sharedWithLayout != null) {
                    sharedWithLayout.setChips(listData);
                }

            }

            @Override
            public void onError(String errorCode, String reason, String details) {

            }
        });
    }


    /**
     * Every close path, including returnResult and the cancel button, gets the slide-down
     * animation and clears the static open flag.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        activityOpen = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLoading = true;
        // Views must exist before initViews binds them. setupMedia and populateFields need the
        // oblavex prepared by initViews, and listeners are attached before the fields are filled.
        setContentView(R.layout.add_edit_activity_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        KlUtils.lockOrientation(this, true);
        initViews();
        setupListeners();
        // After two seconds the startup task releases and pauses the player, clears isLoading and
        // starts polling. If no player is attached by then, isLoading stays true, so polling does
        // not start and tune changes only seek.
        if (isLoading) {
            // Pause the video shortly after playback starts
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playerFragment != null) {
                        playerFragment.release();
                        playerFragment.pause();
                        isLoading = false;
                        scheduleProgressUpdate();
                    }
                }
            }, 2_000);
        }
        setupMedia();
        populateFields();
        setupRichTextToolbar();
    }

    @Override
    protected void onPause() {
        // Undoes the onResume setup: the toolbar is hidden, the keyboard flag is reset and the
        // keyboard listener registered in onResume is removed.
        super.onPause();
        keyboardVisible = false;
        richTextToolbar.setVisibility(View.GONE);
        if (isFinishing()) {
            activityOpen = false;
        }
        unRegisterKeyboardVisibilityListener(scrollContainer);
    }

    @Override
    protected void onResume() {
        // The keyboard stays hidden on return, and a new visibility listener is registered, to be
        // removed again in onPause.
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        registerKeyboardVisibilityListener(scrollContainer, new KeyboardStateListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                AddEditActivity.this.keyboardVisible = keyboardVisible;
                if (keyboardVisible) {
                    // Posted so the scroll runs after the current layout pass, bringing the
                    // focused field into view above the keyboard.
                    scrollContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            KlUtils.scrollToView(scrollContainer, getCurrentFocus());
                        }
                    });
                    // With the title focused, the toolbar stays hidden even while the keyboard is
                    // up.
                    if (!titleEditText.hasFocus()) {
                        richTextToolbar.setVisibility(View.VISIBLE);
                    }
                } else {
                    richTextToolbar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Receives the component chosen in the share chooser
     */
    public static class ShareOblavexReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            {
                ComponentName component = intent.getExtras().getParcelable(Intent.EXTRA_CHOSEN_COMPONENT);
            }
        }
    }

}
