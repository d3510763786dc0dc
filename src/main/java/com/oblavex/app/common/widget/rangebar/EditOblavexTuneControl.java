/*
 * Builds a trim control for a clip: a range bar whose two thumbs mark start and end, an editable
 * time input floating above each thumb, a progress bar under it, and a fine-tune strip whose
 * spring-loaded thumb nudges the range bar while held. Construction inflates the layout and finds
 * the views, and after the first layout pass it attaches the range-bar and input listeners. reset
 * then loads the clip's times in milliseconds, places the thumbs once the container has a width,
 * and sets up the fine-tune strip. Range-bar changes feed both inputs, the progress bar and the
 * OnTuneChangeListener, and valid typed times move the thumbs back. Fine-tuning shares
 * mCurrentProgress, dragAtEnd and the last drag position between a touch listener and a runnable
 * that repeats while a finger is down.
 */
package com.oblavex.app.common.widget.rangebar;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavex.app.R;
import com.oblavex.app.common.analytics.KlAnalytics;
import com.oblavex.app.common.widget.timeinput.EditableTimeInput;
import com.oblavex.app.domain.bean.KlAnalyticsData;
import com.oblavex.app.domain.bean.feed.OblavexData;

import java.util.ArrayList;

public class EditOblavexTuneControl extends LinearLayout {

  /**
   * Delay in ms between fine-tune ticks. postDelayed uses it both for the first tick after
   * ACTION_DOWN and for each tick that reschedules itself.
   */
  private static final int FINE_TUNE_UPDATE_INTERVAL = 300;

  private OblavexData mOblavexData;

  private Context mContext;
  private Point mPoint;
  private KLRangeSeekBar mKLRangeSeekBar;
  private EditableTimeInput mLeftFloatingView;
  private EditableTimeInput mRightFloatingView;
  private EditOblavexProgressSeekBar mProgressSeekBar;
  private TextView mTimeInputErrorView;
  private ImageView mInc1;
  private ImageView mInc2;
  private ImageView mInc3;
  private ImageView mInc4;
  private ImageView mInc5;
  private ImageView mInc6;
  private ImageView mDec1;
  private ImageView mDec2;
  private ImageView mDec3;
  private ImageView mDec4;
  private ImageView mDec5;
  private ImageView mDec6;
  private ImageView mFineTuneThumb;
  private ViewGroup mFineTuneRangeContainer;
  private FrameLayout mFineTuneContainer;
  private TextView mFineTuneContainerLbl;
  private FrameLayout mFloatingViewContainer;
  /**
   * Created without an explicit looper, so it posts to the looper of the thread that constructs
   * the view.
   */
  private Handler mFineTuneStateHandler = new Handler();
  /**
   * Screen X of each increase marker's left edge, filled in order inc1..inc6. findValueForFineTune
   * compares the thumb's right edge against these.
   */
  private ArrayList<Integer> mIncStepsInX = new ArrayList<>(6);
  /**
   * Screen X of each decrease marker's right edge, filled in order dec1..dec6. These are compared
   * against the finger's raw X.
   */
  private ArrayList<Integer> mDecStepsInX = new ArrayList<>(6);
  private int mMaxRangeForFineTuneThumb;

  /**
   * Fixed steps for the inner ranges. findValueForFineTune only indexes it with 0..2, because
   * indices 3..5 take the time-based branch.
   */
  private static final int[] mRanges = {100, 500, 1000, 2000, 5000, 10000};

  private VelocityTracker velocityTracker;
  private SpringAnimation animX;
  /**
   * Largest translation in pixels, either way, that the fine-tune thumb may take from its rest
   * position. initFineTuneView sets it.
   */
  private int maxDragablePos;
  private float downX, downY;
  private OnTuneChangeListener mOnTuneChangeListener;

