/*
 * A dialog that shows an upload in progress, then offers a post step. While it waits it shows the
 * progress indicator, keeps the thumbnail hidden and disables the post button. Calling
 * onUploadComplete hides the indicator, shows the thumbnail, changes the info text and enables
 * post. Clicks on cancel and post go to whatever listeners the host set through the setters. The
 * views exist only after onCreateView has run, so onUploadComplete must not be called before then.
 */
package com.oblavex.app.addeditkloojj;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.common.widget.GifView;
import com.oblavex.app.common.widget.KlButton;

/**
 * Progress dialog shown while a oblavex is being added or edited.
 */
public class AddEditProgressDialog extends DialogFragment {

  /**
   * Holds the inflated layout that onCreateView returns. The individual views below are looked up
   * from it in bindViews.
   */
  private View rootView;
  private GifView progressIndicator;
  private KlButton cancelButton;
  private TextView infoText;
  private ImageView thumbnailView;
  private KlButton postButton;

  /**
   * These may be set before or after the views exist, because the click wrappers read them only
   * when a click happens.
   */
  private OnClickListener cancelListener;
  private OnClickListener postListener;

  /**
   * Creates a new instance of AddEditProgressDialog and shows it.
   * @param act The activity that will host this fragment.
   * @return the shown AddEditProgressDialog
   */
  public static AddEditProgressDialog showIn(AppCompatActivity act) {
    AddEditProgressDialog dialog = new AddEditProgressDialog();
    // The fragment is tagged with the class's simple name. show() commits a fragment transaction,
    // so the views are not bound yet when this method returns.
    dialog.show(act.getSupportFragmentManager(), AddEditProgressDialog.class.getSimpleName());
    return dialog;
  }

  private void bindViews(View v) {
    thumbnailView = (ImageView) v.findViewById(R.id.imageView);
    progressIndicator = (GifView) v.findViewById(R.id.progress_indicator);
    infoText = (TextView) v.findViewById(R.id.add_edit_progress_infotxt);
    cancelButton = (KlButton) v.findViewById(R.id.share_cancel);
    postButton = (KlButton) v.findViewById(R.id.post_btn);

    // Stays hidden until onUploadComplete makes it visible.
    thumbnailView.setVisibility(View.GONE);

    Drawable cancelBg = cancelButton.getBackground();
    // Both buttons get their background tinted from colour resources, so the layout's own
    // background colour does not decide how they look.
    DrawableCompat.setTint(cancelBg, getResources().getColor(R.color.cancel_button_bg_color));

    Drawable postBg = postButton.getBackground();
    DrawableCompat.setTint(postBg, getResources().getColor(R.color.post_button_bg_color));

    // Post stays disabled until onUploadComplete runs, so the user cannot post before the upload
    // has finished.
    postButton.setEnabled(false);
  }

  private void bindClickListeners() {
    // The wrapper reads cancelListener at click time, so a listener swapped in later is used, and
    // a null one makes the click do nothing.
    cancelButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (cancelListener != null) {
          cancelListener.onClick(v);
        }
      }
    });

    postButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (postListener != null) {
          postListener.onClick(v);
        }
      }
    });
  }

  /**
   * Switches the dialog from the waiting state to the ready state. It touches the bound views
   * directly, so onCreateView must already have run.
   */
  public void onUploadComplete() {
    postButton.setEnabled(true);
    infoText.setText(getResources().getString(R.string.add_edit_progress_info2));
    progressIndicator.setVisibility(View.GONE);
    thumbnailView.setVisibility(View.VISIBLE);
  }

  public void setCancelListener(OnClickListener listener) {
    cancelListener = listener;
  }

  public void setPostListener(OnClickListener listener) {
    postListener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // The title feature has to be requested before the dialog gets its content, which is why it is
    // done here and not in onCreateView.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment.
    rootView = inflater.inflate(R.layout.add_edit_progress_dialog_layout, container, false);
    // bindViews must run first, because bindClickListeners attaches to the button fields it
    // assigns.
    bindViews(rootView);
    bindClickListeners();
    return rootView;
  }

}
