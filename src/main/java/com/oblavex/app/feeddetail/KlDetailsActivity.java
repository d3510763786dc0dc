/*
 * Shows one Oblavex item in full and keeps it in step with the server. Static helpers choose
 * between opening the screen directly and opening it after a server access check. onCreate reads
 * the item from the intent, sizes and starts the media (a player fragment for video, a cover image
 * otherwise), fills the owner, parent, description and counter views, wires the click handlers and
 * fetches the first comment page. The oblavex field is the shared state that these handlers read
 * and change, and it goes back to the caller as the result on back, swipe or delete. Comments are
 * paged in steps of ten, and edits, deletes and likes update the adapter rows from the server's
 * answers.
 */
package com.oblavex.app.feeddetail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chinalwb.are.styles.a.d;
import com.chinalwb.are.styles.a.g;
import com.chinalwb.are.styles.a.h;
import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.SwipeBaseActivity;
import com.oblavex.app.addeditkloojj.AddEditActivity;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.reportkloojj.ReportOblavexDialogFragment;
import com.oblavex.app.common.utils.KlConstants;
import com.oblavex.app.common.utils.KlLog;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.KlSingleton;
import com.oblavex.app.common.utils.KlTimeUtils;
import com.oblavex.app.common.utils.KlToast;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.UtmParamSingleton;
import com.oblavex.app.common.utils.ViewCountUtils;
import com.oblavex.app.common.utils.pagination.PaginationScrollListener;
import com.oblavex.app.common.widget.BottomControlView;
import com.oblavex.app.common.widget.CircledImageView;
import com.oblavex.app.common.widget.CustomPopupMenu;
import com.oblavex.app.common.widget.KlDragableImageView;
import com.oblavex.app.common.widget.TopControlView;
import com.oblavex.app.common.widget.commentlist.CommentsAdapter;
import com.oblavex.app.common.widget.descriptiontext.DescriptionTextAdapter;
import com.oblavex.app.common.widget.descriptiontext.KLDescriptionTextView;
import com.oblavex.app.common.widget.descriptiontext.PrefixTokenizer;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.KlServerAnalyticsData;
import com.oblavex.app.domain.bean.fb.OblavexContentData;
import com.oblavex.app.domain.bean.feed.AddCommentResponse;
import com.oblavex.app.domain.bean.feed.CommentList;
import com.oblavex.app.domain.bean.feed.FeedParent;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.bean.feed.LikeCommentResult;
import com.oblavex.app.domain.bean.feed.ViewCountResult;
import com.oblavex.app.domain.bean.kloojjaction.LikeResult;
import com.oblavex.app.domain.bean.vimeo.Progressive;
import com.oblavex.app.domain.bean.vimeo.VimeoVideoInfo;
import com.oblavex.app.domain.rest.CommentConnector;
import com.oblavex.app.domain.rest.OblavexApi;
import com.oblavex.app.domain.rest.OblavexRestClient;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.domain.rest.VideoCdnService;
import com.oblavex.app.feedscreen.OblavexErrorPageActivity;
import com.oblavex.app.inappbrowser.InAppBrowserActivity;
import com.oblavex.app.loginregistration.LoginActivity;
import com.oblavex.app.player.PlayerControls;
import com.oblavex.app.player.PlayerFragment;
import com.oblavex.app.player.YouTubePlayerFragment;
import com.oblavex.app.player.callback.FeedItemListener;
import com.oblavex.app.sharedUsersList.SharedUserListActivity;
import com.oblavex.app.userprofile.UserProfileActivity;
import com.oblavex.customdialog.CustomDialogFragment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details screen for one Oblavex: media, owner and parent info, counts and a paged comment list
 * with add, edit, delete, like and report. Logged-out actions record analytics and go to login.
 */
public class KlDetailsActivity extends SwipeBaseActivity implements DescriptionMovementMethod.LinkClickListener
{
	private static final String TAG = KlDetailsActivity.class.getSimpleName();
	
	/**
	 * Current Oblavex. Replaced by an edit result and returned to the caller on back or swipe.
	 */
	private OblavexData oblavex;
	private BottomControlView bottomControl;
	private CircledImageView userProfileImage;
	private TextView videoTitleText, clientHashTagText, viewsAndAddedWhenText, userNameText, sharedWithText, commentCountText, shareCountText, likeCountText;
	private CircledImageView ownerProfileImage;
	private TextView ownerNameText;
	private KLDescriptionTextView ownerDescriptionText;
	private KLDescriptionTextView descriptionText;
	private FrameLayout playerContainer;
	private View ownerUserIndicator;
	private LinearLayout parentUserInfoContainer, rowParentLayout;
	private ImageView contextMenuButton, shareImage, commentImage, likeImage;
	private TopControlView topControl;
	private LinearLayout viewAddedContainer;
	private ViewGroup userInfoContainer;
	/**
	 * Either a YouTube or a standard player fragment, null until showPlayer adds one. onPause
	 * reads its position, and finish and onSwipeRight release it.
	 */
	private PlayerControls playerFragment;
	private TextView oblavexTypeIndicator;
	private TextView oblavexMarkText;
	private ViewGroup bottomControlForNonVideo;
	private ImageView coverImage, publicIndicator;
	private FrameLayout thumbnailsFrame;
	private ProgressBar videoProgressBar;
	private LinearLayout bottomControlLayout;
	private ViewGroup floatingInputContainer;
	private KLDescriptionTextView commentEditText;
	private KlDragableImageView dragImageView;
	private AppCompatImageView postCommentButton;
	private RequestOptions glideRequestOptions;
	private int sameUserColor;
	private int differentUserColor;
	private RecyclerView commentsRecyclerView;
	private ProgressBar commentProgress;
	/**
	 * Set in onPause for any non-YouTube video item and cleared in onResume after showMedia runs
	 * again. It is the only signal onResume uses to restore the saved position.
	 */
	private boolean wasPausedWhilePlaying;
	/**
	 * Position handed to seekTo, -1 when none is pending. onPause copies it into the intent extra
	 * last_playing_pos, and waitForPlayerReady seeks to it once when it is above zero. An edited
	 * start time of 12 sets it to 12000.
	 */
	private int lastPlayingPosition;
	private KlUserPref userPref;
	/**
	 * Read from preference key mUId with "" as the default. It is used for the owner check and as
	 * the user id sent with a delete.
	 */
	private String loggedInUserId;
	/**
	 * True when the stored user id matches the item owner, ignoring case. It picks the same-user
	 * menus and the name and token colours.
	 */
	private boolean isSameUser;
	private LinearLayoutManager commentsLayoutManager;
	private CommentsAdapter commentsAdapter;
	/**
	 * Read by paginationListener. isLoadingComments is set when a page request starts and cleared
	 * on either answer; isLastCommentPage is set when a page returns fewer than ten rows.
	 */
	private boolean isLoadingComments = false, isLastCommentPage = false;
	/**
	 * The page count and the server offset advance together, one page per ten rows: offsets 0, 10,
	 * 20 for pages 0, 1, 2.
	 */
	private int currentCommentPage = 0, commentOffset = 0;
	private OblavexApi oblavexApi;
	/**
	 * The discard-edit dialog. startEditComment clears it, confirmDiscardEdit sets it, and the
	 * back handler of the input checks it so a second back press does not stack a second dialog.
	 */
	private CustomDialogFragment confirmDialog;
	private KLDescriptionTextView errorPlayingText;
	private Toolbar richTextToolbar;
	/**
	 * Looked up from R.id.areToolbar in setupRichTextToolbar and handed to
	 * commentEditText.setToolbar.
	 */
	private com.chinalwb.are.styles.toolbar.b_2 areToolbar;
	private CollapsingToolbarLayout collapsingToolbar;
	private NestedScrollView outerScrollView;
	private AppBarLayout appBar;



