/*
 * Shows a camera preview and lets the user push it live: the user picks resolution, bitrate, frame
 * rate and an rtmp URL, and the activity hands them to an ILiveView that captures and streams.
 * Picking a resolution builds a fresh LiveView and swaps it into the scaling frame, so
 * mSurfaceView always names the current view and every handler reaches it through that field. The
 * push button stays disabled after each rebuild until the listener receives INITED. The isPush
 * flag is set when a start succeeds and cleared only on the CLOSE status, and the info refresher,
 * the push button and onStop all read it.
 */
package com.ixreren.liverecord.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreren.liverecord.cordova.FakeR;
import com.ixreren.liverecord.core.Constant;
import com.ixreren.liverecord.core.ILiveView;
import com.ixreren.liverecord.core.LiveView;
import com.ixreren.liverecord.util.CommonUtil;

public class LiveRecordActivity extends Activity implements View.OnClickListener {
	private ILiveView mSurfaceView;
	/**
	 * True from a successful start until the view reports CLOSE; it decides whether the push
	 * button starts or stops and whether onStop must stop the stream.
	 */
	private boolean isPush;
	private Button mButtonExit;
	private Button mButtonPush;
	private Button mButtonAuto;
	private Button mButtonCatch;
	private Button delayView;
	private EditText urlView;
	private EditText eventView;

	private Button showBoardView;

	private Button sendEventView;

	private Switch focusBtn;
	private RadioGroup rg;
	private RadioButton rb720, rb540, rb480;
	private RadioButton rb2M, rb1_5M, rb1M, rb768K, rb512K;
	private EditText videoRateView;
	private ImageView catchImgView;
	private TextView liveInfoView;

	private ScaleFrameLayout frameLayout;

	/**
	 * Filled from the "pushUrl" intent extra in onResume, but the URL that is pushed is always
	 * read back from urlView.
	 */
	private String livePushUrl; // 可能由外面传递进来

	private FakeR fakeR;

	private SeekBar zoomBar;

