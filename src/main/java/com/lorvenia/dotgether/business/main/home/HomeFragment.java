/*
 * Shows a map centred on the user's one-time location fix, uploads that position, then fetches
 * nearby members of the selected gender and draws them as clustered markers. Tapping a cluster
 * opens a horizontal member list, and tapping a single marker opens one member's details. Control
 * runs: map loaded → locate → camera move and uploadLocation → loadNearbyMembers →
 * showNearbyMarkers → checkForUpdate, so an update check follows every marker redraw. The
 * location, gender, selectedInviteCode, downloadUrl and popupWindow fields are set by one step and
 * read by a later one. The fragment is the click listener for its own buttons and for buttons
 * inside its popups, and it dispatches by view id.
 */
package com.lorvenia.dotgether.business.main.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.util.StorageHelper;
import com.lorvenia.dotgether.business.main.game.GameActivity;
import com.lorvenia.dotgether.business.main.mine.setting.LocationSecretActivity;
import com.lorvenia.dotgether.support.base.BaseApplication;
import com.lorvenia.dotgether.support.bean.NearbyListBean;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.support.bean.VersionBean;
import com.lorvenia.dotgether.support.cluster.ClusterClickListener;
import com.lorvenia.dotgether.support.cluster.ClusterIconProvider;
import com.lorvenia.dotgether.support.cluster.ClusterItem;
import com.lorvenia.dotgether.support.cluster.ClusterManager;
import com.lorvenia.dotgether.support.cluster.item.MemberClusterItem;
import com.lorvenia.dotgether.support.service.DownloadService;
import com.lorvenia.dotgether.view.ImageTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */

public class HomeFragment extends Fragment implements View.OnClickListener {

