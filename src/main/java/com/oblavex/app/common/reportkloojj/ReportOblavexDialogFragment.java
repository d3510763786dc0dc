/*
 * A dialog that lets the user pick a reason and report a post, or a comment on a post. The static
 * show methods put the post, and optionally the comment, into the fragment arguments. onCreateView
 * inflates the layout, reads those arguments, wires the buttons and then fetches the report
 * options from the server. Each option fills one preset row, and its radio button is tagged with
 * the option's list index. Checking a row stores that index, and submit sends the matching option.
 * After a successful report the dialog closes and a confirmation dialog opens.
 */
package com.oblavex.app.common.reportkloojj;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.common.utils.KlToast;
import com.oblavex.app.common.utils.KlUserPref;
import com.oblavex.app.common.widget.CustomRadioGroup;
import com.oblavex.app.common.widget.KlButton;
import com.oblavex.app.common.widget.dropdown.ToolTipPopupWindow;
import com.oblavex.app.domain.bean.feed.CommentList;
import com.oblavex.app.domain.bean.feed.KlFlagOptions;
import com.oblavex.app.domain.bean.feed.OblavexData;
import com.oblavex.app.domain.rest.OblavexApi;
import com.oblavex.app.domain.rest.RestCallback;
import com.oblavex.customdialog.CustomDialogFragment;

public class ReportOblavexDialogFragment extends DialogFragment {

    /**
     * Ten preset row ids. Option i from the server fills row flagOptionsId[i], so the loop over
     * options relies on the server sending at most ten.
     */
    private static final int[] flagOptionsId = {R.id.flag_option1, R.id.flag_option2, R.id.flag_option3, R.id.flag_option4, R.id.flag_option5, R.id.flag_option6, R.id.flag_option7, R.id.flag_option8, R.id.flag_option9, R.id.flag_option10};

    /**
     * Set in onAttach and used for preferences, API calls and toasts. It is also cast to
     * AppCompatActivity to host the confirmation dialog.
     */
    private Context mContext;

    private View mRootView;

    private CustomRadioGroup mOptionsGroup;

    private KlButton mSubmitBtn;

    private KlButton mCancelBtn;

    /**
     * -1 means nothing is selected yet. reportOblavex() checks for it before indexing the options.
     */
    private int mSelectedFlagPos=-1;

    /**
     * The post being reported, read from the argument "extra_oblavex_data".
     */
    private OblavexData mKltoBeReported;

    /**
     * Null until the options request succeeds. reportOblavex indexes its option list with
     * mSelectedFlagPos.
     */
    private KlFlagOptions mKlFlagOption;

    /**
     * Null when the dialog was opened through the two-argument show(), which reports the post
     * alone.
     */
    private CommentList.CommentInfo mCommentToBeReported;

