/*
 * Lets the user pick a place on a map and posts the choice as a PoiBean on the default EventBus.
 * After the map loads, a one-shot location fix stores the position and city, centers the camera
 * there and posts the coordinates to a server. The 2 km nearby search runs only from that
 * request's response callback. Pressing the search key clears the list and starts a paged keyword
 * search, and reaching the bottom of the list asks for the next page. Both searches append into
 * one PoiAddressAdapter and share pageNum. Tapping a row selects it, drops a marker and centers
 * the map on it.
 */
package com.lorvenia.dotgether.business.main.party.add;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.event.PoiBean;
import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;
import com.lorvenia.dotgether.util.StorageHelper;
import com.lorvenia.dotgether.view.ImageTextView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressChooseActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PoiAddressAdapter adapter;
    private EditText searchEdit;
    private TextureMapView mapView;
    private AMap aMap;
    /**
     * Set from the location fix and used as the city of the nearby search.
     */
    private String city;
    /**
     * Holds the keyword of the last search started from the keyboard. searchPois compares against
     * it to decide whether to restart at page 0.
     */
    private String lastKeyword;
    /**
     * Latitude and longitude stay 0.0 until a successful location fix fills them.
     */
    private double latitude;
    private double longitude;
    /**
     * The next page to request. Both search methods send it and add one after each successful
     * page, and a keyboard search resets it to 0.
     */
    private int pageNum;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_choose);
        mapView = (TextureMapView) findViewById(R.id.mv_address_choose_map);
        // The map view needs each lifecycle call forwarded to it: onCreate here, and onResume,
        // onPause and onDestroy below.
        mapView.onCreate(savedInstanceState);
        // initViews must run before initListeners, which uses searchEdit and recyclerView. initMap
        // needs the mapView found above.
        initViews();
        initListeners();
        initMap();
    }

    protected void initViews() {
        ImageTextView backTv = (ImageTextView) findViewById(R.id.itv_address_choose_back);
        searchEdit = (EditText) findViewById(R.id.edt_address_choose_content);
        recyclerView = (RecyclerView) findViewById(R.id.rv_address_choose);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        TextView submitTv = (TextView) findViewById(R.id.tv_address_choose_save);

        backTv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
    }

    protected void initMap() {
        aMap = mapView.getMap();
        // The custom map style is read from a file named style.data in the directory that
        // StorageHelper returns, and setMapCustomEnable switches it on.
        File file = StorageHelper.initMap(this).getDirectory();
        String customPath = file.getAbsolutePath() + File.separatorChar + "style.data";
        aMap.setCustomMapStylePath(customPath);
        aMap.setMapCustomEnable(true);
        // Locating waits until the map has loaded, so the camera moves act on a ready map. The
        // my-location style below is applied at once, without that wait.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                 onMapReady();
            }
        });
        initMyLocationStyle();
    }
    private void onMapReady() {
        startLocating();
    }

    private void startLocating() {
        AMapLocationClient client = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // A single fix is requested in battery-saving mode, so the listener runs for one result.
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null location only skips the update. A nonzero error code only logs. In either
                // case the camera does not move and the nearby search never starts.
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        latitude = aMapLocation.getLatitude();
                        longitude = aMapLocation.getLongitude();
                        city = aMapLocation.getCity();
                        // The camera move reads the fields set just above. The upload leads on to
                        // the nearby search, which needs both city and the coordinates.
                        moveToCurrentLocation();
                        uploadLocation();
                    } else {
                        LogUtil.debug("location Error, ErrCode:"
                                + aMapLocation.getErrorCode()
                                + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
            }
        });
        client.startLocation();

    }

    private void moveToCurrentLocation() {
        CameraUpdate cu = CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude));
        aMap.moveCamera(cu);
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(16f);
        aMap.moveCamera(zoom);
    }

    private void uploadLocation() {
        // put with a double throws only for NaN or infinite values. If that happens the key is
        // left out and the request is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.postJson("https://staging.api.example/api/v1/member/members/location", jsonObject.toString(), new HttpRequest.ResponseCallback() {
            @Override
            public void onError(int code, String res) {
                LogUtil.debug(res);
            }

            @Override
            public void onResponse(int code, String res) {
                LogUtil.debug(res);
                // The nearby search is chained to the response callback, so if onError fires the
                // list stays empty until a keyword search runs.
                searchNearbyPois();
            }
        });
    }

    private void initMyLocationStyle() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setLogoBottomMargin(-50);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        // The location dot is drawn from the item_self_position layout. The accuracy circle is
        // filled with color_text_13 and drawn with no stroke.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(View.inflate(this, R.layout.item_self_position, null)));
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.color_text_13));
        myLocationStyle.strokeWidth(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
    }

    protected void initListeners() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action does any work. None, go, send and next are consumed with
                // no effect, and any other action returns false so the editor handles it itself.
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NONE:
                        handled = true;
                        break;
                    case EditorInfo.IME_ACTION_GO:
                        handled = true;
                        break;
                    case EditorInfo.IME_ACTION_SEARCH:
                        handled = true;
                        // The search key clears the old rows, resets paging to 0, searches the
                        // current text and hides the keyboard. lastKeyword is set after
                        // searchPois, so inside that call it still holds the previous keyword.
                        adapter.clearPois();
                        recyclerView.removeAllViews();
                        pageNum = 0;
                        searchPois(v.getText().toString());
                        lastKeyword = v.getText().toString();
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        break;
                    case EditorInfo.IME_ACTION_SEND:
                        handled = true;
                        break;
                    case EditorInfo.IME_ACTION_NEXT:
                        handled = true;
                        break;
                    default:
                        break;
                }
                return handled;
            }
        });

        adapter = new PoiAddressAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page of keyword results once the list is at its bottom
                if (!recyclerView.canScrollVertically(1)) {
                    // An empty box loads nothing, so scrolling never extends the nearby results.
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        searchPois(searchEdit.getText().toString());
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
        adapter.setItemClickListener(new PoiAddressAdapter.PoiItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The selection is set first, then the marker and camera follow the tapped item.
                // The position comes from the tag the row got at bind time.
                adapter.setSelectedPosition(position);
                PoiItem poiItem = adapter.pois.get(position);
                showMarker(poiItem);
                moveCameraTo(new LatLonPoint(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));
            }
        });
    }

    // POIs in the current city within 2 km of the located position
    private void searchNearbyPois() {
        PoiSearch.Query query = new PoiSearch.Query("", "", city);
        query.setPageSize(10);
        query.setPageNum(pageNum);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 2000));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                // 1000 means success; on a failure the result is null.
                if (rCode != 1000) {
                    LogUtil.debug("poi search Error, ErrCode:" + rCode);
                    return;
                }
                ArrayList<PoiItem> pois = poiResult.getPois();
                // addPois skips items already in the list, so a repeated page adds no duplicate
                // rows.
                adapter.addPois(pois);
                // The page counter advances only on success, so a failed page is asked for again
                // on the next call.
                pageNum ++;
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rCode) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    private void searchPois(String keyword) {
        // A different keyword restarts at page 0, while the same keyword continues from pageNum.
        // For example, after searching "cafe" pageNum is 1; scrolling to the bottom then requests
        // page 1 of "cafe" and moves the counter to 2.
        if (!keyword.equals(lastKeyword)) {
            pageNum = 0;
        }
        // Keyword searches pass a fixed city string here rather than the located city field, and
        // they set no distance bound.
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", "深圳");
        query.setPageSize(10);
        query.setPageNum(pageNum);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                if (rCode != 1000) {
                    LogUtil.debug("poi search Error, ErrCode:" + rCode);
                    return;
                }
                ArrayList<PoiItem> pois = poiResult.getPois();
                adapter.addPois(pois);
                pageNum ++;
                // On a non-empty page the first result of the page is focused and selected at
                // its place in the whole list.
                if (pois.size() > 0) {
                    PoiItem poiItem = pois.get(0);
                    moveCameraTo(poiItem.getLatLonPoint());
                    showMarker(poiItem);
                    adapter.setSelectedPosition(adapter.pois.indexOf(poiItem));
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rCode) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * Used by row taps and by keyword results. It recenters and then zooms to 16 as two separate
     * camera moves.
     */
    private void moveCameraTo(LatLonPoint center) {
        CameraUpdate cu = CameraUpdateFactory.changeLatLng(new LatLng(center.getLatitude(), center.getLongitude()));
        aMap.moveCamera(cu);
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(16f);
        aMap.moveCamera(zoom);
    }

    private void showMarker(PoiItem poiItem) {
        // Earlier overlays are cleared first, so only one place marker shows at a time.
        aMap.clear(true);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));
        // The title and the area name become the marker's info text.
        markerOption.title(poiItem.getTitle())
                .snippet(poiItem.getAdName());

        aMap.addMarker(markerOption);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itv_address_choose_back:
                finish();
                break;
            case R.id.tv_address_choose_save:
                // Uses the adapter selection; its starting value is -1 until an item is tapped or
                // a search selects one, and a new search may leave it past the list's end.
                if (adapter.getSelectedPosition() < 0 || adapter.getSelectedPosition() >= adapter.pois.size()) {
                    Toast.makeText(this, "请选择地点", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The chosen PoiItem itself goes out inside the event, and the screen then closes.
                EventBus.getDefault().post(new PoiBean(adapter.pois.get(adapter.getSelectedPosition())));
                finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

}
