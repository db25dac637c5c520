/*
 * Lets the user pick a place on a map and hands it back to the calling activity as string extras.
 * onCreate reads the caller's extras, then sets up geocoding, POI search, views, a one-shot
 * location client and the map, in that order. The first usable GPS or network fix zooms the map to
 * the phone and runs reverse geocoding. Each finished map move reverse-geocodes the new centre,
 * and typed text runs a nearby keyword search. Both search callbacks replace the shared poiList
 * and push it to the list adapter. Tapping a row either returns it at once or first fetches its
 * details.
 */
package com.normeria.yth.renew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.ipu.basic.string.StringUtil;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.normeria.yth.adapter.AdapterSearchAddress;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.ModelContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own POI search listener: keyword searches arrive in onGetPoiResult, and
 * detail lookups for incomplete rows arrive in onGetPoiDetailResult.
 */
public class BdSelectLocationActivity extends Activity implements OnGetPoiSearchResultListener {

    private RecyclerView addressList;
    private TextView cityText;
    private EditText searchEdit;
    private View clearSearchButton;


    /**
     * Created in initLocationClient and started once. It is stopped after the first usable fix and
     * in onStop, and restarted only by restartLocation.
     */
    public LocationClient mLocationClient = null;
    /**
     * Built with the activity, so the same instance is registered in initLocationClient and
     * unregistered in onDestroy.
     */
    private MyLocationListener locationListener = new MyLocationListener();
    private LocationClientOption clientOption = null;

    private MapView mapView;
    private BaiduMap baiduMap;
    /**
     * currentLatLng is written only by a GPS or network fix; until then it is null, and results
     * carry no curLatitude/curLongitude.
     */
    private LatLng currentLatLng, mapCenter; //用户当前位置坐标和中心点坐标


    /**
     * Each marker is created on its first update and moved afterwards, so there is at most one of
     * each on the map.
     */
    private Marker deviceMarker; //设备位置mark
    private Marker centerMarker; //中心点坐标mark

    private AdapterSearchAddress addressAdapter;

    /**
     * Stays null unless both device_lat and device_lng extras are non-empty; then
     * updateDeviceMarker has nothing to draw.
     */
    private LatLng deviceLatLng;//设备坐标
    /**
     * Raw "tags" extra, passed as the POI type filter of every reverse geocode; null when the
     * caller sends none.
     */
    private String poiTags;

    /**
     * If any of these three is true, the next updateMyLocation recentres and reloads, and it
     * clears all three together. Only the first is not set again after start: the clear button
     * sets recenterPending and the my-location button sets relocatePending.
     */
    private boolean initialZoomPending = true;
    private boolean recenterPending = true;
    private boolean relocatePending = true;

    /**
     * Set by initMapListeners itself, so the map listeners are registered once, on the first
     * location callback.
     */
    boolean mapListenersAttached = false;


    //poi搜索
    private PoiSearch poiSearch = null;
    private GeoCoder geoCoder;
    /**
     * Overwritten by the "radius" and "pageSize" extras and shared by reverse geocoding and nearby
     * search.
     */
    private int radius = 1000; //搜索半径，默认是1000
    /**
     * Nothing shown here changes pageNum, so every query asks for page 0 only.
     */
    private int pageNum = 0; //当前页
    private int pageSize = 100; //每页条数，默认100
    /**
     * Not only cleared but replaced: both search callbacks swap in the list object from the search
     * result, cast to ArrayList.
     */
    private ArrayList<PoiInfo> poiList = new ArrayList<>();
    /**
     * Written by the location fix and by each successful reverse geocode, and always mirrored into
     * cityText.
     */
    private String city = ""; //城市
    /**
     * Last text taken from the search box; searchNearbyPois sends it, and onKeyDown uses it to
     * decide whether back clears or closes.
     */
    private String keyword = "";


