/*
 * Builds a bottom sheet of five tappable text rows in code and maps each row's index to one
 * listener call. show attaches the listener and displays the sheet. A tap closes the sheet and
 * then passes the row's index to choose, which picks the matching callback.
 */
package com.oblavex.app.common.widget.imagechooser;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavex.app.R;

/**
 * The sheet of profile picture sources: camera, gallery, Facebook, Google, or removing the picture.
 */
public class ImageChooserView extends BottomSheetDialogFragment {

    public interface ProfilePicOptionListener {
        void onCaptureFromCamera();

        void onChooseFromGallery();

        void onChooseFromFacebookAccount();

        void onChooseFromGoogleAccount();

        void onRemoveProfilePic();
    }

    private ProfilePicOptionListener listener;

    public static ImageChooserView show(FragmentManager manager, ProfilePicOptionListener listener) {
        ImageChooserView view = new ImageChooserView();
        // The listener is kept in a plain field, not in the fragment's arguments, so only this
        // instance has it.
        view.listener = listener;
        view.show(manager, ImageChooserView.class.getSimpleName());
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout options = new LinearLayout(getContext());
        options.setOrientation(LinearLayout.VERTICAL);
        // The order here must match the cases in choose: index 0 is the camera, through index 4,
        // which removes the picture.
        int[] labels = {R.string.image_chooser_camera, R.string.image_chooser_gallery, R.string.image_chooser_facebook,
                R.string.image_chooser_google, R.string.image_chooser_remove};
        // 16 dp converted to pixels, for example 32 px at density 2, applied on every side of each
        // row.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        for (int i = 0; i < labels.length; i++) {
            final int option = i;
            TextView row = new TextView(getContext());
            row.setText(labels[i]);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is closed before the listener runs.
                    dismiss();
                    choose(option);
                }
            });
            options.addView(row);
        }
        return options;
    }

    private void choose(int option) {
        // A sheet the system rebuilds without show has no listener, so a tap on it only closes it.
        if (listener == null) {
            return;
        }
        switch (option) {
            case 0:
                listener.onCaptureFromCamera();
                break;
            case 1:
                listener.onChooseFromGallery();
                break;
            case 2:
                listener.onChooseFromFacebookAccount();
                break;
            case 3:
                listener.onChooseFromGoogleAccount();
                break;
            // Index 4, the last row, removes the picture.
            default:
                listener.onRemoveProfilePic();
                break;
        }
    }
}
