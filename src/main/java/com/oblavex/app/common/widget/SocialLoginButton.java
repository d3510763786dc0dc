/*
 * Compound button laid out horizontally from an inflated layout, showing text and an icon read
 * from the SocialLoginButton styleable attributes of its XML tag.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavex.app.R;

/*
* Social login button with icon and text both.
* */

public class SocialLoginButton extends LinearLayout{

    private Context mContext;

    public SocialLoginButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SocialLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SocialLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.mContext = context;

        // Inflates into this layout, so the text and image views looked up below are its own
        // children.
        inflate(mContext, R.layout.social_login_button_view, this);

        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SocialLoginButton, 0, 0);

        String socialText = null;
        Drawable socialIcon = null;
        // The finally block recycles the TypedArray even if a read throws; it must not be used
        // after recycle.
        try {
            // index 1: button text, index 0: button icon
            socialText = a.getString(1);
            socialIcon = a.getDrawable(0);
        } finally {

            a.recycle();
        }

        // With no text attribute, socialText stays null and the label shows empty text.
        setGravity (Gravity.CENTER_VERTICAL);
        ((TextView)findViewById(R.id.social_login_text)).setText(socialText);
        // Without an icon attribute the image keeps what the layout gives it; the icon is set as
        // the background, so it fills the image view's bounds.
        if (socialIcon != null){
            ((ImageView)findViewById(R.id.social_login_image)).setBackground(socialIcon);
        }
    }

}