    /**
     * The order matters. The extras must be read before any search or marker uses radius,
     * pageSize, poiTags or deviceLatLng. Views must exist before a location or search callback
     * touches cityText or the adapter, and initMap needs deviceLatLng for the device marker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        CommonUtil.setAndroidNativeLightStatusBar(this, false);

        setContentView(R.layout.activity_bd_select_location);

        // Assigned before initViews, which hands it to the adapter, and before any callback can
        // show a Toast with it.
        context = this;

        readIntentExtras();
        initGeoCoder();//地理编码相关
        initPoiSearch(); //搜索相关
        initViews();
        initLocationClient();
        initMap();
        initTextListeners();


    }

    private Context context;


    /**
     * Missing extras fall back to the defaults, so "500" gives radius 500 and no extra gives 1000.
     * A value that is not an integer makes Integer.parseInt throw, and the activity fails in
     * onCreate.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            String radius_str = intent.getStringExtra("radius");
            radius = Integer.parseInt(radius_str != null ? radius_str : "1000");

            String pageCapcity_str = intent.getStringExtra("pageSize");
            pageSize = Integer.parseInt(pageCapcity_str != null ? pageCapcity_str : "100");

            poiTags = intent.getStringExtra("tags");

            String deviceLng = intent.getStringExtra("device_lng");
            String deviceLat = intent.getStringExtra("device_lat");
            // Needs both coordinates. LatLng takes latitude first, while the extras are read
            // longitude first.
            if (!(StringUtil.isEmpty(deviceLng) || StringUtil.isEmpty(deviceLat))) {
                deviceLatLng = new LatLng(Double.parseDouble(deviceLat), Double.parseDouble(deviceLng));
            }
        }
    }

    /**
     * Does nothing without device coordinates; it is called from initMap, after the map exists.
     */
    private void updateDeviceMarker() {
        if (deviceLatLng != null) {
            if (deviceMarker != null)
                deviceMarker.setPosition(deviceLatLng);
            else {
                BitmapDescriptor deviceSign = BitmapDescriptorFactory.fromResource(R.drawable.device_loc);
                OverlayOptions option = new MarkerOptions().position(deviceLatLng).icon(deviceSign);
                deviceMarker = (Marker) baiduMap.addOverlay(option);
            }
        }
    }

    /**
     * Called on every frame of a map drag, so it reuses the one marker instead of adding overlays.
     */
    private void updateCenterMarker(LatLng latLng) {
        if (centerMarker != null)
            centerMarker.setPosition(latLng);
        else {
            BitmapDescriptor centerSign = BitmapDescriptorFactory.fromResource(R.drawable.center_location);
            OverlayOptions option = new MarkerOptions().position(latLng).icon(centerSign);
            centerMarker = (Marker) baiduMap.addOverlay(option);
        }
    }


    /**
     * Returns the picked place. Coordinates are sent as strings; the phone's position goes along
     * only once a fix has set currentLatLng. With a null poiInfo the result intent carries no extras.
     */
    private void returnPoiResult(PoiInfo poiInfo) {
        Intent intent = new Intent();
        if (poiInfo != null) {
            LatLng latLng = poiInfo.getLocation();
            intent.putExtra("latitude", String.valueOf(latLng.latitude));
            intent.putExtra("longitude", String.valueOf(latLng.longitude));
            intent.putExtra("address", poiInfo.getAddress());
            intent.putExtra("province", poiInfo.getProvince());
            intent.putExtra("city", poiInfo.getCity());
            intent.putExtra("area", poiInfo.getArea());
            if (currentLatLng != null) {
                intent.putExtra("curLatitude", String.valueOf(currentLatLng.latitude));
                intent.putExtra("curLongitude", String.valueOf(currentLatLng.longitude));
            }

        }
        // -1 is Activity.RESULT_OK, so the caller sees success even when the intent has no extras.
        setResult(-1, intent);
        finish();

    }

    /**
     * Same extras as returnPoiResult, but built from a detail-search result; used for rows that
     * lacked province, city or area.
     */
    private void returnDetailResult(PoiDetailInfo poiDetailInfo) {
        Intent intent = new Intent();
        if (poiDetailInfo != null) {
            LatLng latLng = poiDetailInfo.getLocation();
            intent.putExtra("latitude", String.valueOf(latLng.latitude));
            intent.putExtra("longitude", String.valueOf(latLng.longitude));
            intent.putExtra("address", poiDetailInfo.getAddress());
            intent.putExtra("province", poiDetailInfo.getProvince());
            intent.putExtra("city", poiDetailInfo.getCity());
            intent.putExtra("area", poiDetailInfo.getArea());
            if (currentLatLng != null) {
                intent.putExtra("curLatitude", String.valueOf(currentLatLng.latitude));
                intent.putExtra("curLongitude", String.valueOf(currentLatLng.longitude));
            }
        }
        setResult(-1, intent);
        finish();
    }


