/*
 * Inflates the profile header into itself and shows one user's name, username, picture, badge,
 * follow button, counts and social links. bindFullProfile fills everything and sets up the link
 * buttons. bindCompactProfile fills only the name, picture, badge and follow button, and hides the
 * social info container. Both post a task that records the container's measured height after
 * layout; setInfoVisible then animates the container's height between that value and 0. Social
 * buttons share one click listener that opens the tapped network's first link in the in-app
 * browser, read from the bound userData.
 */
package com.oblavex.app.userprofile;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.widget.CircledImageView;
import com.oblavex.app.common.widget.FollowButton;
import com.oblavex.app.domain.bean.userinfo.UserData;
import com.oblavex.app.inappbrowser.InAppBrowserActivity;

public class ProfileInfoView extends LinearLayout {
  public CircledImageView profileImage;
  public CircledImageView dummyProfileImage;
  public TextView oblavexCountValue;
  public TextView followingCountValue;
  public TextView followersCountValue;
  public TextView oblavexCountLabel;
  public FollowButton followButton;
  private CircledImageView badgeImage;
  private Context context;
  /**
   * Height the container grows to when expanded. It stays 0 until the posted measurement runs
   * after a bind, so an animation started earlier runs from 0 to 0.
   */
  private int infoHeight;
  /**
   * true means the social info container is collapsed or collapsing, and false means expanded; it
   * starts false.
   */
  private boolean infoVisible;
  private TextView usernameText;
  private TextView nameText;
  private View rootView;
  private ViewGroup socialInfoContainer;
  private ViewGroup socialLinksContainer;
  private ViewGroup nameImageContainer;
  /**
   * true from setInfoVisible until an animator reports its end.
   */
  private boolean animating;
  /**
   * Last animator started, kept so setInfoVisible can cancel it before starting the opposite one.
   */
  private ValueAnimator infoAnimator;
  private UserData userData;
  private ImageButton facebookButton;
  private ImageButton youtubeButton;
  private ImageButton instagramButton;
  private ImageButton twitterButton;
  private ImageButton gplusButton;
  private ImageButton blogButton;
  /**
   * Signed-in user's id, read once in init with a default of "", so the equalsIgnoreCase calls in
   * the bind methods do not run on null.
   */
  private String currentUserId;

  /**
   * Every constructor runs init, so inflation and view lookups happen however the view is created.
   */
  public ProfileInfoView(Context context) {
    super(context);
    init(context);
  }

