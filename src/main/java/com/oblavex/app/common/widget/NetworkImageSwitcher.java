/*
 * Shows images fetched by URL in an ImageSwitcher, sliding the old image out and the new one in.
 * Each call loads the URL with Glide into the switcher's hidden child and then calls showNext, so
 * the swap starts at once while the image loads asynchronously. The four slide animations and the
 * Glide options are static, created once and shared by every instance. An ImageStateListener hears
 * onStartLoading when a load begins and onStopLoading when the outgoing slide animation ends, so
 * the stop signal follows the animation, not the download.
 */
package com.oblavex.app.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.oblavex.app.R;

	/*
	 * Unique image switcher which shows horizontal animation while changing
	 * images.
	 */
public class NetworkImageSwitcher extends ImageSwitcher{
	
	private static RequestOptions sRequestOptions;	
	/**
	 * Static, so all instances share one set; they are loaded together on the first construction,
	 * using that first instance's context.
	 */
	private static Animation mAnimSlideFromLeft,mAnimSlideToRight,
			mAnimSlideFromRight,mAnimSlideToLeft;
	private Context mContext;
	
	/**
	 * Optional; every use is null-checked, so a switcher with no listener still loads and swaps
	 * images.
	 */
	private ImageStateListener mImageStateListener;
	 public interface ImageStateListener {
	        public void onStartLoading();
	        public void onStopLoading();
	    }
	
	public NetworkImageSwitcher(Context context) {
		super(context);
        this.mContext = context;
        initAnimations();
	}

	public NetworkImageSwitcher(Context context, AttributeSet attrs){
		super(context, attrs);
		this.mContext = context;
		initAnimations();
	}
	
    private  void initAnimations() {
        // Only the first animation is tested because the block below assigns all four together.
        if (mAnimSlideFromLeft == null) {
            mAnimSlideFromLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
            mAnimSlideToRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
            mAnimSlideFromRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
            mAnimSlideToLeft = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);            
        }
    }
	
	private void initRequestOptions() {
        // Built lazily on the first load and then kept statically: the options cache both source
        // data and decoded resources on disk, and set the error thumbnail for failed loads.
        sRequestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.oblavex_thumb_error);
	}
	 
	private void setImage(String url) {	        
        if (mImageStateListener != null) {
            mImageStateListener.onStartLoading();
        }
	        
	    if (sRequestOptions == null) {
            initRequestOptions();
        }
	        
        // getNextView is the hidden child, which is the view showNext brings in; the cast needs
        // both children to be AppCompatImageView or it throws ClassCastException.
        AppCompatImageView imgView = (AppCompatImageView)getNextView();
        // The application context ties the request to the app's lifecycle rather than to an
        // activity or fragment, so the request is not paused along with one.
        Glide.with(this.getContext().getApplicationContext())
                .applyDefaultRequestOptions(sRequestOptions)
                .load(url)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {


                        // Returning false lets Glide go on to put the drawable into the target.
                        return false;

                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {        

                        // Returning false lets Glide show the error drawable from the default
                        // options.
                        return false;
                    }
                })
                .into(imgView);        
        showNext();        
    }
	
	public void setImageStateListener(ImageStateListener imageStateListener) {
        this.mImageStateListener = imageStateListener;
    }

	@Override
	protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animations are static, so this also drops a listener that another attached instance
        // set on the same shared animation.
        if (mAnimSlideToRight != null) {
            mAnimSlideToRight.setAnimationListener(null);
        }
        if (mAnimSlideToLeft != null) {
            mAnimSlideToLeft.setAnimationListener(null);
        }
    }
	
	public void setImageWithoutAnimation(String url) {
        // Null animations make showNext swap children instantly, and since onStopLoading is only
        // sent when an out-animation ends, this path never sends it; an empty url is not rejected
        // here.
        setInAnimation(null);
        setOutAnimation(null);
        setImage(url);
    }

    public void showNextWithAnimation(String url) {

        // An empty or null url is ignored: no listener callback and no swap.
        if (TextUtils.isEmpty(url))
            return;

        if (mAnimSlideFromLeft != null) {
            setInAnimation(mAnimSlideFromLeft);
        }
        
        if (mAnimSlideToRight != null) {
        	// Each call replaces the previous listener, so onStopLoading fires when the old image
        	// has slid fully out to the right; clearAnimation runs only when a state listener is
        	// set.
        	mAnimSlideToRight.setAnimationListener(new Animation.AnimationListener() {                
                @Override
                public void onAnimationStart(Animation arg0) {
                }
                
                @Override
                public void onAnimationRepeat(Animation arg0) {
                }
                
                @Override
                public void onAnimationEnd(Animation arg0) {
                	if (mImageStateListener != null) {
                        mImageStateListener.onStopLoading();
                        clearAnimation();
                    }
                }
            });
            setOutAnimation(mAnimSlideToRight);
        }
        setImage(url);
    }

    public void showPrevWithAnimation(String url) {

        if (TextUtils.isEmpty(url))
            return;

        // Mirror of showNextWithAnimation: the new image enters from the right and the old one
        // leaves to the left.
        if (mAnimSlideFromRight != null) {
            setInAnimation(mAnimSlideFromRight);
        }
        
        if (mAnimSlideToLeft != null) {
        	mAnimSlideToLeft.setAnimationListener(new Animation.AnimationListener() {                
                @Override
                public void onAnimationStart(Animation arg0) {
                }
                
                @Override
                public void onAnimationRepeat(Animation arg0) {                	
                }
                
                @Override
                public void onAnimationEnd(Animation arg0) {
                	if (mImageStateListener != null) {
                        mImageStateListener.onStopLoading();
                        clearAnimation();
                    }
                }
            });
        	setOutAnimation(mAnimSlideToLeft);
        }
        setImage(url);
    }
}
