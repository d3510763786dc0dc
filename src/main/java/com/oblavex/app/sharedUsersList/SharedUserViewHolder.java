/*
 * Binds one shared-user row of a RecyclerView list: a name line, a username line, a profile
 * picture and a follow button. The constructor stores the context before calling findViews, which
 * looks up the row's views and reads the signed-in user's id from KlUserPref, so each later bind
 * can compare the row's user against that id. bind hands each SharedUser to bindUser. bindUser
 * fills the text and image, then sets the username line and follow button's visibility from three
 * facts: whether the row is the signed-in user, whether it has a name, and whether it has only an
 * email. Last, it styles the button by follow state.
 */
package com.oblavex.app.sharedUsersList;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Glide;
import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.domain.bean.sharedUserList.SharedUserListResult;
import com.oblavex.app.feed.holder.FeedViewConfig;

public class SharedUserViewHolder extends RecyclerView.ViewHolder {

    public boolean isSelected = false;
    Context context;
    ImageView profileImage;
    TextView nameText;
    TextView usernameText;
    Button followButton;
    String listOwnerId = null;
    ViewGroup listLayout;
    protected FeedViewConfig listener;
    String currentUserId = null;

    public SharedUserViewHolder(Context context, View itemView, FeedViewConfig listener,
                                boolean mnthObj, String listOwnerId) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        this.listOwnerId = listOwnerId;

        findViews(itemView);
    }


    public static String maskEmail(String email, String maskChars) {
        StringBuilder maskedEmail = new StringBuilder();
        int mailIndex = email.indexOf("@");
        String atTheRateAndDomain = email.substring(mailIndex, email.length());
        String localEmail = email.substring(0, mailIndex);
        for (int i = 0; i < localEmail.length(); i++) {
            if (i <= 1) {
                maskedEmail.append(localEmail.charAt(i));
            } else if (localEmail.charAt(i) == ' ' || localEmail.charAt(i) == '@' || localEmail.charAt(i) == '.') {
                maskedEmail.append(localEmail.charAt(i));
            } else {
                maskedEmail.append('X');
            }
        }
        maskedEmail.append(atTheRateAndDomain);

        return maskedEmail.toString();
    }

    /**
     * A null name or username becomes empty text, so a recycled row never keeps the previous
     * user's values.
     */
    private void bindUser(int position, SharedUserListResult.SharedUser user) {
        if (user.name != null) {
            nameText.setText(user.name);
        } else {
            nameText.setText("");
        }

        // With a photoUrl, first tries the image stored under the user's id with a .jpeg suffix
        // and falls back to the photoUrl path only if that load fails. Without one, the bundled
        // default icon is shown.
        if (user.photoUrl != null) {
            Glide.with(context.getApplicationContext())
                    .load("https://storage.googleapis.com/example-user-profile-img/" + user._id + ".jpeg")
                    .error(Glide.with(context)
                            .load("https://storage.googleapis.com/example-user-profile-img/" + user.photoUrl))
                    .into(profileImage);
        } else {
            Glide.with(context.getApplicationContext())
                    .load(Integer.valueOf(R.drawable.default_user_icon))
                    .into(profileImage);
        }


        if (user.username != null) {
            usernameText.setText(user.username);
        } else {
            usernameText.setText("");
        }

        // currentUserId is read with a default of "". INVISIBLE keeps the button's space in the
        // row, while GONE on the username line lets the name stand alone.
        if (currentUserId != null && user._id != null) {
            // The signed-in user's own row never offers follow. Without a name it shows the email
            // unmasked, unlike other users' rows.
            if (currentUserId.equalsIgnoreCase(user._id)) {
                nameText.setText(user.name);
                usernameText.setVisibility(View.GONE);
                if (user.name != null && user.name.length() > 0) {
                    nameText.setText(user.name);
                    usernameText.setVisibility(View.VISIBLE);
                    followButton.setVisibility(View.INVISIBLE);
                } else {
                    nameText.setText(user.email);
                    usernameText.setVisibility(View.GONE);
                    followButton.setVisibility(View.INVISIBLE);
                }
            } else if (user.name != null && user.name.length() > 0) {
                nameText.setText(user.name);
                usernameText.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.VISIBLE);
            } else if (user.email.length() > 0) {
                // Reached only when name is null or empty, so email must be non-null here. Other
                // users' emails are shown only in masked form and cannot be followed.
                String masked = maskEmail(user.email, "x");
                nameText.setText(masked);
                usernameText.setVisibility(View.GONE);
                followButton.setVisibility(View.INVISIBLE);
            } else {
                // Name and email are both empty, so nameText keeps the empty text set above.
                usernameText.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.INVISIBLE);
            }
        } else {
            // Same name-or-masked-email choice as above, but the follow button's visibility is
            // left as it was.
            if (user.name != null && user.name.length() > 0) {
                nameText.setText(user.name);
                usernameText.setVisibility(View.VISIBLE);
            } else if (user.email.length() > 0) {
                String masked = maskEmail(user.email, "x");
                nameText.setText(masked);
                usernameText.setVisibility(View.GONE);
            } else {
                usernameText.setVisibility(View.VISIBLE);
            }
        }

        // Styles the button even when it ends up hidden, so a recycled row never keeps the
        // previous user's following look.
        if (user.isFollowing) {
            followButton.setText("Following");
            followButton.setTextColor(Color.parseColor("#FFFFFF"));
            followButton.setBackground(context.getDrawable(R.drawable.ractangular_button_login_signup));
            followButton.setSelected(true);
        } else {
            followButton.setText("Follow");
            followButton.setTextColor(Color.parseColor("#1b75bb"));
            followButton.setBackground(context.getDrawable(R.drawable.ractangular_button_follow));
            followButton.setSelected(false);
        }

        // Runs last so it overrides any visibility chosen above; the "systemuser" row and the
        // rows of a following list never offer follow.
        if ("systemuser".equalsIgnoreCase(user._id) || user.isNeedToHideFollowButton) {
            followButton.setVisibility(View.INVISIBLE);
        }
    }

    public void bind(int position, SharedUserListResult.SharedUser mntnObj) {
        bindUser(position, mntnObj);
    }

    /**
     * Must run after the context field is set, because reading the signed-in user's id from
     * KlUserPref needs it; the constructor keeps that order.
     */
    public void findViews(View itemView) {
        profileImage = itemView.findViewById(R.id.imgViewSharedUserProfile);
        nameText = itemView.findViewById(R.id.txtViewUserSharedFullName);
        usernameText = itemView.findViewById(R.id.txtViewUserSharedShortName);
        followButton = itemView.findViewById(R.id.btnFollowing);
        listLayout = itemView.findViewById(R.id.sharedUser_list_layout);
        currentUserId = KlUserPref.getInstance(context).getString("mUId", "");
    }


}