  /**
   * Signed step applied by each fine-tune tick. 0 means no change, and both ACTION_DOWN and
   * ACTION_UP reset it.
   */
  private int mCurrentProgress = 0;
  /**
   * Direction and raw screen X of the latest move, kept so the repeating tick can recompute the
   * time-based step while the finger rests and no MOVE events arrive.
   */
  private boolean mLastIncFlag;
  private int mLastPosInX;
  /**
   * Set on entering one of the three outer ranges. It is cleared only on ACTION_DOWN or on landing
   * in an inner range, so tStart keeps counting while the finger moves between outer ranges.
   */
  private boolean dragAtEnd;
  private long tStart;
  private long tEnd;
  /**
   * Horizontal limits for the floating inputs. maxXrightLbl stays 0 until reset's posted runnable
   * measures the container, and a value of 0 disables the right clamp.
   */
  private float minXleftLbl, maxXrightLbl;
  private WindowManager windowManager;

  public EditOblavexTuneControl(final Context context) {
    super(context);
    init(context);
  }

  public EditOblavexTuneControl(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public EditOblavexTuneControl(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * Collects right edges because a decrease applies when the finger is at or left of a marker's
   * right edge. getLocationOnScreen gives screen coordinates to match MotionEvent.getRawX, and
   * getWidth is the laid-out width, so this must run after layout; that is why initFineTuneView
   * posts it.
   */
  private void calculatePositionsOfLeftRanges() {
    int location[] = new int[2];
    mDecStepsInX.clear();
    mDec1.measure(0, 0);
    mDec1.getLocationOnScreen(location);
    mDecStepsInX.add(location[0] + mDec1.getWidth());

    mDec2.measure(0, 0);
    mDec2.getLocationOnScreen(location);
    mDecStepsInX.add(location[0] + mDec2.getWidth());

    mDec3.measure(0, 0);
    mDec3.getLocationOnScreen(location);
    mDecStepsInX.add(location[0] + mDec3.getWidth());

    mDec4.measure(0, 0);
    mDec4.getLocationOnScreen(location);
    mDecStepsInX.add(location[0] + mDec4.getWidth());
    mDec5.measure(0, 0);
    mDec5.getLocationOnScreen(location);
    mDecStepsInX.add(location[0] + mDec5.getWidth());
    mDec6.measure(0, 0);
    mDec6.getLocationOnScreen(location);
    mDecStepsInX.add(location[0] + mDec6.getWidth());

  }

  /**
   * Collects left edges, which the thumb's right edge must reach for an increase. Like the
   * decrease pass, it needs the markers to be laid out.
   */
  private void calculatePositionsOfRightRanges() {

    int location[] = new int[2];
    mIncStepsInX.clear();
    mInc1.measure(0, 0);
    mInc1.getLocationOnScreen(location);
    mIncStepsInX.add(location[0]);
    mInc2.measure(0, 0);
    mInc2.getLocationOnScreen(location);
    mIncStepsInX.add(location[0]);
    mInc3.measure(0, 0);
    mInc3.getLocationOnScreen(location);
    mIncStepsInX.add(location[0]);
    mInc4.measure(0, 0);
    mInc4.getLocationOnScreen(location);
    mIncStepsInX.add(location[0]);
    mInc5.measure(0, 0);
    mInc5.getLocationOnScreen(location);
    mIncStepsInX.add(location[0]);
    mInc6.measure(0, 0);
    mInc6.getLocationOnScreen(location);
    mIncStepsInX.add(location[0]);
  }

  /**
   * Repeats every FINE_TUNE_UPDATE_INTERVAL until ACTION_UP or ACTION_CANCEL removes it. In an
   * outer range it recomputes from the stored position so the step keeps growing with hold time:
   * 900 ms held in the last range gives 900 * 40 = 36000. In inner ranges the fixed step is simply
   * reapplied on each tick.
   */
  private final Runnable mFineTuneUpdateRunnable = new Runnable() {
    @Override
    public void run() {

      if (dragAtEnd) {
        findValueForFineTune(mLastIncFlag, mLastPosInX);
      }
      // A zero step skips tuneTo but still reschedules, so the loop keeps running until the finger
      // lifts.
      if (mCurrentProgress != 0) {
        mKLRangeSeekBar.tuneTo(mCurrentProgress);
      }
      registerFineTuneValueListener(true);
    }
  };

  // Maps the drag position to a tuning step; in the outer three ranges the step grows with the time held there.
  private void findValueForFineTune(boolean incFlag, int posInX) {
    int index, thumbWidth;
    // Increase side: the finger's raw X plus the thumb width stands for the thumb's right edge,
    // which is tested against the marker left edges.
    if (incFlag) {
      thumbWidth = mFineTuneThumb.getWidth();
      int thumbXInRange = posInX + thumbWidth;
      if (thumbXInRange >= mIncStepsInX.get(0)) {
        // Scans from the outermost index down and stops at the first edge already passed, so the
        // furthest range reached wins. With left edges 400, 450, 500, 550, 600, 650 and a value of
        // 520, indices 5..3 fail and index 2 matches, giving 1000.
        for (index = mIncStepsInX.size() - 1; index >= 0; index--) {
          if (thumbXInRange >= mIncStepsInX.get(index)) {
            // On the first call in an outer range, tStart and tEnd are equal, so the step starts
            // at 0 and only grows on later ticks or moves.
            if (index == 5 && !dragAtEnd) {
              dragAtEnd = true;
              tStart = System.currentTimeMillis();
              tEnd = System.currentTimeMillis();
              mCurrentProgress = ((int) (tEnd - tStart)) * 40;
              break;
            } else if (index == 5 && dragAtEnd) {
              tEnd = System.currentTimeMillis();
              mCurrentProgress = ((int) (tEnd - tStart)) * 40;
              break;
            } else if (index == 4 && !dragAtEnd) {
              dragAtEnd = true;
              tStart = System.currentTimeMillis();
              tEnd = System.currentTimeMillis();
              mCurrentProgress = ((int) (tEnd - tStart)) * 20;
              break;
            } else if (index == 4 && dragAtEnd) {
              tEnd = System.currentTimeMillis();
              mCurrentProgress = ((int) (tEnd - tStart)) * 20;
              break;
            } else if (index == 3 && !dragAtEnd) {
              dragAtEnd = true;
              tStart = System.currentTimeMillis();
              tEnd = System.currentTimeMillis();
              mCurrentProgress = ((int) (tEnd - tStart)) * 10;
              break;
            } else if (index == 3 && dragAtEnd) {
              tEnd = System.currentTimeMillis();
              mCurrentProgress = ((int) (tEnd - tStart)) * 10;
              break;
            } else if (index < 3) {
              dragAtEnd = false;
              mCurrentProgress = mRanges[index];
              break;
            }
            break;
          }
        }
      } else {
        // Thumb edge short of the first marker gives no step.
        mCurrentProgress = 0;
      }
    } else {
      // Mirrors the increase side with negated factors and steps. It tests the finger's X against
      // marker right edges and requires it to be at or left of dec1's edge.
      if (posInX <= mDecStepsInX.get(0)) {
        for (index = mDecStepsInX.size() - 1; index >= 0; index--) {

          if (posInX <= mDecStepsInX.get(index)) {
            if (index == 5 && !dragAtEnd) {
              dragAtEnd = true;
              tStart = System.currentTimeMillis();
              tEnd = System.currentTimeMillis();
              mCurrentProgress = ((int) (tEnd - tStart)) * -40;
              break;
            } else if (index == 5 && dragAtEnd) {
              tEnd = System.currentTimeMillis();
              mCurrentProgress = ((int) (tEnd - tStart)) * -40;
              break;
            } else if (index == 4 && !dragAtEnd) {
              dragAtEnd = true;
              tStart = System.currentTimeMillis();
              tEnd = System.currentTimeMillis();
              mCurrentProgress = ((int) (tEnd - tStart)) * -20;
              break;
            } else if (index == 4 && dragAtEnd) {
              tEnd = System.currentTimeMillis();
              mCurrentProgress = ((int) (tEnd - tStart)) * -20;
              break;
            } else if (index == 3 && !dragAtEnd) {
              dragAtEnd = true;
              tStart = System.currentTimeMillis();
              tEnd = System.currentTimeMillis();
              mCurrentProgress = ((int) (tEnd - tStart)) * -10;
              break;
            } else if (index == 3 && dragAtEnd) {
              tEnd = System.currentTimeMillis();
              mCurrentProgress = ((int) (tEnd - tStart)) * -10;
              break;
            } else if (index < 3) {
              dragAtEnd = false;
              // For example, index 1 gives -500.
              mCurrentProgress = mRanges[index] * -1;
              break;
            }
            break;
          }
        }
      } else {
        mCurrentProgress = 0;
      }
    }
  }

  /**
   * Listener setup is posted until after the first layout pass, so until then range-bar and input
   * callbacks are not handled here.
   */
  private void init(final Context context) {
    mContext = context;
    final View ctrlView = inflate(mContext, R.layout.edit_oblavex_tune_control_layout, this);
    setOrientation(LinearLayout.VERTICAL);
    initViews();
    mFineTuneThumb.post(new Runnable() {
      @Override
      public void run() {
        int[] location = new int[2];
        mFineTuneThumb.measure(0, 0);
        mFineTuneThumb.getLocationOnScreen(location);
      }
    });
    ctrlView.post(new Runnable() {
      @Override
      public void run() {
        mPoint = new Point();
        // windowManager is assigned by initViews, which init calls before this posted runnable can
        // run.
        windowManager.getDefaultDisplay().getSize(mPoint);

        initListeners();
      }
    });
  }

  /**
   * setOnTouchListener replaces any earlier listener, so repeated calls through initFineTuneView
   * do not stack handlers.
   */
  private void initFineTuneListener() {
    mFineTuneContainer.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
          // Starts a gesture by clearing the hold state and scheduling the first tick one interval
          // later. A tap released before that applies nothing.
          case MotionEvent.ACTION_DOWN: {
            dragAtEnd = false;
            downX = event.getX();
            velocityTracker.addMovement(event);
            mCurrentProgress = 0;
            registerFineTuneValueListener(true);
            break;
          }
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL: {
            // Clearing the step and removing the callbacks stops the repeating tick before the
            // thumb is released.
            mCurrentProgress = 0;
            registerFineTuneValueListener(false);
            // Velocity in pixels per second, handed to the spring so a fling carries into the
            // return.
            velocityTracker.computeCurrentVelocity(1000);
            float dx = mFineTuneThumb.getTranslationX();
            // Springs the thumb back to translation 0, the final position given to animX in
            // initViews. Stiffness 10000 with damping 0.5 gives a fast return with some bounce,
            // and the spring is skipped when the thumb is already at rest.
            if (dx != 0) {
              animX.getSpring().setStiffness(10000);
              animX.getSpring().setDampingRatio(0.5f);
              animX.setStartVelocity(velocityTracker.getXVelocity());
              animX.start();
            }

            // Resets the tracker for the next gesture.
            velocityTracker.clear();
            break;
          }
          case MotionEvent.ACTION_MOVE: {

            // Offset from the touch-down point, clamped to ±maxDragablePos. With a limit of 330,
            // an offset of 400 becomes 330 and -500 becomes -330.
            float x1 = event.getX() - downX;

            if (x1 > 0) {
              x1 = ((maxDragablePos - x1) < 0) ? maxDragablePos : x1;
            } else {
              x1 = ((maxDragablePos - (-1f) * x1) < 0) ? -1 * maxDragablePos : x1;
            }

            mFineTuneThumb.setTranslationX(x1);
            velocityTracker.addMovement(event);
            // Direction comes from the clamped offset, but the step uses the finger's raw screen
            // X, so dragging past the clamp still reaches outer markers. An offset of exactly 0
            // counts as a decrease.
            mLastIncFlag = x1 > 0;
            mLastPosInX = (int) event.getRawX();
            findValueForFineTune(mLastIncFlag, mLastPosInX);
            break;
          }
        }
        // Stops ancestors from intercepting the drag. Returning true keeps MOVE and UP events
        // coming to this listener.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
      }
    });
  }

  /**
   * Called by both reset and the thumb-select listener. Each run re-reads marker positions and the
   * drag limit after the next layout pass.
   */
  private void initFineTuneView() {
    mFineTuneContainerLbl.setVisibility(VISIBLE);
    mFineTuneContainer.setVisibility(VISIBLE);
    mFineTuneRangeContainer.post(new Runnable() {
      @Override
      public void run() {
        calculatePositionsOfLeftRanges();
        calculatePositionsOfRightRanges();

        mMaxRangeForFineTuneThumb = mFineTuneRangeContainer.getWidth();
        int thumbWidth = (int) getResources().getDimension(R.dimen.fine_tune_thumb_sel_height);
        // Half the strip minus half the thumb lets the centred thumb travel until its edge meets
        // either end: a 720 px strip and a 60 px thumb give 360 - 30 = 330. The thumb width comes
        // from a dimension resource, not from the view.
        maxDragablePos = mMaxRangeForFineTuneThumb / 2 - thumbWidth / 2;

        initFineTuneListener();
      }
    });
  }

  private void initListeners() {
    mKLRangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
      @Override
      public void valueChanged(Number minValue, Number maxValue) {
        // Each input is bounded by the other thumb: the left input to [0, max] and the right input
        // to [min, duration in ms]. This reads mOblavexData, so reset must run before the first
        // change.
        mLeftFloatingView.resetRange(0, maxValue.intValue());
        mRightFloatingView.resetRange(minValue.intValue(), mOblavexData.duration * 1000);

        mLeftFloatingView.setCurrentInputTime(minValue.intValue());
        mRightFloatingView.setCurrentInputTime(maxValue.intValue());

        // The progress bar follows the start thumb.
        mProgressSeekBar.setProgress(minValue.intValue());

        // Reports only the value of the thumb being dragged, with true marking the start thumb.
        if (mOnTuneChangeListener != null) {
          final CrystalRangeSeekbar.Thumb selectedThumb =
              mKLRangeSeekBar.getCurrentSelectedThumb();
          if (selectedThumb != null) {
            if (selectedThumb.equals(CrystalRangeSeekbar.Thumb.MIN)) {
              mOnTuneChangeListener.onTune(true, minValue.intValue());
            } else {
              mOnTuneChangeListener.onTune(false, maxValue.intValue());
            }
          }
        }
      }
    });
    mKLRangeSeekBar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
      @Override
      public void finalValue(Number minValue, Number maxValue) {
      }
    });
    mKLRangeSeekBar.setOnThumbSelectListener(new KLRangeSeekBar.OnThumbSelectListener() {
      @Override
      public void onThumbSelected(CrystalRangeSeekbar.Thumb thumb) {
        // Sets up the fine-tune strip lazily if it is hidden when a thumb is picked.
        if (mFineTuneContainer.getVisibility() != VISIBLE) {
          initFineTuneView();
        }
      }
    });

    mKLRangeSeekBar.setOnThumbPositionChangeListener(
        new CrystalRangeSeekbar.OnThumbPositionChangeListener() {

          @Override
          public void onLeftThumbXChange(float x) {
            // The floating input follows the thumb's X, and each callback logs one analytics
            // event.
            setLeftFloatingViewPos(x);
            KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
            klAnalyticsData.setAct("btn-addeditkloojj-updateleftrangebarthumb");
            KlAnalytics.captureKlAnalytics(getContext().getApplicationContext(), klAnalyticsData);
          }

          @Override
          public void onRightThumbXChange(float x) {
            setRightFloatingViewPos(x);
            KlAnalyticsData klAnalyticsData = new KlAnalyticsData();
            klAnalyticsData.setAct("btn-addeditkloojj-updaterightrangebarthumb");
            KlAnalytics.captureKlAnalytics(getContext().getApplicationContext(), klAnalyticsData);
          }
        });

    mProgressSeekBar.setOnSeekbarChangeListener(mOnSeekBarChangeListener);
    // A valid typed time moves the matching thumb. Errors from either input share one error view,
    // and either input's success hides it.
    mLeftFloatingView.setOnInputListener(new EditableTimeInput.OnInputListener() {
      @Override
      public void onError(String message) {
        mTimeInputErrorView.setVisibility(View.VISIBLE);
        mTimeInputErrorView.setText(message);
      }

      @Override
      public void onSuccess(long millis) {
        mTimeInputErrorView.setVisibility(View.GONE);
        mKLRangeSeekBar.setMinProgress((int) millis);
      }
    });
    mRightFloatingView.setOnInputListener(new EditableTimeInput.OnInputListener() {
      @Override
      public void onError(String message) {
        mTimeInputErrorView.setVisibility(View.VISIBLE);
        mTimeInputErrorView.setText(message);
      }

      @Override
      public void onSuccess(long millis) {
        mTimeInputErrorView.setVisibility(View.GONE);
        mKLRangeSeekBar.setMaxProgress((int) millis);
      }
    });
  }

  private void initViews() {
    windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    mFineTuneContainerLbl =
        (TextView) findViewById(R.id.fine_tune_container_label);
    mFineTuneContainer = (FrameLayout) findViewById(R.id.fine_tune_container);
    mFineTuneRangeContainer =
        (ViewGroup) findViewById(R.id.fine_tune_range_container);
    mFineTuneThumb = (ImageView) findViewById(R.id.fine_tune_seek_bar);
    mKLRangeSeekBar = (KLRangeSeekBar) findViewById(R.id.range_seek_bar);
    mLeftFloatingView =
        (EditableTimeInput) findViewById(R.id.min_time_inputview);
    mRightFloatingView =
        (EditableTimeInput) findViewById(R.id.max_time_inputview);
    animX = new SpringAnimation(mFineTuneThumb, DynamicAnimation.TRANSLATION_X, 0f);
    velocityTracker = VelocityTracker.obtain();
    mProgressSeekBar = (EditOblavexProgressSeekBar) findViewById(R.id.kl_seek_bar);
    mFloatingViewContainer = (FrameLayout) findViewById(R.id.floating_view_container);

    mTimeInputErrorView =
        (TextView) findViewById(R.id.time_input_error_view);

    mInc1 = (ImageView) findViewById(R.id.range_inc_1);
    mInc2 = (ImageView) findViewById(R.id.range_inc_2);
    mInc3 = (ImageView) findViewById(R.id.range_inc_3);
    mInc4 = (ImageView) findViewById(R.id.range_inc_4);
    mInc5 = (ImageView) findViewById(R.id.range_inc_5);
    mInc6 = (ImageView) findViewById(R.id.range_inc_6);

    mDec1 = (ImageView) findViewById(R.id.range_dec_1);
    mDec2 = (ImageView) findViewById(R.id.range_dec_2);
    mDec3 = (ImageView) findViewById(R.id.range_dec_3);
    mDec4 = (ImageView) findViewById(R.id.range_dec_4);
    mDec5 = (ImageView) findViewById(R.id.range_dec_5);
    mDec6 = (ImageView) findViewById(R.id.range_dec_6);

    mFineTuneContainerLbl.setVisibility(VISIBLE);
    mFineTuneContainer.setVisibility(VISIBLE);

    // Posted so the bar padding is read after the range bar is laid out. The progress bar then
    // gets the same side margins as the range bar's padding.
    mKLRangeSeekBar.post(new Runnable() {
      @Override
      public void run() {
        mFloatingViewContainer.requestFocus();
        MarginLayoutParams margins =
            (MarginLayoutParams) mProgressSeekBar.getLayoutParams();
        margins.leftMargin = (int) mKLRangeSeekBar.getBarPadding();
        margins.rightMargin = (int) mKLRangeSeekBar.getBarPadding();
        mProgressSeekBar.setLayoutParams(margins);
      }
    });

    // Top margin is half the selected-thumb height minus half the default bar height, so 24 and 8
    // give 12 - 4 = 8.
    MarginLayoutParams margins = (MarginLayoutParams) mKLRangeSeekBar.getLayoutParams();
    margins.topMargin = (int) ((getResources().getDimension(R.dimen.tune_progress_selected_thumb_height) / 2)
        - (getResources().getDimension(R.dimen.tune_progress_seek_bar_default_height) / 2));
    mKLRangeSeekBar.setLayoutParams(margins);
  }

  /**
   * true schedules one tick after FINE_TUNE_UPDATE_INTERVAL and false cancels any pending tick.
   * The tick calls this with true to repeat itself.
   */
  private void registerFineTuneValueListener(boolean registerFlag) {
    if (registerFlag) {
      mFineTuneStateHandler.postDelayed(mFineTuneUpdateRunnable, FINE_TUNE_UPDATE_INTERVAL);
    } else {
      mFineTuneStateHandler.removeCallbacks(mFineTuneUpdateRunnable);
    }
  }

  private EditOblavexProgressSeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener
      = new EditOblavexProgressSeekBar.OnSeekBarChangeListener() {

    @Override
    public void onStopTrackingTouch(EditOblavexProgressSeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(EditOblavexProgressSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(EditOblavexProgressSeekBar seekBar, int progress,
        boolean fromUser) {
      // Only user drags are reported, as a tune of whichever range thumb is selected. Unlike
      // valueChanged, this path calls mOnTuneChangeListener without a null check, so the listener
      // must be set before the user can drag.
      if(fromUser) {
        final CrystalRangeSeekbar.Thumb selectedThumb =
            mKLRangeSeekBar.getCurrentSelectedThumb();
        if (selectedThumb != null) {
          if (selectedThumb.equals(CrystalRangeSeekbar.Thumb.MIN)) {
            mOnTuneChangeListener.onTune(true, progress);
          } else {
            mOnTuneChangeListener.onTune(false, progress);
          }
        }
      }
    }
  };

  private void setLeftFloatingViewPos(float xPixelPos) {
    // Pins the left input to the left edge when the thumb is left of minXleftLbl, which reset sets
    // to 0.
    if (xPixelPos < minXleftLbl) {
      mLeftFloatingView.setX(0);
    } else if ((mRightFloatingView.getX() > 0)
        && (xPixelPos + mLeftFloatingView.getWidth()) >= mRightFloatingView.getX()) {
      // Once the right input has been placed, a move that would overlap it leaves the left input
      // where it was.
      return;
    } else {
      mLeftFloatingView.setX(xPixelPos);
    }
  }

  private void setRightFloatingViewPos(float xPixelPos) {
    // Clamps the right input to the container's right edge once that is known: a 1000 px container
    // with a 200 px input clamps x = 900 to 800. Otherwise the input moves only while its left
    // edge stays right of the left input's right edge, and stays put if not.
    if (xPixelPos > maxXrightLbl && maxXrightLbl != 0) {
      mRightFloatingView.setX(maxXrightLbl);
    } else if (xPixelPos > mLeftFloatingView.getX() + mLeftFloatingView.getWidth()) {
      mRightFloatingView.setX(xPixelPos);
    }
  }

  /**
   * Selected values are in the range bar's units, which reset sets to milliseconds.
   */
  public int getMaxProgress() {
    return mKLRangeSeekBar.getSelectedMaxValue().intValue();
  }

  public int getMinProgress() {
    return mKLRangeSeekBar.getSelectedMinValue().intValue();
  }

  /**
   * OblavexData times are in seconds and the controls work in ms, so a starttime of 12 becomes
   * 12000. This must run before the range bar reports changes.
   */
  public void reset(OblavexData oblavexData) {
    // starttime 12, endtime 30 and duration 60 give a 0..60000 bar, a left input bounded to
    // 0..30000 showing 12000, and a right input bounded to 12000..60000 showing 30000.
    mOblavexData = oblavexData;
    final int startTime = mOblavexData.starttime * 1000;
    final int endTime = mOblavexData.endtime * 1000;
    final int duration = mOblavexData.duration * 1000;

    mKLRangeSeekBar.setMinValue(0);
    mKLRangeSeekBar.setMaxValue(duration);
    mProgressSeekBar.setMaxValue(duration);
    mKLRangeSeekBar.setCurrentSelectedThumb(CrystalRangeSeekbar.Thumb.MIN);

    mLeftFloatingView.setMaximumMillis(duration);
    mLeftFloatingView.resetRange(0, endTime);
    mLeftFloatingView.setCurrentInputTime(startTime);

    mRightFloatingView.setMaximumMillis(duration);
    mRightFloatingView.resetRange(startTime, duration);
    mRightFloatingView.setCurrentInputTime(endTime);

    // Thumb placement waits for the container's width so maxXrightLbl is known. The range bar's
    // thumb-position flags are set before the thumbs move.
    mFloatingViewContainer.post(new Runnable() {
      @Override
      public void run() {
        minXleftLbl = 0;
        maxXrightLbl = mFloatingViewContainer.getWidth() - mRightFloatingView.getWidth();

        mKLRangeSeekBar.enableLeftThumbPosChange = true;
        mKLRangeSeekBar.enableRightThumbPosChange = true;

        mKLRangeSeekBar.setMinProgress(startTime);
        mKLRangeSeekBar.setMaxProgress(endTime);
      }
    });

    // Runs on every reset, refreshing marker positions and the drag limit.
    initFineTuneView();
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Passes the state to the range bar, the fine-tune views and both inputs. The progress bar
    // keeps its current state.
    super.setEnabled(enabled);
    mKLRangeSeekBar.setEnabled(enabled);
    mFineTuneContainerLbl = (TextView) findViewById(R.id.fine_tune_container_label);
    mFineTuneContainer.setEnabled(enabled);
    mFineTuneRangeContainer.setEnabled(enabled);
    mFineTuneThumb.setEnabled(enabled);
    mKLRangeSeekBar.setEnabled(enabled);
    mLeftFloatingView.setEnabled(enabled);
    mRightFloatingView.setEnabled(enabled);
  }

  public void setOnTuneChangeListener(OnTuneChangeListener listener) {
    mOnTuneChangeListener = listener;
  }

  /**
   * Shows a playback position on the progress bar. mOnSeekBarChangeListener forwards only changes
   * flagged fromUser.
   */
  public void setPlayProgress(int position) {
    mProgressSeekBar.setProgress(position);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Re-obtains the tracker released on detach, so a reattached view can track gestures again.
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    if (velocityTracker != null) {
      // Returns the tracker to the pool, and nulling it lets onAttachedToWindow know to obtain a
      // new one.
      velocityTracker.recycle();
      velocityTracker = null;
    }
    super.onDetachedFromWindow();
  }

  public interface OnTuneChangeListener {

    /**
     * minSelection is true when the start thumb is the one tuned, and newValue is the new value
     * for that thumb.
     */
    void onTune(boolean minSelection, int newValue);
  }
}