  public ProfileInfoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ProfileInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    this.context = context;
    // Inflates with this view as the root, so the layout's views become children of this
    // LinearLayout and the findViewById calls below find them.
    rootView = inflate(this.context, R.layout.user_profile_info_view, this);
    setBackgroundColor(ContextCompat.getColor(this.context, R.color.user_profile_info_bg));
    setGravity(Gravity.CENTER_VERTICAL);
    setOrientation(LinearLayout.VERTICAL);
    int paddingTop = (int) this.context.getResources().getDimension(R.dimen.dp5);
    int paddingBottom = (int) this.context.getResources().getDimension(R.dimen.dp0);
    int paddingHorizontal = (int) this.context.getResources().getDimension(R.dimen.dp10);
    setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);

    profileImage = (CircledImageView) findViewById(R.id.profile);
    badgeImage = (CircledImageView) findViewById(R.id.profile_badge);
    dummyProfileImage = (CircledImageView) findViewById(R.id.profile_dummy);
    nameText = (TextView) findViewById(R.id.name);
    usernameText = (TextView) findViewById(R.id.username);
    followButton = (FollowButton) findViewById(R.id.btn_follow_progress);
    oblavexCountValue = (TextView) findViewById(R.id.oblavex_count_value);
    followingCountValue = (TextView) findViewById(R.id.following_count_value);
    followersCountValue = (TextView) findViewById(R.id.followers_count_value);
    socialInfoContainer = (ViewGroup) findViewById(R.id.social_info_container);
    nameImageContainer = (ViewGroup) findViewById(R.id.profile_name_img_container);
    socialLinksContainer = (ViewGroup) findViewById(R.id.social_info_url_container);
    oblavexCountLabel = (TextView) findViewById(R.id.oblavex_count);
    oblavexCountValue.setTag(1);

    infoVisible = false;
    animating = false;
    currentUserId = KlUserPref.getInstance(context.getApplicationContext()).getString("mUId", "");
  }

  /**
   * Copies infoHeight when the animation is built, so a later measurement does not change a
   * running expand. Height steps linearly from 0 to infoHeight over 500 ms; with infoHeight 200,
   * the container is 100 px tall at 250 ms.
   */
  private void expandView(final View view) {
    final int infoHeight = this.infoHeight;

    view.getLayoutParams().height = 1;
    ValueAnimator animator = infoAnimator = ValueAnimator.ofInt(0, infoHeight);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator interpolator) {
        view.getLayoutParams().height = (int) interpolator.getAnimatedValue();
        view.requestLayout();
      }
    });
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // Also reached after cancel, since ValueAnimator.cancel reports the end to listeners.
        animating = false;
        view.clearAnimation();
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });
    animator.setDuration(500);
    animator.setInterpolator(new LinearInterpolator());
    animator.start();
  }

  /**
   * Reads infoHeight when the animator is built and shrinks linearly from it to 0 over 500 ms.
   * Visibility is left VISIBLE at height 0.
   */
  private void collapseView(final View view) {
    ValueAnimator animator = infoAnimator = ValueAnimator.ofInt(infoHeight, 0);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator interpolator) {
        view.getLayoutParams().height = (int) interpolator.getAnimatedValue();
        view.requestLayout();
      }
    });
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        animating = false;
        view.clearAnimation();
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }

      @Override
      public void onAnimationStart(Animator animation) {
      }
    });

    animator.setDuration(500);
    animator.setInterpolator(new LinearInterpolator());
    animator.start();
  }

  /**
   * Checks each of six networks in turn. A network with a non-null, non-empty list gets its button
   * looked up, shown and wired to the shared click listener. The links container is hidden when
   * userData or socialLinks is null, or when no network has links.
   */
  private void setupSocialLinks(UserData userData) {
    if (userData != null && userData.socialLinks != null) {
      boolean noSocialLink = true;
      if (userData.socialLinks.Facebook != null && !userData.socialLinks.Facebook.isEmpty()) {
        // Setup Facebook Link
        facebookButton = (ImageButton) findViewById(R.id.action_facebook);
        facebookButton.setVisibility(View.VISIBLE);
        facebookButton.setOnClickListener(socialLinkClickListener);
        noSocialLink = false;
      }

      if (userData.socialLinks.Youtube != null && !userData.socialLinks.Youtube.isEmpty()) {
        youtubeButton = (ImageButton) findViewById(R.id.action_youtube);
        youtubeButton.setVisibility(View.VISIBLE);
        youtubeButton.setOnClickListener(socialLinkClickListener);
        noSocialLink = false;
      }

      if (userData.socialLinks.Instagram != null && !userData.socialLinks.Instagram.isEmpty()) {
        instagramButton = (ImageButton) findViewById(R.id.action_instagram);
        instagramButton.setVisibility(View.VISIBLE);
        instagramButton.setOnClickListener(socialLinkClickListener);
        noSocialLink = false;
      }

      if (userData.socialLinks.Twitter != null && !userData.socialLinks.Twitter.isEmpty()) {
        twitterButton = (ImageButton) findViewById(R.id.action_twitter);
        twitterButton.setVisibility(View.VISIBLE);
        twitterButton.setOnClickListener(socialLinkClickListener);
        noSocialLink = false;
      }

      if (userData.socialLinks.gPlus != null && !userData.socialLinks.gPlus.isEmpty()) {
        gplusButton = (ImageButton) findViewById(R.id.action_gplus);
        gplusButton.setVisibility(View.VISIBLE);
        gplusButton.setOnClickListener(socialLinkClickListener);
        noSocialLink = false;
      }

      if (userData.socialLinks.Blog != null && !userData.socialLinks.Blog.isEmpty()) {
        blogButton = (ImageButton) findViewById(R.id.action_blog);
        blogButton.setVisibility(View.VISIBLE);
        blogButton.setOnClickListener(socialLinkClickListener);
        noSocialLink = false;
      }

      if (noSocialLink) {
        socialLinksContainer.setVisibility(View.GONE);
      }
    } else {
      socialLinksContainer.setVisibility(View.GONE);
    }
  }

  public void bindFullProfile(UserData userData) {
    // A null userData leaves every view unchanged.
    if (userData != null) {
      this.userData = userData;

      nameText.setText(userData.name);
      usernameText.setText(userData.username);
      oblavexCountValue.setText(userData.kloojjs);
      followingCountValue.setText(userData.following);
      followersCountValue.setText(userData.follow);
      // With a photoUrl, first tries the image stored under the user's id with a .jpeg suffix and
      // falls back to the photoUrl path. Without one, the previously shown picture stays.
      if (!KlUtils.isEmpty(userData.photoUrl)) {
        Glide.with(context.getApplicationContext())
                .load("https://storage.googleapis.com/example-user-profile-img/" + this.userData._id + ".jpeg")
                .error(Glide.with(context).load("https://storage.googleapis.com/example-user-profile-img/"
                        + userData.photoUrl))
                .into(profileImage);
      }

      // The badge is shown only when there is a badgeUrl; a failed load shows the user icon
      // instead.
      if (!KlUtils.isEmpty(userData.badgeUrl)) {
        badgeImage.setVisibility(VISIBLE);
        Glide.with(context.getApplicationContext())
                .load("https://storage.googleapis.com/example-user-profile-img/" + userData.badgeUrl)
                .apply(new RequestOptions().error(R.drawable.ic_oblavex_user_24dp))
                .into(badgeImage);
      } else {
        badgeImage.setVisibility(GONE);
      }

      // The signed-in user's own profile hides the follow button, and other profiles set it from
      // isFollowing. A null _id counts as another user.
      if(currentUserId.equalsIgnoreCase(userData._id)){
        followButton.setVisibility(GONE);
      }
      else {
        followButton.setFollowing(userData.isFollowing);
      }

      setupSocialLinks(userData);
      // Posted so the read happens after the new content has been laid out; reading the measured
      // height here would give the value from before this bind.
      rootView.post(new Runnable() {
        @Override
        public void run() {
          infoHeight = socialInfoContainer.getMeasuredHeight();
        }
      });
    }
  }

  /**
   * Runs only when the requested state differs; a running animator is cancelled before the new one
   * starts. true shrinks the container to 0; false makes it VISIBLE and
   * grows it to infoHeight.
   */
  public void setInfoVisible(boolean visible) {
    if (infoVisible != visible) {
      infoVisible = visible;
      // Cancel comes before animating is set to true, because cancelling fires the old animator's
      // end callback, which sets animating to false.
      if (infoAnimator != null) {
        infoAnimator.cancel();
      }
      animating = true;
      if (infoVisible) {
        collapseView(socialInfoContainer);
      } else {
        // Needed because bindCompactProfile leaves the container GONE, while collapseView leaves
        // it VISIBLE at height 0.
        socialInfoContainer.setVisibility(VISIBLE);
        expandView(socialInfoContainer);
      }
    }
  }

  /**
   * Compact variant with no counts or social links. The picture loads straight from photoUrl, with
   * the user icon on error.
   */
  public void bindCompactProfile(UserData userData) {
    if (userData != null) {
      this.userData = userData;

      nameText.setText(userData.name);
      usernameText.setText(userData.username);
      if (!KlUtils.isEmpty(userData.photoUrl)) {
        Glide.with(context.getApplicationContext())
                .load("https://storage.googleapis.com/example-user-profile-img/" + userData.photoUrl)
                .apply(new RequestOptions().error(R.drawable.ic_oblavex_user_24dp))
                .into(profileImage);
      }

      if (!KlUtils.isEmpty(userData.badgeUrl)) {
        badgeImage.setVisibility(VISIBLE);
        Glide.with(context.getApplicationContext())
                .load("https://storage.googleapis.com/example-user-profile-img/" + userData.badgeUrl)
                .apply(new RequestOptions().error(R.drawable.ic_oblavex_user_24dp))
                .into(badgeImage);
      } else {
        badgeImage.setVisibility(GONE);
      }

      if(currentUserId.equalsIgnoreCase(userData._id)){
        followButton.setVisibility(GONE);
      }
      else {
        followButton.setFollowing(userData.isFollowing);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) followButton.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
      }

      // Hidden outright; setInfoVisible(false) makes it VISIBLE again before expanding it.
      socialInfoContainer.setVisibility(GONE);
      rootView.post(new Runnable() {
        @Override
        public void run() {
          infoHeight = socialInfoContainer.getMeasuredHeight();
        }
      });
    }
  }

  /**
   * Picks the first link in the list matching the tapped button's id, reading the currently bound
   * userData. get(0) holds for buttons wired by setupSocialLinks, which attaches this listener
   * only where that list was non-empty. An unmatched id passes a null link.
   */
  private View.OnClickListener socialLinkClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      String link = null;

      switch (v.getId()) {
        case R.id.action_facebook:
          link = userData.socialLinks.Facebook.get(0).link;
          break;
        case R.id.action_youtube:
          link = userData.socialLinks.Youtube.get(0).link;
          break;
        case R.id.action_instagram:
          link = userData.socialLinks.Instagram.get(0).link;
          break;
        case R.id.action_twitter:
          link = userData.socialLinks.Twitter.get(0).link;
          break;
        case R.id.action_gplus:
          link = userData.socialLinks.gPlus.get(0).link;
          break;
        case R.id.action_blog:
          link = userData.socialLinks.Blog.get(0).link;
          break;
      }

      InAppBrowserActivity.start(context, link, false);
    }
  };
}
