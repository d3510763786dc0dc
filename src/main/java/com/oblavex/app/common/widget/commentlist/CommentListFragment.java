/*
 * Shows a post's comments in a bottom sheet and lets the user add, edit, delete, like or report
 * them through a rich-text input. Comments are loaded from CommentConnector ten at a time. show()
 * passes the post as a parcel argument and makes the caller the target fragment. onAttach stores
 * the context, onCreateView builds the views, listeners and style toolbar in that order, and
 * onViewCreated fetches the first page. Adds, edits and deletes change the adapter only after the
 * server call succeeds, while a like changes the comment first and is undone on error. On close
 * the target fragment gets a single result, carrying the post only when its comment count changed.
 */
package com.oblavex.app.common.widget.commentlist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import com.chinalwb.are.styles.a.c_2;
import com.chinalwb.are.styles.a.d;
import com.chinalwb.are.styles.a.e;
import com.chinalwb.are.styles.a.f;
import com.chinalwb.are.styles.a.g;
import com.chinalwb.are.styles.a.h;
import com.chinalwb.are.styles.a.i;
import com.chinalwb.are.styles.toolbar.b_2;
import com.oblavex.app.BaseOblavexActivity;
import com.oblavex.app.R;
import com.oblavex.app.common.reportkloojj.ReportOblavexDialogFragment;
import com.oblavex.app.common.utils.BottomSheetUtil;
import com.oblavex.app.common.utils.KlNetworkUtils;
import com.oblavex.app.common.utils.KlToast;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.utils.KlUtils;
import com.oblavex.app.common.utils.pagination.PaginationScrollListener;
import com.oblavex.app.common.widget.descriptiontext.DescriptionTextAdapter;
import com.oblavex.app.common.widget.descriptiontext.KLDescriptionTextView;
import com.oblavex.app.common.widget.descriptiontext.PrefixTokenizer;
import com.oblavex.app.domain.bean.feed.AddCommentResponse;
import com.oblavex.app.domain.bean.feed.CommentList;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.bean.feed.LikeCommentResult;
import com.oblavex.app.domain.rest.CommentConnector;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.app.sharedUsersList.SharedUserListActivity;
import com.oblavex.customdialog.CustomDialogFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The fragment owns the pagination state and the edit-mode state (tags on the input container). It
 * keeps one post object whose commentCount is changed locally and handed back to the target
 * fragment when the sheet closes.
 */
public class CommentListFragment extends BottomSheetDialogFragment {

    /**
     * Page counter value before any "load more" has run; the first fetch in onViewCreated counts
     * as this page.
     */
    private static final int PAGE_START = 0;

    private View mRootView;
    private b_2 mToolbar;
    private AppCompatTextView mTitleComment;
    private AppCompatImageView mPostComment;
    private RecyclerView mRecyclerView;
    private OblavexData mOblavexData;
    private CommentsAdapter mCommentsAdapter;
    private LinearLayout mFloatingInputContainer;
    /**
     * The input that both new comments and edits are typed into; its HTML is read back with
     * getHtml and filled with fromHtml.
     */
    private KLDescriptionTextView mCommentEditText;
    private String loggedInUserId;
    private KlUserPref mUserPref;
    private Toolbar mRichTextToolBar;
    private Context mContext;
    /**
     * True only while a page requested by the scroll listener is in flight; the listener reads it
     * so it does not request overlapping pages.
     */
    private boolean isLoading = false;
    /**
     * Set when a page returns fewer than 10 comments, which stops further "load more" requests.
     */
    private boolean isLastPage = false;
    private int mCurrentPage = PAGE_START;
    /**
     * Skip value sent to the server: 0 for the first page, then 10, 20 and so on. It moves in step
     * with mCurrentPage and is rolled back with it when a page load fails.
     */
    Integer offset = 0;
    /**
     * Set by updateCommentCount; only then does the closing result include the modified post.
     */
    private boolean isInformationChanged = false;
    /**
     * Guards goBackWithResult, which both onCancel and onDismiss call, so the target gets one
     * result per sheet.
     */
    private boolean isResultSent = false;