	/**
	 * The map view needs the fragment lifecycle forwarded to it: onCreate in onCreateView, and
	 * onResume, onPause and onDestroy in the matching callbacks.
	 */
	private TextureMapView mapView;
	private TextView cityText, maleButton, femaleButton;
	private ImageView gameButton;
	private AMap map;
	/**
	 * The last successful location fix. Both stay 0.0 until the first locate callback succeeds,
	 * and moveCameraToLocation and uploadLocation read them.
	 */
	private double latitude, longitude;
	/**
	 * gender is "0" or "1" once selectGender has run, and is sent as the nearby-members filter.
	 * selectedInviteCode is set when a single-member popup opens and is read when that popup's
	 * container is clicked.
	 */
	private String gender = "",selectedInviteCode;
	private ClusterManager clusterManager;
	/**
	 * Given in dp and converted with dp2px before it is passed to ClusterManager.
	 */
	private int markerSize = 50;
	/**
	 * Keys 1 to 4 are size buckets chosen in getMarkerIcon, not cluster counts. Each bucket holds
	 * one drawable shared by every marker in it.
	 */
	private Map<Integer, Drawable> iconCache = new HashMap<>();
	/**
	 * Holds only the most recently shown popup, which is the one that dismissPopup closes.
	 */
	private PopupWindow popupWindow;
	/**
	 * Set from the update response just before the update popup opens. The confirm button passes
	 * it to DownloadService.
	 */
	private String  downloadUrl;

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		mapView = (TextureMapView) view.findViewById(R.id.mv_home_map);
		// The map view gets the saved state here, before setupMap calls getMap.
		mapView.onCreate(savedInstanceState);
		cityText = (TextView) view.findViewById(R.id.tv_home_city);
		maleButton = (TextView) view.findViewById(R.id.tv_home_choose_male);
		femaleButton = (TextView) view.findViewById(R.id.tv_home_choose_female);
		gameButton = (ImageView) view.findViewById(R.id.iv_home_game);
		ImageTextView refreshButton = (ImageTextView) view.findViewById(R.id.itv_home_refresh);
		ImageTextView selfButton = (ImageTextView) view.findViewById(R.id.itv_home_self);
		ImageTextView secretButton = (ImageTextView) view.findViewById(R.id.itv_home_secret);
		maleButton.setOnClickListener(this);
		femaleButton.setOnClickListener(this);
		gameButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		selfButton.setOnClickListener(this);
		secretButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mapView and the gender buttons already exist.
		setupMap();
	}

	/**
	 * 设置地图
	 */
	public void setupMap() {
		// The default filter is the opposite of the user's own gender: own "0" selects "1", and
		// any other value selects "0".
		if (BaseApplication.getInstance().getProfile().profile.gender.equals("0")) {
			selectGender(1);
		} else {
			selectGender(0);
		}

		map = mapView.getMap();

		// 设置地图样式
		String path = StorageHelper.initMap(getActivity()).getDirectory().getAbsolutePath();
		String stylePath = path + File.separatorChar + "style.data";
		// The style file comes from the directory returned by StorageHelper. It takes effect only
		// together with setMapCustomEnable(true) on the next line.
		map.setCustomMapStylePath(stylePath);
		map.setMapCustomEnable(true);

		// Locating waits until the map has loaded, so the camera move in the location callback
		// acts on a ready map.
		map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				onMapReady();
			}
		});
		setupMyLocationStyle();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// This id belongs to the single-member popup, whose container registers this fragment
			// in showMemberPopup.
			case R.id.ll_nearby_detail_container:
				ActivityNavigator.openNearbyDetail(getActivity(), selectedInviteCode);
				break;
			case R.id.tv_home_choose_male:
				// Switching gender reloads the list at once. It relies on the location already
				// uploaded and does not locate again.
				selectGender(1);
				loadNearbyMembers();
				break;
			case R.id.tv_home_choose_female:
				selectGender(0);
				loadNearbyMembers();
				break;
			case R.id.itv_home_refresh:
				loadNearbyMembers();
				break;
			case R.id.itv_home_self:
				// Repeats the whole chain: a new fix, a camera move, an upload and a member
				// reload.
				locate();
				break;
			case R.id.itv_home_secret:
				// 位置保密
				ActivityNavigator.startActivity(getActivity(), LocationSecretActivity.class);
				break;
			case R.id.iv_home_game:
				// 玩游戏
				ActivityNavigator.startActivity(getActivity(), GameActivity.class);
				break;
			case R.id.tv_popupwindow_update_confirm:
				// The download starts before the popup closes, using downloadUrl from the latest
				// update response.
				startDownload();
				dismissPopup();
				break;
			case R.id.tv_popupwindow_update_cancel:
				dismissPopup();
				break;
		}
	}

	private void startDownload() {
		Intent intent = new Intent(getActivity(), DownloadService.class);
		intent.putExtra("url", downloadUrl);
		getActivity().startService(intent);
	}

	/**
	 * Type 0 highlights female and type 1 highlights male. Both buttons are reset to grey first,
	 * so at most one stays highlighted. Any other type leaves both grey and keeps the previous
	 * gender.
	 */
	private void selectGender(int type) {
		maleButton.setSelected(false);
		maleButton.setTextColor(0xff8c8c8c);
		femaleButton.setSelected(false);
		femaleButton.setTextColor(0xff8c8c8c);
		switch (type) {
			case 0:
				femaleButton.setSelected(true);
				femaleButton.setTextColor(0xffffffff);
				gender = "0";
				break;
			case 1:
				maleButton.setSelected(true);
				maleButton.setTextColor(0xffffffff);
				gender = "1";
				break;
		}
	}

	private void setupMyLocationStyle() {
		UiSettings settings = map.getUiSettings();
		settings.setZoomControlsEnabled(false);
		// A negative bottom margin pushes the map logo out of view.
		settings.setLogoBottomMargin(-50); // 隐藏logo

		MyLocationStyle style = new MyLocationStyle(); // 初始化定位蓝点样式类
		style.myLocationType(0); // 定位蓝点模式
		style.myLocationIcon(BitmapDescriptorFactory.fromView(View.inflate(getActivity(), R.layout.item_self_position, null))); // 自定义定位蓝点图标
		style.radiusFillColor(getActivity().getResources().getColor(R.color.color_text_13)); // 自定义精度范围的圆形填充颜色
		style.strokeWidth(0); // 自定义精度范围的圆形边框宽度
		map.setMyLocationStyle(style); // 设置定位蓝点的Style
		map.setMyLocationEnabled(true); // 启动显示定位蓝点
	}

	private void onMapReady() {
		locate();
	}

	/**
	 * 定位
	 */
	private void locate() {
		// Each call builds a new client with single-shot, battery-saving options, so the listener
		// handles one result per call.
		AMapLocationClient locationClient = new AMapLocationClient(getActivity());
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving); // 设置定位模式为低功耗模式
		option.setOnceLocation(true); // 单次定位
		locationClient.setLocationOption(option);
		locationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				if (aMapLocation != null) {
					// Error code 0 means success. On any other code the failure is only logged,
					// and the fields, camera and server are left unchanged.
					if (aMapLocation.getErrorCode() == 0) {
						latitude = aMapLocation.getLatitude();
						longitude = aMapLocation.getLongitude();
						cityText.setText(aMapLocation.getCity());
						// The camera moves before the upload. The upload's response then triggers
						// the member reload.
						moveCameraToLocation();
						uploadLocation();
					} else {
						LogUtil.debug("location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
					}
				}
			}
		});
		locationClient.startLocation();
	}

	/**
	 * 移动镜头到我的位置
	 */
	private void moveCameraToLocation() {
		// Two separate updates are applied: first the camera centres on the fix, then it zooms to
		// level 16.
		CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude));
		map.moveCamera(cameraUpdate);
		cameraUpdate = CameraUpdateFactory.zoomTo(16);
		map.moveCamera(cameraUpdate);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 检查版本更新
	 */
	private void checkForUpdate() {
		// Fallback version string used if the package lookup throws.
		String appVersion = "1.0.0";
		try {
			appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The installed versionName is sent as a query parameter.
		String url = "https://staging.server.example/api/v1/app/android/check-for-update?version=" + appVersion;
		HttpRequest.get(url, new HttpRequest.ResponseCallback() {

			@Override
			public void onError(int code, String message) {
				LogUtil.debug(message);
			}

			@Override
			public void onResponse(int code, final String body) {
				LogUtil.debug(body);
				// The HTTP callback may arrive off the main thread, so popup and bean handling are
				// posted to the UI thread. getActivity() is null once the fragment is detached, and
				// then the reply is dropped.
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only when the response marks a newer version is the URL stored and the
						// popup shown. Otherwise nothing happens.
						VersionBean bean = VersionBean.getBean(body);
						if (bean.is_new) {
							downloadUrl = bean.url;
							showUpdatePopup();
						}
					}
				});
			}
		});
	}

	/**
	 * 上传自己的位置信息
	 */
	private void uploadLocation() {
		JSONObject json = new JSONObject();
		try {
			// latitude and longitude are sent as plain doubles. If a put fails, the exception is
			// printed and the request is still sent.
			json.put("latitude", latitude);
			json.put("longitude", longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "https://staging.server.example/api/v1/member/members/location";
		HttpRequest.postJson(url, json.toString(), new HttpRequest.ResponseCallback() {

			@Override
			public void onError(int code, String message) {
				LogUtil.debug(message);
			}

			@Override
			public void onResponse(int code, final String message) {
				LogUtil.debug(message);
				// Any response, whatever its HTTP code, triggers a reload. onError only logs.
				loadNearbyMembers();
			}
		});
	}

	/**
	 * 加载附近的人
	 */
	private void loadNearbyMembers() {
		// Filters by the current gender field, set by selectGender.
		String url = "https://staging.server.example/api/v1/member/members/nearest?gender=" + gender;
		HttpRequest.get(url, new HttpRequest.ResponseCallback() {

			@Override
			public void onError(int code, String message) {
				LogUtil.debug(message);
			}

			@Override
			public void onResponse(int code, final String body) {
				LogUtil.debug(body);
				// A reply that arrives once the fragment is detached is dropped.
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Parsing and marker drawing both run on the UI thread, because they touch
						// the map.
						NearbyListBean bean = NearbyListBean.getBean(body);
						showNearbyMarkers(bean);
					}
				});
			}
		});
	}

	/**
	 * 显示标注点
	 */
	private void showNearbyMarkers(NearbyListBean bean) {
		// Removes the previous markers before a new cluster set is built. Passing true keeps the
		// my-location overlay.
		map.clear(true);
		List<ClusterItem> items = new ArrayList<>();
		for (int i = 0; i < bean.results.size(); i++) {
			ProfileBean member = bean.results.get(i);
			// The third argument false turns off AMap's coordinate range check, so server values
			// are used as given.
			LatLng latLng = new LatLng(member.location.latitude, member.location.longitude, false);
			ClusterItem marker = new MemberClusterItem(latLng, member);
			items.add(marker);
		}
		// A new ClusterManager is made on every refresh. Its size is markerSize in pixels, e.g.
		// 50dp at density 2 gives 100.
		clusterManager = new ClusterManager(map, items, dp2px(getActivity(), markerSize), getActivity());
		clusterManager.setIconProvider(new ClusterIconProvider() {
			@Override
			public Drawable getIcon(int clusterNum) {
				return getMarkerIcon(clusterNum);
			}
		});
		clusterManager.setMarkerListener(new ClusterClickListener() {
			@Override
			public void onMarkerClick(Marker marker, List<ClusterItem> items) {
				HomeFragment.this.onMarkerClick(marker, items);
			}
		});
		// Runs after every refresh, including manual and gender-switch refreshes, so the update
		// popup can appear again.
		checkForUpdate();
	}

	public void onMarkerClick(Marker marker, List<ClusterItem> items) {
		// A cluster of more than one member opens the list popup. Otherwise the first item is
		// shown, which assumes the list is not empty.
		if (items.size() > 1) {
			showMembersPopup(items);
		} else {
			// 展示popupwindow
			ProfileBean bean = items.get(0).getProfile();
			showMemberPopup(bean);
		}
	}

	/**
	 * Picks an icon by cluster size: 1 uses the map-mark drawable (key 1), 2–4 a 40dp circle (key
	 * 2), 5–9 a 50dp circle (key 3), and 10 or more a 60dp circle (key 4). For example, a cluster
	 * of 7 gets the cached key-3 circle. Values below 1 fall into the 2–4 branch.
	 */
	public Drawable getMarkerIcon(int clusterNum) {
		Drawable drawable = null;
		if (clusterNum == 1) {
			drawable = iconCache.get(1);
			if (drawable == null) {
				drawable = getActivity().getApplication().getResources().getDrawable(R.mipmap.icon_openmap_mark);
				iconCache.put(1, drawable);
			}
		} else if (clusterNum < 5) {
			int circleSize = dp2px(getActivity().getApplicationContext(), 40);
			drawable = iconCache.get(2);
			if (drawable == null) {
				drawable = new BitmapDrawable(null, createCircleBitmap(circleSize, getActivity().getResources().getColor(R.color.color_text_4)));
				iconCache.put(2, drawable);
			}
		} else if (clusterNum < 10) {
			int circleSize = dp2px(getActivity().getApplicationContext(), 50);
			drawable = iconCache.get(3);
			if (drawable == null) {
				drawable = new BitmapDrawable(null, createCircleBitmap(circleSize, getActivity().getResources().getColor(R.color.color_text_4)));
				iconCache.put(3, drawable);
			}
		} else {
			int circleSize = dp2px(getActivity().getApplicationContext(), 60);
			drawable = iconCache.get(4);
			if (drawable == null) {
				drawable = new BitmapDrawable(null, createCircleBitmap(circleSize, getActivity().getResources().getColor(R.color.color_text_4)));
				iconCache.put(4, drawable);
			}
		}
		return drawable;
	}

	private Bitmap createCircleBitmap(int circleSize, int circleColor) {
		// The bitmap side is twice circleSize, so circleSize acts as the radius. For example, 40dp
		// at density 2 is 80px, giving a 160×160 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(circleSize * 2, circleSize * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		RectF oval = new RectF(0, 0, circleSize * 2, circleSize * 2);
		paint.setColor(circleColor);
		// A 360° sweep with useCenter true fills a solid disc.
		canvas.drawArc(oval, 0, 360, true, paint);
		return bitmap;
	}

	public int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel. For example, 50dp at density
		// 2.75 gives 137.5 + 0.5 = 138.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 展示 Popup Window
	 */
	private void showMembersPopup(List<ClusterItem> items) {
		// Dims the activity window while the popup is open. The dismiss listener below restores
		// full opacity.
		setWindowAlpha(0.7f);
		View popupView = View.inflate(getActivity(), R.layout.popupwindow_nearby_members, null);
		popupWindow = new PopupWindow(popupView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that taps outside the popup can dismiss it. A fully
		// transparent colour keeps the layout's own look.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

		TextView countText = (TextView) popupView.findViewById(R.id.tv_popupwindow_nearby_members_count);
		RecyclerView membersView = (RecyclerView) popupView.findViewById(R.id.rv_popupwindow_nearby_members);
		membersView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		// Concatenating with "" passes a String. setText(int) would treat the count as a resource
		// id.
		countText.setText("" + items.size());
		final NearbyMembersAdapter adapter = new NearbyMembersAdapter(getActivity());
		membersView.setAdapter(adapter);
		ArrayList<ProfileBean> members = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			members.add(items.get(i).getProfile());
		}
		adapter.addMembers(members);
		adapter.setMemberClickListener(new NearbyMembersAdapter.OnMemberClickListener() {
			@Override
			public void onMemberClick(ProfileBean profile, int position) {
				// The list popup is closed first, and its dismiss listener restores opacity.
				// showMemberPopup then dims the window again and replaces popupWindow.
				dismissPopup();
				showMemberPopup(profile);
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
	}

	private void showMemberPopup(ProfileBean bean) {
		// Saved for the container click, which opens this member's detail screen.
		selectedInviteCode = bean.invite_code;
		setWindowAlpha(0.7f);
		View popupView = View.inflate(getActivity(), R.layout.popupwindow_nearby_result, null);
		popupWindow = new PopupWindow(popupView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

		LinearLayout container = (LinearLayout) popupView.findViewById(R.id.ll_nearby_detail_container);
		ImageView avatarImage = (ImageView) popupView.findViewById(R.id.iv_game_image);
		TextView nameText = (TextView) popupView.findViewById(R.id.tv_game_name);
		ImageTextView genderText = (ImageTextView) popupView.findViewById(R.id.itv_game_gender);
		TextView distanceText = (TextView) popupView.findViewById(R.id.tv_game_distance);
		TextView tagText1 = (TextView) popupView.findViewById(R.id.tv_game_tag_1);
		TextView tagText2 = (TextView) popupView.findViewById(R.id.tv_game_tag_2);
		TextView tagText3 = (TextView) popupView.findViewById(R.id.tv_game_tag_3);
		TextView tagText4 = (TextView) popupView.findViewById(R.id.tv_game_tag_4);
		ImageView authenticationImage = (ImageView) popupView.findViewById(R.id.iv_game_authentication);

		// Clicks reach this fragment's onClick under the ll_nearby_detail_container case.
		container.setOnClickListener(this);
		ImageLoader.loadNoCache(getActivity(), bean.profile.avatar, avatarImage);
		nameText.setText(bean.profile.nickname);
		if (bean.is_identified) {
			authenticationImage.setVisibility(View.VISIBLE);
		} else {
			authenticationImage.setVisibility(View.GONE);
		}
		// A gender value other than "0" or "1" leaves the gender view as it was inflated.
		switch (bean.profile.gender) {
			case "0":
				genderText.setText(R.string.female);
				genderText.setTextColor(0xfff7669a);
				break;
			case "1":
				genderText.setText(R.string.male);
				genderText.setTextColor(0xff2ea8e7);
				break;
		}
		distanceText.setText(bean.distance);
		tagText1.setText(bean.profile.age);
		tagText2.setText(bean.profile.hometown_detail.province);
		tagText3.setText(bean.profile.star_sign);
		tagText4.setText(bean.profile.job);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}

	/**
	 * 展示版本更新弹窗
	 */
	private void showUpdatePopup() {
		setWindowAlpha(0.7f);
		View popupView = View.inflate(getActivity(), R.layout.popupwindow_update, null);
		popupWindow = new PopupWindow(popupView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView confirmButton = (TextView) popupView.findViewById(R.id.tv_popupwindow_update_confirm);
		TextView cancelButton = (TextView) popupView.findViewById(R.id.tv_popupwindow_update_cancel);
		// Both buttons are handled in this fragment's onClick, where confirm starts the download
		// and both close the popup.
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}

	/**
	 * 关闭 Popup Window
	 */
	protected void dismissPopup() {
		// Closes whichever popup was shown last. Its dismiss listener then restores the window
		// alpha.
		popupWindow.dismiss();
	}

	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
		layoutParams.alpha = alpha;
		// Alpha 1 removes the dim flag, and any other value adds it. The changed attributes take
		// effect only through setAttributes below.
		if (layoutParams.alpha == 1f) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		getActivity().getWindow().setAttributes(layoutParams);
	}
	
}
