/*
 * Builds the live screen's control panel from a layout and forwards user actions to a GpOperation.
 * The constructor resolves view ids, inflates the layout and adds it to the given parent.
 * setSurfaceView then ties the zoom button, title view and match button to the live view. A tap on
 * a score button flies a numbered badge over a full-window overlay toward that team's score card,
 * and the points are reported when the animation ends. A tap on a score card opens a correction
 * view, and the score buttons are disabled while it shows. Several callbacks use the GpOperation
 * without a null check, so setGpOperation should come before the user can interact.
 */
package com.ixreren.liverecord.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.ui.widget.SimpleAnimatorListener;
import com.ixreren.liverecord.util.DeviceUtil;
import com.ixreren.liverecord.util.FakeRWrapper;
import com.ixreren.liverecord.util.SafeUtil;

public class GpOperationView implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Only compared with "basketball", to choose three score buttons per side instead of one.
	 */
	private String sportType;

	private GpOperation gpOperation;

	public TextView cpuUsageView;

    public final PushControlView pushControlView;
    public final GameControlView gameControlView;

    public final TitleView titleView;

    public LinearLayout leftContainer;
	public LinearLayout rightContainer;

	private Context context;

	private ViewGroup parent;

	private ZoomCameraPopupWindow zoomCameraPopupWindow;

	private View rootView;

    private ScoreCardView leftScoreCardView;
    private ScoreCardView rightScoreCardView;

	private ILiveView liveView;

	private boolean showGameBtn;
	/**
	 * Decides whether score cards and score buttons are used, or plain team name labels are shown
	 * instead.
	 */
	private boolean showScoreViews;

	private FakeRWrapper fakeR;

    /**
     * Resolved once in the constructor and matched against the clicked view's id in onClick.
     */
    private final int backId, settingId;
    private final int pushCtrlId, gameCtrlId;
	private final int leftScoreId, rightScoreId;
    private final int zoomBtnId;
	private final int zoomPanelId;

	private final View zoomBtnView;
	private final View settingView;
	private final View backView;

	public GpOperationView(Context context, ViewGroup parent, String sportType, boolean showScoreViews, boolean showGameBtn) {
		this.context = context;
		this.parent = parent;
		this.sportType = sportType;

		this.showScoreViews = showScoreViews;
		this.showGameBtn = showGameBtn;

		fakeR = new FakeRWrapper(context);

		backId = fakeR.getId("back");
		settingId = fakeR.getId("setting_parent");
		pushCtrlId = fakeR.getId("push_ctrl");
		gameCtrlId = fakeR.getId("game_ctrl");
		leftScoreId = fakeR.getId("left_score_view");
		rightScoreId = fakeR.getId("right_score_view");
		zoomBtnId = fakeR.getId("btn_zoom");
		zoomPanelId = fakeR.getId("zoom_panel");

		// Inflated without a parent; initView adds it to parent as its last step.
		rootView = LayoutInflater.from(context).inflate(fakeR.getLayout("gp_operation_layout"), null);

		pushControlView = rootView.findViewById(pushCtrlId);

		gameControlView = rootView.findViewById(gameCtrlId);

		titleView = rootView.findViewById(fakeR.getId("title_view"));

        zoomBtnView = rootView.findViewById(zoomBtnId);

		settingView = rootView.findViewById(settingId);

		backView = rootView.findViewById(backId);

		initView();
	}

	public void setGpOperation(GpOperation gpOperation) {
		this.gpOperation = gpOperation;
	}

	/**
	 * The live view must be non-null because it is used at once. The two listeners set below call
	 * gpOperation directly.
	 */
	public void setSurfaceView(ILiveView surfaceView) {
		liveView = surfaceView;
		if (liveView.isZoomSupported()) {
			zoomBtnView.setVisibility(View.VISIBLE);
		} else {
			zoomBtnView.setVisibility(View.GONE);
		}
		titleView.setSurfaceView(surfaceView);
		titleView.setInterface(new TitleView.TitleViewInterface() {
			@Override
			public void onSpeedFail() {
				gpOperation.onSpeedFail();
			}
		});

		gameControlView.setLiveView(surfaceView);
		gameControlView.setListener(new GameControlView.GameControlListener() {
			@Override
			public void onNeedReduce() {
				gpOperation.onNeedReduce();
			}
		});
	}

	private void initView() {
        // Tap sound and long-press vibration are turned off, as on the other buttons.
        backView.setHapticFeedbackEnabled(false);
        backView.setSoundEffectsEnabled(false);
		backView.setOnClickListener(this);

        zoomBtnView.setHapticFeedbackEnabled(false);
        zoomBtnView.setSoundEffectsEnabled(false);
		zoomBtnView.setOnClickListener(this);

		settingView.setHapticFeedbackEnabled(false);
		settingView.setSoundEffectsEnabled(false);
		settingView.setOnClickListener(this);

		bitRateWaitView = rootView.findViewById(fakeR.getId("bitrate_wait"));

		// Score cards are looked up only here, so they stay null when showScoreViews is false, and
		// most card methods then skip their work.
		if (showScoreViews) {
			leftScoreCardView = rootView.findViewById(leftScoreId);
			rightScoreCardView = rootView.findViewById(rightScoreId);
			leftScoreCardView.setOnClickListener(this);
			rightScoreCardView.setOnClickListener(this);
			leftScoreCardView.setVisibility(View.VISIBLE);
			rightScoreCardView.setVisibility(View.VISIBLE);
		}

		pushControlView.setOnClickListener(this);
		// Both control buttons start in Init.
		pushControlView.updateStatus(PushControlView.BtnStatus.Init);
		gameControlView.setOnClickListener(this);
		gameControlView.updateStatus(GameControlView.BtnStatus.Init);

		if (!showGameBtn) {
			gameControlView.setVisibility(View.GONE);
        } else {
			gameControlView.setVisibility(View.VISIBLE);
        }

		leftContainer = rootView.findViewById(fakeR.getId("left_container"));
		rightContainer = rootView.findViewById(fakeR.getId("right_container"));

		// Basketball gets buttons worth 1, 2 and 3 on each side; other sports get a single button
		// worth 1.
		if ("basketball".equalsIgnoreCase(sportType)) {
			for (int i = 0; i < 3; i++) {
				leftContainer.addView(createScoreView(i + 1, true));
				rightContainer.addView(createScoreView(i + 1, false));
			}
        } else {
			leftContainer.addView(createScoreView(1, true));
			rightContainer.addView(createScoreView(1, false));
        }

		if (showScoreViews) {
			leftContainer.setVisibility(View.VISIBLE);
			rightContainer.setVisibility(View.VISIBLE);
        } else {
			// INVISIBLE keeps the containers' space in the layout, unlike GONE.
			leftContainer.setVisibility(View.INVISIBLE);
			rightContainer.setVisibility(View.INVISIBLE);
		}

		cpuUsageView = rootView.findViewById(fakeR.getId("cpu_usage"));

		// Overlay that holds the flying score badges.
		animLayoutViewGroup = createAnimLayout();

		parent.addView(rootView);
	}

	/**
	 * Wraps a 60 dp ScoreView in a centred LinearLayout with 10 dp padding, giving an 80 dp tap
	 * area. The click listener sits on the wrapper, which scoreClick relies on when it takes child
	 * 0.
	 */
	private View createScoreView(int score, boolean isLeft) {
		ScoreView scoreView = new ScoreView(context);
		scoreView.setValue(score);
		if (isLeft) {
			scoreView.setBackgroundResource(fakeR.getDrawable("circle_shape"));
		} else {
			scoreView.setBackgroundResource(fakeR.getDrawable("circle_selector_red"));
		}
		int scoreViewWidth = DeviceUtil.getPixelFromDip(60);

		LinearLayout.LayoutParams scoreViewLp = new LinearLayout.LayoutParams(scoreViewWidth, scoreViewWidth);
		scoreView.setLayoutParams(scoreViewLp);

		LinearLayout scoreViewParent = new LinearLayout(context);
		int scoreViewPadding = DeviceUtil.getPixelFromDip(10);
		scoreViewParent.setHapticFeedbackEnabled(false);
		scoreViewParent.setSoundEffectsEnabled(false);
		scoreViewParent.setGravity(Gravity.CENTER);
		scoreViewParent.setPadding(scoreViewPadding, scoreViewPadding, scoreViewPadding, scoreViewPadding);
		scoreViewParent.setOnClickListener(scoreClick);
		scoreViewParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		scoreViewParent.addView(scoreView);

		return scoreViewParent;
	}

	private View.OnClickListener scoreClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// v is the wrapper from createScoreView and child 0 is its ScoreView; the side comes
			// from which container holds v.
			View scoreView = ((ViewGroup) v).getChildAt(0);
			startAnim(scoreView, v, leftContainer.indexOfChild(v) >= 0);
		}
	};

	private ViewGroup animLayoutViewGroup;

	private ViewGroup createAnimLayout() {
		// The cast throws ClassCastException if context is not an Activity. A full-size
		// transparent FrameLayout on the decor view lets badges be placed using window
		// coordinates.
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
		FrameLayout animLayout = new FrameLayout(context);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return animLayout;
	}

	private View bitRateWaitView;
    /**
     * Time the wait view was last shown, or 0 when no hide is owed.
     */
    private long timeShow;
	private Runnable hideBitRateWaitView = new Runnable() {

		@Override
		public void run() {
			bitRateWaitView.setVisibility(View.GONE);
		}
	};

	/**
	 * Keeps the wait view on screen for at least one second after it is shown.
	 */
	public void setBitRateWaitViewVisible(boolean visibility) {
		if (visibility) {
			// Cancels a pending delayed hide so that it cannot hide this new showing.
			bitRateWaitView.removeCallbacks(hideBitRateWaitView);
			bitRateWaitView.setVisibility(View.VISIBLE);
			timeShow = System.currentTimeMillis();
        } else {
			// A hide without a matching show does nothing.
			if (timeShow > 0) {
				// Hidden 300 ms after showing gives a delta of 700 and a delayed hide; after 1500
				// ms the delta is -500 and the view hides at once. A delta above 1000 can only
				// come from the clock moving back, and it also hides at once.
				long delta = 1000 - (System.currentTimeMillis() - timeShow);
				timeShow = 0;
				if (delta > 0 && delta <= 1000) {
					bitRateWaitView.removeCallbacks(hideBitRateWaitView);
					bitRateWaitView.postDelayed(hideBitRateWaitView, delta);
				} else {
					bitRateWaitView.removeCallbacks(hideBitRateWaitView);
					bitRateWaitView.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Each container child is a wrapper with its ScoreView at index 0, and both get the flag.
	 */
	public void setScoreViewEnable(boolean enable) {

		if (leftContainer != null) {
			int count = leftContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				leftContainer.getChildAt(i).setEnabled(enable);
				((ViewGroup) leftContainer.getChildAt(i)).getChildAt(0).setEnabled(enable);
			}
		}
		if (rightContainer != null) {
			int count = rightContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				rightContainer.getChildAt(i).setEnabled(enable);
				((ViewGroup) rightContainer.getChildAt(i)).getChildAt(0).setEnabled(enable);
			}
		}
	}

	public void setScoreCardViewEnable(boolean enable) {
		if (leftScoreCardView != null) {
			leftScoreCardView.setEnabled(enable);
		}
		if (rightScoreCardView != null) {
			rightScoreCardView.setEnabled(enable);
		}
	}

	public void setTeamName(String leftName, String rightName) {
		if (leftScoreCardView != null) {
			leftScoreCardView.setTeamName(leftName);
		}
		if (rightScoreCardView != null) {
			rightScoreCardView.setTeamName(rightName);
		}
		// Without score cards, the team names go to separate label views that are looked up by id
		// on every call.
		if (!showScoreViews) {
			TextView homeTeamNameView = rootView.findViewById(fakeR.getId("home_team_name"));
			TextView guestTeamNameView = rootView.findViewById(fakeR.getId("guest_team_name"));
			homeTeamNameView.setText(leftName);
			homeTeamNameView.setVisibility(View.VISIBLE);
			guestTeamNameView.setText(rightName);
			guestTeamNameView.setVisibility(View.VISIBLE);
		}
	}

	public void setTeamScore(int leftScore, int rightScore) {
		if (leftScoreCardView != null) {
			leftScoreCardView.setTeamScore(leftScore);
		}
		if (rightScoreCardView != null) {
			rightScoreCardView.setTeamScore(rightScore);
		}
	}

	/**
	 * out needs at least two slots; it is left unchanged when either card is missing.
	 */
	public void getTeamScore(int out[]) {
		if (leftScoreCardView == null || rightScoreCardView == null) {
			return;
		}
		out[0] = leftScoreCardView.getScore();
		out[1] = rightScoreCardView.getScore();
	}

	private void startAnim(final View scoreView, final View scoreViewParent, final boolean isLeft) {
		// Badge side length, also used to centre the badge on the score area.
		int animViewWidth = DeviceUtil.getPixelFromDip(20);

		// start location
		int[] startLocationTemp = new int[2];
		scoreView.getLocationInWindow(startLocationTemp);

		final int[] startLocation;
		if (isLeft) {
			// Left badges start shifted right by half the width of the first button wrapper; right
			// badges start at the ScoreView's top-left corner.
			startLocation = new int[] { startLocationTemp[0] + leftContainer.getChildAt(0).getWidth() / 2, startLocationTemp[1] };
        } else {
			startLocation = startLocationTemp;
		}

		// end location
		int[] endLocationTemp = new int[2];
		final int[] endLocation;
		if (isLeft) {
			int scoreCardViewWidth = leftScoreCardView.getTeamScoreViewWidth();
			int scoreCardViewHeight = leftScoreCardView.getTeamScoreViewHeight();
			int leftTeamNameViewWidth = leftScoreCardView.getTeamNameView().getWidth();
			leftScoreCardView.getLocationInWindow(endLocationTemp);
			// The target centres the badge on the card's score area; on the left card the team
			// name view's width is added as an offset.
			endLocation = new int[] { endLocationTemp[0] + leftTeamNameViewWidth + (scoreCardViewWidth - animViewWidth) / 2,
									  endLocationTemp[1] + (scoreCardViewHeight - animViewWidth) / 2 };
        } else {
			int scoreCardViewWidth = rightScoreCardView.getTeamScoreViewWidth();
			int scoreCardViewHeight = leftScoreCardView.getTeamScoreViewHeight();
			rightScoreCardView.getLocationInWindow(endLocationTemp);
			endLocation = new int[] { endLocationTemp[0] + (scoreCardViewWidth - animViewWidth) / 2,
									  endLocationTemp[1] + (scoreCardViewHeight - animViewWidth) / 2 };
		}

		final TextView animView = new TextView(context);
		animView.setTextColor(Color.WHITE);
		if (isLeft) {
			// The badge text is the button's position plus one, which is also the number of points
			// added at the end: the third basketball button shows 3.
			animView.setText(String.valueOf(leftContainer.indexOfChild(scoreViewParent) + 1));
			animView.setBackgroundResource(fakeR.getDrawable("circle_shape_blue"));
        } else {
			animView.setText(String.valueOf(rightContainer.indexOfChild(scoreViewParent) + 1));
			animView.setBackgroundResource(fakeR.getDrawable("circle_shape_red"));
		}
		animView.setGravity(Gravity.CENTER);
		animView.setLayoutParams(new ViewGroup.LayoutParams(animViewWidth, animViewWidth));

        // The badge has not been laid out yet, so its left is 0 and setX stores the start x as
        // translationX. The animators below read that value as their start and move the badge to
        // window coordinates, which is valid because the overlay fills the decor view.
        animView.setX(startLocation[0]);
        animView.setY(startLocation[1]);

		animLayoutViewGroup.addView(animView);

		ObjectAnimator translationX = ObjectAnimator.ofFloat(animView, "translationX", animView.getTranslationX(), endLocation[0]);
		translationX.setInterpolator(new LinearInterpolator());
		ObjectAnimator translationY = ObjectAnimator.ofFloat(animView, "translationY", animView.getTranslationY(), endLocation[1]);
		translationY.setInterpolator(new AccelerateInterpolator());
		ObjectAnimator alpha = ObjectAnimator.ofFloat(animView, "alpha", 1f, 0f);

		AnimatorSet animatorSet = new AnimatorSet();
		// X and Y move together, and linear X with accelerating Y gives a curved path; the fade
		// follows. setDuration gives each animator 300 ms, so the whole flight takes 600 ms.
		animatorSet.play(translationX).with(translationY).before(alpha);
		animatorSet.setDuration(300);
		animatorSet.start();

		animatorSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				animLayoutViewGroup.removeView(animView);

				// The points come back from the badge text, so "2" gives onAddScore(2, isLeft).
				int value = SafeUtil.tryParseToInt(animView.getText().toString());
				gpOperation.onAddScore(value, isLeft);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the ids resolved in the constructor; score cards open a correction view
		// instead of calling gpOperation.
		int id = v.getId();
		if (backId == id) {
			if (gpOperation != null) {
				gpOperation.onBackClick();
			}
        } else if (settingId == id) {
			if (gpOperation != null) {
				gpOperation.onShowBitRateView();
			}
        } else if (pushCtrlId == id) {
			if (gpOperation != null) {
				gpOperation.onPushClick(v, ((PushControlView) v).getStatus());
			}
        } else if (gameCtrlId == id) {
			if (gpOperation != null) {
				gpOperation.onGameClick(v, ((GameControlView) v).getStatus());
			}
        } else if (leftScoreId == id) {
			showCorrectView(((ScoreCardView) v), true);
        } else if (rightScoreId == id) {
			showCorrectView(((ScoreCardView) v), false);
        } else if (zoomBtnId == id) {
			if (liveView == null) {
				return;
			}
			// The popup is built lazily and dropped after dismissal, so each opening creates a
			// fresh one bound to the current liveView.
			if (zoomCameraPopupWindow == null) {
				zoomCameraPopupWindow = new ZoomCameraPopupWindow(context, liveView);
			}
			if (zoomCameraPopupWindow.isShowing()) {
				zoomCameraPopupWindow.dismiss();
				zoomCameraPopupWindow = null;
            } else {
				zoomCameraPopupWindow.showAsDropDown(v);
			}
		}
	}

	private void showCorrectView(final ScoreCardView cardView, boolean isLeft) {
		// A new correction view is built for each tap. Score buttons are disabled while it shows
		// and re-enabled on dismiss, and a changed score goes to gpOperation.onChangeScore.
		CorrectScoreView correctScoreView = new CorrectScoreView(context, isLeft, cardView);
		correctScoreView.setCallBack(new CorrectScoreView.CallBack() {

			@Override
			public void onChangeScore(int newScore, boolean isLeft) {
				gpOperation.onChangeScore(newScore, isLeft);
			}

			@Override
			public void onShow() {
				setScoreViewEnable(false);
			}

			@Override
			public void onDismiss() {
				setScoreViewEnable(true);
			}
		});
		correctScoreView.show(cardView.getScore());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches go to the zoom popup when one exists; otherwise returning false leaves the event
		// unconsumed.
		return zoomCameraPopupWindow != null && zoomCameraPopupWindow.onTouch(v, event);
	}

}