    /**
     * The post travels under "extra_oblavex_data", which initView reads back. Request code 105 is
     * what goBackWithResult reports to the target fragment.
     */
    public static void show(@NonNull Fragment targetFragment, @NonNull FragmentManager fragmentManager, @NonNull OblavexData oblavexData) {
        CommentListFragment commentListFragment = new CommentListFragment();
        Bundle extras = new Bundle();
        extras.putParcelable("extra_oblavex_data", oblavexData);
        commentListFragment.setArguments(extras);
        commentListFragment.setTargetFragment(targetFragment, 105);
        commentListFragment.show(fragmentManager, CommentListFragment.class.getSimpleName());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        goBackWithResult();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        goBackWithResult();
    }

    @Override
    public void onStart() {
        super.onStart();
        View view = getDialog().findViewById(R.id.design_bottom_sheet);
        // Integer division comes first: a 2200 px tall screen gives 2200 / 11 = 200, then 200 * 9
        // = 1800 px, about 82% of the screen.
        int peekHeight = Resources.getSystem().getDisplayMetrics().heightPixels / 11 * 9;
        view.getLayoutParams().height = peekHeight;
        BottomSheetBehavior behavior = BottomSheetBehavior.from(view);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.comments_list_layout, container, false);
        // Resizes the activity window for the soft keyboard so the floating input stays above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        new BottomSheetUtil((AppCompatActivity) getActivity(), mRootView);
        initView();
        initListeners();
        initToolbar();
        return mRootView;
    }

    // Returns true when the reported display height equals the real screen height.
    public static boolean hasPermanentKeys(Activity mainActivity) {
        int realHeight;
        int displayHeight;
        Display mDisplay = mainActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);

        // initial values
        displayHeight = metrics.heightPixels;
        realHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // for < 4.2 devices
                Method realHeightMethod = Display.class.getMethod("getRawHeight");
                realHeight = (Integer) realHeightMethod.invoke(mDisplay);
            } catch (Exception e) {
                realHeight = 0;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // for 4.2+ devices
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(mDisplay, realSize);
                realHeight = realSize.y;
            } catch (Exception e) {
                realHeight = 0;
            }
        }
        return displayHeight == realHeight;
    }

    private void initView() {
        // The parcel put here by show(). It is the same object later changed by updateCommentCount
        // and returned in the result.
        mOblavexData = (OblavexData) getArguments().getParcelable("extra_oblavex_data");
        mUserPref = KlUserPref.getInstance(mContext.getApplicationContext());
        // An empty default means "no user id stored".
        loggedInUserId = mUserPref.getString("mUId", "");
        mTitleComment = (AppCompatTextView) mRootView.findViewById(R.id.title_comment);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.comments_recycler_view);
        mFloatingInputContainer = (LinearLayout) mRootView.findViewById(R.id.floating_input_container);
        mCommentEditText = (KLDescriptionTextView) mRootView.findViewById(R.id.comment_edittext);
        // The input is cleared of composing text and given focus right away so the user can type
        // as soon as the sheet opens.
        mCommentEditText.clearComposingText();
        mPostComment = (AppCompatImageView) mRootView.findViewById(R.id.post_comment);
        // '#' and '@' are the prefixes handed to PrefixTokenizer. With a threshold of 0,
        // DescriptionTextAdapter suggestions are requested with no minimum number of typed
        // characters.
        mCommentEditText.setTokenizer(new PrefixTokenizer('#', '@'));
        DescriptionTextAdapter adapter = new DescriptionTextAdapter(mContext);
        mCommentEditText.setThreshold(0);
        mCommentEditText.setAdapter(adapter);
        mCommentEditText.requestFocus(true);

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(mContext,
                DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(mDividerItemDecoration);

        mCommentsAdapter = new CommentsAdapter((BaseOblavexActivity) getActivity());
        mRecyclerView.setAdapter(mCommentsAdapter);

        // Both tags null means "not editing": the post button then adds a new comment.
        // openCommentInEditMode sets them and a successful edit clears them.
        mFloatingInputContainer.setTag(R.id.comment_to_be_edited_position, null);
        mFloatingInputContainer.setTag(R.id.comment_to_be_edited, null);

        // The scroll listener needs the same layout manager as the RecyclerView so it can check
        // how far the list has scrolled before calling loadMoreItems.
        mLocalPaginationScrollListener.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(mLocalPaginationScrollListener);

        // When the reported and real heights differ, the floating input gets an 80 px bottom
        // margin. Layout params are in raw pixels, not dp.
        if (hasPermanentKeys(getActivity())) {
            Log.d("Oblavex", "---- 1 ---- Bar is NOT there on screen ----");
        } else {
            Log.d("Oblavex", "---- 1 ---- Bar is there on screen ----");
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) mFloatingInputContainer.getLayoutParams();
            mp.bottomMargin = 80;
        }
    }

    public void onKeyboardEvent(boolean isKeyboardOpen) {
    }

    private void initListeners() {
        // Does nothing for blank text (as judged by KlUtils.isEmpty). The presence of the
        // comment_to_be_edited tag decides between updating that comment at its stored adapter
        // position and posting a new one.
        mPostComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(KlUtils.isEmpty(mCommentEditText.getText().toString()))) {
                    if (mFloatingInputContainer.getTag(R.id.comment_to_be_edited) != null) {
                        int position = (int) mFloatingInputContainer.getTag(R.id.comment_to_be_edited_position);
                        editComment(position, (CommentList.CommentInfo) mFloatingInputContainer.getTag(R.id.comment_to_be_edited));
                    } else {
                        addComment();
                    }
                }
            }
        });

        mCommentsAdapter.setActionOnCommentListener(new CommentsAdapter.ActionOnCommentListener() {
            @Override
            public void onClick(int index, View view, MenuItem menuItem, CommentList.CommentInfo commentInfo) {
                // A popup menu supplies a MenuItem, while direct taps pass only the view, so the
                // menu item id wins when both could apply. Ids not listed below are ignored.
                int id = 0;
                if(menuItem != null) {
                    id = menuItem.getItemId();
                } else {
                    id = view.getId();
                }
                switch (id) {
                    case R.id.delete_comment:
                        deleteComment(index, commentInfo);
                        break;
                    case R.id.edit_comment:
                        openCommentInEditMode(index, commentInfo);
                        break;
                    case R.id.report_comment:
                        reportComment(index, commentInfo);
                        break;
                    case R.id.like:
                        likeComment(index, commentInfo);
                        break;
                }
            }

            @Override
            public void onClickOfLikeCount(int i, View view, MenuItem menuItem, CommentList.CommentInfo commentInfo) {
                // Opens the list of users who liked this comment, keyed by the comment's _id, with
                // "likeComment" as the type.
                Intent sharedUserList = new Intent(getContext(), SharedUserListActivity.class);
                sharedUserList.putExtra("toId", commentInfo._id);
                sharedUserList.putExtra("type", "likeComment");
                sharedUserList.putExtra("title", "Liked by");
                getContext().startActivity(sharedUserList);
            }
        });

        mCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only recolours the post button between its enabled and disabled colours; the
                // click handler does its own emptiness check.
                if(s.length() > 0) {
                    mPostComment.setBackgroundColor(ContextCompat.getColor(mContext, R.color.share_button_bg_color));
                } else {
                    mPostComment.setBackgroundColor(ContextCompat.getColor(mContext, R.color.share_button_disabled_color));
                }
            }
        });

        mCommentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Log.d("Oblavex", "-----setOnFocusChangeListener------ ");
            }
        });
    }

    /**
     * The stored HTML is loaded into the editor wrapped in both html and body tags. Example:
     * "<p>hi</p>" becomes "<html><body><p>hi</p></body></html>", and text that already has <html>
     * but no <body> gets only the body wrapper. <em> is turned into <i> for the editor, the
     * reverse of the step in addComment and editComment. The cleaned string is written back into
     * commentInfo, and plain comment is used when there is no HTML.
     */
    private void openCommentInEditMode(int adapterPosition, CommentList.CommentInfo commentInfo) {
        if ((commentInfo.commentsHtml != null) && (commentInfo.commentsHtml.length() > 0)) {
            commentInfo.commentsHtml = commentInfo.commentsHtml.replaceAll("<em>", "<i>");
            commentInfo.commentsHtml = commentInfo.commentsHtml.replaceAll("</em>", "</i>");
            if (commentInfo.commentsHtml.toLowerCase().contains("<html>")) {
                if (commentInfo.commentsHtml.toLowerCase().contains("<body>")) {
                    mCommentEditText.fromHtml(commentInfo.commentsHtml);
                } else {
                    String xx = "<body>" + commentInfo.commentsHtml + "</body>";
                    mCommentEditText.fromHtml(xx);
                }
            } else if (commentInfo.commentsHtml.toLowerCase().contains("<body>")) {
                String xx = "<html>" + commentInfo.commentsHtml + "</html>";
                mCommentEditText.fromHtml(xx);
            } else {
                String xx = "<html><body>" + commentInfo.commentsHtml + "</body></html>";
                mCommentEditText.fromHtml(xx);
            }
        } else {
            mCommentEditText.fromHtml(commentInfo.comment);
        }
        // These tags switch the post button into edit mode. The position is the adapter index that
        // updateAt will replace once the server accepts the edit.
        mFloatingInputContainer.setTag(R.id.comment_to_be_edited, commentInfo);
        mFloatingInputContainer.setTag(R.id.comment_to_be_edited_position, adapterPosition);
        // Places the cursor one character before the end of the loaded text, then focuses the
        // field and raises the keyboard.
        mCommentEditText.setSelection(mCommentEditText.getText().length() - 1);
        mCommentEditText.requestFocus();
        KlUtils.showSoftKeyboard(mCommentEditText);
    }

    private void initToolbar() {
        // Each style object is attached with the toolbar's a(...) method. strikethrough and
        // underline are added for every user; the other six only when the check below passes. The
        // input is then bound to the toolbar.
        mToolbar = (b_2) mRootView.findViewById(R.id.areToolbar);
        com.chinalwb.are.styles.a.b_2 italic = new com.chinalwb.are.styles.a.b_2();
        e bullet = new e();
        i quote = new i();
        h right = new h();
        g center = new g();
        f left = new f();
        c_2 underline = new c_2();
        d strikethrough = new d();
        mToolbar.a(strikethrough);
        mToolbar.a(underline);

        // The remaining style items are only offered to logged-in agency users
        if (KlUtils.isUserLoggedIn(mContext) &&
                KlUtils.loggedInUserBadgeName(mContext).toString().equalsIgnoreCase("agency")) {
            mToolbar.a(italic);
            mToolbar.a(bullet);
            mToolbar.a(quote);
            mToolbar.a(right);
            mToolbar.a(center);
            mToolbar.a(left);
        }

        mCommentEditText.setToolbar(mToolbar);
    }

    /**
     * A new CommentInfo is built from the editor's HTML and the profile values stored in
     * KlUserPref, and sent to the server. Only after success is it put at the top of the list, the
     * count raised and the sheet dismissed. On error a toast is shown and the text stays in the
     * input.
     */
    private void addComment() {
        final CommentList.CommentInfo commentInfo = new CommentList.CommentInfo();
        KlUtils.hideSoftKeyboard(getActivity());
        String finalHtml = mCommentEditText.getHtml();
        // <i> becomes <em> and the lowercase html/body wrapper tags are removed, so only the inner
        // markup is stored.
        finalHtml = finalHtml.replaceAll("<i>", "<em>");
        finalHtml = finalHtml.replaceAll("</i>", "</em>");
        if (finalHtml.toLowerCase().contains("<html>")) {
            finalHtml = finalHtml.replace("<html>", "");
        }
        if (finalHtml.toLowerCase().contains("</html>")) {
            finalHtml = finalHtml.replace("</html>", "");
        }
        if (finalHtml.toLowerCase().contains("<body>")) {
            finalHtml = finalHtml.replace("<body>", "");
        }
        if (finalHtml.toLowerCase().contains("</body>")) {
            finalHtml = finalHtml.replace("</body>", "");
        }

        int len = finalHtml.length();
        // For strings longer than two characters only the last character is checked. Example:
        // "<p>a</p>\n" has length 9, its last character is "\n", so it is cut to "<p>a</p>". For
        // lengths of two or less the whole string is compared.
        String checkForImage = (len > 2 ? finalHtml.substring(len - 1) : finalHtml);
        if(checkForImage.equalsIgnoreCase("\n")) {
            finalHtml = finalHtml.substring(0, finalHtml.length() - 1);
        }

        commentInfo.commentsHtml = finalHtml;
        commentInfo.isLike = false;
        commentInfo.likeCount = 0;
        commentInfo.oblavexId = mOblavexData.id;
        commentInfo.userFullName = mUserPref.getString("name");
        commentInfo.userId = mUserPref.getString("mUId");
        commentInfo.userPhotoUrl = mUserPref.getString("photoUrl");
        commentInfo.uUsername = mUserPref.getString("username");
        // The local send time in milliseconds since the epoch.
        commentInfo.onDt =  (new GregorianCalendar(TimeZone.getDefault())).getTimeInMillis();

        new CommentConnector(mContext.getApplicationContext()).addComment(commentInfo, new RestCallback() {
            @Override
            public void onSuccess2(Object responseObject) {
                AddCommentResponse.Data addCommentResponse = (AddCommentResponse.Data) responseObject;
                // The response may carry the new key in id or in _id. Whichever is filled is
                // copied into both fields of the comment, so later edit, delete and like calls
                // have it.
                if(KlUtils.isEmpty(addCommentResponse.id)) {
                    commentInfo.id = addCommentResponse._id;
                    commentInfo._id = addCommentResponse._id;
                } else {
                    commentInfo.id = addCommentResponse.id;
                    commentInfo._id = addCommentResponse.id;
                }
                mCommentEditText.setText("");
                mCommentsAdapter.addAtFirst(commentInfo);
                mRecyclerView.scrollToPosition(0);
                updateCommentCount(true);
                // Dismissing triggers onDismiss, which sends the updated post to the target
                // fragment because updateCommentCount set isInformationChanged.
                dismiss();
            }

            @Override
            public void onError(String errorTitle, String errorDescription, String errorCompleteMessage) {
                new KlToast(mContext, "Something went wrong").show();
            }
        });
    }

    /**
     * Update the comment at adapter position
     * */
    private void editComment(final int position, final CommentList.CommentInfo commentInfo) {
        KlUtils.hideSoftKeyboard(getActivity());
        String finalHtml = mCommentEditText.getHtml();
        // Same HTML clean-up as in addComment. Both commentsHtml and comment receive the cleaned
        // markup before it is sent.
        finalHtml = finalHtml.replaceAll("<i>", "<em>");
        finalHtml = finalHtml.replaceAll("</i>", "</em>");
        if (finalHtml.toLowerCase().contains("<html>")) {
            finalHtml = finalHtml.replace("<html>", "");
        }
        if (finalHtml.toLowerCase().contains("</html>")) {
            finalHtml = finalHtml.replace("</html>", "");
        }
        if (finalHtml.toLowerCase().contains("<body>")) {
            finalHtml = finalHtml.replace("<body>", "");
        }
        if (finalHtml.toLowerCase().contains("</body>")) {
            finalHtml = finalHtml.replace("</body>", "");
        }

        commentInfo.commentsHtml = finalHtml;
        commentInfo.comment = finalHtml;

        new CommentConnector(mContext.getApplicationContext()).editComment(commentInfo, new RestCallback() {
            @Override
            public void onSuccess2(Object responseObject) {
                // Clearing both tags returns the post button to add mode. The adapter row is
                // replaced only after the server accepts the edit.
                mFloatingInputContainer.setTag(R.id.comment_to_be_edited_position, null);
                mFloatingInputContainer.setTag(R.id.comment_to_be_edited, null);
                mCommentEditText.setText("");
                mCommentsAdapter.updateAt(position, commentInfo);
                dismiss();
            }

            @Override
            public void onError(String errorTitle, String errorDescription, String errorCompleteMessage) {
                new KlToast(mContext.getApplicationContext(), "Something went wrong").show();
            }
        });
    }

    /**
     * Delete the comment at adapter position
     * */
    private void deleteComment(final int position, final CommentList.CommentInfo commentInfo) {
        // The server is called only after the user confirms with the Yes button, and "No" just
        // closes the dialog. On success the row at position is removed and the post's count
        // lowered. On error nothing changes.
        new CustomDialogFragment().setMessage(
                getResources().getString(R.string.delete_comment_confirmation_msg)).setPositiveButton(
                getResources().getString(R.string.text_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new CommentConnector(mContext.getApplicationContext()).deleteComment(commentInfo, new RestCallback() {
                            @Override
                            public void onSuccess2(Object responseObject) {
                                mCommentsAdapter.remove(position);
                                updateCommentCount(false);
                            }

                            @Override
                            public void onError(String errorTitle, String errorDescription, String errorCompleteMessage) {

                            }
                        });
                    }
                }).setNegativeButton(getResources().getString(R.string.text_no), null).showOn((AppCompatActivity) getActivity());
    }

    /**
     * Like the comment at adapter position
     * */
    private void likeComment(final int position, final CommentList.CommentInfo commentInfo) {
        // The like is toggled on the comment before the request. Example: isLike false and
        // likeCount 3 becomes true and 4.
        if(commentInfo.isLike) {
            commentInfo.isLike = false;
            commentInfo.likeCount--;
        } else {
            commentInfo.isLike = true;
            commentInfo.likeCount++;
        }
        new CommentConnector(mContext.getApplicationContext()).likeComment(commentInfo, new RestCallback() {
            @Override
            public void onSuccess2(Object responseObject) {
                LikeCommentResult likeCommentResult = (LikeCommentResult) responseObject;
                // On success the server's count replaces the local guess, while isLike keeps its
                // toggled value.
                commentInfo.likeCount = likeCommentResult.data.likeCount;
                mCommentsAdapter.updateAt(position, commentInfo);
            }

            @Override
            public void onError(String s, String s1, String s2) {
                // Undoes the change made before the request: true/4 flips back to false, and the
                // count becomes 4 - 1 = 3. The row is then redrawn.
                commentInfo.isLike = !commentInfo.isLike;
                commentInfo.likeCount = commentInfo.isLike ? commentInfo.likeCount + 1 : commentInfo.likeCount - 1;
                mCommentsAdapter.updateAt(position, commentInfo);
            }
        });
    }

    /**
     * Report the comment at adapter position
     * */
    private void reportComment(int position, CommentList.CommentInfo commentInfo) {
        // Opens the report dialog on the activity's fragment manager, passing the post and the
        // chosen comment.
        ReportOblavexDialogFragment.show(getActivity().getSupportFragmentManager(), mOblavexData, commentInfo);
    }

    /*
     * Gets Comments based on skip -> Offset
     * */
    private void getComments(String loadMoreOffset) {
        // The same method serves the first page (offset "0") and later pages. New results are
        // appended through addAll and never replace the list.
        new CommentConnector(mContext.getApplicationContext()).getComment(loadMoreOffset, mOblavexData.id, new RestCallback() {
            @Override
            public void onSuccess2(Object responseObject) {
                ArrayList<CommentList.CommentInfo> responseList = (ArrayList<CommentList.CommentInfo>) responseObject;
                mCommentsAdapter.addAll(responseList);
                isLoading = false;

                // The server pages hold 10 comments, so a shorter page means there are no more to
                // load. Example: 7 results mark the last page.
                if (responseList.size() < 10) {
                    isLastPage = true;
                } else {
                    isLastPage = false;
                }
            }

            @Override
            public void onError(String errorTitle, String errorDescription, String errorCompleteMessage) {
                new KlToast(mContext, "Got error while fetching comments").show();
                // Only scroll-triggered loads set isLoading, so only they undo their step.
                // Example: offset 20 and page 2 go back to 10 and 1, so the next scroll retries
                // the same page. A failed first fetch leaves offset at 0.
                if (isLoading) {
                    offset = offset - 10;
                    mCurrentPage--;
                }
                isLoading = false;
            }
        });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The count is a string. The first fetch is made only when it is present and parses to a
        // number above zero.
        if (!(KlUtils.isEmpty(mOblavexData.commentCount))) {
            if (Integer.valueOf(mOblavexData.commentCount) > 0) {
                getComments(String.valueOf(offset));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because initView, the network calls and the toasts all use mContext, and
        // onAttach runs before onCreateView.
        mContext = context;
    }

    private void goBackWithResult() {
        if (isResultSent) {
            return;
        }
        isResultSent = true;
        Intent intent = new Intent();
        // Without a change the intent carries no extras, so the target fragment can tell whether
        // the count moved.
        if (isInformationChanged) {
            intent.putExtra("extra_oblavex_data", mOblavexData);
        }
        // Request code 105 is the same value passed to setTargetFragment in show(). This is called
        // from both onCancel and onDismiss, but the result is delivered only once.
        getTargetFragment().onActivityResult(105, Activity.RESULT_OK, intent);
        // Hides the keyboard and sets the activity window to keep the soft input hidden, since the
        // window was set to resize for it in onCreateView.
        KlUtils.hideSoftKeyboard(getActivity());
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Changes the post's count string locally and marks the result as changed. Example: "5"
     * becomes "6" on add and "4" on delete. An empty count is treated as 0, and a delete at "0"
     * leaves it at "0".
     */
    private void updateCommentCount(boolean isCommentAdded) {
        isInformationChanged = true;
        int commentCount = 0;
        if (!(KlUtils.isEmpty(mOblavexData.commentCount))) {
            commentCount = Integer.parseInt(mOblavexData.commentCount);
        }
        if (isCommentAdded) {
            commentCount = commentCount + 1;
        } else if (commentCount > 0) {
            commentCount = commentCount - 1;
        }
        mOblavexData.commentCount = String.valueOf(commentCount);
    }

    /**
     * Loads more items
     * */
    private PaginationScrollListener mLocalPaginationScrollListener = new PaginationScrollListener() {
        @Override
        public int getTotalPageCount() {
            // Reports one more page than the current page index; after two loads mCurrentPage is 2
            // and this returns 3. Each method falls back to a fixed value when the field is null.
            return mLocalPaginationScrollListener != null ? mCurrentPage + 1 : 1;
        }

        @Override
        public boolean isLastPage() {
            return mLocalPaginationScrollListener != null ? CommentListFragment.this.isLastPage : true;
        }

        @Override
        public boolean isLoading() {
            return mLocalPaginationScrollListener != null ? CommentListFragment.this.isLoading : false;
        }

        @Override
        public void loadMoreItems() {
            if (mLocalPaginationScrollListener != null) {
                // With no connection, no page or offset is advanced, so a later scroll can try
                // again.
                if (KlNetworkUtils.isConnected(mContext)) {
                    // isLoading must be set before the request so a failure can tell this load
                    // apart from the first fetch and roll back its offset and page.
                    isLoading = true;
                    mCurrentPage++;
                    loadNextPage();
                } else {
                    isLoading = false;
                }
            }
        }
    };

    /**
     * load next set of comments
     */
    private void loadNextPage() {
        // Advances the skip value by one page of 10 before fetching; getComments' error path
        // subtracts the same 10.
        offset = offset + 10;
        getComments(String.valueOf(offset));
    }
}
