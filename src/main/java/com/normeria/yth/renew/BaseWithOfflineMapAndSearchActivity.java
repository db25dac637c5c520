/*
 * Abstract base for map screens that sets up a Baidu map view, location fixes, keyword suggestion
 * search and an offline-map download popup, and leaves data loading to subclasses through empty
 * hook methods. onCreate calls the subclass setContentView, reads the intent extras, builds the
 * map, location, search and offline services, then wires the views; several looked-up ids are used
 * without null checks, so the layout must supply them. Location fixes go through handleLocInfo,
 * which updates the shared province, city, city code and current coordinates, loads the province's
 * offline city list and then calls requestDataAfterHandleLocation. Map pans and picked suggestions
 * update curLat and curLon and call requestDataAfterMapStatusChangeFinish. curChildCityDatas and
 * localMapListHm are shared by the offline lookups, the popup list adapter and the download-state
 * refresh.
 */
package com.normeria.yth.renew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.ui.HintUtil;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.normeria.yth.adapter.OfflineCityRecyclerAdapter;
import com.normeria.yth.adapter.SearchRecyclerAdapter;
import com.normeria.yth.location.MyBaiduLocation;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.MapUtil;
import com.normeria.yth.util.ModelContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is itself the search box's text watcher, the suggestion listener and the
 * offline-map listener, so those callbacks below all arrive on this instance; subclasses must
 * implement setContentView and toRequestFirstData.
 */
public abstract class BaseWithOfflineMapAndSearchActivity extends Activity implements TextWatcher, OnGetSuggestionResultListener, MKOfflineMapListener {

    /**
     * Filled from the "type" extra and null when that extra is absent; the value "1" makes the
     * filter layout visible in initSearchViews.
     */
    public String taskType = "";
    public String staffId = "";

    /**
     * Fallback center; curLat and curLon start here and are overwritten by refreshCurLocation on
     * every fix, map pan or picked suggestion.
     */
    public double centerLat = 30.193517;
    public double curLat = centerLat;
    public double centerLon = 120.17391;
    public double curLon = centerLon;

    String title = "";
    /**
     * Province used to query the offline catalogue; replaced by each location fix, and an empty
     * value blocks both the offline list lookup and the popup.
     */
    public String curProvinceNameStr = "浙江省";

    public RecyclerView cityRecycleView;
    public MapUtil mMapUtil;
    public OfflineCityRecyclerAdapter cityRecycleViewAdapter;

    //当前省份下的城市列表
    public ArrayList<MKOLSearchRecord> curChildCityDatas = new ArrayList<>();
    //离线地图数据
    public HashMap<Integer, MKOLUpdateElement> localMapListHm = new HashMap<>();
    public MapView mMapView = null;
    public BaiduMap mBaiduMap;
    public EditText searchEdit;
    public RecyclerView mSearchRecyclerView;
    public View deleteView;
    public SearchRecyclerAdapter mSearchAdaper;
    public SuggestionSearch mSuggestionSearch = null;

    /**
     * Offline map manager, initialised in initMapView with this activity as listener and destroyed
     * in onDestroy.
     */
    public MKOfflineMap mOffline = null;
    /**
     * City that scopes suggestion requests; afterTextChanged sends no request while it is empty.
     */
    public String curCityName = "杭州";
    /**
     * Kept in step with curCityName and used as the key for the download status lookup;
     * handleLocInfo overwrites it with the parsed city code from each fix that carries one.
     */
    private int curCityCode = 179;

    /**
     * Tap target that opens the offline popup; it is also handed to the download-hint helper after
     * each fix.
     */
    View offlineLayoutView;
    /**
     * Set only when both apartLat and apartLng extras are present; doNextOperation then centers on
     * it instead of starting location.
     */
    LatLng apartLatLng;

    LatLng curLatLng;
    //百度定位处理
    public MyBaiduLocation mBdLocation;
    /**
     * Point of the last picked suggestion; each location fix resets it to null before positioning
     * the map.
     */
    LatLng locatedLatLng;

