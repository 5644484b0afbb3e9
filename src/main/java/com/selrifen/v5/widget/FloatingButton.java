/*
 * Shows a draggable floating button in its own panel window above an activity, plus a second
 * window holding a trash target. The touch handler moves the button window, highlights the trash
 * when the button is over it, and on release does one of three things: treats the gesture as a
 * click that opens an activity tab, drops the button into the trash to hide it, or snaps it to the
 * nearest screen edge. The two windows share one WindowManager.LayoutParams, one Handler and the
 * cached screen size. An accelerometer listener shows a hidden button again when the device lies
 * face down. The preference helper must be set through commit() before the first click, and
 * cleanResources() removes both windows.
 */
package com.selrifen.v5.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.Util;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.ui.BaseActivity;

/**
 * Controls two windows rather than laying out child views: it owns the button window and the trash
 * window, sets the icon's opacity from menu open and close events, and listens to the
 * accelerometer so it can show a hidden button again.
 */
public final class FloatingButton extends FrameLayout implements FloatingActionMenu.MenuStateChangeListener, SensorEventListener {
    private int offsetAngle = 15;

    private final static int INVALID_POINTER = -1;

    /**
     * Screen position of the button window at touch-down, used as the start of the path angle that
     * checkMoveDirection computes.
     */
    protected float mDownLastMotionX;
    protected float mDownLastMotionY;

	/**
	 * Upper limit on fling speed from ViewConfiguration, in pixels per second, passed to
	 * computeCurrentVelocity on release.
	 */
	protected int mMaximumVelocity;
	/**
	 * Created on the first touch event and recycled on release or cancel, so each gesture gets a
	 * fresh tracker.
	 */
	protected VelocityTracker mVelocityTracker;
	protected int mActivePointerId = INVALID_POINTER;
	/**
	 * Hold the touch position on down, then the button's screen position on release, which chooses
	 * the edge the button snaps to.
	 */
	protected float mLastMotionX;
	protected float mLastMotionY;

	/**
	 * Encrypted store for the "don't show again" flag of the trash hint dialog.
	 */
	private EncryptedPreferences pref;
	/**
	 * Set only by commit(); the click handler reads the startup tab from it, so commit must run
	 * before the first click.
	 */
	private GamotaPreferencesHelper preferenceHelper;
	private FloatingButton.ChatheadListener onChatHeadListener;
	private FloatingActionButton floatingButton;
	private Activity mActivity;
	/**
	 * Scales from 1 to 1.2 about the centre over animationDuration ms, played on the trash image
	 * when the button is dropped into it.
	 */
	private ScaleAnimation scaleTrashAnimation;
	/**
	 * Scales from 1 to 1.5 over 500 ms and keeps its end size, shown while the dragged button
	 * overlaps the trash.
	 */
	private ScaleAnimation scaleTrash4MeetAnimation;
	private TrashView trashView;
	/**
	 * True when the latest drag move ended inside the trash zone; the release branch reads it
	 * through isDestroyView.
	 */
	private boolean willViewRemove = false;
	/**
	 * One LayoutParams object used to add both windows and then for every move of the button
	 * window; its x and y are the button's window position.
	 */
	private WindowManager.LayoutParams lpWindowManager;
	private WindowManager windowManager;
	private DisplayMetrics displayMetrics;
	/**
	 * Stops the hover animation from restarting on every move event while the button stays over
	 * the trash.
	 */
	private boolean isScaleMeet = false;
	private int animationDuration = 1000;
	/**
	 * Screen position of the trash image, filled by checkMoveDirection on release and used as the
	 * fly-to target in doHideFloatingButton.
	 */
	private int[] trashLocations = new int[2];
	int[] upCoor = new int[2];
	private boolean isHideFloatingButton = false;
	private ImageView ivFloating;
	private SensorManager sensorManager;
	private Handler handler = new Handler();
	private boolean useSmallSize = false;
	/**
	 * elapsedRealtime of the last accepted click, used by the 1000 ms repeat guard.
	 */
	private long mLastClickTime = 0;
	/**
	 * Start position of the button window in pixels, with top-start gravity.
	 */
	private int xDefault = 0;
	private int yDefault = 100;
	/**
	 * Cleared on each move event and set again on release.
	 */
	private boolean doClick = true;

    private double currentPathAngle;
    private double rightPathAngle;
    private double oposite;
    private double adjacent;
    /**
     * Filled lazily by getDisplayWidth, which isTrashMeets calls on the first drag move; -1 means
     * the size has not been read yet. The release snapping reads both values.
     */
    private int widthScreen = -1;
    private int heighScreen;
	/**
	 * When false, move events are not consumed and the window stays where it is.
	 */
	private boolean draggable = true;


	/**
	 * Records whether this object is currently the accelerometer listener.
	 */
	private boolean isReceiversRegistered = false;

	/**
	 * Builds both windows right away; unlike the three-argument constructor it keeps the default
	 * size and does not register with EventBus.
	 */
	public FloatingButton(Activity activity, final boolean isHideFloatingButton) {
		super(activity);
		mActivity = activity;
		doInit(activity, isHideFloatingButton);
	}


    /**
     * Registers with EventBus before building the windows; cleanResources unregisters.
     */
    public FloatingButton(Activity activity, final boolean isHideFloatingButton, boolean useSmallSize) {
        super(activity);
        this.useSmallSize = useSmallSize;
        mActivity = activity;
        EventBus.getDefault().register(this);
        doInit(activity, isHideFloatingButton);
    }