    /**
     * Receives fixes from mLocationClient; with setOnceLocation(true) one start normally gives one
     * callback.
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix that arrives while mapView is still null, or a null fix, is ignored, flags and
            // all.
            if (location != null && mapView != null) {

                // Attached on the first callback whatever its type, so map moves start reverse
                // geocoding even if this fix is unusable.
                if (!mapListenersAttached) {
                    initMapListeners();
                }
                Log.e("", "当前“我”的位置：" + location.getAddrStr());

                // Only GPS and network fixes update the position and city; other fix types leave
                // currentLatLng unchanged, and the client is not stopped here.
                if (location.getLocType() == BDLocation.TypeGpsLocation
                        || location.getLocType() == BDLocation.TypeNetWorkLocation) {

                    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                    updateMyLocation(currentLatLng);

                    city = location.getCity();
                    cityText.setText(city);
                    Log.e("", "当前定位城市：" + city);

                    // One usable fix is enough; a later fix needs restartLocation.
                    if (mLocationClient != null)
                        mLocationClient.stop();
                }

            }
        }
    }

    /**
     * 更新地图状态和当前位置信息
     *
     * @param currentLatLng 当前位置坐标
     */
    private void updateMyLocation(LatLng currentLatLng) {
        // For example, after the clear button sets recenterPending, a call animates to the fix at
        // zoom 17, clears all flags and reverse-geocodes, which reloads the list. With all flags
        // false, as on a later fix, only the location dot moves. The target and the geocode use
        // the field this.currentLatLng, while the dot uses the parameter; every caller here passes
        // the field.
        if (initialZoomPending || recenterPending || relocatePending) {
            MapStatus.Builder builder = new MapStatus.Builder();
            // The zoom is also recorded in the shared ModelContent.mapZoomLevel.
            ModelContent.mapZoomLevel = 17.0f;
            MapStatus mMapStatus = builder.target(this.currentLatLng).zoom(17.0f).build();
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));