	public LiveRecordActivity() {
		isPush = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtil.showStatusBar(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);


		fakeR = new FakeR(this);
		// Layout and view ids come from fakeR by kind and name rather than from compile-time
		// constants, so onClick and the radio listener look them up with the same names.
		setContentView(fakeR.getId("layout", "activity_zzh"));

		mButtonExit = findViewById(fakeR.getId("id", "btn_exit"));
		mButtonExit.setOnClickListener(this);
		mButtonPush = findViewById(fakeR.getId("id", "btn_push"));
		mButtonPush.setOnClickListener(this);
		mButtonCatch = findViewById(fakeR.getId("id", "btn_catch"));
		mButtonCatch.setOnClickListener(this);
		mButtonAuto = findViewById(fakeR.getId("id", "btn_auto"));
		mButtonAuto.setOnClickListener(this);
		liveInfoView = findViewById(fakeR.getId("id", "live_info"));
		urlView = findViewById(fakeR.getId("id", "urlet"));
		focusBtn = findViewById(fakeR.getId("id", "focusBtn"));
		// Forwards to whichever LiveView is current; initCamera also copies this switch's state
		// into each new view.
		focusBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSurfaceView.setOpenFocusOnTouch(isChecked);
			}
		});
		showBoardView=findViewById(fakeR.getId("id", "btn_show_board"));
		showBoardView.setOnClickListener(this);
		eventView = findViewById(fakeR.getId("id", "et_event"));
		sendEventView = findViewById(fakeR.getId("id", "btn_send_event"));
		sendEventView.setOnClickListener(this);

		delayView = findViewById(fakeR.getId("id", "btn_delay_100"));
		delayView.setOnClickListener(this);
		rg = findViewById(fakeR.getId("id", "rg"));
		rb720 = findViewById(fakeR.getId("id", "rb_720p"));
		rb540 = findViewById(fakeR.getId("id", "rb_540p"));
		rb480 = findViewById(fakeR.getId("id", "rb_480p"));
		rb2M = findViewById(fakeR.getId("id", "rb_2000K"));
		rb1_5M = findViewById(fakeR.getId("id", "rb_1500K"));
		rb1M = findViewById(fakeR.getId("id", "rb_1000K"));
		rb768K = findViewById(fakeR.getId("id", "rb_768K"));
		rb512K = findViewById(fakeR.getId("id", "rb_512K"));
		rb720.setEnabled(true);
		rb540.setEnabled(true);
		rb480.setEnabled(true);

		videoRateView = findViewById(fakeR.getId("id", "vr"));
		catchImgView = findViewById(fakeR.getId("id", "img_catch"));
		frameLayout = findViewById(fakeR.getId("id", "framelayout"));

		zoomBar = findViewById(fakeR.getId("id", "seekbar_zoom"));
		// Stays disabled until the INITED status, when its range is set from the camera's maximum
		// zoom.
		zoomBar.setEnabled(false);
		zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mSurfaceView.setCameraZoom(progress, fromUser);
			}
		});

		// Negative values turn off the frame's own scaling, so it takes the size the layout gives
		// it.
		frameLayout.setWidthon640(-1);
		frameLayout.setHeighton960(-1);

		// Only the three resolution ids rebuild the camera, and any other checked id is ignored; a
		// change tears down the current view and starts initialisation again.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int rb_720p_id = fakeR.getId("id", "rb_720p");
				int rb_540p_id = fakeR.getId("id", "rb_540p");
				int rb_480p_id = fakeR.getId("id", "rb_480p");
				if (checkedId == rb_720p_id) {
					initCamera(Constant.BitRate720P_W, Constant.BitRate720P_H);
				} else if (checkedId == rb_540p_id) {
					initCamera(Constant.BitRate540P_W, Constant.BitRate540P_H);
				} else if (checkedId == rb_480p_id) {
					initCamera(Constant.BitRate480P_W, Constant.BitRate480P_H);
				}
			}

		});
		// Starts at 720p so a preview exists before the user picks anything.
		initCamera(Constant.BitRate720P_W, Constant.BitRate720P_H);

	}

	/**
	 * Builds a new w by h LiveView, locks the inputs, then after 200 ms attaches the view and
	 * unlocks them; the push button keeps its disabled preparing state until the listener gets
	 * INITED.
	 */
	private void initCamera(int w, int h) {
		mButtonPush.setEnabled(false);
		mButtonPush.setText("准备中...");
		// Semi-transparent red in ARGB with alpha 0x8E; the idle state uses 0x8E00FFFF.
		mButtonPush.setBackgroundColor(0x8EFF0000);

		mSurfaceView = new LiveView(getApplicationContext());
		// Registered before the view is attached so start-up statuses such as INITED and
		// OPEN_CAMERA_FAIL reach liveListener.
		mSurfaceView.addLiveListener(liveListener);
		mSurfaceView.setVideoInfo(w, h);
		mSurfaceView.setOpenFocusOnTouch(focusBtn.isChecked());
		SurfaceHolder holder = mSurfaceView.getHolder();
		holder.setFormat(PixelFormat.RGB_888);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.setVisibility(View.VISIBLE);

		// refresh the push info text every 2 seconds
		mSurfaceView.post(new Runnable() {
			@Override
			public void run() {
				// Runs once at once and then re-posts itself every 2000 ms, reading isPush on each
				// tick. A speed above 1024 B/s is shown in whole K: 5120 shifts right by 10 to 5
				// and gives "5K/s", while exactly 1024 stays "1024B/s".
				if (isPush) {
					long speed = mSurfaceView.getUpSpeed();
					StringBuffer text = new StringBuffer();
					text.append(mSurfaceView.getLiveInfo());
					text.append("\n");
					if (speed > 1024) {
						text.append(speed >> 10).append("K/s");
					} else {
						text.append(speed).append("B/s");
					}
					text.append(" ");
					long dataSize = mSurfaceView.getUpDataSize();
					text.append(Formatter.formatFileSize(LiveRecordActivity.this, dataSize));
					liveInfoView.setText(text);
					liveInfoView.setVisibility(View.VISIBLE);
				} else {
					liveInfoView.setText("");
					liveInfoView.setVisibility(View.GONE);
				}
				mSurfaceView.postDelayed(this, 2000);
			}
		});
		// Drops the previous LiveView before the new one is added.
		frameLayout.removeAllViews();

		// Inputs stay locked until the delayed runnable below re-adds the view and calls
		// openOperate.
		closeOperate();

		frameLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER;
				frameLayout.addView(mSurfaceView, lp);

				openOperate();
			}
		}, 200);
	}

	@Override
	protected void onResume() {
		// Only a non-empty extra overwrites the URL field; otherwise what the user typed stays.
		String pushUrl = getIntent().getStringExtra("pushUrl");
		if (pushUrl != null && !pushUrl.isEmpty()) {
			livePushUrl = pushUrl;
			urlView.setText(livePushUrl);
		}
		super.onResume();

	}

	private boolean tryPush() {
		String url = urlView.getText().toString();
		boolean started;

		if (!TextUtils.isEmpty(url) && url.startsWith("rtmp://")) {
			// Bitrate defaults to 2M and takes the first checked lower option, so with none
			// checked the push uses 2M.
			int bitRate = Constant.BitRate2M_R;
			if (rb1_5M.isChecked())
				bitRate = Constant.BitRate1_5M_R;
			else if (rb1M.isChecked())
				bitRate = Constant.BitRate1M_R;
			else if (rb768K.isChecked())
				bitRate = Constant.BitRate768K_R;
			else if (rb512K.isChecked())
				bitRate = Constant.BitRate512K_R;
			String videoRate = videoRateView.getText().toString();
			// Falls back to 15 when the field does not parse as an integer, an empty field
			// included, and resets the field to show 15.
			int fps = 15;
			try {
				fps = Integer.valueOf(videoRate);
			} catch (Exception ex) {
				videoRateView.setText(fps + "");
			}
			long time = System.currentTimeMillis();
			started = mSurfaceView.startPush(url, fps, bitRate, 0, true);
			Log.d("zzh", "startpush time:" + (System.currentTimeMillis() - time));
		} else {
			started = false;
			Toast.makeText(this, "请输入正确的推流地址", Toast.LENGTH_SHORT).show();
		}
		return started;
	}

	private void startPush() {
		// The UI switches to the pushing state only when the view accepted the start.
		if (tryPush()) {
			updateUI4Pushed();

		}
	}

	private void updateUI4Pushed() {
		isPush = true;
		mButtonPush.setText("停止推流");
		mButtonPush.setBackgroundColor(0x8EFF0000);

		closeOperate();
	}

	/**
	 * Mirror of openOperate: inputs disabled and capture button shown versus inputs enabled and
	 * capture button hidden, so capture is offered only while pushing or during a camera swap.
	 */
	private void closeOperate() {
		urlView.setEnabled(false);
		rb720.setEnabled(false);
		rb540.setEnabled(false);
		rb480.setEnabled(false);

		rb2M.setEnabled(false);
		rb1_5M.setEnabled(false);
		rb1M.setEnabled(false);
		rb768K.setEnabled(false);
		rb512K.setEnabled(false);

		videoRateView.setEnabled(false);

		mButtonCatch.setVisibility(View.VISIBLE);
	}

	private void openOperate() {
		urlView.setEnabled(true);
		rb720.setEnabled(true);
		rb540.setEnabled(true);
		rb480.setEnabled(true);

		rb2M.setEnabled(true);
		rb1_5M.setEnabled(true);
		rb1M.setEnabled(true);
		rb768K.setEnabled(true);
		rb512K.setEnabled(true);

		videoRateView.setEnabled(true);

		mButtonCatch.setVisibility(View.GONE);
	}

	/**
	 * Only asks the view to stop; the button and isPush are reset later, when the listener sees
	 * CLOSE and calls updateUI4Close.
	 */
	private void stopPush() {
		mSurfaceView.stopPush(ILiveView.StopReason.FOR_USER, "test");
	}

	private void updateUI4Close() {
		isPush = false;
		mButtonPush.setText("开始推流");
		mButtonPush.setBackgroundColor(0x8E00FFFF);
		openOperate();
	}

	protected void onPause() {
		super.onPause();
		// Any pause finishes the activity unless it is already finishing.
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops an active stream once the screen is no longer visible; the UI reset again follows
		// through CLOSE.
		if (isPush)
			stopPush();
	}

	/**
	 * Failures show a toast, INITED readies the push button and zoom bar, CLOSE restores the idle
	 * state, and CONNECTING and ERROR cast info to a LiveParam that may be null.
	 */
	private ILiveView.LiveListener liveListener = new ILiveView.LiveListener() {

		@Override
		public void onPushStatus(ILiveView liveView, ILiveView.LiveStatus status, Object info) {
			Log.w("zzh", "push status:" + status);
			switch (status) {
			case OPEN_CAMERA_FAIL:

				Toast.makeText(LiveRecordActivity.this, "打开摄像头失败", Toast.LENGTH_SHORT).show();
				break;
			case FAIL:
				Toast.makeText(LiveRecordActivity.this, "推送失败", Toast.LENGTH_SHORT).show();
				Log.e("zzh_send", "失败");
				break;
			case OPEN_MIC_FAIL:

				Toast.makeText(LiveRecordActivity.this, "录音失败", Toast.LENGTH_SHORT).show();
				break;
			case CLOSE:
				updateUI4Close();
				break;
			case INITED:
				mButtonPush.setEnabled(true);
				mButtonPush.setText("开始推流");
				mButtonPush.setBackgroundColor(0x8E00FFFF);
				zoomBar.setEnabled(true);
				// The max is set before the progress so the current zoom is not clamped to the old
				// range.
				zoomBar.setMax(mSurfaceView.getCameraMaxZoom());
				zoomBar.setProgress(mSurfaceView.getCameraZoom());
				break;
			case CONNECTING:// try-index:msg
				ILiveView.LiveParam param = (ILiveView.LiveParam) info;
				if (param != null)
					Log.e("zzh_send", "第" + param.tryTime + "次 尝试" + (param.isPush ? "连接" : "发送"));
				else
					Log.e("zzh_send", "尝试");
				break;
			case ERROR:
				ILiveView.LiveParam msg = (ILiveView.LiveParam) info;
				if (msg != null) {
					Toast.makeText(LiveRecordActivity.this, (msg.isPush ? "连接" : "发送") + "出错:" + msg.msg,
							Toast.LENGTH_SHORT).show();
					Log.e("zzh_send", "第" + msg.tryTime + "次 尝试" + (msg.isPush ? "连接" : "发送") + "出错:" + msg.msg);
				} else {
					Log.e("zzh_send", "出错");
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The title chooses what the positive button does, stopping the push or finishing the
	 * activity; the negative button only dismisses.
	 */
	public void showConfirmDlg(final String title) {
		new AlertDialog.Builder(this).setTitle(title).setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (title.equals("关闭推流 ?")) {
							stopPush();
						} else if (title == "确认退出") {
							finish();
						}
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		// Ids are fetched again on every click and compared in turn; a view matching none of them
		// does nothing.
		int btn_exit_id = fakeR.getId("id", "btn_exit");
		int btn_push_id = fakeR.getId("id", "btn_push");
		int btn_catch_id = fakeR.getId("id", "btn_catch");
		int btn_auto_id = fakeR.getId("id", "btn_auto");
		int btn_show_board = fakeR.getId("id", "btn_show_board");
		int btn_send_event = fakeR.getId("id", "btn_send_event");
		int btn_delay_100 = fakeR.getId("id", "btn_delay_100");

		if (v.getId() == btn_exit_id) {
			showConfirmDlg("确认退出");
		} else if (v.getId() == btn_push_id) {
			// A toast while the view is not ready, a confirmation before stopping an active push,
			// otherwise an immediate start.
			if (!mSurfaceView.isReady()) {
				Toast.makeText(this, "直播还没有准备好", Toast.LENGTH_SHORT).show();
			} else if (isPush) {
				showConfirmDlg("关闭推流 ?");
			} else {
				startPush();
			}
		} else if (v.getId() == btn_catch_id) {
			mSurfaceView.catchPic();
		}else if(v.getId()==btn_auto_id){
			mSurfaceView.autoFocus(null);
		}else if(v.getId()==btn_show_board){
			// Fills the score overlay with fixed sample names, score and time before showing it.
			mSurfaceView.setTeamName("jian哈哈444444444","错错错4444444444444");
			mSurfaceView.setScore(12,1);
			mSurfaceView.setTime("00:00:21");
			mSurfaceView.showScoreBoard(true);
			Toast.makeText(this, "显示贴片成功", Toast.LENGTH_SHORT).show();
		}else if(v.getId()==btn_send_event){
			String event = eventView.getText().toString();
			// Empty text only warns; non-empty text goes to the view for display.
			if (event==null||event.length()==0){
				Toast.makeText(this, "请输入事件内容", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, "显示事件:" + event + " 成功", Toast.LENGTH_SHORT).show();
				mSurfaceView.showEvent(event);
			}
		}else if(v.getId()==btn_delay_100){
			mSurfaceView.addDelay();
			Toast.makeText(this, "延时500毫秒", Toast.LENGTH_SHORT).show();
		}
	}

}