	/**
	 * Steps run in a fixed order. The trash window is added first with centre-top gravity. Gravity
	 * then switches to top-start before the button window is added at (xDefault, yDefault). The
	 * touch listener is set last because it needs floatingButton. The method ends with the trash
	 * hidden and the icon at a third of its opacity.
	 */
	private void doInit(Activity activity, final boolean isHideFloatingButton) {
        Log.e("FloatingButton", "init floating button");
        this.isHideFloatingButton = isHideFloatingButton;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // FLAG_NOT_FOCUSABLE leaves key input with the activity; FLAG_LAYOUT_NO_LIMITS lets the
        // window sit partly past the screen edge, which the negative horizontal margin relies on.
        lpWindowManager = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        // The accelerometer listener runs even when the button starts hidden, so turning the
        // device face down can reveal it.
        if(!isReceiversRegistered) {
            registerSensorListener();
        }

        ivFloating = new ImageView(activity);
        ivFloating.setClickable(true);
        ivFloating.setFocusable(true);
        ivFloating.setFocusableInTouchMode(true);
        ivFloating.setScaleType(ImageView.ScaleType.FIT_XY);
        ivFloating.setId(R.id.float_view_id);
        ivFloating.setImageResource(R.drawable.floating_icon);
        RelativeLayout.LayoutParams paramsContainer = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsContainer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivFloating.setLayoutParams(paramsContainer);
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

        pref = new EncryptedPreferences.Builder(activity).withEncryptionPassword("YOUR_ENCRYPTION_PASSWORD").build();

        // The icon's opacity at creation counts as full; a third of it is the dimmed idle look
        // used throughout the class.
        alpha = ViewCompat.getAlpha(ivFloating);

        ViewCompat.setAlpha(ivFloating, alpha / 3.0f);

        floatingButton = new FloatingActionButton.Builder(activity).setContentView(ivFloating, useSmallSize).build();
        floatingButton.setVisibility(isHideFloatingButton ? View.GONE : View.VISIBLE);

        trashView = new TrashView(activity);
        lpWindowManager.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        windowManager.addView(trashView, lpWindowManager);
        lpWindowManager.gravity = Gravity.TOP | Gravity.START;

        lpWindowManager.x = xDefault;
        lpWindowManager.y = yDefault;
        lpWindowManager.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lpWindowManager.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(floatingButton, lpWindowManager);

        // Tuck the button partly past the screen edge after 5 seconds
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                floatingButtonHideHalf();
            }
        }, 5000);

        scaleTrashAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleTrashAnimation.setDuration(animationDuration);

        scaleTrash4MeetAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleTrash4MeetAnimation.setDuration(500);
        scaleTrash4MeetAnimation.setFillAfter(true);

        setButtonOnTouchListener();
        // The trash window is shown only during a touch, from press to release.
        hideTrash();
    }

    /**
     * horizontalMargin is a fraction of the screen width, so -0.03 with start gravity shifts the
     * window left by 3%; on a 1080-pixel-wide screen that is about 32 pixels. updateViewLayout
     * sets the margin back to 0 while the button moves.
     */
    private void floatingButtonHideHalf() {
        if (floatingButton == null) { // cleanResources ran within the 5 s
            return;
        }
        lpWindowManager.horizontalMargin = -0.03f;
        windowManager.updateViewLayout(floatingButton, lpWindowManager);
	}


    /**
     * Removes the trash window, then the button window, each in its own try so that a failure with
     * one does not stop the other. Afterwards the fields are nulled, and the delayed runnables and
     * onSensorChanged check for that null before touching the button.
     */
    public void cleanResources() {
        if(windowManager == null) {
            return;
        }
        if(trashView != null) {
            try {
                windowManager.removeView(trashView);
                Log.i("Button", "Remove button2");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(floatingButton != null) {
            try {
                windowManager.removeView(floatingButton);
                Log.i("Button", "Remove button1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        trashView = null;
        floatingButton = null;
        EventBus.getDefault().unregister(this);
    }


    @Override protected void onDetachedFromWindow() {
        Log.i("GameSDK", "detach from window");
        super.onDetachedFromWindow();
	}

    /**
     * Shows or hides the button, registering the accelerometer when shown and unregistering it
     * when hidden; if no button exists, as after cleanResources, it only records the flag.
     */
    public void setVisibility(boolean visible) {
        isHideFloatingButton = !visible;
        if(floatingButton != null) {
            if(isHideFloatingButton) {
                floatingButton.setVisibility(View.GONE);
                unRegisterSensorListener();
            } else {
                floatingButton.setVisibility(View.VISIBLE);
                registerSensorListener();
            }
        }

    }

    /**
     * SENSOR_DELAY_GAME delivers frequent accelerometer updates to onSensorChanged.
     */
    public void registerSensorListener() {
        if(sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            isReceiversRegistered = true;
        }
    }

    public void unRegisterSensorListener() {
        if(sensorManager != null) {
            isReceiversRegistered = false;
            sensorManager.unregisterListener(this);
        }
    }

    public void setOnChatheadClickListener(FloatingButton.ChatheadListener listener) {
        onChatHeadListener = listener;
    }

    /**
     * Supplies the preference helper that the click handler reads, so this must run before the
     * first click.
     */
    public void commit() {
        Context context = this.getContext();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(context);
    }

    /**
     * Opens BaseActivity with the fragment named "UserAbout", the tab index under
     * "tabHostCurentItem" and an empty "packageID".
     */
    private void showAboutView(int tabHostCurrentIndex) {
        Intent intent = new Intent(mActivity, BaseActivity.class);
        intent.putExtra("fragment", "UserAbout");
        intent.putExtra("tabHostCurentItem", tabHostCurrentIndex);
        intent.putExtra("packageID", "");
        mActivity.startActivity(intent);
    }

    /**
     * show and hide expect the windows to still exist, that is, to be called before
     * cleanResources.
     */
    public void show() {
        floatingButton.setVisibility(View.VISIBLE);
    }

    public void hide() {
        floatingButton.setVisibility(View.GONE);
        trashView.setVisibility(View.GONE);
    }

    /**
     * Overrides the FrameLayout version to remove the two windows instead of child views. Both
     * removals share one try, so an IllegalArgumentException from the button window skips removing
     * the trash window.
     */
    @Override
    public void removeAllViews() {
        try {
            if(floatingButton != null) {
                windowManager.removeView(floatingButton);
            }

            if(trashView != null) {
                windowManager.removeView(trashView);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    public void setDraggable(boolean draggable){
        this.draggable = draggable;
    }

    public int getFloatingButtonVisibility() {
        return floatingButton.getVisibility();
    }

    /**
     * Removes and re-adds the button window so the new position in lpWindowManager takes effect.
     */
    public void setPosition(int x, int y) {
        lpWindowManager.x = x;
        lpWindowManager.y = y;

        if(floatingButton != null) {
            windowManager.removeView(floatingButton);
        }

        windowManager.addView(floatingButton, lpWindowManager);

    }


    /**
     * Full opacity while the menu is open; onMenuClosed goes back to the dimmed third.
     */
    @Override
    public void onMenuOpened(FloatingActionMenu menu) {
        ViewCompat.setAlpha(ivFloating, alpha);
        int[] loc = new int[2];
        ivFloating.getLocationOnScreen(loc);
    }

    @Override
    public void onMenuClosed(FloatingActionMenu menu) {
        ViewCompat.setAlpha(ivFloating, alpha / 3.0f);
    }

	public void visibleTrash() {
		trashView.setVisibility(View.VISIBLE);
	}

	public void hideTrash() {
		trashView.setVisibility(View.GONE);
	}



	/**
	 * Full opacity as read from the icon at setup.
	 */
	private float alpha;
	/**
	 * Dims the icon back to a third. It is posted 1500 ms after each snap animation ends and
	 * removed on touch-down, each time after removing earlier posts, so only the latest post runs.
	 */
	private Runnable alphaOnRelease = new Runnable() {
		@Override public void run() {
			if(floatingButton != null) {
				ViewCompat.setAlpha(ivFloating, alpha / 3.0f);
			}

		}
	};
	/**
	 * The touch handler receives every event of a gesture. Down shows the trash and records start
	 * positions. Move drags the window and tests the trash zone. Up either clicks, drops the
	 * button into the trash, or snaps it to an edge.
	 */
	@SuppressLint("ClickableViewAccessibility") private void setButtonOnTouchListener() {

		floatingButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v)
					{
						// Reached through performClick from the touch handler's release branch; a
						// click within 1000 ms of the last accepted one is ignored.
						if(doClick)
						{
							// mis-clicking prevention, using threshold of 1000 ms
							if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
								return;
							}
							mLastClickTime = SystemClock.elapsedRealtime();

							// Maps the stored startup menu value to a tab index: 1 gives 1, 2
							// gives 0, 3 gives 2, 4 gives 3, 5 keeps 4, and any other value, 0
							// included, gives 1.
							int selected = 4;
							if(preferenceHelper.getFloatButtonStartupMenu() == 1) {
								selected = 1;
							} else if (preferenceHelper.getFloatButtonStartupMenu() == 2) {
								selected = 0;
							} else if(preferenceHelper.getFloatButtonStartupMenu() == 3) {
								selected = 2;
							} else if(preferenceHelper.getFloatButtonStartupMenu() == 4) {
								selected = 3;
							} else if (preferenceHelper.getFloatButtonStartupMenu() != 5) {
								selected = 1;
							}
							showAboutView(selected);
						}
					}
				});

		floatingButton.setOnTouchListener(new OnTouchListener() {
			// Raw screen coordinates and window position at touch-down; each move sets the window
			// to the start position plus the finger's raw offset.
			private float initialTouchX;
			private float initialTouchY;
			private int initialX;
			private int initialY;
			private int[] coor = new int[2];
			@SuppressLint({"NewApi", "ObjectAnimatorBinding"}) @Override public boolean onTouch(View v, MotionEvent event) {

				if (mVelocityTracker == null)
				{
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(event);

				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:

						// The trash appears as soon as the finger lands, before any movement.
						visibleTrash();
						// Cancels a pending dimming so an earlier release does not undo the full
						// opacity set below.
						handler.removeCallbacks(alphaOnRelease);
						initialX = lpWindowManager.x;
						initialY = lpWindowManager.y;
						mLastMotionX = event.getX();
						final int pointerIndex = MotionEventCompat.getActionIndex(event);
						mLastMotionY = MotionEventCompat.getY(event, pointerIndex);
						floatingButton.getLocationOnScreen(coor);
						mDownLastMotionX = coor[0];
						mDownLastMotionY = coor[1];
						Log.e("onTouchDown", "mLastDownX:" + mDownLastMotionX + ",mLastDownY:" + mDownLastMotionY);
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						// Id of the first pointer, used to read its velocity on release.
						mActivePointerId = MotionEventCompat.getPointerId(event, 0);
						ViewCompat.setAlpha(ivFloating, alpha);

						// Goes back to dimmed after 200 ms, giving a short flash of full opacity
						// on each press.
						new Handler().postDelayed(new Runnable() {
							@Override public void run() {
								ViewCompat.setAlpha(ivFloating, alpha / 3.0f);
							}
						}, 200);

						ivFloating.invalidate();
						if (onChatHeadListener != null)
							onChatHeadListener.onTouch(floatingButton);

						// Consuming down makes the rest of the gesture reach this listener.
						return true;

					case MotionEvent.ACTION_UP:
						doClick = true;
						final VelocityTracker velocityTracker = mVelocityTracker;
						// Velocity in pixels per second, capped at mMaximumVelocity.
						velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
						final int initialVelocityX = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, mActivePointerId);
						final int initialVelocityY = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, mActivePointerId);
						floatingButton.getLocationOnScreen(coor);
						// Also fills trashLocations and the motion fields that the trash drop
						// uses, so it must run before isDestroyView is checked.
						checkMoveDirection(Math.abs(initialVelocityX), Math.abs(initialVelocityY));
						mActivePointerId = INVALID_POINTER;
						if (mVelocityTracker != null)
						{
							mVelocityTracker.recycle();
							mVelocityTracker = null;
						}
						hideTrash();
						invalidate();

						int w = floatingButton.getWidth();
						int h = floatingButton.getHeight();
						int deltaX = (int) ((event.getRawX() - initialTouchX));
						int deltaY = (int) (event.getRawY() - initialTouchY);
						// Click test: a w by h box grown by the finger's offset must differ in
						// area from w*h by at most SENSITIVITY. With a 48 by 48 button, moving 10
						// px right and 0 down gives 58*48 - 2304 = 480, a click. Moving 40 right
						// and 10 down gives 88*58 - 2304 = 2800, a drag. Negative offsets shrink
						// the box and are measured the same way.
						boolean isClick = (Math.abs((deltaX + w) * (deltaY + h) - (w*h)) <= SENSITIVITY);

						if (isClick) {
							v.performClick();
							// break leads to the final return false of onTouch, after the click
							// has already been performed.
							break;
						}

						if (onChatHeadListener != null) {
							onChatHeadListener.onStopDrag(floatingButton);
						}

						// willViewRemove reflects the last move event, so dropping the button
						// while over the trash hides it. The hint dialog asks first until its
						// "don't show again" stored true.
						if (isDestroyView()) {
							if (pref.getBoolean("dont_show_float_button_hint_again", false))
								doHideFloatingButton();
							else
								showConfirmDialog();

							// Returning here skips the edge snapping; the button stays over the
							// trash until it is hidden or the dialog is answered.
							return true;
						}

						// Screen position read into coor just before checkMoveDirection; it picks
						// the edge to snap to.
						mLastMotionX = coor[0];
						mLastMotionY = coor[1];

						Log.e("bounce", "mLastMotionX:" + mLastMotionX+",widthScreen/2:"+(widthScreen/2));
						// Splits the screen into quarters by half its width and half its height.
						// In each quarter the code picks between a side edge and the top or bottom
						// edge. Every animation lasts 250 ms, moves the window through
						// updateViewLayout and posts alphaOnRelease when it ends.
						if(mLastMotionX > (widthScreen/2)) {
							Log.e("bounce","1");
							if (mLastMotionY > (heighScreen / 2)) {
								Log.e("bounce","1a");
								//Bottom
								float spaceBottom = heighScreen - mLastMotionY;
								float spaceRight = widthScreen - mLastMotionX;

								// Right-bottom quarter: if there is more room below than to the
								// right, x slides to widthScreen minus the button width; otherwise
								// y slides to heighScreen minus the button height.
								if(spaceBottom> spaceRight) {
									Log.e("bounce","1aa");
									//Right x >> LastPositionX
									ObjectAnimator animator = ObjectAnimator.ofInt(floatingButton, "translationX", (int) mLastMotionX, widthScreen - floatingButton.getWidth());
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override public void onAnimationUpdate(final ValueAnimator animation) {
											int x = (int) (animation.getAnimatedValue());
											// Only x changes; updateViewLayout also clears the
											// tuck margin and puts it back 3 s later.
											updateViewLayout(floatingButton, x, null, null, null);
										}
									});

									animator.addListener(new MaterialAnimatorListener() {
										@Override public void onAnimationEnd(final Animator animation) {
											handler.removeCallbacks(alphaOnRelease);
											handler.postDelayed(alphaOnRelease, 1500);
										}
									});
									animator.setInterpolator(new CustomBounceInterpolator(600f));
									animator.setDuration(250);
									animator.start();
								} else {
									Log.e("bounce","1ab");
									//Right y >> LastPositionY
									ObjectAnimator animator = ObjectAnimator.ofInt(floatingButton, "translationY", (int) (mLastMotionY), heighScreen - floatingButton.getHeight());
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override public void onAnimationUpdate(final ValueAnimator animation) {
											int offsetBounce = 0;
											int y = (int) (animation.getAnimatedValue());
											updateViewLayout(floatingButton, null, y + offsetBounce, null, null);
										}
									});

									animator.addListener(new MaterialAnimatorListener() {
										@Override public void onAnimationEnd(final Animator animation) {
											handler.removeCallbacks(alphaOnRelease);
											handler.postDelayed(alphaOnRelease, 1500);
										}
									});
									animator.setInterpolator(new CustomBounceInterpolator(600f));
									animator.setDuration(250);
									animator.start();
								}
							} else {
								//Top
								float spaceRight = widthScreen - mLastMotionX;

								Log.e("bounce","1b");

								// Right-top quarter: if the distance to the top is greater than
								// the distance to the right edge, the button snaps right;
								// otherwise y moves from half a button above its position to 0 and
								// is placed 50 px lower.
								if(mLastMotionY > spaceRight) {
									Log.e("bounce","1ba");
									//Right Last PositionX >> Position X
									ObjectAnimator animator = ObjectAnimator.ofInt(floatingButton, "translationX", (int) mLastMotionX, widthScreen - floatingButton.getWidth());
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override public void onAnimationUpdate(final ValueAnimator animation) {
											int x = (int) (animation.getAnimatedValue());
											updateViewLayout(floatingButton, x, null, null, null);
										}
									});


									animator.addListener(new MaterialAnimatorListener() {
										@Override public void onAnimationEnd(final Animator animation) {
											handler.removeCallbacks(alphaOnRelease);
											handler.postDelayed(alphaOnRelease, 1500);
										}
									});
									animator.setInterpolator(new CustomBounceInterpolator(600f));
									animator.setDuration(250);
									animator.start();
								} else {
									Log.e("bounce","1bb");
									// For example, with mLastMotionY 300 and a button 100 high,
									// the value runs from 250 to 0, so window y runs from 300 to
									// 50.
									ObjectAnimator animator = ObjectAnimator.ofInt(floatingButton, "translationY", (int) mLastMotionY - floatingButton.getHeight() / 2, 0);
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override public void onAnimationUpdate(final ValueAnimator animation) {
											int y = (int) (animation.getAnimatedValue());
											updateViewLayout(floatingButton, null, y+50, null, null);
										}
									});

									animator.addListener(new MaterialAnimatorListener() {
										@Override public void onAnimationEnd(final Animator animation) {
											handler.removeCallbacks(alphaOnRelease);
											handler.postDelayed(alphaOnRelease, 1500);
										}
									});
									animator.setInterpolator(new CustomBounceInterpolator(600f));
									animator.setDuration(250);
									animator.start();
								}
							}
						} else {
							Log.e("bounce","2");
							if(mLastMotionY > (heighScreen / 2)) {
								//Bottom
								float spaceBottom = heighScreen - mLastMotionY - floatingButton.getHeight();
								Log.e("bounce","2a");
								// Left-bottom quarter: if x is smaller than the space below, x
								// slides to 0; otherwise y slides toward heighScreen with x fixed
								// at 0 and y raised by 70 px.
								if(mLastMotionX < spaceBottom) {
									Log.e("bounce","2aa");
									//Left x >> LastPositionX
									ObjectAnimator animator = ObjectAnimator.ofInt(floatingButton, "translationX", (int) mLastMotionX, 0);
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(final ValueAnimator animation) {
											int x = (int) (animation.getAnimatedValue());
											Log.e("floatting_bottom_v", ""+x);
											updateViewLayout(floatingButton, x, null, null, null);
										}
									});

									animator.addListener(new MaterialAnimatorListener() {
										@Override public void onAnimationEnd (final Animator animation){
											handler.removeCallbacks(alphaOnRelease);
											handler.postDelayed(alphaOnRelease, 1500);
										}
									});


									animator.setInterpolator(new CustomBounceInterpolator(600f));
									animator.setDuration(250);
									animator.start();
								} else {
									//Left y >> LastPositionY
									ObjectAnimator animator = ObjectAnimator.ofInt(floatingButton, "translationY", (int) (mLastMotionY), heighScreen);
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(final ValueAnimator animation) {
											int y = (int) (animation.getAnimatedValue());
											Log.e("floatting_totop_v", y+"|"+heighScreen);
											updateViewLayout(floatingButton, 0, y-70, null, null);
										}
									});

									animator.addListener(new MaterialAnimatorListener() {
										@Override public void onAnimationEnd (final Animator animation){
											handler.removeCallbacks(alphaOnRelease);
											handler.postDelayed(alphaOnRelease, 1500);
										}
									});
									animator.setInterpolator(new CustomBounceInterpolator(600f));
									animator.setDuration(250);
									animator.start();
								}
							} else {
								// TOP
								//Left x >> LastPositionX
								if(mLastMotionY > mLastMotionX) {
									ObjectAnimator animator = ObjectAnimator.ofInt(floatingButton, "translationX", (int) mLastMotionX, 0);
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(final ValueAnimator animation) {
											int x = (int) (animation.getAnimatedValue());
											Log.e("floatting_top_v", ""+x);
											updateViewLayout(floatingButton, x, null, null, null);
										}
									});

									animator.addListener(new MaterialAnimatorListener() {
										@Override public void onAnimationEnd (final Animator animation){
											handler.removeCallbacks(alphaOnRelease);
											handler.postDelayed(alphaOnRelease, 1500);
										}
									});
									animator.setInterpolator(new CustomBounceInterpolator(600f));
									animator.setDuration(250);
									animator.start();
								} else {

									Log.e("bounce","2bb");

									ObjectAnimator animator = ObjectAnimator.ofInt(floatingButton, "translationY", (int) mLastMotionY - floatingButton.getHeight() / 2, 0);
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(final ValueAnimator animation) {
											int y = (int) (animation.getAnimatedValue());
											Log.e("floatting_other_v", y+"|"+heighScreen);
											updateViewLayout(floatingButton, 0, y + 50, null, null);
										}
									});

									animator.addListener(new MaterialAnimatorListener() {
										@Override public void onAnimationEnd (final Animator animation){
											handler.removeCallbacks(alphaOnRelease);
											handler.postDelayed(alphaOnRelease, 1500);
										}
									});
									animator.setInterpolator(new CustomBounceInterpolator(600f));
									animator.setDuration(250);
									animator.start();
								}
							}
						}

						return true;

					case MotionEvent.ACTION_CANCEL:
						if (mVelocityTracker != null)
						{
							mVelocityTracker.recycle();
							mVelocityTracker = null;
						}
						// falls through to the move handling
					case MotionEvent.ACTION_MOVE:
						// A move marks the gesture as not a plain tap and restores full opacity.
						doClick = false;
						ViewCompat.setAlpha(ivFloating, alpha);
						if(draggable) {
							// For example, with the window at (0,100), the finger down at raw
							// (20,130) and now at (220,430), the window moves to (200,400).
							lpWindowManager.x = initialX + (int) (event.getRawX() - initialTouchX);
							lpWindowManager.y = initialY + (int) (event.getRawY() - initialTouchY);
							windowManager.updateViewLayout(floatingButton, lpWindowManager);

							// isTrashMeets works in window coordinates, the same ones as
							// lpWindowManager x and y.
							if (isTrashMeets(lpWindowManager.x, lpWindowManager.y)) {
								if (!isScaleMeet) {
									trashView.getImageView().setBackgroundResource(R.drawable.com_gamota_ic_trash_hover);
									trashView.getImageView().startAnimation(scaleTrash4MeetAnimation);
									isScaleMeet = true;
								}
								willViewRemove = true;
							} else {
								willViewRemove = false;
								trashView.getImageView().clearAnimation();
								isScaleMeet = false;
								trashView.getImageView().setBackgroundResource(R.drawable.com_gamota_ic_trash);
							}
							return true;
						} else {
							// Moves are not consumed when dragging is disabled.
							return false;
						}
				}
				return false;
			}
		});
	}

    /**
     * Hide floating button
     */
    @SuppressLint("NewApi") protected void doHideFloatingButton() {
        // Depends on trashLocations being filled by checkMoveDirection during the same release.
        // Hides the trash window and plays its scale animation, then flies the button from its
        // screen position to the trash position, with both y values moved up by half the trash
        // image height.
        floatingButton.getLocationOnScreen(upCoor);
        mLastMotionX = upCoor[0];
        mLastMotionY = upCoor[1];
        Log.e("doHideFloatingButton", "Hoorray!!! doHideFloatingButton floating position mLastMotionX:" + mLastMotionX + ",mLastMotionY:" + mLastMotionY + ",trashLocations[0]:" + trashLocations[0] + ",trashLocations[1]:" + trashLocations[1] + ",mDownloadLastY:"+mDownLastMotionY);

        final int halfDivider = 2;
        trashView.setVisibility(View.GONE);
        trashView.getImageView().clearAnimation();
        trashView.getImageView().startAnimation(scaleTrashAnimation);

		overlayAnimation(floatingButton, (int) mLastMotionX, trashLocations[0], (int) (mLastMotionY) - trashView.getImageView().getHeight()/halfDivider, trashLocations[1] - trashView.getImageView().getHeight()/halfDivider);
    }

    /**
     * Sets only the parts given as non-null on the view's window LayoutParams; width and height
     * change only when positive. The view must have been added through windowManager, because its
     * params are cast to WindowManager.LayoutParams. Each call clears the tuck margin and posts a
     * restore to -0.03 after 3 s, so during a 250 ms animation many restores queue up and the last
     * one lands 3 s after the final frame.
     */
    public void updateViewLayout(final View view, Integer mParamsX, Integer mParamsY, Integer mParamsW, Integer mParamsH) {
        if(view != null) {
			final WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
			if (mParamsX != null) {
				lp.x = mParamsX.intValue();
			}

			if (mParamsY != null) {
				lp.y = mParamsY.intValue();
			}

			if (mParamsW != null && mParamsW.intValue() > 0) {
				lp.width = mParamsW.intValue();
			}

			if (mParamsH != null && mParamsH.intValue() > 0) {
				lp.height = mParamsH.intValue();
			}

			lp.horizontalMargin = 0;

			windowManager.updateViewLayout(view, lp);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (floatingButton == null) { // cleanResources ran within the 3 s
						return;
					}
					lp.horizontalMargin = -0.03f;
					windowManager.updateViewLayout(view, lp);
				}

			}, 3000);
        }
    }



	/**
	 * Animates x from viewX to endX and y from viewY to endY together over 1000 ms, applying each
	 * frame to the window through updateViewLayout.
	 */
	@SuppressLint("NewApi") public void overlayAnimation(final View view2animate, int viewX, int endX, int viewY, int endY) {
		Log.e("overlayAnimation", "viewX:" + viewX + ",endX:" + endX + ",viewY:" + viewY + ",endY:" + endY + ",trashX:" + trashLocations[0] + ",trashY:" + trashLocations[1]);
		
		ObjectAnimator animatorX = ObjectAnimator.ofInt(view2animate, "translationX", viewX, endX);
		ObjectAnimator animatorY = ObjectAnimator.ofInt(view2animate, "translationY", viewY, endY);
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(final ValueAnimator animation) {
                int x = (int) (animation.getAnimatedValue());
                updateViewLayout(view2animate, x, null, null, null);
            }
        });

		animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				// Reads the value by the "translationY" property name that animatorY animates.
				int y = (int) (animation.getAnimatedValue("translationY"));
				updateViewLayout(view2animate, null, y, null, null);
			}
		});

		animatorX.setDuration(1000);
		animatorY.setDuration(1000);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animatorX, animatorY);
		animatorSet.addListener(new MaterialAnimatorListener() {
			@Override public void onAnimationStart(final Animator animation) {
				Log.e("FloatingButton", "start animation..");
			}

			// Hides both windows and parks the button at (24,96), so that it appears there when
			// the sensor shows it again.
			@Override public void onAnimationEnd(final Animator animation) {
				Log.e("FloatingButton", "on animation end..");
				trashView.setVisibility(View.GONE);

				floatingButton.setVisibility(View.GONE);
				lpWindowManager.x = 24;
				lpWindowManager.y = 96;
				windowManager.updateViewLayout(floatingButton, lpWindowManager);
			}

		});
		animatorSet.start();
	}


    /**
     * Computes the angle of the path from the touch-down point to the trash view
     * and the angle of the button's current position.
     *
     * @param initialVelocityX
     * @param initialVelocityY
     */
    private void checkMoveDirection (final double initialVelocityX, final double initialVelocityY) {
        trashView.getImageView().getLocationOnScreen(trashLocations);
        floatingButton.getLocationOnScreen(upCoor);

        mLastMotionX = upCoor[0];
        mLastMotionY = upCoor[1];
        Log.e("FloatingButton", "trashView pos:" + trashLocations[0] + "," + trashLocations[1] + ",mLastMotionY:" + mLastMotionY + ",mDownY:" + mDownLastMotionY + ",mLastMotionX:" + mLastMotionX + ",mDownX:" + mDownLastMotionX);

        // rightPathAngle is the angle from the horizontal of the line from the touch-down position
        // to the trash, between 0 and 90 degrees. For example, with the trash 300 to the right and
        // 400 below the start, atan(400/300) is about 53 degrees. With adjacent 0 the quotient is
        // infinite and the angle is 90; with both values zero it is NaN.
        oposite = trashLocations[1] - mDownLastMotionY;
        adjacent = trashLocations[0] - mDownLastMotionX;
        rightPathAngle = Math.atan(Math.abs(oposite) / Math.abs(adjacent));
        rightPathAngle = Math.toDegrees(rightPathAngle);
        Log.e("FloatingButton", "right angle:" + rightPathAngle);
        // When the button is to the right of the trash, x is measured from the trash instead of
        // the screen's left edge before the current angle from the screen origin is taken.
        if(mLastMotionX > trashLocations[0]) {
            mLastMotionX = mLastMotionX - trashLocations[0];
        }
        oposite = mLastMotionY;
        adjacent = mLastMotionX;
        currentPathAngle = Math.atan(Math.abs(oposite) / Math.abs(adjacent));
        currentPathAngle = Math.toDegrees(currentPathAngle);
    }

    /**
     * Also caches the screen width and height in widthScreen and heighScreen; one DisplayMetrics
     * object is reused across calls.
     */
    private int getDisplayWidth() {

        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
        }
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        widthScreen = displayMetrics.widthPixels;
        heighScreen = displayMetrics.heightPixels;
        Log.e("infoScreen", "width:" + widthScreen + ",height:" + heighScreen);

        return displayMetrics.widthPixels;
    }

	/**
	 * Builds the hint dialog in code: a message, a "don't show again" check box, a divider, and a
	 * Cancel and OK row with equal weights. Cancel only closes the dialog, leaving the button
	 * where it was dropped over the trash.
	 */
	private void showConfirmDialog() {
		Context context = this.getContext();
		int marginLeft = Util.convertDPToPixels(context, 8);
		final Dialog dialog = new Dialog(context);
		dialog.setCanceledOnTouchOutside(false);
		// requestFeature has to come before setContentView, which is called last below.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		// message
		TextView txtMessage = new TextView(context);
		String message = context.getString(R.string.guild_show_sdk_button_again);
		String dontShowMore = context.getString(R.string.dont_show_again);
		// Falls back to built-in English text when a string resource is empty.
		if(TextUtils.isEmpty(message)) {
			message = "Place the device face down to show floating button again!";
		}

		if(TextUtils.isEmpty(dontShowMore)) {
			dontShowMore = "Don't show again";
		}

		txtMessage.setText(message);
		txtMessage.setTextColor(Color.parseColor("#8e8e93"));
		txtMessage.setTextSize(14);
		txtMessage.setGravity(Gravity.CENTER);
		txtMessage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.convertDPToPixels(context, 36)));

		// Check box don't show again
		final CheckBox delDontShowAgain = new CheckBox(context);
		delDontShowAgain.setText(dontShowMore);
		delDontShowAgain.setTextSize(14);
		delDontShowAgain.setTextColor(Color.parseColor("#8e8e93"));
		delDontShowAgain.setPadding(delDontShowAgain.getPaddingLeft() + marginLeft, delDontShowAgain.getPaddingTop(), delDontShowAgain.getPaddingRight(), delDontShowAgain.getPaddingBottom());
		delDontShowAgain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		View viewDivierBottom = new View(context);
		viewDivierBottom.setBackgroundColor(Color.parseColor("#8e8e93"));
		viewDivierBottom.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.convertDPToPixels(context, 1)));
		((FrameLayout.LayoutParams)viewDivierBottom.getLayoutParams()).bottomMargin = Util.convertDPToPixels(context, 15);

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.convertDPToPixels(context, 36)));

		// cancel button
		Button btnCancel = new Button(context);
		btnCancel.setText(R.string.cancel);
		btnCancel.setTextSize(14);
		btnCancel.setTextColor(Color.parseColor("#8e8e93"));
		btnCancel.setLayoutParams(new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1.0f));
		btnCancel.setBackgroundResource(R.drawable.com_gamota_bg_click);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v)
			{
				dialog.dismiss();

			}
		});

		// view divider
		View viewDivider = new View(context);
		viewDivider.setBackgroundColor(Color.parseColor("#8e8e93"));
		viewDivider.setLayoutParams(new FrameLayout.LayoutParams(Util.convertDPToPixels(context, 1), FrameLayout.LayoutParams.MATCH_PARENT));

		// OK button
		Button btnOk = new Button(context);
		btnOk.setBackgroundResource(R.drawable.com_gamota_bg_click);
		btnOk.setText(R.string.ok);
		btnOk.setTextSize(14);
		btnOk.setTextColor(Color.parseColor("#8e8e93"));
		btnOk.setLayoutParams(new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1.0f));
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v)
			{
				// OK does what the trash drop does, without the animation: it stores the flag if
				// the box is checked, hides both windows and parks the button at (24,96).
				dialog.dismiss();
				if (delDontShowAgain.isChecked()) {
					pref.edit().putBoolean("dont_show_float_button_hint_again", true).apply();
				}

				floatingButton.setVisibility(View.GONE);
				trashView.setVisibility(View.GONE);

				lpWindowManager.x = 24;
				lpWindowManager.y = 96;
				windowManager.updateViewLayout(floatingButton, lpWindowManager);
			}
		});

		buttonLayout.addView(btnCancel);
		buttonLayout.addView(viewDivider);
		buttonLayout.addView(btnOk);

		rootLayout.addView(txtMessage);
		rootLayout.addView(delDontShowAgain);
		rootLayout.addView(viewDivierBottom);
		rootLayout.addView(buttonLayout);

		dialog.setContentView(rootLayout);
		dialog.show();
	}



	public boolean isDestroyView() {
		return willViewRemove;
	}

	/**
	 * The zone is centred horizontally: trashLeft = widthScreen/2 - trashView.getRight(), and the
	 * zone is twice getRight wide. Vertically it runs from the trash frame's top to its bottom,
	 * each widened by half of getRight. On a 1080-wide screen with getRight 200 the zone spans x
	 * 340 to 740, so a 100-wide button counts from x 340 up to just below 640.
	 */
	private boolean isTrashMeets(final int x, final int y) {
		int top = trashView.getTrashFrame().getTop();
		int bottom = trashView.getTrashFrame().getBottom();
		int padding = trashView.getRight() / 2;
		top -= padding;
		bottom += padding;
		if(widthScreen == -1) {
			getDisplayWidth();
		}

		final int centerTrash = widthScreen / 2;
		int trashLeft = centerTrash - trashView.getRight();
		int trashRight = trashLeft + trashView.getRight() * 2;
		return x >= trashLeft && x + floatingButton.getWidth() < trashRight && y >= top && y + floatingButton.getHeight() <= bottom;
	}

    /**
     * Empty defaults for three callbacks, so subclasses only write onAnimationEnd.
     */
    abstract class MaterialAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

    }


	/**
	 * Passes each input to AccelerateInterpolator, so the snap animations start slowly and speed
	 * up toward their end value.
	 */
	public class CustomBounceInterpolator implements Interpolator
	{
		private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
		private BounceInterpolator bounceInterpolator = new BounceInterpolator();
		private float timeDivider;

		public CustomBounceInterpolator(final float timeDivider)
		{
			this.timeDivider = timeDivider;
		}

		@Override
		public float getInterpolation(final float input)
		{
			return accelerateInterpolator.getInterpolation(input);
		}
	}

    public interface NoticeClickCallback {
        void onMenuItemClick(String menuItem);
        void onClickMenu();
    }

	/**
	 * Of these, the shown code calls only onTouch on press and onStopDrag after a release that is
	 * not a click.
	 */
	public interface ChatheadListener
	{
		void onDragging(FloatingActionButton item);
		void onDestoryView(FloatingActionButton item);
		void onClick(FloatingActionButton item);
		void onTrashMeets(FloatingActionButton item);
		void onTrashNotMeets(FloatingActionButton item);
		void onStopDrag(FloatingActionButton item); // Stop drag
		void onTouch(FloatingActionButton item); // Keydown

	}

	@Override public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

	}

	/**
	 * Upper limit on the area difference in the release click test.
	 */
	private static final int SENSITIVITY = 2000;
	/**
	 * Shows a hidden button when the device lies face down; it never hides the button.
	 */
	@Override public void onSensorChanged(final SensorEvent event) {
		if(floatingButton == null) {
			return;
		}
		float[] values = event.values;

		// gravity vector unit
		float[] gravity = values.clone();
		// If all three readings are zero, the norm is zero, the components become NaN and deg
		// rounds to 0, so nothing is shown.
		double norm = Math.sqrt(gravity[0]* gravity[0] + gravity[1]*gravity[1] + gravity[2]*gravity[2]);
		gravity[0] = (float) (gravity[0] / norm);
		gravity[1] = (float) (gravity[1] / norm);
		gravity[2] = (float) (gravity[2] / norm);

		// angle between the device's z axis and gravity; near 180 means face down
		double angleToEarth = Math.toDegrees(Math.acos(gravity[2]));

		// For example, readings of (0, 0, -9.81) give a z of -1 and acos of 180 degrees, above
		// 155, so the button shows; lying face up gives 0 degrees.
		final int MIN_FACE_DOWN_ANGLE = 155;

		int deg = (int) Math.round((angleToEarth));


		if(deg > MIN_FACE_DOWN_ANGLE) {
			// Shows the button window and the icon if either one is not currently shown.
			if(!floatingButton.isShown() || !ivFloating.isShown()) {
				floatingButton.setVisibility(View.VISIBLE);
				ivFloating.setVisibility(View.VISIBLE);
			}
		}

	}
}
