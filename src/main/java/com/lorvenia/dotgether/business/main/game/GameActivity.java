/*
 * Runs a shake-to-draw matching game: the user picks a target gender and up to two match tags, and
 * a strong accelerometer reading sends them to the server as a draw. The mIsDraw flag gates
 * shaking so only one draw is in flight; it is cleared by a request error, by CountdownTask after
 * a miss, or by dismissing the winner popup. A win fills a result popup from the returned
 * RockBean, refreshes the remaining-draw digits, posts GameRecordChangeBean and refetches the
 * profile. Network callbacks that touch views first hop to the UI thread, and the tag popup and
 * winner popup share mPopupWindow and the window dim.
 */
package com.lorvenia.dotgether.business.main.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.moxun.tagcloudlib.view.TagCloudView;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.DensityUtils;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.support.event.ProfileChangeBean;
import com.lorvenia.dotgether.support.event.GameRecordChangeBean;
import com.lorvenia.dotgether.support.base.BaseActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.AmountBean;
import com.lorvenia.dotgether.support.bean.MasterListBean;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.support.bean.RockBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends BaseActivity implements SensorEventListener {
	private TextView mChooseMale;
	private TextView mChooseFemale;
	private LinearLayout mCountContainer;
	private TextView mContentOne;
	private TextView mContentTwo;
	private TagCloudView mTagCloud;
	private MasterTagAdapter mAdapter;
	private SensorManager mSensorManager;
	private Sensor mAccelerometerSensor;
	private Vibrator mVibrator;

	/**
	 * Gender code sent as the draw's target; selectGender writes "1" for the male button and "0"
	 * for the female button, the same codes fillRockContent shows as R.string.male and
	 * R.string.female.
	 */
	private String mGender = "";

	private PopupWindow mPopupWindow;
	private TextView mCount;
	private TextView mAge;
	private TextView mHometown;
	private TextView mStarSign;
	private TextView mJob;

	private ImageView mResultImage;
	private TextView mResultName;
	private ImageTextView mResultGender;
	private TextView mResultDistance;
	private TextView mResultTagOne;
	private TextView mResultTagTwo;
	private TextView mResultTagThree;
	private TextView mResultTagFour;
	private ImageView mAuthentication;

	/**
	 * True from the shake that starts a draw until a new draw may start; onSensorChanged ignores
	 * shakes while it is set, so the many strong readings of one shaking motion send only one
	 * request.
	 */
	private boolean mIsDraw = false;
	/**
	 * Tags the user picked, in pick order, at most two; this list, not the popup views, is the
	 * source for the counter, the highlights, the slot labels and the draw request.
	 */
	private ArrayList<String> mSelectedTags = new ArrayList<>();

	/**
	 * Last winning draw result; it is filled into the winner popup and handed to the detail screen
	 * when the result card is tapped.
	 */
	private RockBean mRockBean;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_game;
	}

	@Override
	protected void initViews() {
		ImageTextView btnBack = (ImageTextView) findViewById(R.id.itv_game_back);
		mChooseMale = (TextView) findViewById(R.id.tv_game_choose_male);
		mChooseFemale = (TextView) findViewById(R.id.tv_game_choose_female);
		mCountContainer = (LinearLayout) findViewById(R.id.ll_game_count_container);
		mContentOne = (TextView) findViewById(R.id.tv_game_content_1);
		mContentTwo = (TextView) findViewById(R.id.tv_game_content_2);
		mTagCloud = (TagCloudView) findViewById(R.id.tcv_game_tag);

		btnBack.setOnClickListener(this);
		mChooseMale.setOnClickListener(this);
		mChooseFemale.setOnClickListener(this);
		mContentOne.setOnClickListener(this);
		mContentTwo.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		setupStatusBar();
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Defaults the target to the opposite of the user's own gender: a profile gender of "1"
		// calls selectGender(1), which picks the female button and sets mGender to "0".
		if (BaseApplication.getInstance().getProfile().profile.gender.equals("1")) {
			selectGender(1);
		} else {
			selectGender(0);
		}

		fetchDrawAmount();

		// The adapter must be attached before fetchCharmStars, whose response adds items to it.
		mAdapter = new MasterTagAdapter(this);
		mTagCloud.setAdapter(mAdapter);
		fetchCharmStars();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A device without the sensor service or without an accelerometer simply gets no shake
		// detection; the rest of the screen still works.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (mSensorManager != null) {
			mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (mAccelerometerSensor != null) {
				mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	@Override
	protected void onPause() {
		// The listener is registered in onResume and removed in onPause.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {     //判断是否是加速度传感器
			float x = sensorEvent.values[0];
			float y = sensorEvent.values[1];
			float z = sensorEvent.values[2];

			// Readings are in m/s² and include gravity (about 9.8), so a device at rest stays
			// below 17 on every axis and only a sharp shake crosses it; e.g. x = 18.2 on one
			// reading starts a draw if none is pending.
			if (Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) {
				if (!mIsDraw) {
					// The flag is set before the request goes out so readings arriving while it is
					// in flight are ignored.
					mIsDraw = true;
					requestDraw();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.itv_game_back:
				this.finish();
				break;
			case R.id.tv_game_choose_male:
				selectGender(0);
				break;
			case R.id.tv_game_choose_female:
				selectGender(1);
				break;
			case R.id.tv_game_content_1:
				showPopupWindow();
				break;
			case R.id.tv_game_content_2:
				showPopupWindow();
				break;
			// These four ids and the close button belong to the tag popup, whose views
			// showPopupWindow wires to this same listener.
			case R.id.tv_popupwindow_game_age:
				refreshTags("age");
				break;
			case R.id.tv_popupwindow_game_hometown:
				refreshTags("hometown");
				break;
			case R.id.tv_popupwindow_game_star:
				refreshTags("star_sign");
				break;
			case R.id.tv_popupwindow_game_job:
				refreshTags("job");
				break;
			case R.id.tv_itv_popupwindow_close:
				dismissPopupWindow();
				break;
			// Container of the winner popup; opens the detail screen for the last winning result.
			case R.id.ll_nearby_detail_container:
				ActivityNavigator.openGameDetail(this, mRockBean);
				break;
			default:break;
		}
	}

	/**
	 * Toggles a tag: a chosen tag is removed, and a new one is added only while fewer than two are
	 * chosen, so a third pick is ignored without feedback. Only the popup's tag views reach here,
	 * so mCount and the tag fields are already bound.
	 */
	private void refreshTags(String tag) {
		if (mSelectedTags.contains(tag)) {
			mSelectedTags.remove(tag);
		} else {
			if (mSelectedTags.size() < 2) {
				mSelectedTags.add(tag);
			}
		}

		mCount.setText(mSelectedTags.size() + "");
		refreshTagStatus();
		refreshGameWaysContent();
	}

	/**
	 * Resets all four tag views to the unselected look and then highlights each one in
	 * mSelectedTags; doing the reset first is what un-highlights a tag that was just removed.
	 */
	private void refreshTagStatus() {
		mAge.setSelected(false);
		mHometown.setSelected(false);
		mStarSign.setSelected(false);
		mJob.setSelected(false);

		mAge.setTextColor(this.getResources().getColor(R.color.color_text_3));
		mHometown.setTextColor(this.getResources().getColor(R.color.color_text_3));
		mStarSign.setTextColor(this.getResources().getColor(R.color.color_text_3));
		mJob.setTextColor(this.getResources().getColor(R.color.color_text_3));

		for (int i = 0; i < mSelectedTags.size(); i ++) {
			switch (mSelectedTags.get(i)) {
				case "age":
					mAge.setSelected(true);
					mAge.setTextColor(this.getResources().getColor(R.color.color_text_6));
					break;
				case "hometown":
					mHometown.setSelected(true);
					mHometown.setTextColor(this.getResources().getColor(R.color.color_text_6));
					break;
				case "star_sign":
					mStarSign.setSelected(true);
					mStarSign.setTextColor(this.getResources().getColor(R.color.color_text_6));
					break;
				case "job":
					mJob.setSelected(true);
					mJob.setTextColor(this.getResources().getColor(R.color.color_text_6));
					break;
				default:break;
			}
		}
	}

	/**
	 * Both slots return to the placeholder first, then are filled in pick order. E.g. picking age
	 * then job puts age in slot one and job in slot two; removing age shifts job into slot one and
	 * slot two shows the placeholder again.
	 */
	private void refreshGameWaysContent() {
		mContentOne.setText("点击增加");
		mContentTwo.setText("点击增加");

		if (mSelectedTags.size() == 1) {
			mContentOne.setText(getGameWays(mSelectedTags.get(0)));
		} else if(mSelectedTags.size() == 2) {
			mContentOne.setText(getGameWays(mSelectedTags.get(0)));
			mContentTwo.setText(getGameWays(mSelectedTags.get(1)));
		}
	}

	/**
	 * Maps a tag key to its display label; an unknown key gives an empty string.
	 */
	private String getGameWays(String tag) {
		String type = "";
		switch (tag) {
			case "age":
				type = "年龄";
				break;
			case "hometown":
				type = "家乡";
				break;
			case "star_sign":
				type = "星座";
				break;
			case "job":
				type = "从事行业";
				break;
			default:break;
		}
		return type;
	}

	/**
	 * Clears both buttons, then selects one: 0 chooses the male button and sends "1", 1 chooses
	 * the female button and sends "0". Any other value leaves both unselected and mGender
	 * unchanged.
	 */
	private void selectGender(int gender) {
		mChooseMale.setSelected(false);
		mChooseMale.setTextColor(0xFF8C8C8C);
		mChooseFemale.setSelected(false);
		mChooseFemale.setTextColor(0xFF8C8C8C);

		switch (gender) {
			case 0:
				mChooseMale.setSelected(true);
				mChooseMale.setTextColor(0xFFFFFFFF);
				mGender = "1";
				break;
			case 1:
				mChooseFemale.setSelected(true);
				mChooseFemale.setTextColor(0xFFFFFFFF);
				mGender = "0";
				break;
			default:break;
		}
	}

	private void setupStatusBar() {
		// From API 21 the content is laid out behind a transparent status bar; older versions keep
		// the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN// 全屏
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE// 稳定
			);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Loads the user's remaining draw count and shows it digit by digit; errors are only logged,
	 * leaving the digit row empty.
	 */
	private void fetchDrawAmount() {
		HttpRequest.get("https://staging.example/api/v1/mall/item-stocks/get-bind-via-slug?slug=draw", new HttpRequest.ResponseCallback() {
			@Override
			public void onError(int status, final String error) {
				LogUtil.debug(error);
			}

			@Override
			public void onResponse(int status, final String response) {
				LogUtil.debug(response);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AmountBean amountBean = AmountBean.getBean(response);
						showCountDigits(amountBean.amount);
					}
				});
			}
		});
	}

	/**
	 * Loads the charm-star members shown in the tag cloud; on failure the error is only logged and
	 * the cloud stays empty.
	 */
	private void fetchCharmStars() {
		HttpRequest.get("https://staging.example/api/v1/member/members/charm-stars", new HttpRequest.ResponseCallback() {
			@Override
			public void onError(int status, final String error) {
				LogUtil.debug(error);
			}

			@Override
			public void onResponse(int status, final String response) {
				LogUtil.debug(response);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MasterListBean masterListBean = MasterListBean.getBean(response);
								mAdapter.addItems(masterListBean.results);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Keeps a missed draw's cooldown. The task schedules itself on its own Timer when it is
	 * created. With mTicksLeft at 3 and a 1 s period, mIsDraw clears on the fourth tick, about 4 s
	 * after the miss.
	 */
	public class CountdownTask extends TimerTask {
		private int mTicksLeft = 3;
		private Timer mTimer = new Timer();

		public CountdownTask() {
			mTimer.schedule(this, 1000, 1000);
		}

		@Override
		public void run() {
			mTicksLeft = mTicksLeft - 1;
			if (mTicksLeft < 0) {
				mIsDraw = false;
				mTimer.cancel();
			}
		}
	}

	/**
	 * Sends the draw request. The body holds the target gender and the chosen tags in pick order,
	 * e.g. {"gender":"0","match_items":["age","job"]}; with no tags the array is empty. A
	 * JSONException is only printed, and the request still goes out with whatever was put.
	 */
	private void requestDraw() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("gender", mGender);
			JSONArray match_items = new JSONArray();
			for (int i = 0; i < mSelectedTags.size(); i ++) {
				match_items.put(mSelectedTags.get(i));
			}
			jsonObject.put("match_items", match_items);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpRequest.postJson("https://staging.example/api/v1/member/members/lonely-planet-draw", jsonObject.toString(), new HttpRequest.ResponseCallback() {
			@Override
			public void onError(int status, final String error) {
				LogUtil.debug(error);
				// Clearing the flag on error lets the next shake retry at once, with no cooldown.
				mIsDraw = false;
			}

			@Override
			public void onResponse(int status, final String response) {
				LogUtil.debug(response);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mRockBean = RockBean.getBean(response);
						// A win shows the popup before fillRockContent because that method writes
						// into the views showWinnerPopupWindow has just bound; mIsDraw stays set
						// until the popup is dismissed.
						if (mRockBean.is_prize) {
							showWinnerPopupWindow();
							// The draw_count from this response replaces the count that
							// fetchDrawAmount showed.
							showCountDigits(mRockBean.draw_count);
							fillRockContent();

							EventBus.getDefault().post(new GameRecordChangeBean());
							// The profile is refetched after a win and ProfileChangeBean is posted once
							// it is stored, so listeners read the updated profile.
							fetchProfile();
						} else {
							Toast.makeText(GameActivity.this, "没抽中", Toast.LENGTH_SHORT).show();
							// The task schedules itself in its constructor, so creating it is
							// enough to clear mIsDraw after the cooldown.
							new CountdownTask();
						}
						// Vibrates on both win and miss, so every answered shake is felt.
						mVibrator.vibrate(300);// 震动300毫秒
					}
				});
			}
		});
	}

	/**
	 * Stores the fresh profile in BaseApplication and only then announces it; errors are only
	 * logged and the old profile stays.
	 */
	private void fetchProfile() {
		HttpRequest.get("https://staging.example/api/v1/member/members/me", new HttpRequest.ResponseCallback() {
			@Override
			public void onError(int status, final String error) {
				LogUtil.debug(error);
			}

			@Override
			public void onResponse(int status, final String response) {
				LogUtil.debug(response);
				ProfileBean profileBean = ProfileBean.getBean(response);
				BaseApplication.getInstance().setProfile(profileBean);
				EventBus.getDefault().post(new ProfileChangeBean());
			}
		});
	}

	/**
	 * Each call builds a fresh popup and rebinds mCount and the tag fields to its views. The tag
	 * state survives because it lives in mSelectedTags, not in the views.
	 */
	private void showPopupWindow(){
		// The dim is applied before showing; the dismiss listener below restores it.
		setBackgroundAlpha(0.7f);
		View view = View.inflate(this, R.layout.popupwindow_game_tag, null);
		mPopupWindow = new PopupWindow(view);
		mPopupWindow.setFocusable(true);// 取得焦点
		//注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
		mPopupWindow.setOutsideTouchable(true);
		//设置弹框的宽度和高度
		mPopupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

		// These fields are replaced on every call, so after reopening, refreshTags and
		// refreshTagStatus write to the newest popup's views.
		mCount = (TextView) view.findViewById(R.id.tv_popupwindow_game_count);
		mAge = (TextView) view.findViewById(R.id.tv_popupwindow_game_age);
		mHometown = (TextView) view.findViewById(R.id.tv_popupwindow_game_hometown);
		mStarSign = (TextView) view.findViewById(R.id.tv_popupwindow_game_star);
		mJob = (TextView) view.findViewById(R.id.tv_popupwindow_game_job);
		ImageTextView btnClose = (ImageTextView) view.findViewById(R.id.tv_itv_popupwindow_close);

		mAge.setOnClickListener(this);
		mHometown.setOnClickListener(this);
		mStarSign.setOnClickListener(this);
		mJob.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		// Counter and highlights are restored from mSelectedTags so a reopened popup shows the
		// earlier choices.
		mCount.setText(mSelectedTags.size() + "");

		refreshTagStatus();
		// An outside tap or back closes the popup too, and must undo the dim as the close button does.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});

		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Builds the result popup for a win and binds the fields fillRockContent writes. It shares
	 * mPopupWindow with the tag popup, so dismissPopupWindow acts on whichever was shown last.
	 */
	private void showWinnerPopupWindow(){
		setBackgroundAlpha(0.7f);
		View view = View.inflate(this, R.layout.popupwindow_game_result, null);
		mPopupWindow = new PopupWindow(view);
		mPopupWindow.setFocusable(true);// 取得焦点
		//注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
		mPopupWindow.setOutsideTouchable(true);
		//设置弹框的宽度和高度
		mPopupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

		LinearLayout container = (LinearLayout) view.findViewById(R.id.ll_nearby_detail_container);
		mResultImage = (ImageView) view.findViewById(R.id.iv_game_image);
		mResultName = (TextView) view.findViewById(R.id.tv_game_name);
		mResultGender = (ImageTextView) view.findViewById(R.id.itv_game_gender);
		mResultDistance = (TextView) view.findViewById(R.id.tv_game_distance);
		mResultTagOne = (TextView) view.findViewById(R.id.tv_game_tag_1);
		mResultTagTwo = (TextView) view.findViewById(R.id.tv_game_tag_2);
		mResultTagThree = (TextView) view.findViewById(R.id.tv_game_tag_3);
		mResultTagFour = (TextView) view.findViewById(R.id.tv_game_tag_4);
		mAuthentication = (ImageView) view.findViewById(R.id.iv_game_authentication);

		container.setOnClickListener(this);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissing the result is what ends a winning draw's lockout; no new draw can
				// start from a shake until this runs.
				mIsDraw = false;
				setBackgroundAlpha(1f);
			}
		});

		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	protected void dismissPopupWindow() {
		setBackgroundAlpha(1f);
		mPopupWindow.dismiss();
	}

	/**
	 * Dims the activity window behind a popup: alpha below 1 adds FLAG_DIM_BEHIND and exactly 1f
	 * clears it. Callers pass the literals 0.7f and 1f, so the exact comparison holds.
	 */
	private void setBackgroundAlpha(float alpha) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = alpha;
		if (params.alpha == 1.0F) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		getWindow().setAttributes(params);
	}

	/**
	 * 逐位显示数量
	 */
	private void showCountDigits(String counts) {
		// Clearing first lets each call replace the previous digits. E.g. "120" gives three 20 dp
		// boxes "1", "2", "0" with 1 dp gaps; an empty string leaves the row empty.
		mCountContainer.removeAllViews();

		for (int i = 0; i < counts.length(); i++) {
			TextView textView = new TextView(this);
			textView.setText(counts.charAt(i) + "");
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.shape_radius_background_white);

			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(this, 20), DensityUtils.dpToPx(this, 20));
			textViewParams.setMargins(0, 0, DensityUtils.dpToPx(this, 1), 0);
			textView.setLayoutParams(textViewParams);

			mCountContainer.addView(textView);
		}
	}

	/**
	 * Fills the result popup from mRockBean; it needs showWinnerPopupWindow to have bound the
	 * views and at least four match_items, whose is_match picks one of two backgrounds for each
	 * tag.
	 */
	private void fillRockContent() {
		ImageLoader.loadNoCache(this, mRockBean.member.profile.avatar, mResultImage);
		mResultName.setText(mRockBean.member.profile.nickname);
		if (mRockBean.member.is_identified) {
			mAuthentication.setVisibility(View.VISIBLE);
		} else {
			mAuthentication.setVisibility(View.GONE);
		}

		// Gender codes other than "1" and "0" leave the gender view as the layout inflated it.
		switch (mRockBean.member.profile.gender) {
			case "1":
				mResultGender.setText(R.string.male);
				mResultGender.setTextColor(0xFF2EA8E7);
				break;
			case "0":
				mResultGender.setText(R.string.female);
				mResultGender.setTextColor(0xFFF7669A);
				break;
			default:break;
		}

		mResultDistance.setText(mRockBean.member.distance);

		mResultTagOne.setText(mRockBean.match_items.get(0).value);
		mResultTagTwo.setText(mRockBean.match_items.get(1).value);
		mResultTagThree.setText(mRockBean.match_items.get(2).value);
		mResultTagFour.setText(mRockBean.match_items.get(3).value);

		if (mRockBean.match_items.get(0).is_match) {
			mResultTagOne.setBackgroundResource(R.drawable.shape_radius_color_6_full_tag);
		} else {
			mResultTagOne.setBackgroundResource(R.drawable.shape_radius_color_15_full_tag);
		}

		if (mRockBean.match_items.get(1).is_match) {
			mResultTagTwo.setBackgroundResource(R.drawable.shape_radius_color_6_full_tag);
		} else {
			mResultTagTwo.setBackgroundResource(R.drawable.shape_radius_color_15_full_tag);
		}

		if (mRockBean.match_items.get(2).is_match) {
			mResultTagThree.setBackgroundResource(R.drawable.shape_radius_color_6_full_tag);
		} else {
			mResultTagThree.setBackgroundResource(R.drawable.shape_radius_color_15_full_tag);
		}

		if (mRockBean.match_items.get(3).is_match) {
			mResultTagFour.setBackgroundResource(R.drawable.shape_radius_color_6_full_tag);
		} else {
			mResultTagFour.setBackgroundResource(R.drawable.shape_radius_color_15_full_tag);
		}
	}
}