            initialZoomPending = false;
            recenterPending = false;
            relocatePending = false;
            reverseGeocode(this.currentLatLng);
        }
        // Needs setMyLocationEnabled(true) from initMap for the dot to show.
        MyLocationData.Builder locBuilder = new MyLocationData.Builder();
        locBuilder.latitude(currentLatLng.latitude);
        locBuilder.longitude(currentLatLng.longitude);
        MyLocationData locData = locBuilder.build();
        baiduMap.setMyLocationData(locData);
    }

    /**
     * 切换软键盘状态，点击软键盘搜索后调用
     */
    private void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 地址解析
     *
     * @param mapCenter 中心点坐标
     */
    private void reverseGeocode(LatLng mapCenter) {
        // Uses the same radius, type filter and paging as the caller asked for. The answer comes
        // back in onGetReverseGeoCodeResult in initGeoCoder.
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption()
                .location(mapCenter)
                .radius(radius)
                .poiType(poiTags)
                .pageSize(pageSize)
                .pageNum(pageNum);
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }


    /**
     * Only reverse geocoding is used; forward geocode results are ignored.
     */
    private void initGeoCoder() {
        // 创建地理编码检索实例
        geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            //反地理编码查询结果回调函数
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // The list is cleared before the error check, so a failed lookup shows an empty
                // list after the Toast.
                if (poiList != null) poiList.clear();
                if (result.error.equals(SearchResult.ERRORNO.NO_ERROR)) {
                    ReverseGeoCodeResult.AddressComponent addressDetail = result.getAddressDetail();
                    city = addressDetail.city;
                    cityText.setText(city);

                    //搜索结果
                    List<PoiInfo> resultPoiList = result.getPoiList();
                    // For example, 5 nearby POIs give a list of 6: first a synthetic entry for the
                    // point itself, named by the semantic description and holding its province,
                    // city and district. If the result has no POI list, the list stays empty.
                    if (result.getPoiList() != null) {
                        PoiInfo mPoiInfo = new PoiInfo();
                        mPoiInfo.name = result.getSematicDescription();
                        mPoiInfo.address = result.getAddress();
                        mPoiInfo.province = addressDetail.province;
                        mPoiInfo.city = addressDetail.city;
                        mPoiInfo.area = addressDetail.district;
                        mPoiInfo.location = result.getLocation();
                        // poiList now refers to the result's own list, which is then passed to the
                        // adapter by updateAdapter.
                        poiList = (ArrayList<PoiInfo>) resultPoiList;
                        poiList.add(0, mPoiInfo);

                        Log.i("", "poiInfoListForGeoCoder number1 = " + poiList.size());
                    }
                } else {
                    Toast.makeText(context, "该位置范围内无信息", Toast.LENGTH_SHORT).show();
                }
                updateAdapter();
            }

        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
    }


    /**
     * Configures a single high-accuracy fix with address and POI data, then starts the client.
     */
    private void initLocationClient() {
        if (mLocationClient == null) {
            try {
                mLocationClient = new LocationClient(this.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        clientOption = new LocationClientOption();
        clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll coordinates match what the map and the search APIs use here, so fixes can be
        // plotted and searched without conversion.
        clientOption.setCoorType("bd09ll");
        clientOption.setOpenGps(true);

        clientOption.setLocationNotify(true);
        //可选，设置是否当GPS有效时输出GPS结果
        clientOption.setIgnoreKillProcess(true);
        //可选，设置在stop的时候不杀死定位服务进程

        clientOption.SetIgnoreCacheException(false);
        //可选，设置是否忽略缓存异常
        clientOption.setEnableSimulateGps(false);
        //可选，设置是否允许GPS仿真结果
        clientOption.setIsNeedAddress(true);
        clientOption.setIsNeedLocationDescribe(true); //可选，是否需要位置描述信息
        clientOption.setIsNeedLocationPoiList(true); //可选，是否需要周边POI信息

        // Once-only mode is why restartLocation must stop and start the client to get a new fix.
        clientOption.setOnceLocation(true); //获取一次定位

        // The listener is registered before start so the first fix is not missed.
        mLocationClient.setLocOption(clientOption);
        mLocationClient.registerLocationListener(locationListener);
        mLocationClient.start();

    }


    private void initMap() {
        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(false);//隐藏缩放控件
        mapView.showScaleControl(false);

        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置地图为普通模式
        //显示定位层
        baiduMap.setMyLocationEnabled(true);
        // deviceLatLng is already known here, since readIntentExtras ran first.
        updateDeviceMarker();
    }


    /**
     * Results go to the activity's own onGetPoi... callbacks.
     */
    private void initPoiSearch() {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this); //设置检索结果回调
    }

    /**
     * 注册地图状态监听：
     * 根据地图中心点坐标更新标记和周边信息
     */
    private void initMapListeners() {

        // Set before registering so a second location callback skips this method.
        mapListenersAttached = true;
        //地图初始化完成
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {

            }
        });
        //地图状态改变
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            //地图状态改变开始
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            //地图状态
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
                Log.e("", "onMapStatusChangeStart 地图状态改变开始时：" + reason);
            }

            /**
             * 地图状态改变时的
             */
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                // While dragging, only the centre marker follows the map; no search runs until the
                // move finishes.
                LatLng mapCenter = baiduMap.getMapStatus().target;
                updateCenterMarker(mapCenter);
            }

            /**
             * 地图状态改变结束后
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // mapCenter is set only here; before the first finished map move a keyword
                // search uses the centre the map shows.
                mapCenter = baiduMap.getMapStatus().target;
                Log.e("", "onMapStatusChangeFinish地图状态改变结束后：" + mapCenter.latitude + "," + mapCenter.longitude);
                // Clears the old results, passes the new centre to the adapter, and reloads places
                // around it.
                if (poiList != null)
                    poiList.clear();
                addressAdapter.setCenterLatLon(mapCenter);
                reverseGeocode(mapCenter);
            }
        });


    }

    private void initViews() {

        cityText = (TextView) findViewById(R.id.tv_city);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        addressList = (RecyclerView) findViewById(R.id.lv_searchAddress);

        addressList.setLayoutManager(new LinearLayoutManager(this));

        // currentLatLng is still null here, because no fix has arrived when views are built.
        addressAdapter = new AdapterSearchAddress(poiList, context, currentLatLng);
        addressAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiInfo dataInfo = addressAdapter.getItemData(position);
                Log.i("", "....resultInfoAdapter.onItemClick...dataInfo = " + dataInfo.getAddress());
                // Rows with province, city and area return at once; the synthetic first row from
                // reverse geocoding normally has them. Other rows start a detail search by uid,
                // and the activity finishes later in onGetPoiDetailResult.
                if (dataInfo != null && !TextUtils.isEmpty(dataInfo.province) && !TextUtils.isEmpty(dataInfo.city) && !TextUtils.isEmpty(dataInfo.area)) {
                    returnPoiResult(dataInfo);
                } else {
                    PoiDetailSearchOption option = new PoiDetailSearchOption();
                    option.poiUids(dataInfo.getUid());
                    poiSearch.searchPoiDetail(option);
                }
            }
        });
        addressList.setAdapter(addressAdapter);
        addressList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change hides the keyboard.
                CommonUtil.hideInput(BdSelectLocationActivity.this, searchEdit);
            }
        });
        clearSearchButton = findViewById(R.id.search_edit_delete);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                // Clearing the search recentres on the last fix, or on the first one still to come, and
                // reloads the places around it.
                recenterPending = true;
                // Before the first fix the flag just waits; updateMyLocation then recentres when
                // the fix arrives.
                if (currentLatLng != null) {
                    updateMyLocation(currentLatLng);
                }
            }
        });
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.my_location_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next usable fix recentres the map and reloads the places around it.
                relocatePending = true;
                restartLocation();
            }
        });
    }


    /**
     * 监听搜索框输入和软键盘搜索
     */
    private void initTextListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //监听输入框状态
                if (TextUtils.isEmpty(charSequence)) {
                    // The clear button shows only while the box holds text.
                    clearSearchButton.setVisibility(View.GONE);
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty edit sends a nearby search, so typing "ab" sends two. Emptying
                // the box sends none and leaves the list as it was.
                keyword = s.toString();//获取当前关键字
                if (keyword.length() <= 0) {

                } else {
                    searchNearbyPois();
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // An empty box shows a Toast and returns false. Otherwise the keyboard is hidden
                // and the search is sent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.e("", "点击软键盘搜索");
                    keyword = searchEdit.getText().toString();//获取当前关键字
                    if (keyword.length() <= 0) {
                        Toast.makeText(context, "输入框为空", Toast.LENGTH_LONG).show();
                        return false;
                    } else {
                        toggleKeyboard();//切换键盘状态，隐藏当前显示的键盘
                        searchNearbyPois();
                    }
                }
                // Consumes only the search action, so other IME actions keep their default
                // handling.
                return actionId == EditorInfo.IME_ACTION_SEARCH;
            }
        });
    }


    /**
     * Has no effect if the client could not be created.
     */
    private void restartLocation() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.start();
        }
    }

    private void updateAdapter() {
        addressAdapter.updateData(poiList);
    }

    /**
     * 搜索周边信息
     */
    private void searchNearbyPois() {
        // Uses the last finished map centre, or the map's current target before any map move has
        // finished.
        LatLng searchCenter = mapCenter != null ? mapCenter : baiduMap.getMapStatus().target;
        PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption()
                .keyword(keyword)
                .location(searchCenter)
                .radius(radius)
                .pageCapacity(pageSize)
                .pageNum(pageNum);
        poiSearch.searchNearby(poiNearbySearchOption);
    }


    /**
     * The on-screen back icon calls this. A first press of the hardware back key is consumed in
     * onKeyDown and never gets here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Releases, in order, the map view, the location layer, the location listener, the POI search
     * and the geocoder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // activity 销毁时同时销毁地图控件
        mapView.onDestroy();
        baiduMap.setMyLocationEnabled(false);
        if (mLocationClient != null)
            mLocationClient.unRegisterLocationListener(locationListener);
        poiSearch.destroy();
        geoCoder.destroy();
    }

    /**
     * Older detail callback; it only shows a Toast and returns nothing to the caller.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, poiDetailResult.getName() + ": " + poiDetailResult.getAddress(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the first non-null detail and finishes. If the list is empty or all entries are
     * null, the activity stays open silently.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
        if (poiDetailSearchResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiDetailInfo> poiDetailInfoList = poiDetailSearchResult.getPoiDetailInfoList();
            for (int i = 0; i < poiDetailInfoList.size(); i++) {
                PoiDetailInfo poiDetailInfo = poiDetailInfoList.get(i);
                if (poiDetailInfo != null) {
                    returnDetailResult(poiDetailInfo);
                    break;
                }
            }
        } else {
            Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * 周边poi搜结果索回调
     *
     * @param poiResult 获取POI检索结果
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {

        // Clears first, so "not found" leaves an empty list on screen.
        if (poiList != null)
            poiList.clear();

        // A null result is treated the same as not found.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(context, "未找到结果", Toast.LENGTH_LONG).show();
        } else if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {

            poiList = (ArrayList<PoiInfo>) poiResult.getAllPoi(); //更新poiList

        } else if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {


            // For suggested cities A and B the Toast reads "在A,B,找到结果". The adapter is not
            // updated, even though poiList was already cleared.
            String strInfo = "在";
            for (CityInfo cityInfo : poiResult.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(context, strInfo, Toast.LENGTH_LONG).show();
            // This branch and any other error code return without calling updateAdapter.
            return;
        } else {
            return;
        }
        updateAdapter(); //更新poiInfo列表
    }

    /**
     * 返回键：搜索中则清空输入框，否则关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press counts. With a non-blank keyword, back clears the
        // box; afterTextChanged then sets keyword to "", so the next press finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // 判断是否搜索中
            if (keyword.trim().length() > 0) {
                searchEdit.setText("");
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // activity 暂停时同时暂停地图控件
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activity 恢复时同时恢复地图控件
        mapView.onResume();
    }

    /**
     * Location also stops when the activity is hidden. onResume does not restart it; only the
     * my-location button does.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //关闭定位
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }
}