	/**
	 * Opens the details screen. For a logged in user and a non public Oblavex the access is checked first
	 * when allowDirect is set.
	 */
	public static void launchFromFeed(BaseOblavexActivity source, OblavexData info, int requestCode, boolean allowDirect)
	{
		// A null item opens nothing and gives no feedback.
		if (info == null) return;
		
		// Opens without the server check when the user is logged out, the Oblavex is public (acl
		// set), or allowDirect is false.
		if(!KlUtils.isUserLoggedIn (source.getApplicationContext ()) || info.acl || !allowDirect)
		{
			// Direct open for a result under requestCode, with the item passed as the parcelable
			// extra_oblavex_data that bindViews reads back.
			Intent i = new Intent(source, KlDetailsActivity.class);
			i.putExtra("extra_oblavex_data", info);
			source.startActivityForResult(i, requestCode);
			// Both branches use the same slide-in transition; only the log text differs.
			if(requestCode == 103)
			{
				Log.d("Oblavex","==========FEED_DETAILS_REQUEST_CODE============");
				source.overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else
			{
				Log.d("Oblavex","==========FEED_DETAILS_REQUEST_CODE ====ELSE============");
				source.overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
		else
		{
			// Reached only for a logged-in user, a non-public item and allowDirect set, so the
			// server decides.
			checkAccessAndOpen(source, info, requestCode);
		}
	}
	
	/**
	 * Access check for a Oblavex that is not public. A public one (acl set) returns here without
	 * opening anything; the owner opens directly; anyone else waits for the server answer.
	 */
	public static void checkAccessAndOpen(final BaseOblavexActivity source, final OblavexData info, final int requestCode)
	{
		if(info.acl)
		{
			return;
		}
		else if (info.userId.equalsIgnoreCase (KlUtils.loggedInUSerId (source.getApplicationContext ())))
		{
			// The owner's own item skips the network call. Ids are compared ignoring case.
			openDetailsScreen (source, info, requestCode);
		}
		else
		{
			// Asks the server about this item's _id and the logged-in user's id. Nothing opens
			// until the callback runs.
			OblavexRestClient restClient = new OblavexRestClient (source.getApplicationContext ());
			restClient.checkOblavexShareWithUser (info._id, KlUtils.loggedInUSerId (source.getApplicationContext ()), new RestCallback ()
			{
				@Override
				public void onSuccess2 (Object o)
				{
					// The answer is read as a JSONObject. A missing key makes get throw
					// JSONException, which skips the remaining reads and forces status to "error",
					// so only keys read before the missing one keep their values.
					JSONObject data = (JSONObject) o;
					boolean isSharedwithLoggedInUser = false;
					boolean isFollowingCreator = false;
					boolean isAcceptedOblavexCreateorRequest = false;
					boolean isRejectedOblavexCreateorRequest = false;
					String status = "error";
					try
					{
						isSharedwithLoggedInUser = (Boolean) data.get ("isSharedWithLoggedInUser");
						isFollowingCreator = (Boolean) data.get ("isFollowingCreator");
						isAcceptedOblavexCreateorRequest = (Boolean) data.get ("isAcceptedOblavexCreateorRequest");
						isRejectedOblavexCreateorRequest = (Boolean) data.get ("isRejectedOblavexCreateorRequest");
						status = (String) data.get ("status");
					}
					catch (JSONException e)
					{
						e.printStackTrace ();
						status = "error";
					}
					// For a user the Oblavex is shared with, "accepted" and "pending" both open it
					// and "rejected" shows the error page; any other status, including the "error"
					// fallback, opens nothing.
					if (isSharedwithLoggedInUser)
					{
						if ("accepted".equals (status))
						{
							openDetailsScreen (source, info, requestCode);
						}
						else if ("pending".equals (status))
						{
							openDetailsScreen (source, info, requestCode);
						}
						else if ("rejected".equals (status))
						{
							if(info.acl)
							{
								openDetailsScreen (source, info, requestCode);
							}
							else
							{
								// Started from the application context, which needs
								// FLAG_ACTIVITY_NEW_TASK because it is not an Activity.
								Intent intent = new Intent (source.getApplicationContext (), OblavexErrorPageActivity.class);
								intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
								source.getApplicationContext ().startActivity (intent);
							}
						}
					}
					else
					{
						if(info.acl)
						{
							openDetailsScreen (source, info, requestCode);
						}
						else
						{
							Intent intent = new Intent (source.getApplicationContext (), OblavexErrorPageActivity.class);
							intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
							source.getApplicationContext ().startActivity (intent);
						}
					}
				}
				@Override
				public void onError (String failureMsg, String failureDescription, String errorCode)
				{
				
				}
			});
		}
	}

	/**
	 * Same launch as the direct path, except request code 103 fades in and out here; any other
	 * code slides in from the right.
	 */
	public static void openDetailsScreen(BaseOblavexActivity source, OblavexData info, int requestCode)
	{
		Intent i = new Intent(source, KlDetailsActivity.class);
		i.putExtra("extra_oblavex_data", info);
		source.startActivityForResult(i, requestCode);
		
		if(requestCode == 103)
		{
			Log.d("Oblavex","==========FEED_DETAILS_REQUEST_CODE============");
			source.overridePendingTransition (R.anim.anim_fade_in, R.anim.anim_fade_out);
		}
		else
		{
			Log.d("Oblavex","==========FEED_DETAILS_REQUEST_CODE ====ELSE============");
			source.overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The keyboard starts hidden. startEditComment later switches the mode to always visible,
		// and confirmDiscardEdit switches it back to hidden.
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.kl_details_layout);
		KlUtils.lockOrientation(this, true);
		// Order matters: bindViews reads oblavex and computes the fixed-height size that showMedia
		// lays out with, and sets userPref, which populateDetails reads.
		bindViews();
		showMedia();
		populateDetails();
		setupListeners();
		setupRichTextToolbar();

		// commentCount is a numeric string. Comments are fetched only when it is above zero,
		// starting at offset 0 as a first load. Otherwise the collapsing toolbar state is set
		// here, because loadComments sets it only after its first page arrives.
		if(!KlUtils.isEmpty (oblavex.commentCount) && Integer.valueOf (oblavex.commentCount) > 0)
		{
			loadComments(String.valueOf (commentOffset), false);
		}
		else
		{
			KlUtils.handleToolBarScrollingState (collapsingToolbar, appBar, commentsRecyclerView);
		}
	}
	
	/**
	 * Shows the spinner until the fragment reports ready. Then it seeks once to a saved position
	 * above zero and removes its own listener, so later ready events do nothing here.
	 */
	private void waitForPlayerReady(final PlayerFragment fragment)
	{
		videoProgressBar.setVisibility (View.VISIBLE);
		fragment.setReadyListener(new PlayerFragment.VideoReadyListener()
		{
			@Override
			public void onReady()
			{
				if (lastPlayingPosition > 0)
				{
					fragment.seekTo(lastPlayingPosition);
					// Reset to -1 so a later ready event or resume does not seek to the same point
					// again.
					lastPlayingPosition = -1;
				}
				videoProgressBar.setVisibility(View.GONE);
				fragment.setReadyListener(null);
			}
		});
	}
	
	@Override
	public void finish()
	{
		// super.finish runs first; overridePendingTransition has to follow finish to replace the
		// exit animation with a slide to the right.
		super.finish ();
		if(playerFragment != null)
		{
			playerFragment.releasePlayer();
		}
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request 101 is handled, which covers AddEditActivity started with "add", "edit" or
		// "reshare". Of those, only an "edit" result changes this screen.
		if(requestCode == 101
			&& resultCode == RESULT_OK
			&& data != null
			&& data.getExtras () != null)
		{
			Bundle extras = data.getExtras ();
			String actionMode = extras.getString ("action_mode");
			OblavexData updatedInfo = extras.getParcelable ("extra_oblavex_info");
			if("edit".equals (actionMode))
			{
				// Trim times are captured before oblavex is replaced so a change of start or end
				// can be detected.
				if("video".equals (oblavex.type))
				{
					long oldStart = oblavex.starttime;
					long oldEnd = oblavex.endtime;
					
					oblavex = updatedInfo;
					
					// YouTube: the fragment reloads the item and seeks only when the trim changed.
					// Moving starttime from 5 to 8 seeks to 8000; an unchanged trim leaves
					// playback alone.
					if(oblavex.isYouTubeVideo ())
					{
						if(oldStart != oblavex.starttime || oldEnd != oblavex.endtime)
						{
							playerFragment.playItem(oblavex);
							playerFragment.seekTo(oblavex.starttime * 1000);
						}
					}
					else
					{
						// Other video: the new start time becomes the saved position and is
						// written into the intent, so onResume can restore it after a pause.
						// starttime 12 gives 12000.
						lastPlayingPosition = oblavex.starttime * 1000;
						getIntent ().putExtra ("last_playing_pos", lastPlayingPosition);
						if(playerFragment != null)
						{
							playerFragment.seekTo(lastPlayingPosition);
						}
					}
				}
				else
				{
					oblavex = updatedInfo;
				}
				// Redraws text, counters and the parent block from the replaced item. showMedia is
				// not called again, so the media area keeps its layout.
				populateDetails ();
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// With the comment input open, back asks to discard instead of leaving. Yes clears and
		// hides the input and toolbar; No keeps everything as it is.
		if(floatingInputContainer.getVisibility () == View.VISIBLE)
		{
			new CustomDialogFragment ()
				.setMessage(getResources().getString(R.string.discard_changes_confirmation_msg))
				.setPositiveButton(getResources ().getString (R.string.text_yes), new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						KlUtils.hideSoftKeyboard(KlDetailsActivity.this);
						commentEditText.setText("");
						floatingInputContainer.setVisibility(View.GONE);
						richTextToolbar.setVisibility(View.GONE);
					}
				})
				.setNegativeButton(getResources ().getString (R.string.text_no), null)
				.setDismissible(false)
				.showOn(this);
		}
		else
		{
			// Returns the item, including likes, counts and edits made here, under the same key it
			// was launched with.
			Intent data = new Intent();
			data.putExtra("extra_oblavex_data", oblavex);
			setResult(RESULT_OK, data);
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Restores a non-YouTube video paused in onPause. The position comes from the intent
		// extra, -1 when absent, and showMedia runs again with it.
		if (wasPausedWhilePlaying && oblavex != null && "video".equals(oblavex.type) && !oblavex.isYouTubeVideo ())
		{
			final Intent intent = getIntent ();
			if (intent != null)
			{
				lastPlayingPosition = intent.getIntExtra("last_playing_pos", -1);
			}
			showMedia();
			wasPausedWhilePlaying = false;
		}
		// Registered here and removed in onPause with unRegisterKeyboardVisibilityListener.
		// Closing the keyboard hides the comment input and toolbar; the drag icon is hidden while
		// the keyboard is shown and shown again when it closes.
		registerKeyboardVisibilityListener (rowParentLayout, new BaseOblavexActivity.KeyboardStateListener ()
		{
			@Override
			public void onKeyboardVisibilityChanged (boolean isKeyboardVisible)
			{
				if(!isKeyboardVisible)
				{
					floatingInputContainer.setVisibility (View.GONE);
					richTextToolbar.setVisibility (View.GONE);
				}
				dragImageView.setVisibility (isKeyboardVisible ? View.GONE : View.VISIBLE);
			}
		});
	}
	
	/**
	 * Creates eight style objects. s8 and s7 are added for every user. The other six are added
	 * only when a logged-in user's badge name equals "agency", ignoring case. The toolbar is then
	 * attached to the comment input.
	 */
	private void setupRichTextToolbar()
	{
		areToolbar = (com.chinalwb.are.styles.toolbar.b_2) findViewById(R.id.areToolbar);
		com.chinalwb.are.styles.a.b_2 s1 = new com.chinalwb.are.styles.a.b_2();
		com.chinalwb.are.styles.a.e s2 = new com.chinalwb.are.styles.a.e();
		com.chinalwb.are.styles.a.i s3 = new com.chinalwb.are.styles.a.i();
		h s4 = new h();
		g s5 = new g();
		com.chinalwb.are.styles.a.f s6 = new com.chinalwb.are.styles.a.f();
		com.chinalwb.are.styles.a.c_2 s7 = new com.chinalwb.are.styles.a.c_2();
		d s8 = new d();
		
		
		areToolbar.a(s8);
		areToolbar.a(s7);
		
		if(KlUtils.isUserLoggedIn (getApplicationContext ()) && KlUtils.loggedInUserBadgeName (getApplicationContext ()).toString ().equalsIgnoreCase("agency"))
		{
			areToolbar.a(s1);
			areToolbar.a(s2);
			areToolbar.a(s3);
			areToolbar.a(s4);
			areToolbar.a(s5);
			areToolbar.a(s6);
		}
		commentEditText.setToolbar(areToolbar);
	}

	private void bindViews()
	{
		// Everything below dereferences oblavex, so the launching intent must carry
		// extra_oblavex_data.
		oblavex = getIntent().getParcelableExtra("extra_oblavex_data");
		appBar = (AppBarLayout) findViewById(R.id.app_bar);
		collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		rowParentLayout = (LinearLayout) findViewById (R.id.row_parent_layout);
		videoTitleText = (TextView) findViewById(R.id.videoTitle);
		thumbnailsFrame = (FrameLayout) findViewById(R.id.player_thumbnails_frame_layout);
		playerContainer = (FrameLayout) findViewById(R.id.player_container);
		coverImage = (ImageView) findViewById(R.id.img_cover);
		videoProgressBar = (ProgressBar) findViewById(R.id.progres_bar);
		topControl = findViewById(R.id.feed_view_top_control);
		bottomControl = findViewById(R.id.feed_view_bottom_control);
		parentUserInfoContainer = findViewById (R.id.oblavex_parent_user_info_container);
		ownerUserIndicator = findViewById (R.id.kl_owner_user_indicator);
		ownerProfileImage = findViewById (R.id.kl_owner_profile_image);
		ownerNameText = findViewById (R.id.kl_owner_name);
		ownerDescriptionText = findViewById (R.id.kl_owner_description);
		userProfileImage = (CircledImageView) findViewById(R.id.user_profile_image);
		userNameText = (TextView) findViewById(R.id.user_name);
		sharedWithText = findViewById(R.id.shared_with);
		publicIndicator = findViewById(R.id.oblavex_public_indicator);
		viewAddedContainer = findViewById(R.id.view_added_container);
		userInfoContainer = findViewById (R.id.oblavex_user_info_container);
		viewsAndAddedWhenText = findViewById(R.id.details_views_and_added_when);
		contextMenuButton = findViewById(R.id.context_menu);
		clientHashTagText = (TextView) findViewById (R.id.clientHashTag);
		descriptionText = findViewById(R.id.description_textView);
		bottomControlLayout = findViewById(R.id.bottom_control_layout);
		likeImage = findViewById(R.id.likeImageView);
		commentImage = findViewById(R.id.commentImageView);
		shareImage = findViewById(R.id.shareImageView);
		commentCountText = findViewById(R.id.commentCountTextView);
		likeCountText = findViewById(R.id.likeCountTextView);
		shareCountText = findViewById(R.id.shareCountTextView);
		bottomControlForNonVideo = findViewById (R.id.bottom_control_for_non_video);
		oblavexTypeIndicator = findViewById(R.id.oblavex_indicator);
		oblavexMarkText = findViewById(R.id.oblavexMark_klControl);
		commentsRecyclerView = findViewById(R.id.comments_recycler_view);
		commentProgress = findViewById(R.id.get_comment_progress);
		floatingInputContainer = findViewById(R.id.floating_input_container);
		commentEditText = (KLDescriptionTextView) floatingInputContainer.findViewById(R.id.comment_edittext);
		postCommentButton = findViewById(R.id.post_comment);
		dragImageView = findViewById(R.id.action_on_kicon);
		errorPlayingText = (KLDescriptionTextView) findViewById (R.id.errorPlayingVideo);
		outerScrollView = (NestedScrollView) findViewById (R.id.outerNestedScroll);
		// Tells the outer scroll view's parent that this view is its focused child, so it takes
		// the initial focus.
		outerScrollView.getParent().requestChildFocus(outerScrollView, outerScrollView);

		// Tokens in the comment input start at '#' or '@'. Suggestions come from
		// DescriptionTextAdapter.
		commentEditText.setTokenizer (new PrefixTokenizer ('#','@'));
		DescriptionTextAdapter adapter = new DescriptionTextAdapter(KlDetailsActivity.this);
		commentEditText.setThreshold(0);
		commentEditText.setAdapter(adapter);

		userPref = KlUserPref.getInstance (getApplicationContext ());
		// Falls back to "" when no user id is stored.
		loggedInUserId = userPref.getString ("mUId", "");
		// Case-insensitive match of the stored user id against the Oblavex owner; it chooses the
		// menus and name colour.
		isSameUser = loggedInUserId.equalsIgnoreCase (oblavex.userId);

		// Set to true here and overwritten with isSameUser when populateDetails runs.
		oblavex.oblavexOfLoggedinUser = true;

		glideRequestOptions = new RequestOptions ();
		// Shared Glide options: a profile photo that fails to load shows the default user icon.
		glideRequestOptions.error(R.drawable.ic_oblavex_user_24dp);
		sameUserColor = getResources ().getColor (R.color.same_user_indicator_color);
		differentUserColor = getResources ().getColor (R.color.different_user_indicator_color);

		// The comment list is laid out vertically with dividers. Nested scrolling is turned off so
		// the list moves with the outer NestedScrollView. loadComments later replaces this manager
		// and adapter.
		commentsRecyclerView.setHasFixedSize(true);
		commentsLayoutManager = new LinearLayoutManager(this);
		commentsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		commentsRecyclerView.setLayoutManager(commentsLayoutManager);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration (this, DividerItemDecoration.VERTICAL);
		commentsRecyclerView.addItemDecoration (dividerItemDecoration);
		commentsAdapter = new CommentsAdapter (KlDetailsActivity.this);
		commentsRecyclerView.setNestedScrollingEnabled (false);
		commentsRecyclerView.setAdapter (commentsAdapter);

		// Thumbnails taller than thumb_player_fixed_max_height are rescaled by
		// KlUtils.rescaleWithHeight to that height. Shorter ones keep their own width and height,
		// so a 300-pixel thumbnail under a larger limit stays 300. showMedia lays out with the
		// result.
		oblavex.originalHeightOfVideo = oblavex.tHeight;
		int fixedHeight = (int) getResources().getDimension(R.dimen.thumb_player_fixed_max_height);
		if (oblavex.tHeight > fixedHeight)
		{
			int[] dimensions = KlUtils.rescaleWithHeight(oblavex.tWidth, oblavex.tHeight, fixedHeight);
			oblavex.tWidthForFixedHeight = dimensions[0];
			oblavex.tHeightForFixedHeight = dimensions[1];
		}
		else
		{
			oblavex.tWidthForFixedHeight = oblavex.tWidth;
			oblavex.tHeightForFixedHeight = oblavex.tHeight;
		}

		// Posted so the start point is read after layout, when getX and getY return the laid-out
		// position.
		dragImageView.post(new Runnable()
		{
			@Override
			public void run()
			{
				dragImageView.setStartXY(dragImageView.getX (), dragImageView.getY ());
			}
		});

		// Fresh state: no pause pending and no saved position.
		wasPausedWhilePlaying = false;
		lastPlayingPosition = -1;

		// The pagination listener must use the list's own layout manager to detect scroll
		// position. loadComments sets it again whenever it swaps managers.
		paginationListener.setLayoutManager(commentsLayoutManager);
		commentsRecyclerView.addOnScrollListener(paginationListener);
		richTextToolbar = findViewById(R.id.klRichTextToolBar);
		
		// Read-only description: no key listener, and link taps go through
		// DescriptionMovementMethod back into onLinkClicked.
		descriptionText.setKeyListener(null);
		descriptionText.setMovementMethod (new DescriptionMovementMethod(this, this));
		descriptionText.post(new Runnable()
		{
			@Override
			public void run()
			{
				descriptionText.setFocusableInTouchMode(false);
				descriptionText.setFocusable(false);
				
				ownerDescriptionText.setFocusableInTouchMode(false);
				ownerDescriptionText.setFocusable(false);
			}
		});
		errorPlayingText.setFocusableInTouchMode(false);
		errorPlayingText.setFocusable(false);
		
		// INVISIBLE rather than GONE keeps the button's space in the row for logged-out users.
		if(KlUtils.isUserLoggedIn (getApplicationContext ()))
		{
			contextMenuButton.setVisibility (View.VISIBLE);
		}
		else
		{
			contextMenuButton.setVisibility (View.INVISIBLE);
		}
	}
	
	private void showMedia()
	{
		if(oblavex != null)
		{
			// Video: the container takes the singleton's maximum thumbnail width and the fixed
			// height from bindViews, centred. The cover image is hidden.
			if("video".equals (oblavex.type))
			{
				bottomControlForNonVideo.setVisibility (View.GONE);
				
				FrameLayout container = findViewById (R.id.player_container);
				
				FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(KlSingleton.getInstance ().mThumbMaxWidth,
					oblavex.tHeightForFixedHeight);
				videoParams.gravity = Gravity.CENTER;
				container.setLayoutParams(videoParams);
				coverImage.setVisibility(View.GONE);
				
				// A CDN url already on the item plays at once. Otherwise loadVideoSource resolves
				// one first and calls showPlayer when it has one.
				if(!KlUtils.isEmpty (oblavex.mCurrentCDNUrl))
				{
					showPlayer();
				}
				else
				{
					loadVideoSource();
				}
				
				topControl.setVisibility (View.GONE);
			}
			else
			{
				// Non-video items show the cover image and the non-video control row instead of a
				// player.
				bottomControlForNonVideo.setVisibility(View.VISIBLE);
				coverImage.setVisibility(View.VISIBLE);
				// Recomputed only when both heights are zero or below. With tHeight in that range,
				// the rescale branch runs only if the limit is lower still; otherwise the cover
				// gets the full fixed height.
				if (oblavex.tHeightForFixedHeight <= 0 && oblavex.tHeight <= 0)
				{
					oblavex.originalHeightOfVideo = oblavex.tHeight;
					int fixedHeight = (int) getResources ().getDimension(R.dimen.thumb_player_fixed_max_height);
					if (oblavex.tHeight > fixedHeight)
					{
						int[] dimensions = KlUtils.rescaleWithHeight (oblavex.tWidth, oblavex.tHeight, fixedHeight);
						oblavex.tWidthForFixedHeight = dimensions[0];
						oblavex.tHeightForFixedHeight = dimensions[1];
					}
					else
					{
						oblavex.tWidthForFixedHeight = oblavex.tWidth;
						oblavex.tHeightForFixedHeight = fixedHeight;
					}
				}

				FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.MATCH_PARENT,
					oblavex.tHeightForFixedHeight);
				coverParams.gravity = Gravity.CENTER;
				coverImage.setLayoutParams(coverParams);
				
				String thumbUrl = oblavex.thumbnail;
				
				if (thumbUrl != null)
				{
					// Relative thumbnail paths are served from the image bucket
					if (!thumbUrl.startsWith("http") && !thumbUrl.startsWith ("https"))
					{
						thumbUrl = "https://storage.googleapis.com/oblavex-prod-img/" + thumbUrl;
					}
				}
				if (thumbUrl != null)
				{
					// Caches both the source and the resized image on disk. A failed load shows
					// oblavex_thumb_error, set both in the options and as a separate error
					// request.
					RequestOptions imageOptions = new RequestOptions();
					imageOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
					imageOptions.error(R.drawable.oblavex_thumb_error);
					Glide.with (getApplicationContext ())
						.load(thumbUrl)
						.apply(imageOptions)
						.error (Glide.with (this).load(Integer.valueOf (R.drawable.oblavex_thumb_error)))
						.into(coverImage);
				}
				
				// title must be non-null here. An empty title hides the top control's added-when
				// and public indicators instead of setting a title.
				if(oblavex.title.length () > 0)
				{
					topControl.setOblavexTitle (oblavex.title);
				}
				else
				{
					topControl.mAddedWhen.setVisibility (View.GONE);
					topControl.mKlPublicIndicator.setVisibility (View.GONE);
				}
				
				if (oblavex.origin.length () >  0)
				{
					// Source label: "oblavex" shows "OblavexCam", webpage and image show the domain
					// of sourceurl, anything else gets ".com" appended, e.g. "vimeo" becomes
					// "vimeo.com".
					if (oblavex.origin.equalsIgnoreCase("oblavex"))
					{
						topControl.setOblavexSourceText ("OblavexCam");
					}
					else if (oblavex.origin.equalsIgnoreCase("webpage") || oblavex.origin.equalsIgnoreCase("image") || oblavex.origin.equalsIgnoreCase(""))
					{
						topControl.setOblavexSourceText(KlUtils.getDomainFromUrl (oblavex.sourceurl));
					}
					else
					{
						topControl.setOblavexSourceText (oblavex.origin + ".com");
					}
				}
			}
		}
	}
	
	private void setupListeners()
	{
		// The mark and cover-tap handlers are set only for non-video items.
		if (!"video".equals(oblavex.type))
		{
			oblavexMarkText.setOnClickListener (new View.OnClickListener()
			{
				@Override
				public void onClick (View view)
				{
					if(KlUtils.isUserLoggedIn (getApplicationContext ()))
					{
						// Opens the add screen under request 101. onActivityResult ignores an
						// "add" result, so nothing here changes on return.
						AddEditActivity.start (KlDetailsActivity.this, oblavex, "add", 101);
					}
					else
					{
						// Logged-out path: a server analytics event with the item and the
						// publicSearch template. UTM fields are added when the singleton holds
						// any, and the login screen opens. A non-empty map must hold all three UTM
						// keys, since toString is called on each value.
						KlServerAnalyticsData klServerAnalyticsData = new KlServerAnalyticsData ();
						klServerAnalyticsData.setEvent ("btn-kloojjdetail-openaddedit");
						klServerAnalyticsData.setKlObject (oblavex);
						klServerAnalyticsData.setTemplate ("publicSearch");
						klServerAnalyticsData.setType ("serveranalytics");
						HashMap hasmapServerUTMData;
						hasmapServerUTMData = UtmParamSingleton.getObjUtmData ("publicSearch","");
						if(hasmapServerUTMData!= null && hasmapServerUTMData.size() > 0)
						{
							klServerAnalyticsData.setUtm_campaign (hasmapServerUTMData.get ("utm_campaign").toString ());
							klServerAnalyticsData.setUtm_medium (hasmapServerUTMData.get ("utm_medium").toString ());
							klServerAnalyticsData.setUtm_source (hasmapServerUTMData.get ("utm_source").toString ());
						}
						KlAnalytics.captureKlServerAnalytics(getApplicationContext (),klServerAnalyticsData);
						LoginActivity.launch(KlDetailsActivity.this);
					}
				}
			});
			
			coverImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The view is counted before the source page opens in the in-app browser.
					incrementViewCount ();
					InAppBrowserActivity.start (KlDetailsActivity.this, oblavex.sourceurl, false);
				}
			});
		}

		likeImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tap is logged for every user. Only a logged-in user changes the like.
				KlAnalyticsData klAnalyticsData = new KlAnalyticsData ();
				klAnalyticsData.setAct ("btn-oblavexDetail-likekloojj");
				klAnalyticsData.setKId (oblavex._id);
				KlAnalytics.captureKlAnalytics(getApplicationContext (),klAnalyticsData);
				if (KlUtils.isUserLoggedIn (getApplicationContext ()))
				{
					// The state is flipped before the request because toggleLike sends
					// oblavex.isLiked as the new value.
					oblavex.isLiked = !oblavex.isLiked;
					toggleLike ();
				}
				else
				{
					KlServerAnalyticsData klServerAnalyticsData = new KlServerAnalyticsData ();
					klServerAnalyticsData.setEvent ("clkgetkloojj");
					klServerAnalyticsData.setKlObject (oblavex);
					klServerAnalyticsData.setTemplate ("publicSearch");
					klServerAnalyticsData.setUtmKey ("publicSearch");
					klServerAnalyticsData.setType ("serveranalytics");
					HashMap hasmapServerUTMData;
					hasmapServerUTMData = UtmParamSingleton.getObjUtmData ("publicSearch","");
					if(hasmapServerUTMData!= null && hasmapServerUTMData.size() > 0)
					{
						klServerAnalyticsData.setUtm_campaign (hasmapServerUTMData.get ("utm_campaign").toString ());
						klServerAnalyticsData.setUtm_medium (hasmapServerUTMData.get ("utm_medium").toString ());
						klServerAnalyticsData.setUtm_source (hasmapServerUTMData.get ("utm_source").toString ());
					}
					KlAnalytics.captureKlServerAnalytics(getApplicationContext (),klServerAnalyticsData);
					LoginActivity.launch(KlDetailsActivity.this);
				}
			}
		});
		
		contextMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KlAnalyticsData klAnalyticsData = new KlAnalyticsData ();
				klAnalyticsData.setAct ("btn-oblavexDetail-openContextmenu");
				klAnalyticsData.setKId (oblavex._id);
				KlAnalytics.captureKlAnalytics(getApplicationContext (),klAnalyticsData);
				if (KlUtils.isUserLoggedIn (getApplicationContext ()))
				{
					// The owner gets the same-user menu and others the standard menu. Both send
					// their items to contextMenuItemListener.
					ContextThemeWrapper wrapper = new ContextThemeWrapper(KlDetailsActivity.this, R.style.Oblavex_PopupMenu);
					
					CustomPopupMenu popupMenu = new CustomPopupMenu(wrapper, v);
					if(isSameUser)
					{
						popupMenu.getMenuInflater().inflate(R.menu.feed_context_sameuser_menu, popupMenu.getMenu());
					}
					else
					{
						popupMenu.getMenuInflater().inflate(R.menu.feed_context_menu, popupMenu.getMenu());
					}

					popupMenu.setOnMenuItemClickListener(contextMenuItemListener);
					popupMenu.enableIconsForMenus();
					popupMenu.show();
				}
				else
				{
					KlServerAnalyticsData klServerAnalyticsData = new KlServerAnalyticsData ();
					klServerAnalyticsData.setEvent ("clkgetkloojj");
					klServerAnalyticsData.setKlObject (oblavex);
					klServerAnalyticsData.setTemplate ("publicSearch");
					klServerAnalyticsData.setUtmKey ("publicSearch");
					klServerAnalyticsData.setType ("serveranalytics");
					HashMap hasmapServerUTMData;
					hasmapServerUTMData = UtmParamSingleton.getObjUtmData ("publicSearch","");
					if(hasmapServerUTMData!= null && hasmapServerUTMData.size() > 0)
					{
						klServerAnalyticsData.setUtm_campaign (hasmapServerUTMData.get ("utm_campaign").toString ());
						klServerAnalyticsData.setUtm_medium (hasmapServerUTMData.get ("utm_medium").toString ());
						klServerAnalyticsData.setUtm_source (hasmapServerUTMData.get ("utm_source").toString ());
					}
					KlAnalytics.captureKlServerAnalytics(getApplicationContext (),klServerAnalyticsData);
					LoginActivity.launch(KlDetailsActivity.this);
				}
			}
		});
		
		shareImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KlAnalyticsData klAnalyticsData = new KlAnalyticsData ();
				klAnalyticsData.setAct ("btn-oblavexDetail-openShareMenu");
				klAnalyticsData.setKId (oblavex._id);
				KlAnalytics.captureKlAnalytics(getApplicationContext (),klAnalyticsData);
				if (KlUtils.isUserLoggedIn (getApplicationContext ()))
				{
					// Same popup style as the context menu. Share items are also handled in
					// contextMenuItemListener.
					ContextThemeWrapper wrapper = new ContextThemeWrapper (KlDetailsActivity.this, R.style.Oblavex_PopupMenu);

					CustomPopupMenu popupMenu = new CustomPopupMenu (wrapper, v);
					if (isSameUser)
					{
						popupMenu.getMenuInflater ().inflate (R.menu.kl_share_same_user_menu, popupMenu.getMenu ());
					}
					else
					{
						popupMenu.getMenuInflater ().inflate (R.menu.kl_share_menu, popupMenu.getMenu ());
					}

					popupMenu.setOnMenuItemClickListener (contextMenuItemListener);
					popupMenu.enableIconsForMenus ();
					popupMenu.show ();
				}
				else
				{
					KlServerAnalyticsData klServerAnalyticsData = new KlServerAnalyticsData ();
					klServerAnalyticsData.setEvent ("clkgetkloojj");
					klServerAnalyticsData.setKlObject (oblavex);
					klServerAnalyticsData.setTemplate ("publicSearch");
					klServerAnalyticsData.setUtmKey ("publicSearch");
					klServerAnalyticsData.setType ("serveranalytics");
					HashMap hasmapServerUTMData;
					hasmapServerUTMData = UtmParamSingleton.getObjUtmData ("publicSearch","");
					if(hasmapServerUTMData!= null && hasmapServerUTMData.size() > 0)
					{
						klServerAnalyticsData.setUtm_campaign (hasmapServerUTMData.get ("utm_campaign").toString ());
						klServerAnalyticsData.setUtm_medium (hasmapServerUTMData.get ("utm_medium").toString ());
						klServerAnalyticsData.setUtm_source (hasmapServerUTMData.get ("utm_source").toString ());
					}
					KlAnalytics.captureKlServerAnalytics(getApplicationContext (),klServerAnalyticsData);
					LoginActivity.launch(KlDetailsActivity.this);
				}
			}
		});
		
		commentImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				KlAnalyticsData klAnalyticsData = new KlAnalyticsData ();
				klAnalyticsData.setAct ("btn-oblavexDetail-addComment");
				klAnalyticsData.setKId (oblavex._id);
				KlAnalytics.captureKlAnalytics(getApplicationContext (),klAnalyticsData);
				if (KlUtils.isUserLoggedIn (getApplicationContext ()))
				{
					// The comment icon toggles the input. When it is open, the icon closes it and
					// hides the keyboard. When it is closed, both edit tags are cleared so the
					// next post is a new comment rather than an edit.
					if (floatingInputContainer.getVisibility() == View.VISIBLE)
					{
						KlUtils.hideSoftKeyboard (KlDetailsActivity.this);
						floatingInputContainer.setVisibility (View.GONE);
						richTextToolbar.setVisibility(View.GONE);
					}
					else
					{
						floatingInputContainer.setTag (R.id.comment_to_be_edited_position, null);
						floatingInputContainer.setTag (R.id.comment_to_be_edited, null);
						commentEditText.setText("");
						floatingInputContainer.setVisibility (View.VISIBLE);
						richTextToolbar.setVisibility(View.VISIBLE);
						commentEditText.requestFocus ();
						KlUtils.showSoftKeyboard (commentEditText);
					}
				}
				else
				{
					KlServerAnalyticsData klServerAnalyticsData = new KlServerAnalyticsData ();
					klServerAnalyticsData.setEvent ("clkgetkloojj");
					klServerAnalyticsData.setKlObject (oblavex);
					klServerAnalyticsData.setTemplate ("publicSearch");
					klServerAnalyticsData.setUtmKey ("publicSearch");
					klServerAnalyticsData.setType ("serveranalytics");
					HashMap hasmapServerUTMData;
					hasmapServerUTMData = UtmParamSingleton.getObjUtmData ("publicSearch","");
					if(hasmapServerUTMData!= null && hasmapServerUTMData.size() > 0)
					{
						klServerAnalyticsData.setUtm_campaign (hasmapServerUTMData.get ("utm_campaign").toString ());
						klServerAnalyticsData.setUtm_medium (hasmapServerUTMData.get ("utm_medium").toString ());
						klServerAnalyticsData.setUtm_source (hasmapServerUTMData.get ("utm_source").toString ());
					}
					KlAnalytics.captureKlServerAnalytics(getApplicationContext (),klServerAnalyticsData);
					LoginActivity.launch(KlDetailsActivity.this);
				}
			}
		});
		postCommentButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Empty text does nothing. When startEditComment has set the edit tag, the click
				// submits an edit instead of a new comment.
				if(!KlUtils.isEmpty (commentEditText.getText ().toString ()))
				{
					if(floatingInputContainer.getTag (R.id.comment_to_be_edited) != null)
					{
						// startEditComment always sets both tags together, so the position tag
						// holds an Integer whenever the comment tag is set.
						int pos = (Integer) floatingInputContainer.getTag (R.id.comment_to_be_edited_position);
						CommentList.CommentInfo comment = (CommentList.CommentInfo) floatingInputContainer.getTag (R.id.comment_to_be_edited);
						submitEditedComment (pos, comment);
					}
					else
					{
						postComment ();
					}
					KlUtils.hideSoftKeyboard (KlDetailsActivity.this);
				}
			}
		});
		// Listener for the adapter created in bindViews. bindCommentsListener attaches the same
		// routing to each adapter that loadComments creates.
		commentsAdapter.setActionOnCommentListener (new CommentsAdapter.ActionOnCommentListener ()
		{
			@Override
			public void onClick (int pos, View anchorView, MenuItem menuItem, CommentList.CommentInfo info)
			{
				// Menu items are matched by their item id, direct taps by the anchor view's id.
				// Any other id does nothing.
				int menuID = menuItem != null ? menuItem.getItemId () : anchorView.getId();
				switch (menuID)
				{
					case R.id.delete_comment:
						confirmDeleteComment (pos, info);
						break;
					case R.id.edit_comment:
						startEditComment (pos, info);
						break;
					case R.id.like:
						toggleCommentLike (pos, info);
						break;
					case R.id.report_comment:
						reportComment (pos, info);
						break;
					default:
						break;
				}
			}
			@Override
			public void onClickOfLikeCount(int position, View anchorView, MenuItem menuItem, CommentList.CommentInfo info)
			{
				// Opens the liked-by list for this comment, keyed by its _id.
				final Intent intent = new Intent(KlDetailsActivity.this, SharedUserListActivity.class);
				intent.putExtra("toId", info._id);
				intent.putExtra("type", "likeComment");
				intent.putExtra("title", "Liked by");
				startActivity(intent);
			}

		});
		
		dragImageView.setOnActionListener (new KlDragableImageView.OnActionListener ()
		{
			@Override
			public void onClicked ()
			{
				// Tapping the drag icon only shows a coming-soon toast.
				new KlToast (getApplicationContext (), getResources ().getString (R.string.feature_coming_soon)).show ();
			}
			
			@Override
			public void onSwipeDown ()
			{
				// The icon goes back to IDLE before onBackPressed, which may show the discard
				// dialog and keep the screen open.
				dragImageView.setState(KlDragableImageView.State.IDLE);

				onBackPressed ();
			}
			
			@Override
			public void onSwipeUp ()
			{
				dragImageView.setState(KlDragableImageView.State.IDLE);
			}
		});
		
		commentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Only the button colour follows the text. The button stays clickable, and its
				// handler ignores empty text.
				if(s.length () > 0)
				{
					postCommentButton.setBackgroundColor (ContextCompat.getColor (getApplicationContext (), R.color.share_button_bg_color));
				}
				else
				{
					postCommentButton.setBackgroundColor (ContextCompat.getColor (getApplicationContext (), R.color.share_button_disabled_color));
				}
			}
		});
		
		errorPlayingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Opens the source page after a playback failure. Any launch error is logged and
				// swallowed.
				try
				{
					InAppBrowserActivity.start (KlDetailsActivity.this, oblavex.sourceurl,true);
				}
				catch(ActivityNotFoundException e)
				{
					KlLog.d (TAG, ""+e.getMessage ());
				}
				catch(Exception e)
				{
					KlLog.d (TAG, ""+e.getMessage ());
				}
				
			}
		});
	}

	/**
	 * Changes the comment object in place before the request: the plain text is trimmed and the
	 * HTML has its html and body tags removed. The adapter row is refreshed only after the server
	 * succeeds.
	 */
	private void submitEditedComment(final int position, final CommentList.CommentInfo comment)
	{
		String commentStr = commentEditText.getText ().toString ().trim ();
		comment.comment = commentStr;
		String commentsHtml = commentEditText.getHtml();
		// The checks ignore case but replace matches exactly, so only lowercase tags are removed:
		// "<body><b>hi</b></body>" becomes "<b>hi</b>".
		if(commentsHtml.toLowerCase().contains("<html>"))
		{
			commentsHtml = commentsHtml.replace("<html>", "");
		}
		if(commentsHtml.toLowerCase ().contains("</html>"))
		{
			commentsHtml = commentsHtml.replace("</html>", "");
		}
		if(commentsHtml.toLowerCase().contains("<body>"))
		{
			commentsHtml = commentsHtml.replace("<body>", "");
		}
		if(commentsHtml.toLowerCase().contains("</body>"))
		{
			commentsHtml = commentsHtml.replace("</body>", "");
		}

		comment.commentsHtml = commentsHtml;

		commentProgress.setVisibility(View.VISIBLE);
		CommentConnector connector = new CommentConnector(getApplicationContext());
		connector.editComment(comment, new RestCallback ()
		{
			@Override
			public void onSuccess2 (Object o)
			{
				// Both tags are cleared so the next post is a new comment.
				floatingInputContainer.setTag (R.id.comment_to_be_edited_position, null);
				floatingInputContainer.setTag (R.id.comment_to_be_edited, null);

				commentEditText.setText ("");
				commentProgress.setVisibility(View.GONE);
				commentsAdapter.updateAt (position, comment);
			}
			
			@Override
			public void onError (String failureMsg, String failureDescription, String errorCode)
			{
				// On failure the adapter row is not redrawn, and the input keeps its text and edit
				// tags.
				new KlToast (KlDetailsActivity.this, "Something went wrong").show();
				commentProgress.setVisibility(View.GONE);
			}
		});
	}

	private void postComment()
	{
		final CommentList.CommentInfo comment = new CommentList.CommentInfo();
		String commentStr = commentEditText.getText ().toString ().trim ();
		comment.comment = commentStr;

		String commentsHtml = commentEditText.getHtml();
		if(commentsHtml.toLowerCase().contains("<html>"))
		{
			commentsHtml = commentsHtml.replace("<html>", "");
		}
		if(commentsHtml.toLowerCase ().contains("</html>"))
		{
			commentsHtml = commentsHtml.replace("</html>", "");
		}
		if(commentsHtml.toLowerCase().contains("<body>"))
		{
			commentsHtml = commentsHtml.replace("<body>", "");
		}
		if(commentsHtml.toLowerCase().contains("</body>"))
		{
			commentsHtml = commentsHtml.replace("</body>", "");
		}

		comment.commentsHtml = commentsHtml;

		// Local fields let the new row show without a reload: no likes, the item id, and the name,
		// id, photo and username from preferences. onDt is the current time in epoch milliseconds.
		comment.isLike = false;
		comment.likeCount = 0;
		comment.oblavexId = oblavex.id;
		comment.userFullName = userPref.getString ("name");
		comment.userId = userPref.getString ("mUId");
		comment.userPhotoUrl = userPref.getString ("photoUrl");
		comment.uUsername = userPref.getString ("username");

		comment.onDt = new GregorianCalendar(TimeZone.getDefault()).getTimeInMillis ();
		commentProgress.setVisibility(View.VISIBLE);
		CommentConnector connector = new CommentConnector (getApplicationContext ());
		connector.addComment(comment, new RestCallback ()
		{
			@Override
			public void onSuccess2 (Object o)
			{
				// The server may return the new id as id or _id. Whichever is set is copied into
				// both fields of the comment.
				AddCommentResponse.Data data = (AddCommentResponse.Data) o;
				if (KlUtils.isEmpty(data.id))
				{
					comment.id = data._id;
					comment._id = data._id;
				}
				else
				{
					comment.id = data.id;
					comment._id = data.id;
				}

				commentEditText.setText ("");
				commentProgress.setVisibility(View.GONE);
				// The new comment goes to the top of the list, the count goes up by one, and the
				// toolbar scrolling state is set again for the longer list.
				commentsAdapter.addAtFirst(comment);
				updateCommentCount (true);

				KlUtils.handleToolBarScrollingState (collapsingToolbar, appBar, commentsRecyclerView);
			}
			
			@Override
			public void onError (String failureMsg, String failureDescription, String errorCode)
			{
				new KlToast (KlDetailsActivity.this, "Something went wrong").show();
				commentProgress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Player callback. It makes id and _id equal, so an empty id with _id "k1" gives both "k1". A
	 * view is then counted once per id through the static ViewCountUtils cache and the text is
	 * redrawn.
	 */
	private final FeedItemListener viewCountListener = new FeedItemListener()
	{
		@Override
		public void onItemSelected(OblavexData item)
		{
			String kId = item.id;
			if(KlUtils.isEmpty (kId))
			{
				kId = item._id;
			}
			item._id = kId;
			item.id = kId;
			
			if(!ViewCountUtils.sViewCountCache.contains (kId))
			{
				ViewCountUtils.sViewCountCache.add (kId);
				
				refreshViewCount(item, true);
			}
		}
	};
	
	/**
	 * Reports a view and stores the server's count in oblavex.viewCount. The text is redrawn only
	 * when updateViews is true. Errors leave the count unchanged.
	 */
	private void refreshViewCount(OblavexData item, final boolean updateViews)
	{
		// A reshared Oblavex sends its parent's _id; otherwise null is passed.
		String parentId = item.parentOblavex != null ? item.parentOblavex._id : null;
		OblavexRestClient restClient = new OblavexRestClient (this);
		// Sends id, or _id when id is empty.
		restClient.addViewCount (KlUtils.isEmpty (item.id) ? item._id : item.id, parentId, new RestCallback ()
		{
			@Override
			public void onSuccess2 (Object o)
			{
				ViewCountResult result = (ViewCountResult) o;
				oblavex.viewCount = String.valueOf (result.data.viewCount);
				if (updateViews)
				{
					updateViewsAndTime (oblavex);
				}
			}
			
			@Override
			public void onError (String failureMsg, String failureDescription, String errorCode)
			{
			
			}
		});
	}
	
	/**
	 * Builds "<views> | <i><time ago></i>" plus a hair space and sets it as HTML. A viewCount that
	 * does not parse drops the views part and its separator, leaving only the time.
	 */
	private void updateViewsAndTime(OblavexData item)
	{
		final StringBuilder viewsAndTime = new StringBuilder ();
		try
		{
			viewsAndTime.append (KlUtils.formatUserViews (Long.valueOf (item.viewCount).longValue ())).append (" | ");
		}
		catch (NumberFormatException e)
		{
		}
		viewsAndTime.append ("<i>").append (KlTimeUtils.getTimeAgo (item.timestamp)).append ("</i>")
			.append (getResources ().getString (R.string.hair_space));
		viewsAndAddedWhenText.post (new Runnable ()
		{
			@Override
			public void run ()
			{
				// Set through post, on the text view's message queue.
				viewsAndAddedWhenText.setText (Html.fromHtml (viewsAndTime.toString ()));
			}
		});
	}
	
	private void showPlayer()
	{
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// A YouTube item always adds a new YouTubePlayerFragment. Other videos add a
		// PlayerFragment only while playerFragment is null, and then wait for it to report ready.
		if(oblavex.isYouTubeVideo ())
		{
			YouTubePlayerFragment playerFragment = YouTubePlayerFragment.newInstance(oblavex, 7, BottomControlView.ControlMode.Detail_List);

			fragmentTransaction.add(R.id.player_container, playerFragment, YouTubePlayerFragment.class.getSimpleName())
				.commit();

			// Set after the commit. viewCountListener counts the view when the player calls back.
			playerFragment.setPlayerCallback(viewCountListener);
			this.playerFragment = playerFragment;
		}
		else
		{
			try
			{
				if(this.playerFragment == null)
				{
					PlayerFragment playerFragment = PlayerFragment.newInstance(oblavex, 7, BottomControlView.ControlMode.Detail_List, true);

					fragmentTransaction.add (R.id.player_container, playerFragment, PlayerFragment.class.getSimpleName())
						.commit ();

					playerFragment.setPlayerCallback(viewCountListener);
					this.playerFragment = playerFragment;
					waitForPlayerReady(playerFragment);
				}
			}
			catch(Exception e)
			{
				// A failure while adding the fragment is logged, and the screen stays without a
				// player.
				Log.d("Oblavex","----------- EXCEPTION IN SHOWPLAYERVIEW = "+e);
			}
		}
	}

	/**
	 * Resolves a playable url into oblavex.mCurrentCDNUrl by source. YouTube uses VUID as is.
	 * Vimeo, Facebook and Instagram ask VideoCdnService. Any other source uses sourceurl.
	 * showPlayer runs once a non-empty url is known.
	 */
	private void loadVideoSource()
	{
		KlConstants.OblavexSource source = oblavex.getSourceOfOblavex();
		
		if(source.equals (KlConstants.OblavexSource.YOUTUBE))
		{
			videoProgressBar.setVisibility(View.GONE);
			
			oblavex.mCurrentCDNUrl = oblavex.VUID;
			
			showPlayer();
		}
		else if(source.equals (KlConstants.OblavexSource.VIMEO))
		{
			videoProgressBar.setVisibility(View.VISIBLE);
			
			VideoCdnService videoCdnService = new VideoCdnService();
			videoCdnService.loadVimeoVideo(oblavex.VUID, new RestCallback ()
			{
				@Override
				public void onSuccess2 (Object o)
				{
					VimeoVideoInfo data = (VimeoVideoInfo) o;
					if (data != null)
					{
						if (data.request != null && data.request.files != null && data.request.files.progressive != null && !data.request.files.progressive.isEmpty())
						{
							ArrayList<Progressive> progressiveArray = data.request.files.progressive;
							int size = progressiveArray.size();
							// Vimeo progressive list: exactly three entries pick the third, any
							// other count picks the first, so four entries use index 0.
							if (size == 3)
							{
								oblavex.mCurrentCDNUrl = progressiveArray.get(2).url;
							}
							else
							{
								oblavex.mCurrentCDNUrl = progressiveArray.get(0).url;
							}
						}
					}
					
					// The spinner hides even when no url was found, and in that case no player is
					// added.
					videoProgressBar.setVisibility(View.GONE);
					
					if(!KlUtils.isEmpty (oblavex.mCurrentCDNUrl))
					{
						showPlayer ();
					}
				}
				
				@Override
				public void onError (String failureMsg, String failureDescription, String errorCode)
				{
					videoProgressBar.setVisibility(View.GONE);
				}
			});
		}
		else if(source.equals(KlConstants.OblavexSource.FACEBOOK))
		{
			videoProgressBar.setVisibility(View.VISIBLE);
			VideoCdnService videoCdnService = new VideoCdnService();
			videoCdnService.loadFacebookCdnVideo(getApplicationContext(), oblavex.sourceurl, new RestCallback ()
			{
				@Override
				public void onSuccess2(Object o)
				{
					OblavexContentData data = (OblavexContentData) o;
					oblavex.mCurrentCDNUrl = data.data.videoSrc;
					videoProgressBar.setVisibility(View.GONE);
					if(!KlUtils.isEmpty (oblavex.mCurrentCDNUrl))
					{
						showPlayer ();
					}
				}
				
				@Override
				public void onError (String failureMsg, String failureDescription, String errorCode)
				{
					videoProgressBar.setVisibility(View.GONE);
					// A Facebook failure shows the clickable error text, which opens the source
					// page through its click handler.
					errorPlayingText.setText("");
					errorPlayingText.fromHtml ("<html><body>Sorry, this Oblavex cannot be played. You can view the source video <u>here</u>.</body></html>");
					errorPlayingText.setVisibility (View.VISIBLE);
					KlLog.e (TAG, "Error "+failureMsg+" Reason : "+failureDescription+" Details : "+errorCode);
				}
			});
		}
		else if(source.equals(KlConstants.OblavexSource.INSTAGRAM))
		{
			videoProgressBar.setVisibility(View.VISIBLE);
			VideoCdnService videoCdnService = new VideoCdnService();
			// Instagram is resolved from weburl, not sourceurl. A failure only hides the spinner
			// and logs.
			videoCdnService.loadInstagramVideo(getApplicationContext(), oblavex.weburl, new RestCallback ()
			{
				@Override
				public void onSuccess2(Object o)
				{
					OblavexContentData data = (OblavexContentData) o;
					oblavex.mCurrentCDNUrl = data.data.videoSrc;
					videoProgressBar.setVisibility(View.GONE);
					if(!KlUtils.isEmpty (oblavex.mCurrentCDNUrl))
					{
						showPlayer ();
					}
				}
				
				@Override
				public void onError (String failureMsg, String failureDescription, String errorCode)
				{
					videoProgressBar.setVisibility(View.GONE);
					KlLog.e (TAG, "Error "+failureMsg+" Reason : "+failureDescription+" Details : "+errorCode);
				}
			});
		}
		else
		{
			videoProgressBar.setVisibility(View.GONE);
			oblavex.mCurrentCDNUrl = oblavex.sourceurl;
			
			showPlayer();
		}
	}
	
	@Override
	protected void onPause()
	{
		// The position is read before super.onPause. For a non-YouTube video item it goes into the
		// intent extra and wasPausedWhilePlaying is set, whatever the player state is.
		if(playerFragment != null)
		{
			lastPlayingPosition = playerFragment.getCurrentPosition();
		}
		super.onPause ();
		unRegisterKeyboardVisibilityListener (rowParentLayout);
		if (oblavex != null && "video".equals(oblavex.type) && !oblavex.isYouTubeVideo ())
		{
			wasPausedWhilePlaying = true;
			final Intent intent = getIntent ();
			if (intent != null)
			{
				intent.putExtra("last_playing_pos", lastPlayingPosition);
			}
		}
	}
	
	/**
	 * Fills the owner line, description, counters and click handlers from oblavex.
	 */
	private void populateDetails()
	{
		// Parent info first, so a reshared Oblavex shows the original owner above the resharer.
		populateParentInfo ();
		topControl.setOblavexTitle (oblavex.title);

		// The trimmed photo path is appended to the profile image bucket address. A load error
		// shows the default user icon.
		StringBuilder userProfileImageHTML = new StringBuilder()
				.append("https://storage.googleapis.com/oblavex-prod-user-profile-img/").append(oblavex.userPhotoUrl.trim());
		
		Glide.with(this).applyDefaultRequestOptions(glideRequestOptions).load(userProfileImageHTML.toString()).into(userProfileImage);
		
		StringBuilder userProfileName = new StringBuilder()
				.append("<span style='color: blue; font-size: 16px; font-weight: 600;'>"+oblavex.userFullName+"</span>");
		
		userProfileImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserProfileActivity.startFromOblavex(KlDetailsActivity.this, oblavex, "");
			}
		});
		// At this point the builder holds only the name, so the span runs from 0 to the name's
		// length, 0 to 3 for "Ann". Tapping it opens the owner's profile.
		SpannableStringBuilder builder = new SpannableStringBuilder ();
		builder.append(oblavex.userFullName);
		builder.setSpan (new ClickableSpan ()
		{
			@Override
			public void onClick (View widget)
			{
				UserProfileActivity.startFromOblavex(KlDetailsActivity.this, oblavex, "");
			}
			
			@Override
			public void updateDrawState (TextPaint ds)
			{
				// Each redraw of the span also writes isSameUser into the item and picks the
				// same-user or other-user colour.
				oblavex.oblavexOfLoggedinUser = isSameUser;
				if(isSameUser)
				{
					ds.setColor(sameUserColor);
				}
				else
				{
					ds.setColor(differentUserColor);
				}
				ds.setTypeface (Typeface.create (Typeface.DEFAULT, Typeface.BOLD));
				ds.setUnderlineText (false);
			}
		}, builder.length () - oblavex.userFullName.length (), builder.length (), 0);
		
		int sharedWithCount = oblavex.shareCount;
		// A shareCount above zero appends " shared with " and a count phrase: 1 gives "1 person",
		// 3 gives "3 people". Only the count part opens the shared list.
		if(sharedWithCount > 0)
		{
			builder.append (" shared with ");
			builder.setSpan (new ClickableSpan ()
			{
				@Override
				public void onClick (View widget)
				{
				
				}
				
				@Override
				public void updateDrawState (TextPaint ds)
				{
					ds.setColor (ds.linkColor);
					// TextPaint.setTextSize takes pixels, so these parts are drawn at 32 px.
					ds.setTextSize (32);
				}
			}, builder.length () - " shared with ".length (), builder.length (), 0);
			
			String sharedWithPeople = new StringBuilder ()
					.append (sharedWithCount).append (sharedWithCount > 1 ? " people" : " person")
					.toString ();
			
			builder.append (sharedWithPeople);
			
			builder.setSpan (new ClickableSpan ()
			{
				@Override
				public void onClick (View widget)
				{
					openSharedUserList ();
				}
				
				@Override
				public void updateDrawState (TextPaint ds)
				{
					ds.setColor (ds.linkColor);
					ds.setUnderlineText (true);
					ds.setTextSize (32);
				}
			}, builder.length () - sharedWithPeople.length (), builder.length (), 0);
		}
		
		// LinkMovementMethod lets the ClickableSpans receive taps.
		userNameText.setMovementMethod (LinkMovementMethod.getInstance ());
		userNameText.setText (builder, TextView.BufferType.SPANNABLE);
		
		oblavex.oblavexOfLoggedinUser = isSameUser;
		
		if(isSameUser)
		{
			// Do nothing as of now
		}
		
		// acl unset marks a non-public Oblavex, shown with the lock icon.
		if(!oblavex.acl)
		{
			publicIndicator.setImageDrawable(getResources ().getDrawable (R.drawable.ic_feedscreen_lock10dp));
		}
		
		if (!KlUtils.isEmpty(oblavex.comments))
		{
			// Tokens in the description take the same-user or other-user colour.
			descriptionText.setVisibility(View.VISIBLE);
			
			if(isSameUser)
			{
				descriptionText.setmTokenColor(sameUserColor);
			}
			else
			{
				descriptionText.setmTokenColor(differentUserColor);
			}
			// Tags become "#a #b " with a trailing space for ["a","b"], then pass through the
			// clientTagFormated format string as HTML.
			if(oblavex.clientTagpath != null && oblavex.clientTagpath.size () > 0)
			{
				String clientTagPathText = "";
				for (int i = 0; i < oblavex.clientTagpath.size (); i++)
				{
					clientTagPathText += "#"+oblavex.clientTagpath.get (i)+" ";
				}
				clientHashTagText.setVisibility (View.VISIBLE);
				String htmlClienttag = String.format(getString(R.string.clientTagFormated), clientTagPathText);
				clientHashTagText.setText(Html.fromHtml (htmlClienttag), TextView.BufferType.SPANNABLE);
			}
			else
			{
				clientHashTagText.setVisibility (View.GONE);
			}
			// em is swapped for i and written back into the item. The HTML then gets html and body
			// wrappers where missing, so "<p>x</p>" becomes "<html><body><p>x</p></body></html>".
			if(oblavex.commentsHtml != null && oblavex.commentsHtml.length() > 0)
			{
				oblavex.commentsHtml = oblavex.commentsHtml.replaceAll("<em>", "<i>");
				oblavex.commentsHtml = oblavex.commentsHtml.replaceAll("</em>", "</i>");
				if(oblavex.commentsHtml.toLowerCase().contains("<html>"))
				{
					if(oblavex.commentsHtml.toLowerCase().contains("<body>"))
					{
						descriptionText.setText("");
						descriptionText.fromHtml(oblavex.commentsHtml);
					}
					else
					{
						String wrappedHtml = "<body>"+oblavex.commentsHtml+"</body>";
						descriptionText.setText("");
						descriptionText.fromHtml(wrappedHtml);
					}
				}
				else if(oblavex.commentsHtml.toLowerCase().contains("<body>"))
				{
					String wrappedHtml = "<html>"+oblavex.commentsHtml+"</html>";
					descriptionText.setText("");
					descriptionText.fromHtml(wrappedHtml);
				}
				else
				{
					String wrappedHtml = "<html><body>"+oblavex.commentsHtml+"</body></html>";
					descriptionText.setText("");
					descriptionText.fromHtml(wrappedHtml);
				}
			}
			else
			{
				// Without HTML, the plain comments string is still rendered through fromHtml.
				descriptionText.setText("");
				descriptionText.fromHtml(oblavex.comments);
			}
			descriptionText.setSelection (0);
		}
		else
		{
			descriptionText.setVisibility(View.GONE);
		}

		String likeCount = oblavex.likeCount;
		// likeCount is a numeric string. Empty or "0" hides the label, "1" shows "1 Like", "2"
		// shows "2 Likes". The comment and share labels follow the same pattern.
		if (!KlUtils.isEmpty(likeCount) && !likeCount.equals("0"))
		{
			String likesText = new StringBuilder()
					.append(likeCount).append(Integer.parseInt(likeCount) > 1 ? " Likes" : " Like")
					.toString ();
			likeCountText.setVisibility(View.VISIBLE);
			likeCountText.setText(likesText);
		}
		else
		{
			likeCountText.setVisibility(View.GONE);
			likeCountText.setText("");
		}
		String commentCount = oblavex.commentCount;
		if (!KlUtils.isEmpty(commentCount) && !commentCount.equals("0"))
		{
			String commentsText = new StringBuilder()
					.append(commentCount).append(Integer.parseInt(commentCount) > 1 ? " Comments" : " Comment")
					.toString ();
			commentCountText.setVisibility(View.VISIBLE);
			commentCountText.setText(commentsText);
		}
		else
		{
			commentCountText.setVisibility(View.GONE);
			commentCountText.setText("");
		}
		int reshareCount = oblavex.reshareCount;
		if (reshareCount > 0)
		{
			String sharesText = new StringBuilder()
					.append(String.valueOf(reshareCount)).append(reshareCount > 1 ? " Shares" : " Share")
					.toString ();
			shareCountText.setVisibility(View.VISIBLE);
			shareCountText.setText(sharesText);
		}
		else
		{
			shareCountText.setVisibility(View.GONE);
			shareCountText.setText("");
		}
		// The icon and its content description follow isLiked, which toggleLike flips and then
		// confirms.
		if(oblavex.isLiked)
		{
			likeImage.setImageResource (R.drawable.ic_like_24dp);
			likeImage.setContentDescription ("liked");
		}
		else
		{
			likeImage.setImageResource(R.drawable.ic_like_border_24dp);
			likeImage.setContentDescription ("unliked");
		}
		updateViewsAndTime (oblavex);
		if("webpage".equals(oblavex.type))
		{
			oblavexTypeIndicator.setText(getResources().getString(R.string.oblavex_type_web));
		}
		else if("image".equals(oblavex.type))
		{
			oblavexTypeIndicator.setText(getResources().getString(R.string.oblavex_type_image));
		}
		
		// When the top control reports a view, the text is redrawn at once and the server count is
		// fetched without a second redraw.
		topControl.setOnViewCountUpdateListener(new FeedItemListener()
		{
			@Override
			public void onItemSelected(OblavexData item)
			{
				updateViewsAndTime (oblavex);
				refreshViewCount(oblavex, false);
			}
		});
		
		sharedWithText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				KlAnalyticsData klAnalyticsData = new KlAnalyticsData ();
				klAnalyticsData.setAct ("btn-oblavexDetail-sharedWithPeople");
				klAnalyticsData.setKId (oblavex._id);
				KlAnalytics.captureKlAnalytics(getApplicationContext (),klAnalyticsData);
				if (KlUtils.isUserLoggedIn (getApplicationContext ()))
				{
					// Started from the application context, hence FLAG_ACTIVITY_NEW_TASK.
					Intent intent = new Intent (getApplicationContext (), SharedUserListActivity.class);
					intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra ("oblavexId", oblavex.id);
					intent.putExtra ("klCreatorId", oblavex.userId);
					getApplicationContext ().startActivity (intent);
				}
				else
				{
					KlServerAnalyticsData klServerAnalyticsData = new KlServerAnalyticsData ();
					klServerAnalyticsData.setEvent ("clkgetkloojj");
					klServerAnalyticsData.setKlObject (oblavex);
					klServerAnalyticsData.setTemplate ("publicSearch");
					klServerAnalyticsData.setUtmKey ("publicSearch");
					klServerAnalyticsData.setType ("serveranalytics");
					HashMap hasmapServerUTMData;
					hasmapServerUTMData = UtmParamSingleton.getObjUtmData ("publicSearch","");
					if(hasmapServerUTMData!= null && hasmapServerUTMData.size() > 0)
					{
						klServerAnalyticsData.setUtm_campaign (hasmapServerUTMData.get ("utm_campaign").toString ());
						klServerAnalyticsData.setUtm_medium (hasmapServerUTMData.get ("utm_medium").toString ());
						klServerAnalyticsData.setUtm_source (hasmapServerUTMData.get ("utm_source").toString ());
					}
					KlAnalytics.captureKlServerAnalytics(getApplicationContext (),klServerAnalyticsData);
					LoginActivity.launch(KlDetailsActivity.this);
				}
			}
		});
		likeCountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The liked-by list for the item itself is shown only to logged-in users. The
				// logged-out path opens login without an analytics event.
				if (KlUtils.isUserLoggedIn (getApplicationContext ()))
				{
					final Intent intent = new Intent (KlDetailsActivity.this, SharedUserListActivity.class);
					intent.putExtra ("toId", oblavex._id);
					intent.putExtra ("type", "likeOblavex");
					intent.putExtra ("title", "Liked by");
					intent.putExtra ("klCreatorId", oblavex.userId);
					startActivity (intent);
				}
				else
				{
					LoginActivity.launch (KlDetailsActivity.this);
				}
			}
		});
	}
	
	/**
	 * Shows the original owner's name, photo and description when oblavex has a parentOblavex; hides
	 * the block otherwise.
	 */
	private void populateParentInfo()
	{
		if(oblavex != null)
		{
			FeedParent parent = oblavex.parentOblavex;
			if (parent != null)
			{
				// This lookup shadows the field of the same name. Its margins are set to zero.
				final View ownerUserIndicator = findViewById (R.id.kl_owner_user_indicator);
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) ownerUserIndicator.getLayoutParams ();
				params1.setMargins (0, 0, 0, 0);
				ownerUserIndicator.setLayoutParams (params1);
				String loggedinUserId = userPref.getString ("mUId", "");
				RequestOptions glideRequestOptions = new RequestOptions ();
				glideRequestOptions.error(R.drawable.ic_oblavex_user_24dp);
				// The parent owner's colour is chosen against the logged-in id, independently of
				// isSameUser.
				boolean isSameUserParent = loggedinUserId.equalsIgnoreCase (parent.userId);
				parentUserInfoContainer.setVisibility (View.VISIBLE);
				Glide.with(getApplicationContext ()).applyDefaultRequestOptions (glideRequestOptions)
					.load ("https://storage.googleapis.com/oblavex-prod-user-profile-img/" + parent.userPhotoUrl).into (ownerProfileImage);
				ownerNameText.setText (parent.userFullName);
				if (isSameUserParent)
				{
					ownerNameText.setTextColor (getResources ().getColor (R.color.same_user_indicator_color));
				}
				else
				{
					ownerNameText.setTextColor (getResources ().getColor (R.color.different_user_indicator_color));
				}

				// Same em swap and html/body wrapping as the main description, but on a local
				// copy, so parent.commentsHtml is left unchanged.
				if (!KlUtils.isEmpty (parent.commentsHtml))
				{
					String commentsHtml = parent.commentsHtml;
					ownerDescriptionText.setText ("");
					ownerDescriptionText.setVisibility (View.VISIBLE);
					if (isSameUserParent)
					{
						ownerDescriptionText.setmTokenColor (getResources ().getColor (R.color.same_user_indicator_color));
					}
					else
					{
						ownerDescriptionText.setmTokenColor (getResources ().getColor (R.color.different_user_indicator_color));
					}
					commentsHtml = commentsHtml.replaceAll ("<em>", "<i>");
					commentsHtml = commentsHtml.replaceAll ("</em>", "</i>");

					if (commentsHtml.toLowerCase ().contains ("<html>"))
					{
						if (commentsHtml.toLowerCase ().contains ("<body>"))
						{
							ownerDescriptionText.setText ("");
							ownerDescriptionText.fromHtml (commentsHtml);
						}
						else
						{
							commentsHtml = "<body>" + commentsHtml + "</body>";
							ownerDescriptionText.setText ("");
							ownerDescriptionText.fromHtml (commentsHtml);
						}
					}
					else if (commentsHtml.toLowerCase ().contains ("<body>"))
					{
						commentsHtml = "<html>" + commentsHtml + "</html>";
						ownerDescriptionText.setText ("");
						ownerDescriptionText.fromHtml (commentsHtml);
					}
					else
					{
						commentsHtml = "<html><body>" + commentsHtml + "</body></html>";
						ownerDescriptionText.setText ("");
						ownerDescriptionText.fromHtml (commentsHtml);
					}
				}
				else
				{
					ownerDescriptionText.setVisibility (View.GONE);
				}
			}
			else
			{
				parentUserInfoContainer.setVisibility (View.GONE);
			}
		}
	}

	/**
	 * Deletes after confirmation. The call sends the logged-in id and a one-element array with the
	 * item's _id. On success the caller gets the adapter position and action flag 1 and the screen
	 * finishes. A failure only hides the progress dialog.
	 */
	private void confirmDeleteOblavex()
	{
		new CustomDialogFragment()
			.setTitle(getResources().getString(R.string.delete_oblavex_title))
			.setMessage(getResources().getString(R.string.delete_oblavex_message))
			.setPositiveButton(getResources().getString(R.string.text_yes), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showProgressDialog();
					oblavexApi = new OblavexApi(getApplicationContext ());
					oblavexApi.deleteVideoOblavex (loggedInUserId, new String[]{oblavex._id}, new RestCallback() {
						@Override
						public void onSuccess2 (Object o)
						{
							hideProgressDialog();
							Intent dataForm = new Intent();
							// The caller receives the Oblavex's adapter position and an action flag
							// to update its list.
							dataForm.putExtra("extra_oblavex_pos", oblavex.positionInAdapter);
							dataForm.putExtra ("extra_action_required", 1);
							setResult(RESULT_OK, dataForm);
							finish ();
						}
						
						@Override
						public void onError (String failureMsg, String failureDescription, String errorCode)
						{
							hideProgressDialog();
						}
					});
				}
			})
			.setNegativeButton(getResources().getString(R.string.text_no), null)
			.setDismissible(false)
			.showOn(this);
	}

	/**
	 * The row is removed only after the server succeeds, at the position passed in. The count and
	 * toolbar state are updated after it.
	 */
	private void confirmDeleteComment(final int pos, final CommentList.CommentInfo info)
	{
		new CustomDialogFragment()
			.setMessage(getResources().getString(R.string.delete_comment_confirmation_msg))
			.setPositiveButton(getResources().getString(R.string.text_yes), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CommentConnector connector = new CommentConnector(getApplicationContext());
					connector.deleteComment(info, new RestCallback ()
					{
						@Override
						public void onSuccess2 (Object o)
						{
							commentsAdapter.remove(pos);
							updateCommentCount (false);

							KlUtils.handleToolBarScrollingState (collapsingToolbar, appBar, commentsRecyclerView);
						}
						
						@Override
						public void onError (String failureMsg, String failureDescription, String errorCode)
						{
							new KlToast (KlDetailsActivity.this, "Something went wrong").show();
						}
					});
				}
			})
			.setNegativeButton(getResources().getString(R.string.text_no), null)
			.showOn(this);
	}
	
	/**
	 * The count never goes below zero. "3" with an increment becomes "4" and "4 Comments". "1"
	 * with a decrement becomes "0" and the label hides. An empty count is treated as 0.
	 */
	private void updateCommentCount(boolean isIncrement)
	{
		int commentCount = KlUtils.isEmpty (oblavex.commentCount) ? 0 : Integer.parseInt (oblavex.commentCount);
		if (isIncrement)
		{
			commentCount += 1;
		}
		else if (commentCount > 0)
		{
			commentCount -= 1;
		}

		oblavex.commentCount = String.valueOf (commentCount);
		
		if(commentCount > 0)
		{
			commentCountText.setVisibility(View.VISIBLE);
			commentCountText.setText(commentCount + (commentCount > 1 ? " Comments" : " Comment"));
		}
		else
		{
			commentCountText.setVisibility(View.GONE);
			commentCountText.setText("");
		}
	}


	/**
	 * The tap is logged under the openContextMenu action. It then opens the report dialog for this
	 * comment, or the logged-out analytics and login flow.
	 */
	private void reportComment(int pos, CommentList.CommentInfo info)
	{
		KlAnalyticsData klAnalyticsData = new KlAnalyticsData ();
		klAnalyticsData.setAct ("btn-oblavexDetail-openContextMenu");
		klAnalyticsData.setKId (oblavex._id);
		KlAnalytics.captureKlAnalytics(getApplicationContext (),klAnalyticsData);
		if (KlUtils.isUserLoggedIn (getApplicationContext ()))
		{
			ReportOblavexDialogFragment.show (getSupportFragmentManager (), oblavex, info);
		}
		else
		{
			KlServerAnalyticsData klServerAnalyticsData = new KlServerAnalyticsData ();
			klServerAnalyticsData.setEvent ("clkgetkloojj");
			klServerAnalyticsData.setKlObject (oblavex);
			klServerAnalyticsData.setTemplate ("publicSearch");
			klServerAnalyticsData.setUtmKey ("publicSearch");
			klServerAnalyticsData.setType ("serveranalytics");
			HashMap hasmapServerUTMData;
			hasmapServerUTMData = UtmParamSingleton.getObjUtmData ("publicSearch","");
			if(hasmapServerUTMData!= null && hasmapServerUTMData.size() > 0)
			{
				klServerAnalyticsData.setUtm_campaign (hasmapServerUTMData.get ("utm_campaign").toString ());
				klServerAnalyticsData.setUtm_medium (hasmapServerUTMData.get ("utm_medium").toString ());
				klServerAnalyticsData.setUtm_source (hasmapServerUTMData.get ("utm_source").toString ());
			}
			KlAnalytics.captureKlServerAnalytics(getApplicationContext (),klServerAnalyticsData);
			LoginActivity.launch(KlDetailsActivity.this);
		}
	}
	
	/**
	 * The flag and count flip before the request; the row is redrawn when the answer arrives.
	 * Success takes the server's count. Failure flips the flag back and moves the count the other
	 * way: unliked with 4 becomes liked with 5, and a failure returns it to unliked with 4.
	 */
	private void toggleCommentLike (final int pos, final CommentList.CommentInfo info)
	{
		KlAnalyticsData klAnalyticsData = new KlAnalyticsData ();
		klAnalyticsData.setAct ("btn-oblavexDetail-likeComment");
		klAnalyticsData.setKId (oblavex._id);
		KlAnalytics.captureKlAnalytics(getApplicationContext (),klAnalyticsData);
		if (KlUtils.isUserLoggedIn (getApplicationContext ()))
		{
			if(info.isLike)
			{
				info.isLike = false;
				info.likeCount--;
			}
			else
			{
				info.isLike = true;
				info.likeCount++;
			}


			CommentConnector connector = new CommentConnector(getApplicationContext());
			connector.likeComment(info, new RestCallback ()
			{
				@Override
				public void onSuccess2 (Object o)
				{
					LikeCommentResult data = (LikeCommentResult) o;
					info.likeCount = data.data.likeCount;
					commentsAdapter.updateAt (pos, info);
				}

				@Override
				public void onError (String failureMsg, String failureDescription, String errorCode)
				{
					info.isLike = !info.isLike;
					info.likeCount += info.isLike ? 1 : -1;
					commentsAdapter.updateAt (pos, info);
					new KlToast (KlDetailsActivity.this, "Something went wrong").show();
				}
			});
		}
		else
		{
			KlServerAnalyticsData klServerAnalyticsData = new KlServerAnalyticsData ();
			klServerAnalyticsData.setEvent ("clkgetkloojj");
			klServerAnalyticsData.setKlObject (oblavex);
			klServerAnalyticsData.setTemplate ("publicSearch");
			klServerAnalyticsData.setUtmKey ("publicSearch");
			klServerAnalyticsData.setType ("serveranalytics");
			HashMap hasmapServerUTMData;
			hasmapServerUTMData = UtmParamSingleton.getObjUtmData ("publicSearch","");
			if(hasmapServerUTMData!= null && hasmapServerUTMData.size() > 0)
			{
				klServerAnalyticsData.setUtm_campaign (hasmapServerUTMData.get ("utm_campaign").toString ());
				klServerAnalyticsData.setUtm_medium (hasmapServerUTMData.get ("utm_medium").toString ());
				klServerAnalyticsData.setUtm_source (hasmapServerUTMData.get ("utm_source").toString ());
			}
			KlAnalytics.captureKlServerAnalytics(getApplicationContext (),klServerAnalyticsData);
			LoginActivity.launch(KlDetailsActivity.this);
		}
	}
	
	/**
	 * Opens the input filled with the comment, its HTML wrapped like the description or its plain
	 * text when there is no HTML. Tags record the comment and its position for the post button.
	 * Back inside the input asks whether to discard.
	 */
	private void startEditComment(final int pos, final CommentList.CommentInfo info)
	{
		this.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// Cleared so the back handler below opens a fresh discard dialog.
		confirmDialog = null;
		dragImageView.setVisibility(View.GONE);
		floatingInputContainer.setVisibility (View.VISIBLE);
		richTextToolbar.setVisibility(View.VISIBLE);
		commentEditText.setText("");
		if (info.commentsHtml != null && info.commentsHtml.length() > 0)
		{
			if (info.commentsHtml.toLowerCase ().contains ("<html>"))
			{
				if (info.commentsHtml.toLowerCase ().contains ("<body>"))
				{
					commentEditText.fromHtml (info.commentsHtml);
				}
				else
				{
					String commentsHtml = "<body>" + info.commentsHtml + "</body>";
					commentEditText.fromHtml (commentsHtml);
				}
			}
			else if (info.commentsHtml.toLowerCase ().contains ("<body>"))
			{
				String commentsHtml = "<html>" + info.commentsHtml + "</html>";
				commentEditText.fromHtml (commentsHtml);
			}
			else
			{
				String commentsHtml = "<html><body>" + info.commentsHtml + "</body></html>";
				commentEditText.fromHtml (commentsHtml);
			}
		}
		else
		{
			commentEditText.setText (info.comment);
		}
		floatingInputContainer.setTag(R.id.comment_to_be_edited, info);
		floatingInputContainer.setTag(R.id.comment_to_be_edited_position, pos);
		commentEditText.setFocusable(true);
		commentEditText.setFocusableInTouchMode(true);
		// Puts the cursor after the loaded text.
		commentEditText.setSelection(commentEditText.getText().length());
		commentEditText.requestFocus(true);
		
		commentEditText.setOnBackPressListener(new KLDescriptionTextView.OnBackPressListener()
		{
			@Override
			public void onBackPress()
			{
				// While the discard dialog is still showing and not being removed, another back
				// press is ignored.
				if(confirmDialog != null && confirmDialog != null && confirmDialog.getDialog() != null && confirmDialog.getDialog().isShowing() && !confirmDialog.isRemoving())
				{
					// Do nothing as of now
				}
				else
				{
					confirmDiscardEdit(pos, info);
				}
			}
		});
	}
	
	/**
	 * Yes drops the edit, hides the input and toolbar, removes the back listener and sets the
	 * keyboard mode back to hidden. No calls startEditComment again with the same comment, which
	 * reloads that comment's stored text into the input.
	 */
	private void confirmDiscardEdit(final int pos, final CommentList.CommentInfo info)
	{
		confirmDialog = new CustomDialogFragment()
			.setMessage(getResources ().getString (R.string.discard_changes_confirmation_msg))
			.setPositiveButton(getResources ().getString (R.string.text_yes), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					KlUtils.hideSoftKeyboard (KlDetailsActivity.this);
					commentEditText.setText ("");
					floatingInputContainer.setVisibility (View.GONE);
					richTextToolbar.setVisibility(View.GONE);
					commentEditText.setOnBackPressListener (null);
					getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			})
			.setNegativeButton(getResources ().getString (R.string.text_no), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startEditComment(pos, info);
				}
			})
			.setDismissible(false)
			.showOn(this);
	}
	
	/**
	 * Same flow as the shared-with text tap. Logged-in users get the shared list for this item and
	 * its creator; others get the analytics event and the login screen.
	 */
	private void openSharedUserList()
	{
		KlAnalyticsData klAnalyticsData = new KlAnalyticsData ();
		klAnalyticsData.setAct ("btn-oblavexDetail-sharedWithPeople");
		klAnalyticsData.setKId (oblavex._id);
		KlAnalytics.captureKlAnalytics(getApplicationContext (),klAnalyticsData);
		if (KlUtils.isUserLoggedIn (getApplicationContext ()))
		{
			Intent intent = new Intent (getApplicationContext (), SharedUserListActivity.class);
			intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra ("oblavexId", oblavex.id);
			intent.putExtra ("klCreatorId", oblavex.userId);
			getApplicationContext ().startActivity (intent);
		}
		else
		{
			KlServerAnalyticsData klServerAnalyticsData = new KlServerAnalyticsData ();
			klServerAnalyticsData.setEvent ("clkgetkloojj");
			klServerAnalyticsData.setKlObject (oblavex);
			klServerAnalyticsData.setTemplate ("publicSearch");
			klServerAnalyticsData.setUtmKey ("publicSearch");
			klServerAnalyticsData.setType ("serveranalytics");
			HashMap hasmapServerUTMData;
			hasmapServerUTMData = UtmParamSingleton.getObjUtmData ("publicSearch","");
			if(hasmapServerUTMData!= null && hasmapServerUTMData.size() > 0)
			{
				klServerAnalyticsData.setUtm_campaign (hasmapServerUTMData.get ("utm_campaign").toString ());
				klServerAnalyticsData.setUtm_medium (hasmapServerUTMData.get ("utm_medium").toString ());
				klServerAnalyticsData.setUtm_source (hasmapServerUTMData.get ("utm_source").toString ());
			}
			KlAnalytics.captureKlServerAnalytics(getApplicationContext (),klServerAnalyticsData);
			LoginActivity.launch(KlDetailsActivity.this);
		}
	}
	
	/**
	 * Sends oblavex.isLiked to the server and redraws the icon once the response arrives.
	 */
	private void toggleLike()
	{
		// Disabled while the request runs, so a second tap cannot flip isLiked again before the
		// answer.
		likeImage.setEnabled(false);
		OblavexRestClient oblavexRestClient = new OblavexRestClient(this);
		oblavexRestClient.likeOblavex (oblavex._id, oblavex.isLiked, new RestCallback ()
		{
			@Override
			public void onSuccess2 (Object o)
			{
				LikeResult data = (LikeResult) o;
				oblavex.likeCount = String.valueOf (data.data.likeCount);
				
				likeImage.setEnabled(true);
				if (oblavex.isLiked)
				{
					likeImage.setImageResource (R.drawable.ic_like_24dp);
					likeImage.setContentDescription ("liked");
				}
				else
				{
					likeImage.setImageResource (R.drawable.ic_like_border_24dp);
					likeImage.setContentDescription ("unliked");
				}
				// The server count drives the label: 0 hides it, 1 shows "1 Like", more shows "N
				// Likes".
				if (data.data.likeCount != 0)
				{
					likeCountText.setText(""+data.data.likeCount+(data.data.likeCount > 1 ? " Likes" : " Like"));
					likeCountText.setVisibility(View.VISIBLE);
				}
				else
				{
					likeCountText.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onError (String failureMsg, String failureDescription, String errorCode)
			{
				// Failure restores the previous isLiked. The icon changes only on success, so
				// nothing needs redrawing here.
				oblavex.isLiked = !oblavex.isLiked;
				likeImage.setEnabled(true);
			}
		});
	}
	
	// Counts a view once per Oblavex and reports it to the server
	private void incrementViewCount()
	{
		String kId = oblavex.id;
		if (KlUtils.isEmpty (kId))
		{
			kId = oblavex._id;
		}
		// The static cache lets this run once per id. The count goes up locally ("" gives "1",
		// "41" gives "42") and is redrawn, then the server call stores its own value without
		// another redraw. A count that does not parse skips the local step but is still reported.
		if (!ViewCountUtils.sViewCountCache.contains (kId))
		{
			ViewCountUtils.sViewCountCache.add (kId);
			try
			{
				if (KlUtils.isEmpty (oblavex.viewCount))
				{
					oblavex.viewCount = "1";
				}
				else
				{
					oblavex.viewCount = String.valueOf (Long.valueOf (oblavex.viewCount).longValue () + 1L);
				}
				updateViewsAndTime (oblavex);
			}
			catch (NumberFormatException e)
			{
			}
			refreshViewCount (oblavex, false);
		}
	}
	
	@Override
	protected void onSwipeRight()
	{
		// Swipe-right exit: releases the player and returns the item the same way back does.
		// finish then applies the slide-out transition.
		if(playerFragment != null)
		{
			playerFragment.releasePlayer();
		}
		Intent data = new Intent();
		data.putExtra("extra_oblavex_data", oblavex);
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * Feeds the scroll listener from the comment fields. Each load-more request moves the page up
	 * by one and the offset by ten. Without a network connection nothing is requested and loading
	 * stays off.
	 */
	private PaginationScrollListener paginationListener = new PaginationScrollListener ()
	{
		@Override
		public int getTotalPageCount ()
		{
			// The total page count reported is the current page plus one.
			return paginationListener != null ? currentCommentPage + 1 : 1;
		}
		
		@Override
		public boolean isLastPage ()
		{
			return paginationListener != null ? isLastCommentPage : true;
		}
		
		@Override
		public boolean isLoading ()
		{
			return paginationListener != null ? isLoadingComments : false;
		}
		
		@Override
		public void loadMoreItems ()
		{
			if (paginationListener != null)
			{
				if(KlNetworkUtils.isConnected (KlDetailsActivity.this))
				{
					isLoadingComments = true;
					currentCommentPage += 1;
					loadNextComments();
				}
				else
				{
					isLoadingComments = false;
				}
			}
		}
	};
	
	private void loadNextComments()
	{
		// Steps of ten match loadComments, which treats fewer than ten rows as the last page:
		// offsets 0, 10, 20.
		commentOffset += 10;
		loadComments(String.valueOf (commentOffset), true);
	}
	
	private void loadComments(String offSetStr, final boolean isLoadMore)
	{
		// The spinner is shown for both first loads and load-more requests.
		commentProgress.setVisibility(View.VISIBLE);
		CommentConnector connector = new CommentConnector(getApplicationContext ());
		connector.getComment(offSetStr, oblavex.id, new RestCallback ()
		{
			@Override
			public void onSuccess2 (Object o)
			{
				// The first load replaces the layout manager and adapter with fresh ones; later
				// pages are appended to the current adapter.
				ArrayList<CommentList.CommentInfo> data = (ArrayList<CommentList.CommentInfo>) o;
				commentProgress.setVisibility(View.GONE);
				isLoadingComments = false;
				commentsAdapter.notifyDataSetChanged();
				if(isLoadMore)
				{
					commentsAdapter.addAll(data);
				}
				else
				{
					commentsLayoutManager = new LinearLayoutManager(KlDetailsActivity.this);
					commentsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
					commentsRecyclerView.setLayoutManager(commentsLayoutManager);
					paginationListener.setLayoutManager(commentsLayoutManager);
					commentsAdapter = new CommentsAdapter(KlDetailsActivity.this);
					commentsAdapter.addAll(data);
					commentsRecyclerView.setNestedScrollingEnabled(false);
					commentsRecyclerView.setAdapter(commentsAdapter);
					// A new adapter needs the comment action listener again, which
					// bindCommentsListener provides.
					bindCommentsListener();
				}
				// Fewer than ten rows mark the last page, so seven rows stop further loads.
				// Exactly ten allows another request.
				if(data.size() < 10)
				{
					isLastCommentPage = true;
				}
				else
				{
					isLastCommentPage = false;
				}

				if(!isLoadMore)
				{
					// Only a first load sets the toolbar scrolling state again.
					KlUtils.handleToolBarScrollingState (collapsingToolbar, appBar, commentsRecyclerView);
				}
			}
			
			@Override
			public void onError (String failureMsg, String failureDescription, String errorCode)
			{
				// Loading is cleared so scrolling can start another request.
				isLoadingComments = false;
				commentProgress.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Same routing as the listener set in setupListeners, for each adapter that loadComments
	 * creates.
	 */
	public void bindCommentsListener()
	{
		commentsAdapter.setActionOnCommentListener (new CommentsAdapter.ActionOnCommentListener()
		{
			@Override
			public void onClick(int pos, View anchorView, MenuItem menuItem, CommentList.CommentInfo info)
			{
				int menuID = menuItem != null ? menuItem.getItemId () : anchorView.getId();
				switch (menuID)
				{
					case R.id.delete_comment:
						confirmDeleteComment (pos, info);
						break;
					case R.id.edit_comment:
						startEditComment (pos, info);
						break;
					case R.id.like:
						toggleCommentLike (pos, info);
						break;
					case R.id.report_comment:
						reportComment (pos, info);
						break;
					default:
						break;
				}
			}
			@Override
			public void onClickOfLikeCount(int position, View anchorView, MenuItem menuItem, CommentList.CommentInfo info)
			{
				final Intent intent = new Intent(KlDetailsActivity.this, SharedUserListActivity.class);
				intent.putExtra("toId", info._id);
				intent.putExtra("type", "likeComment");
				intent.putExtra("title", "Liked by");
				startActivity(intent);
			}
		});
	}

	/**
	 * Shared by the context and share popups, and always returns true. Edit and reshare open
	 * AddEditActivity under 101, and only an edit result updates this screen. Report opens the
	 * dialog for the whole item.
	 */
	private PopupMenu.OnMenuItemClickListener contextMenuItemListener = new PopupMenu.OnMenuItemClickListener()
	{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			switch (item.getItemId())
			{
				case R.id.delete_oblavex:
					confirmDeleteOblavex();
					break;
				case R.id.edit_oblavex:
					AddEditActivity.start(KlDetailsActivity.this, oblavex, "edit", 101);
					break;
				case R.id.social_share:
					shareOblavex(oblavex);
					break;
				case R.id.share_as_text:
					try
					{
						// Sends the item's url through an SMS intent. Without an SMS app,
						// ActivityNotFoundException becomes a toast.
						startActivity (KlUtils.createSMSIntent (oblavex.oblavexUrl, null, null));
					}
					catch(ActivityNotFoundException e)
					{
						new KlToast (getApplicationContext (), "No SMS app found to send this Oblavex").show ();
					}
					break;
				case R.id.share_oblavex:
					AddEditActivity.start(KlDetailsActivity.this, oblavex, "reshare", 101);
					break;
				case R.id.report_oblavex:
					ReportOblavexDialogFragment.show(getSupportFragmentManager(), oblavex);
					break;
				default:
					break;
			}
			return true;
		}
	};

	/**
	 * Called by DescriptionMovementMethod. Null or empty links are ignored.
	 */
	@Override
	public void onLinkClicked (String link, DescriptionMovementMethod.LinkInfo linkInfo)
	{
		if(link != null && link.length() >0)
		{
			// This link stands for the "shared with x people" text
			String shareWithText = "https://www.sharedwithkloojj.com?oblavex_text={sharedwithxpeople}";
			// Compared ignoring case. Any other link opens in the in-app browser.
			if(link.equalsIgnoreCase (shareWithText))
			{
				openSharedUserList ();
			}
			else
			{
				InAppBrowserActivity.start (KlDetailsActivity.this, link, false);
			}
		}
	}

	/**
	 * Long presses on description links do nothing here.
	 */
	@Override
	public void onLongClick(String link)
	{

	}
}