    public View waitingView;    //等待提示视图
    public View failedHintView; //失败提示视图

    /**
     * Subclass supplies its layout here; onCreate runs every findViewById after this call, so the
     * ids used below must exist in that layout.
     */
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before any content is set, which is why this
        // precedes setContentView().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtil.setAndroidNativeLightStatusBar(BaseWithOfflineMapAndSearchActivity.this, false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Order matters: views must exist before the lookups below, getIntentDatas writes the
        // title view, and initSearchViews reads taskType that getIntentDatas fills.
        setContentView();

        waitingView = findViewById(R.id.waiting_linearLayout);
        failedHintView = findViewById(R.id.failed_rl);

        getIntentDatas();
        initMapView(savedInstanceState);
        initViews();
    }

    /**
     * Copies the launch extras into fields. Coordinates arrive as strings: apartLat "30.2" and
     * apartLng "120.1" give apartLatLng (30.2, 120.1), while a non-numeric value makes
     * Double.parseDouble throw NumberFormatException, which is not caught here and leaves
     * onCreate.
     */
    protected void getIntentDatas(){
        Intent jumpActivityIntent = getIntent();
        if (jumpActivityIntent != null) {
            taskType = jumpActivityIntent.getStringExtra("type");
            title = jumpActivityIntent.getStringExtra("title");
            staffId = jumpActivityIntent.getStringExtra("staffId");

            String apartLatStr = jumpActivityIntent.getStringExtra("apartLat");
            String apartLngStr = jumpActivityIntent.getStringExtra("apartLng");
            if (!StringUtil.isEmpty(apartLatStr) && !StringUtil.isEmpty(apartLngStr)) {
                double apartLat = Double.parseDouble(apartLatStr);
                double apartLng = Double.parseDouble(apartLngStr);
                apartLatLng = new LatLng(apartLat, apartLng);
            }

            // The title is written only when non-empty, so the layout's own text stays otherwise.
            if (!TextUtils.isEmpty(title)) {
                TextView titleTv = findViewById(R.id.tv_title);
                titleTv.setText(title);
            }
        }
    }
    /**
     * Builds the map stack: passes the saved state to the map view, hides its built-in zoom
     * controls in favour of the layout's buttons, creates the helpers, and registers the location,
     * map-status, suggestion and offline listeners.
     */
    protected void initMapView(Bundle savedInstanceState) {
        mMapView = findViewById(R.id.bdMapView);

        mMapView.onCreate(BaseWithOfflineMapAndSearchActivity.this,savedInstanceState);

        mMapView.showZoomControls(false);
        // Removes the map view's child at index 1, so this relies on the child order the map view
        // builds.
        mMapView.removeViewAt(1);

        mBaiduMap = mMapView.getMap();
        mMapUtil = new MapUtil(BaseWithOfflineMapAndSearchActivity.this,mBaiduMap);

        mBdLocation = new MyBaiduLocation(BaseWithOfflineMapAndSearchActivity.this,mBaiduMap);
        // Every location callback is routed into handleLocInfo, which subclasses may override.
        mBdLocation.setHandleLocation(new MyBaiduLocation.HandleLocationInfo() {
            @Override
            public void handleLocation(BDLocation bdLocation) {
                handleLocInfo(bdLocation);
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Runs when a pan or zoom settles: stores the zoom in the shared
            // ModelContent.mapZoomLevel, makes the new center the current location, then lets the
            // subclass reload data for it.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Log.i("onMapStatusChangeFinish", "mapStatus = " + mapStatus.toString());
                ModelContent.mapZoomLevel = mapStatus.zoom;

                LatLng targetCenterPoint = mapStatus.target;
                refreshCurLocation(targetCenterPoint.latitude,targetCenterPoint.longitude);
                requestDataAfterMapStatusChangeFinish();
            }
        });

        // Suggestion answers arrive asynchronously in onGetSuggestionResult on this activity.
        mSuggestionSearch = SuggestionSearch.newInstance();
        // 注册搜索建议事件
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        // 初始化离线地图
        mOffline = new MKOfflineMap();
        // Registers this activity so download progress reaches onGetOfflineMapState.
        mOffline.init( this);
    }
    /**
     * Removes all overlays from the map and asks MapUtil to drop its listeners and markers.
     */
    public void clearDataAndMap() {
        mBaiduMap.clear();
        mMapUtil.removeAllListeners();
        mMapUtil.clearAllMarkers();
    }

    protected void initViews(){
        initBottomLayerView();
        initSomeBtns();
        initSearchViews();
    }

    /**
     * The map is cleared after super, which for a plain Activity starts finishing; the views stay
     * alive until onDestroy.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearDataAndMap();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Stops location updates and the location layer while the screen is hidden; they start again
     * only when myLocation is called.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mBaiduMap.setMyLocationEnabled(false);
        mBdLocation.stopLocation();
    }

    /**
     * Releases the suggestion search, offline manager and map view, each guarded by a null check,
     * before super.onDestroy().
     */
    @Override
    public void onDestroy() {
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
        }

        if (mOffline != null) {
            mOffline.destroy();
        }

        if (null != mMapView){
            mMapView.onDestroy();
        }
        super.onDestroy();
    }
    /**
     * The map view follows the activity's resume and pause so it can start and stop rendering with
     * the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Stopping before starting makes each call issue a fresh request even if one is running; the
     * fix comes back through handleLocInfo, which stops location again.
     */
    protected void myLocation() {
        mBdLocation.stopLocation();
        mBdLocation.startLocation();
    }

    /**
     * Centers the map on a picked suggestion, hides the result list and keyboard, marks the point,
     * makes it the current location and triggers the subclass reload; it returns early when there
     * is no suggestion or the list or map is not built yet.
     */
    protected void locateSuggestPoint(SuggestionResult.SuggestionInfo curSuggestionInfo) {
        if (curSuggestionInfo == null) {
            return;
        }
        if (mSearchRecyclerView == null || mMapView == null) {
            return;
        }
        hideSearchResultListLayout();
        LatLng locateSuggestPoi = curSuggestionInfo.pt;
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(locateSuggestPoi);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        CommonUtil.hideInput(BaseWithOfflineMapAndSearchActivity.this,searchEdit);
        if (locateSuggestPoi == null) {
            Log.i("", "....locateSuggestPoi.latLng == null....");
        } else {
            Log.i("", "....locateSuggestPoi.latLng != null...=>positionMap.标点");
            mBdLocation.positionMap(locateSuggestPoi, locateSuggestPoi,null,true);
            refreshCurLocation(locateSuggestPoi.latitude,locateSuggestPoi.longitude);
            // The next location fix resets this to null in handleLocInfo.
            locatedLatLng = locateSuggestPoi;
            requestDataAfterMapStatusChangeFinish();
        }
    }

    /**
     * Only updates the two fields; it does not move the map.
     */
    protected void refreshCurLocation(double curLat,double curLon){
        this.curLat = curLat;
        this.curLon = curLon;
    }

    /**
     * Handles one location fix: copies province, city and city code, makes the fix the current
     * location, centers the map on it, stops further updates so each start yields one fix,
     * refreshes the offline city list, runs the subclass hook, then may show the offline download
     * hint.
     */
    protected void handleLocInfo(BDLocation bdLocation) {
        Log.i("", "有接收到定位. Type = " + bdLocation.getLocType());
        // With no fix or no map view, a failure hint is shown and no state changes.
        if (bdLocation == null || mMapView == null) {
            HintUtil.tip(BaseWithOfflineMapAndSearchActivity.this, "定位失败");
            return;
        }

        curProvinceNameStr = bdLocation.getProvince();
        curCityName = bdLocation.getCity();
        // A missing or non-numeric city code keeps the previous curCityCode.
        try {
            curCityCode = Integer.parseInt(bdLocation.getCityCode());
        } catch (NumberFormatException e) {
            Log.i("", "cityCode not numeric: " + bdLocation.getCityCode());
        }

        refreshCurLocation(bdLocation.getLatitude(),bdLocation.getLongitude());

        Log.i("", "curProvinceNameStr = " + curProvinceNameStr + " ;curCity = " + curCityName);
        Log.i("", "curLat = " + curLat + " ;curLon = " + curLon);
        curLatLng = new LatLng(curLat, curLon);
        // Cleared before positionMap so the map shows only the fix and no searched point.
        locatedLatLng = null;
        mBdLocation.positionMap(curLatLng, curLatLng ,locatedLatLng ,true);

        mBdLocation.stopLocation();

        // Runs after the province is updated so the offline list matches the new fix.
        getOfflineCityDatas();

        requestDataAfterHandleLocation();

        //展示离线地图提示
        CommonUtil.showOfflineMapDownloadHintIfNeed(this,curCityName,offlineLayoutView);
    }


    /**
     * Looks up the province in the offline catalogue and requires exactly one matching record; its
     * childCities become curChildCityDatas, while zero or two matches show a toast and keep the
     * previous list. It then rebuilds localMapListHm keyed by cityID and marks the download status
     * of curCityCode.
     */
    protected void getOfflineCityDatas() {
        Log.i("", "getOfflineCityDatas...curProvinceNameStr = " + curProvinceNameStr);
        if (TextUtils.isEmpty(curProvinceNameStr)) {
            Toast.makeText(this, "获取当前城市名称失败", Toast.LENGTH_SHORT).show();
            return;
        }

        //由省份名称得到省份对应离线子列表
        ArrayList<MKOLSearchRecord> records1 = mOffline.searchCity(curProvinceNameStr);
        if (records1 == null || records1.size() != 1) {
            Toast.makeText(this, "不支持该城市离线地图", Toast.LENGTH_SHORT).show();
            return;
        }

        //省份下的子城市列表
        curChildCityDatas = records1.get(0).childCities;
        // A null child list becomes empty so later size() calls, such as in initOfflineCityList,
        // do not fail.
        if (curChildCityDatas == null) {
            curChildCityDatas = new ArrayList<MKOLSearchRecord>();
        }
        Log.i("", "getOfflineCityDatas...curChildCityDatas.size() = " + curChildCityDatas.size());

        //获取已下载城市列表,用于设置当前城市的下载状态
        ArrayList<MKOLUpdateElement> localMapList = mOffline.getAllUpdateInfo();
        if (localMapList != null) {
            Log.i("", "localMapList.size() = " + localMapList.size());
            // Cleared before the refill so cities no longer reported drop out; when
            // getAllUpdateInfo returns null, the previous map and status stay as they were.
            localMapListHm.clear();
            for (MKOLUpdateElement theCityOfflineMapData : localMapList) {
                localMapListHm.put(theCityOfflineMapData.cityID,theCityOfflineMapData);
            }
            CommonUtil.setCurCityOfflineMapDownloadStatus(curCityCode,localMapListHm);
        }
    }

    /**
     * Toggles the popup: a tap while it is showing dismisses it. The window is built once and
     * reused, and updateView refreshes download states each time it opens.
     */
    private void showOfflineMapPopup(View view) {
        if (TextUtils.isEmpty(curProvinceNameStr)) {
            Toast.makeText(this, "省份获取失败，暂时无法使用", Toast.LENGTH_SHORT).show();
            return;
        }
        if (offlinePw != null && offlinePw.isShowing()) {    //已经打开
            offlinePw.dismiss();
            return;
        }
        if (offlinePw == null) {
            initOfflineMapPopupWindow();
        }
        offlinePw.showAsDropDown(view, 0, 0);

        updateView();
    }
    /**
     * Created lazily on the first open and reused afterwards; popListener dismisses it.
     */
    public PopupWindow offlinePw;

    /**
     * Builds a focusable window as wide and high as the default display, with the enter and exit
     * animation, the city list and the button listeners.
     */
    protected void initOfflineMapPopupWindow() {
        View popContentView = getLayoutInflater().inflate(R.layout.popwindow_offline_city_layout, null);
        RelativeLayout dialogLayout = (RelativeLayout) popContentView.findViewById(R.id.dialog_ll);

        offlinePw = new PopupWindow(popContentView,
                getWindowManager().getDefaultDisplay().getWidth(),//宽度
                getWindowManager().getDefaultDisplay().getHeight(), //高度
                true);
        /** 设置进入和退出动画 */
        offlinePw.setAnimationStyle(R.style.popupwindow_anim_style);
        /** 设置背景层 */
        offlinePw.setBackgroundDrawable(new ColorDrawable());

        // The list is built first because initOfflineCityList loads curChildCityDatas when it is
        // empty, and its size then decides the height.
        initOfflineCityList(popContentView);
        //动态设置高度
        if (curChildCityDatas.size() >= 8) {
            android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams();
            WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
            params.height = wm.getDefaultDisplay().getHeight() * 7/8;

            dialogLayout.setLayoutParams(params);
        }
        offlineMapPopupWindowAddListener(popContentView);
    }

    /**
     * Download starts every selected city ID, shows a toast when at least one started, then falls
     * through into the cancel cases so the popup also closes; outside and cancel only close it,
     * and any other view returns without dismissing.
     */
    public View.OnClickListener popListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_download:
                    ArrayList<Integer> selectedCityIds = new ArrayList<>();
                    if (cityRecycleViewAdapter != null) {
                        selectedCityIds = cityRecycleViewAdapter.getSelectedCityIds();
                    }
                    Log.i("","selectedCityIds.size() = " + selectedCityIds.size());
                    for (int cityId : selectedCityIds) {
                        mOffline.start(cityId);
                    }
                    if (selectedCityIds.size() > 0) {
                        Toast.makeText(BaseWithOfflineMapAndSearchActivity.this,"开始后台下载离线地图",Toast.LENGTH_SHORT).show();
                    }
                case R.id.outside_tv:
                case R.id.tv_cancle:
                    if (offlinePw == null) {
                        return;
                    }
                    break;
                default:
                    return;
            }

            offlinePw.dismiss();

        }
    };
    /**
     * All three views are looked up without null checks, so the popup layout must contain them.
     */
    protected void offlineMapPopupWindowAddListener(View contentView) {
        View outsideView = contentView.findViewById(R.id.outside_tv);
        TextView tv_cancle = (TextView) contentView.findViewById(R.id.tv_cancle);
        TextView tv_download = (TextView) contentView.findViewById(R.id.tv_download);
        outsideView.setOnClickListener(popListener);
        tv_cancle.setOnClickListener(popListener);
        tv_download.setOnClickListener(popListener);
    }

    /**
     * Loads city data if none is loaded yet, then binds a new adapter over curChildCityDatas and
     * localMapListHm as they are at this moment.
     */
    protected void initOfflineCityList(View popContentView) {
        if (curChildCityDatas.size() == 0){
            getOfflineCityDatas();
        }
        cityRecycleView = popContentView.findViewById(R.id.offline_city_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BaseWithOfflineMapAndSearchActivity.this);

        cityRecycleView.setLayoutManager(linearLayoutManager);
        cityRecycleViewAdapter = new OfflineCityRecyclerAdapter(BaseWithOfflineMapAndSearchActivity.this,curChildCityDatas,localMapListHm);
        cityRecycleView.setAdapter(cityRecycleViewAdapter);
    }

    /**
     * Every control here is optional in the subclass layout, and a missing one is skipped by its
     * null check; back goes through onBackPressed so the map is cleared as well.
     */
    protected void initSomeBtns(){
        offlineLayoutView = findViewById(R.id.offline_layout);
        LinearLayout listBtn = findViewById(R.id.list_btn_layout);
        ImageView zoomInIv = findViewById(R.id.zoom_in_iv);
        ImageView zoomOutIv = findViewById(R.id.zoom_out_iv);
        ImageView myLocationIv = findViewById(R.id.my_location_iv);

        ImageView backView = findViewById(R.id.tv_back);

        if (offlineLayoutView != null) {
            offlineLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOfflineMapPopup(view);
                }
            });
        }

        if (zoomInIv != null) {
            zoomInIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
                }
            });
        }
        if (zoomOutIv != null) {
            zoomOutIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
                }
            });
        }
        if (myLocationIv != null) {
            myLocationIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myLocation();
                }
            });
        }
        if (listBtn != null) {
            listBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doClickRightListBtn();
                }
            });
        }
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Centers on the intent's apartLat and apartLng point when given, without starting location,
     * and runs the location hook directly; otherwise starts location, whose fix reaches the hook
     * through handleLocInfo.
     */
    protected void doNextOperation(){
        if (apartLatLng != null){
            refreshCurLocation(apartLatLng.latitude,apartLatLng.longitude);
            mBdLocation.positionMap(apartLatLng, null ,null ,true);
            requestDataAfterHandleLocation();
        }else{
            myLocation();
        }
    }
    /**
     * Hooks with empty bodies; subclasses override them to load data after a fix or a map move, to
     * handle the list and filter buttons, and to build the bottom layer.
     */
    protected void requestDataAfterHandleLocation() {
    }
    protected void requestDataAfterMapStatusChangeFinish() {
    }
    protected void doClickRightListBtn(){
    }
    protected void doClickFilterConfigLayout(){
    }
    protected abstract void toRequestFirstData();

    protected void initBottomLayerView(){
    }

    /**
     * Wires the search box: typing drives suggestion requests through this activity's TextWatcher,
     * the delete button empties the text, picking a row moves the map and writes the choice back,
     * and scrolling the list hides the keyboard. The filter layout is shown only when taskType is
     * "1".
     */
    protected void initSearchViews() {
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(editorActionListener);

        deleteView = findViewById(R.id.search_edit_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        mSearchRecyclerView = (RecyclerView) findViewById(R.id.searchList);
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(BaseWithOfflineMapAndSearchActivity.this));
        mSearchAdaper = new SearchRecyclerAdapter();
        mSearchAdaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuggestionResult.SuggestionInfo curSuggestionInfo = mSearchAdaper.getItemSuggestInfo(position);
                Log.i("", "....mSearchAdaper.onItemClick...=>locateSuggestPoint.");
                locateSuggestPoint(curSuggestionInfo);
                // Runs after locating so the box shows the chosen key without sending a new
                // request.
                setSelectedTextWithLocateSuggestInfo(curSuggestionInfo);
            }
        });
        mSearchRecyclerView.setAdapter(mSearchAdaper);
        mSearchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                CommonUtil.hideInput(BaseWithOfflineMapAndSearchActivity.this,searchEdit);
            }
        });

        LinearLayout filterConfigLayout = findViewById(R.id.filter_config_click_layout);
        if (filterConfigLayout != null) {
            if (TextUtils.equals(taskType, "1")) {
                filterConfigLayout.setVisibility(View.VISIBLE);
                filterConfigLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doClickFilterConfigLayout();
                    }
                });
            } else {
                filterConfigLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Detaches the watcher while writing the chosen key so the assignment does not send another
     * suggestion request, puts the cursor at the end, then reattaches it.
     */
    protected void setSelectedTextWithLocateSuggestInfo(SuggestionResult.SuggestionInfo suggestionInfo){
        if (suggestionInfo == null) {
            return;
        }
        searchEdit.removeTextChangedListener(this);       //关闭监听
        searchEdit.setText(suggestionInfo.key);
        searchEdit.setSelection(suggestionInfo.key.length());
        searchEdit.addTextChangedListener(this);
    }

    /**
     * The search key only hides the keyboard and consumes the action, since suggestions are
     * requested while typing; other actions return false so default handling applies.
     */
    TextView.OnEditorActionListener editorActionListener  = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Log.i("", "actionId == EditorInfo.IME_ACTION_SEARCH");
                CommonUtil.hideInput(BaseWithOfflineMapAndSearchActivity.this,searchEdit);
                return true;
            }
            return false;
        }
    };

    public void showSearchResultListLayout() {
        if (View.GONE == mSearchRecyclerView.getVisibility()) {
            mSearchRecyclerView.setVisibility(View.VISIBLE);
        }
    }
    public void hideSearchResultListLayout() {
        if (View.VISIBLE == mSearchRecyclerView.getVisibility()) {
            mSearchRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Reacts only while the box has focus; empty text hides the delete button and the result list,
     * any other text shows the delete button.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (searchEdit.hasFocus()) {
            if (TextUtils.isEmpty(s)) {
                deleteView.setVisibility(View.GONE);
                hideSearchResultListLayout();
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each focused edit sends a new suggestion request for the whole text within curCityName; the
     * list stays hidden until the answer arrives, and subclasses may hide their own views through
     * hideViewsAfterTextChanged. Nothing is sent when the city or the text is empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (searchEdit.hasFocus()) {
            String keyWordStr = searchEdit.getText().toString();
            Log.i("", "afterTextChanged...curCityName = " + curCityName + "; keyWordStr = " + keyWordStr);
            if (!TextUtils.isEmpty(curCityName) && !TextUtils.isEmpty(keyWordStr)) {
                hideSearchResultListLayout();
                hideViewsAfterTextChanged();

                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .city(curCityName)
                        .keyword(keyWordStr));
            }
        }
    }
    protected void hideViewsAfterTextChanged(){
    }

    /**
     * Drops answers that arrive after the box was emptied; a null result or a not-found error
     * shows a toast instead of a list.
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            return;
        }
        if (res == null || res.error == SearchResult.ERRORNO.RESULT_NOT_FOUND){
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        List<SuggestionResult.SuggestionInfo> suggesInfos = res.getAllSuggestions();
        if (suggesInfos == null) {
            return;
        }
        Log.i("", "...onGetSuggestionResult...suggesInfos.size() = " + suggesInfos.size());

        // Suggestions without coordinates are removed so every row can be located, e.g. five
        // results with two lacking pt leave three; the loop walks a copy because removing from the
        // list being iterated would throw ConcurrentModificationException.
        List<SuggestionResult.SuggestionInfo> processedSuggesInfos = new ArrayList<>();
        processedSuggesInfos.addAll(suggesInfos);
        for (SuggestionResult.SuggestionInfo suggesInfo : processedSuggesInfos) {
            if (suggesInfo.pt == null) {
                suggesInfos.remove(suggesInfo);
            }
        }
        Log.i("", "after.processed....suggesInfos.size() = " + suggesInfos.size());
        showSearchResultListLayout();
        if (mSearchAdaper == null) {
            mSearchAdaper = new SearchRecyclerAdapter(suggesInfos);
        } else {
            mSearchAdaper.updateData(suggesInfos);
        }
    }

    /**
     * For download updates, state carries the city ID; the view refreshes only when that city's
     * ratio reaches 100, not on each progress step. New-offline events are logged and all other
     * types are ignored.
     */
    @Override
    public void onGetOfflineMapState(int type, int state) {
        switch (type) {
            case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                MKOLUpdateElement update = mOffline.getUpdateInfo(state);
                if (update != null && update.ratio == 100) {
                    Log.i("OfflineDemo", "...onGetOfflineMapState....ratio = " + update.ratio);
                    updateView();
                }
            }
            break;
            case MKOfflineMap.TYPE_NEW_OFFLINE:
                Log.i("OfflineDemo", String.format("add offlinemap num:%d", state));
                break;
            case MKOfflineMap.TYPE_VER_UPDATE:
                break;
            default:
        }
    }

    /**
     * Rebuilds localMapListHm from the manager's current download info, keeping the old entries
     * when it returns null, then redraws the popup list if its adapter exists.
     */
    public void updateView() {
        ArrayList<MKOLUpdateElement> localMapList = mOffline.getAllUpdateInfo();
        if (localMapList != null) {
            localMapListHm.clear();
            for (MKOLUpdateElement mapData : localMapList) {
                localMapListHm.put(mapData.cityID,mapData);
            }
        }
        Log.i("", "localMapListHm.size() = " + localMapListHm.size());
        if (cityRecycleViewAdapter != null) {
            cityRecycleViewAdapter.notifyDataSetChanged();
        }
    }

}