    /**
     * The options request uses the stored user id, or an empty string when none is stored, and
     * fills the rows when the response arrives. The rows are filled in server order, so a row's
     * tag equals the option's position in mKlFlagOption.data.options.
     */
    private void getReportOptions() {
         String userId = KlUserPref.getInstance(mContext).getString("mUId", "");
         OblavexApi oblavexApi = new OblavexApi(mContext);
            oblavexApi.getFlagOptions(userId,1,new RestCallback() {
                @Override
                public void onSuccess2(Object result) {
                    mKlFlagOption = (KlFlagOptions) result;
                    int lSize = mKlFlagOption.data.options.size();
                    int index = 0;
                    for (index = 0; index < lSize; index++) {
                        final KlFlagOptions.Option opt = mKlFlagOption.data.options.get(index);
                        View root = mRootView.findViewById(flagOptionsId[index]);
                        // Only rows that have an option are made visible. The other rows stay as
                        // the layout defines them.
                        root.setVisibility(View.VISIBLE);
                        AppCompatRadioButton btn = (AppCompatRadioButton) root.findViewById(R.id.flag_option);
                        final TextView imageView = (TextView) root.findViewById(R.id.flag_option_image);
                        // The index is stored as an Integer tag. onCheckedChanged reads it back,
                        // so tag order and list order must match.
                        btn.setTag(index);
                        btn.setText(opt.title);
                        // Each tap on the info view builds a new tooltip. The tooltip shows the
                        // option's infText and points at the tapped view.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ToolTipPopupWindow toolTipPopupWindow;
                                int width = getResources().getDimensionPixelSize(R.dimen.report_oblavex_popup_width);
                                toolTipPopupWindow = new ToolTipPopupWindow(mContext, width);
                                TextView tv = new TextView(mContext);
                                tv.setText(opt.infText);
                                toolTipPopupWindow.setContentView(tv);
                                toolTipPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tool_tip_menu_backround));
                                toolTipPopupWindow.setPointerImageRes(R.drawable.ic_tooltip_popup_pointer);
                                toolTipPopupWindow.setAlignMode(ToolTipPopupWindow.AlignMode.AUTO_OFFSET);
                                toolTipPopupWindow.showAsPointer(imageView);
                            }
                        });
                    }
                }

                @Override
                public void onError(String error, String message, String tag) {
                    // On failure no row is filled and mKlFlagOption stays null.
                    new KlToast(mContext, "Could not load report options.").show();
                }
            });
    }

    /**
     * Submit is enabled on the first check and stays enabled. Every check, including later ones,
     * overwrites the stored index.
     */
    private void initListener() {
        mOptionsGroup.setOnCheckedChangeListener(new CustomRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
                if(!mSubmitBtn.isEnabled()){
                    mSubmitBtn.setEnabled(true);
                }
                // For example, checking the third row stores 2, which reportOblavex then uses to
                // pick options.get(2).
                mSelectedFlagPos = (int)group.getCheckedItem().getTag();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              reportOblavex();
            }
        });
    }

    /**
     * The layout uses the platform ids button1 for submit and button2 for cancel. A fragment
     * without arguments throws here during onCreateView.
     */
    private void initView(View view) {
        mOptionsGroup = view.findViewById(R.id.options_group);
        mCancelBtn=view.findViewById(android.R.id.button2);
        mSubmitBtn=view.findViewById(android.R.id.button1);
        mSubmitBtn.setEnabled(false);

        Bundle extras = getArguments();
        if (extras == null) {
            throw new RuntimeException("Required arguments can not be null");
        }

        mKltoBeReported = extras.getParcelable("extra_oblavex_data");
        mCommentToBeReported = extras.getParcelable("extra_comment_data");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the options callback later looks up the rows under this root.
        mRootView = inflater.inflate(R.layout.report_oblavex_dialog_view, container, false);

        // Order matters: initView must find the views before initListener attaches to them. The
        // fetch runs last so that its callback finds mRootView already set.
        initView(mRootView);
        initListener();
        getReportOptions();

        return mRootView;
    }

    /**
     * The report sends the user id, the post, the comment (null for a post report) and the chosen
     * option. On success the dialog is dismissed before the confirmation is shown.
     */
    private void reportOblavex() {
        if(mSelectedFlagPos == -1){
            new KlToast(mContext,"No option selected.").show();
        }else{
            String userId = KlUserPref.getInstance(mContext).getString("mUId", "");
            KlFlagOptions.Option opt = mKlFlagOption.data.options.get(mSelectedFlagPos);
            OblavexApi oblavexApi = new OblavexApi(mContext);
            oblavexApi.reportOblavexContent(userId, mKltoBeReported, mCommentToBeReported, opt, new RestCallback() {
                @Override
                public void onSuccess2(Object result) {
                    dismiss();
                    showReportedDialog();
                }

                @Override
                public void onError(String error, String message, String tag) {
                    // On failure the dialog stays open so the user can try again.
                    new KlToast(mContext, "Could not report. Please try again.").show();
                }
            });
        }
    }

    /**
     * Reports a post only. Both overloads tag the fragment with this class's simple name.
     */
    public static void show(FragmentManager fm, OblavexData klData) {
        Bundle args = new Bundle();
        args.putParcelable("extra_oblavex_data", klData);

        ReportOblavexDialogFragment ft = new ReportOblavexDialogFragment();
        ft.setArguments(args);
        ft.show(fm, ReportOblavexDialogFragment.class.getSimpleName());

    }

    /**
     * Reports a comment. Both the post and the comment are sent with the report.
     */
    public static void show(FragmentManager fm, OblavexData klData, CommentList.CommentInfo comment) {
        Bundle args = new Bundle();
        args.putParcelable("extra_oblavex_data", klData);
        args.putParcelable("extra_comment_data", comment);

        ReportOblavexDialogFragment ft = new ReportOblavexDialogFragment();
        ft.setArguments(args);
        ft.show(fm, ReportOblavexDialogFragment.class.getSimpleName());

    }

    /**
     * The confirmation cannot be dismissed by the user and has a single OK button with no
     * listener. It is shown on mContext, which must be an AppCompatActivity for the cast to
     * succeed.
     */
    private void showReportedDialog(){
        new CustomDialogFragment()
                .setMessage(getString(R.string.reported_oblavex_messages))
                .setPositiveButton(getString(android.R.string.ok), null)
                .setDismissible(false)
                .showOn((AppCompatActivity)mContext);
    }

    /**
     * Both overloads store the context, so mContext is set whichever one the framework calls, and
     * it is set before onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
