/*
 * Shows resource areas and points on a map around a chosen location, and lets the user pick
 * resource layers, search for places and download offline maps for the province's cities. onCreate
 * reads the intent extras, builds the views and the map, then centres on a point passed in the
 * intent or starts location; either path requests the layer menu once and afterwards the point
 * list. Background threads report back through four Handlers, which store the returned object in a
 * field and hand off to onMenuDataLoaded, onPointListLoaded, showAreaDetail or showMarkerDetail;
 * failures open retry dialogs that resend the same request. Point lists go out through the menu
 * adapter, which is given pointListHandler and the current coordinates from setCurrentLocation,
 * and are requested again after each finished map move while a layer is selected. polygonDatas
 * holds the drawn polygons so that map touches can be hit-tested against them.
 */
package com.normeria.yth.renew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.comp.dialog.impl.ConfirmDialogEvent;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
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
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.normeria.yth.adapter.CfgResourceMenuListAdapter;
import com.normeria.yth.adapter.OfflineCityRecyclerAdapter;
import com.normeria.yth.adapter.SearchRecyclerAdapter;
import com.normeria.yth.bean.CfgResourcesMenuRtnData;
import com.normeria.yth.bean.ResourcesAreaDetailRtnData;
import com.normeria.yth.bean.ResourcesMenuBean;
import com.normeria.yth.bean.ResourcesPointListBean;
import com.normeria.yth.bean.ResourcesPointListRtnData;
import com.normeria.yth.location.MyBaiduLocation;
import com.normeria.yth.net.GetCfgResourcesMenuDatasThread;
import com.normeria.yth.net.GetResourcesDetailListDatasThread;
import com.normeria.yth.net.GetResourcesMarkerDetailDatasThread;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.MapUtil;
import com.normeria.yth.util.ModelContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own TextWatcher for the search box, its own listener for keyword suggestion results
 * and its own listener for offline map download events.
 */
public class NewSearchResourceMapWithSearchActivity extends Activity implements TextWatcher, OnGetSuggestionResultListener, MKOfflineMapListener {
    View waitView;
    View failedView;
    View offlineLayout;
    RelativeLayout bottomLayerLayout;
    RecyclerView menuListView;

    EditText searchEdit;
    View searchClearView;
    RecyclerView searchListView;
    SearchRecyclerAdapter searchAdapter;
    CfgResourceMenuListAdapter menuListAdapter;

    /**
     * searchedLatLng is set when a suggestion is picked and cleared on each new location fix;
     * apartLatLng comes from the intent extras; markerLatLng is kept so a failed marker detail
     * request can be resent.
     */
    LatLng currentLatLng, searchedLatLng, apartLatLng,markerLatLng;
    /**
     * Starting coordinates, used until a location fix, an intent point or a map move replaces them
     * through setCurrentLocation.
     */
    double defaultLat = 30.191901, defaultLng = 120.178523;
    double currentLat = defaultLat, currentLng = defaultLng;
    /**
     * Lets onPointListLoaded open the detail of the first polygon automatically only once per
     * activity instance; it is set to false when that happens.
     */
    boolean showFirstData = true;
    /**
     * Set only by MenuCfgHandler on success; locateApartPoint and onLocationReceived read it to
     * choose between loading the menu and loading the point list.
     */
    boolean menuLoaded = false;
    /**
     * Menu beans keyed by menu id, replaced as a whole in onMenuDataLoaded and looked up in
     * onPointListLoaded for each group of points in a response.
     */
    public static HashMap<String,ResourcesMenuBean> allResourcesMenuDatas = new HashMap<>();
    /**
     * Taken from the intent "type" extra and sent with every request; when it equals "4", touching
     * a polygon and the automatic first-polygon detail do not request area details.
     */
    public String menuDataShowtype = "";
    String markerId,pageTitle = "",staffId = "";

    /**
     * Polygons from the last point list response, used by onMapTouched for hit-testing;
     * requestPointListData clears it so stale shapes are never matched while a new list is
     * loading.
     */
    ArrayList<ResourcesPointListBean> polygonDatas = new ArrayList<>();

    private MapView mapView = null;
    private BaiduMap baiduMap;
    private MyBaiduLocation myLocation;
    private MapUtil mapUtil;
    private SuggestionSearch suggestionSearch = null;

    private PopupWindow offlineCityPopup;
    private RecyclerView offlineCityListView;
    private OfflineCityRecyclerAdapter offlineCityAdapter;
    /**
     * Child cities of the current province, filled by loadOfflineCities and shown in the offline
     * city popup.
     */
    ArrayList<MKOLSearchRecord> searchRecords = new ArrayList<>();
    /**
     * Download status per city id. The field is never reassigned, only cleared and refilled, so
     * the offline city adapter that holds this same map sees each refresh after
     * notifyDataSetChanged.
     */
    HashMap<Integer, MKOLUpdateElement> localMapStatus = new HashMap<>();
    private MKOfflineMap offlineMap = null;

    /**
     * The search key only hides the keyboard and consumes the action; suggestions are requested
     * from afterTextChanged as the user types, not from this key.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Log.i("", "actionId == EditorInfo.IME_ACTION_SEARCH");
                CommonUtil.hideInput(NewSearchResourceMapWithSearchActivity.this,searchEdit);
                return true;
            }
            return false;
        }
    };

    /**
     * Result holders handed to the request threads; each Handler replaces its field with the
     * object carried in msg.obj before calling the matching display method.
     */
    CfgResourcesMenuRtnData menuRtnData = new CfgResourcesMenuRtnData();
    ResourcesAreaDetailRtnData areaDetailRtnData = new ResourcesAreaDetailRtnData();
    ResourcesAreaDetailRtnData markerDetailRtnData = new ResourcesAreaDetailRtnData();
    ResourcesPointListRtnData pointListRtnData = new ResourcesPointListRtnData();

    BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {

        }

        @Override
        public void onMapPoiClick(MapPoi mapPoi) {
        }
    };

    /**
     * Acts only on ACTION_UP, so a touch reaches onMapTouched once when the finger lifts,
     * including at the end of a drag. The screen pixel is converted to map coordinates through the
     * map projection.
     */
    BaiduMap.OnMapTouchListener mapTouchListener = new BaiduMap.OnMapTouchListener(){
        @Override
        public void onTouch(MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                Point point = new Point();
                point.x = (int) motionEvent.getX();
                point.y = (int) motionEvent.getY();
                LatLng latLng = baiduMap.getProjection().fromScreenLocation(point);
                Log.i("", motionEvent.getAction() + "=== onTouch MapUtil===" + latLng.toString());
                onMapTouched(latLng);
            }
        }
    };
    /**
     * Created during field initialisation, so each Handler is tied to the looper of the thread
     * building the activity, and the UI work in handleMessage runs there.
     */
    MenuCfgHandler menuHandler = new MenuCfgHandler(NewSearchResourceMapWithSearchActivity.this);
    PointListHandler pointListHandler = new PointListHandler(NewSearchResourceMapWithSearchActivity.this);
    AreaDetailHandler areaDetailHandler = new AreaDetailHandler(NewSearchResourceMapWithSearchActivity.this);
    MarkerDetailHandler markerDetailHandler = new MarkerDetailHandler(NewSearchResourceMapWithSearchActivity.this);
    /**
     * Selected area id, name and anchor point, set by onMapTouched or onPointListLoaded just
     * before requestResourcesPointDetailDataByNet reads them; the anchor is where showAreaDetail
     * places the info window.
     */
    public String selectedAreaIdStr = "";
    public String selectedAreaNameStr = "";
    public LatLng selectedAreaLatLng = null;
    /**
     * City name and code used until a location fix provides new ones; cityName scopes the keyword
     * suggestion search and cityCode is passed on with the offline download status.
     */
    private String cityName = "杭州";
    private int cityCode = 179;
    /**
     * The outside area and the cancel button only dismiss the popup. Download starts an offline
     * download for each city id the adapter reports as selected, shows a toast only when at least
     * one city was picked, then dismisses; with no adapter the list is empty and nothing starts.
     */
    View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.outside_tv:
                case R.id.tv_cancle:
                    if (offlineCityPopup == null) {
                        return;
                    }
                    offlineCityPopup.dismiss();
                    return;
                case R.id.tv_download:
                    ArrayList<Integer> selectedCityIds = new ArrayList<>();
                    if (offlineCityAdapter != null) {
                        selectedCityIds = offlineCityAdapter.getSelectedCityIds();
                    }
                    Log.i("", "selectedCityIds.size() = " + selectedCityIds.size());
                    for (int cityId : selectedCityIds) {
                        offlineMap.start(cityId);
                    }
                    if(selectedCityIds.size() > 0){
                        Toast.makeText(NewSearchResourceMapWithSearchActivity.this, "开始后台下载离线地图", Toast.LENGTH_SHORT).show();
                    }
                    if (offlineCityPopup == null) {
                        return;
                    }
                    offlineCityPopup.dismiss();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Province searched for offline cities; it is replaced by each location fix's province, and an
     * empty value makes the offline button show a toast instead of the popup.
     */
    String provinceName = "浙江省";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtil.setTranslucentStatusBar(this);
        CommonUtil.setAndroidNativeLightStatusBar(this, false);
        setContentView(R.layout.activity_search_resource_map_with_sheet_new);
        waitView = findViewById(R.id.waiting_linearLayout);
        failedView = findViewById(R.id.failed_rl);
        // The order matters: readIntentExtras fills the type and staff id that initSearchViews
        // hands to the menu adapter, initMap needs that adapter for setMap, and locateApartPoint
        // needs myLocation, which initMap creates.
        readIntentExtras();
        initSearchViews();
        initMap(savedInstanceState);
        bindClickListeners();
        locateApartPoint();
    }

    /**
     * With an intent point, the map is centred there and no location fix is requested; without
     * one, location is started and onLocationReceived later performs the same menu-or-point-list
     * step.
     */
    private void locateApartPoint() {
        if (apartLatLng != null) {
            setCurrentLocation(apartLatLng.latitude, apartLatLng.longitude);
            myLocation.positionMap(apartLatLng, null, null, true);
            if (!menuLoaded) {
                requestMenuData();
            } else {
                requestPointListData();
            }
        } else {
            relocateMyLocation();
        }
    }
    private void bindClickListeners() {
        offlineLayout = findViewById(R.id.offline_layout);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOfflineCityPopup(view);
            }
        });
        findViewById(R.id.map_layer_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the layer menu only between VISIBLE and GONE; if the list is ever
                // INVISIBLE, a tap leaves it as it is.
                if (menuListView.getVisibility() == View.VISIBLE) {
                    menuListView.setVisibility(View.GONE);
                } else if (menuListView.getVisibility() == View.GONE) {
                    menuListView.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.zoom_in_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
            }
        });
        findViewById(R.id.zoom_out_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds the offline city popup once, sized to the full display and focusable, so it covers
     * the screen until outside_tv, cancel or download dismisses it.
     */
    private void createOfflineCityPopup() {
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popwindow_offline_city_layout, null);
        RelativeLayout popupLayout = (RelativeLayout) popupView.findViewById(R.id.dialog_ll);
        offlineCityPopup = new PopupWindow(popupView, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay()
                .getHeight(), true);
        offlineCityPopup.setAnimationStyle(R.style.popupwindow_anim_style);
        // Gives the popup a background drawable, which older Android versions need before a
        // PopupWindow can be dismissed by an outside touch or the back key.
        offlineCityPopup.setBackgroundDrawable(new ColorDrawable());
        // Runs before the height check because it may fill searchRecords for the first time.
        initOfflineCityList(popupView);
        // With eight or more cities the panel is capped at seven eighths of the screen height; on
        // a 1920 px tall display that is 1920 * 7 / 8 = 1680 px. With fewer cities the layout's
        // own height is kept.
        if (searchRecords.size() >= 8) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupLayout.getLayoutParams();
            lp.height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getHeight() * 7 / 8;
            popupLayout.setLayoutParams(lp);
        }
        popupView.findViewById(R.id.outside_tv).setOnClickListener(this.popupClickListener);
        TextView btnCancel = (TextView) popupView.findViewById(R.id.tv_cancle);
        btnCancel.setOnClickListener(this.popupClickListener);
        TextView btnDownload = (TextView) popupView.findViewById(R.id.tv_download);
        btnDownload.setOnClickListener(this.popupClickListener);
    }
    /**
     * Loads the province's cities only when the list is still empty, then binds an adapter that
     * shares searchRecords and localMapStatus with this activity.
     */
    private void initOfflineCityList(View popupView) {
        if (searchRecords.size() == 0) {
            loadOfflineCities();
        }
        offlineCityListView = (RecyclerView) popupView.findViewById(R.id.offline_city_list);
        offlineCityListView.setLayoutManager(new LinearLayoutManager(NewSearchResourceMapWithSearchActivity.this));
        offlineCityAdapter = new OfflineCityRecyclerAdapter(NewSearchResourceMapWithSearchActivity.this, searchRecords, localMapStatus);
        offlineCityListView.setAdapter(offlineCityAdapter);
    }
    /**
     * A tap while the popup shows dismisses it; otherwise the popup is created on first use,
     * reused afterwards, and its download statuses are refreshed each time it opens.
     */
    private void toggleOfflineCityPopup(View view) {
        if (TextUtils.isEmpty(provinceName)) {
            Toast.makeText(this, "省份获取失败，暂时无法使用", Toast.LENGTH_SHORT).show();
            return;
        }
        if (offlineCityPopup != null && offlineCityPopup.isShowing()) {
            offlineCityPopup.dismiss();
            return;
        }
        if (offlineCityPopup == null) {
            createOfflineCityPopup();
        }
        offlineCityPopup.showAsDropDown(view, 0, 0);
        updateView();
    }
    /**
     * 刷新离线城市列表的下载状态
     */
    public void updateView() {
        // If getAllUpdateInfo returns null, the previous status map is kept unchanged; otherwise
        // it is rebuilt from scratch keyed by cityID.
        ArrayList<MKOLUpdateElement> locals = this.offlineMap.getAllUpdateInfo();
        if (locals != null) {
            this.localMapStatus.clear();
            for (MKOLUpdateElement e : locals) {
                this.localMapStatus.put(e.cityID, e);
            }
        }
        Log.i("", "localMapListHm.size() = " + localMapStatus.size());
        if (offlineCityAdapter != null) {
            offlineCityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The province search must return exactly one record; its childCities become the list, so a
     * single province record holding eleven child cities gives eleven rows. Zero or several
     * matches show a toast and leave the list as it was.
     */
    private void loadOfflineCities() {
        Log.i("", "getOfflineCityDatas...curProvinceNameStr = " + provinceName);
        if (TextUtils.isEmpty(provinceName)) {
            Toast.makeText(NewSearchResourceMapWithSearchActivity.this, "获取当前城市名称失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<MKOLSearchRecord> allRecords = this.offlineMap.searchCity(provinceName);
        if (allRecords == null || allRecords.size() != 1) {
            Toast.makeText(NewSearchResourceMapWithSearchActivity.this, "不支持该城市离线地图", Toast.LENGTH_SHORT).show();
            return;
        }
        searchRecords = allRecords.get(0).childCities;
        // A record without child cities gives an empty list, never null, so later size checks and
        // the adapter stay usable.
        if (searchRecords == null) {
            searchRecords = new ArrayList<MKOLSearchRecord>();
        }
        Log.i("", "getOfflineCityDatas...curChildCityDatas.size() = " + searchRecords.size());
        ArrayList<MKOLUpdateElement> localMapList = this.offlineMap.getAllUpdateInfo();
        if (localMapList != null) {
            Log.i("", "localMapList.size() = " + localMapList.size());
            this.localMapStatus.clear();
            for (MKOLUpdateElement e : localMapList) {
                this.localMapStatus.put(e.cityID, e);
            }
            // The refreshed status map is passed along with the current cityCode, after
            // localMapStatus has been rebuilt.
            CommonUtil.setCurCityOfflineMapDownloadStatus(cityCode, localMapStatus);
        }
    }

    /**
     * Sets up the map view, the location helper, the map listeners, the suggestion search and the
     * offline map, in that order; the menu adapter must already exist because setMap is called on
     * it here.
     */
    private void initMap(Bundle savedInstanceState) {
        this.mapView = (MapView) findViewById(R.id.bdMapView);
        this.mapView.onCreate(this, savedInstanceState);
        this.mapView.showZoomControls(false);
        // Removes the MapView's child view at index 1 right after creation.
        this.mapView.removeViewAt(1);
        this.baiduMap = this.mapView.getMap();
        mapUtil = new MapUtil(NewSearchResourceMapWithSearchActivity.this, baiduMap);

        menuListAdapter.setMap(baiduMap,mapUtil);
        myLocation = new MyBaiduLocation(NewSearchResourceMapWithSearchActivity.this, baiduMap);
        // Every location fix goes to onLocationReceived, which stops location again after handling
        // it.
        myLocation.setHandleLocation(new MyBaiduLocation.HandleLocationInfo() {
            @Override
            public void handleLocation(BDLocation bdLocation) {
                onLocationReceived(bdLocation);
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Only the end of a move is handled: the zoom is stored in ModelContent, the map
            // centre becomes the current location, and the point list is reloaded only if a layer
            // is selected. Every pan or zoom therefore triggers a new request while layers are on.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Log.i("onMapStatusChangeFinish", "mapStatus = " + mapStatus.toString());
                ModelContent.mapZoomLevel = mapStatus.zoom;
                LatLng centerTarget = mapStatus.target;
                setCurrentLocation(centerTarget.latitude, centerTarget.longitude);
                if (!menuListAdapter.hasSelectedMenuDatas()) {
                    return;
                }
                requestPointListData();
            }
        });

        this.baiduMap.setOnMapTouchListener(mapTouchListener);

        //Suggestion关键字搜索
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);

        this.offlineMap = new MKOfflineMap();
        // Registers this activity for download callbacks in onGetOfflineMapState;
        // loadOfflineCities and updateView rely on this initialised instance.
        offlineMap.init(this);//用于搜索当前城市的子城市列表
    }
    /**
     * Removes every overlay from the map and also empties MapUtil's own listener and marker state,
     * so it does not keep references to markers that are gone.
     */
    private void clearMapOverlays() {
        baiduMap.clear();
        mapUtil.removeAllListeners();
        mapUtil.clearAllMarkers();
    }
    /**
     * The single place where the current coordinates change; the menu adapter receives a copy for
     * its next point list request.
     */
    private void setCurrentLocation(double latitude, double longitude) {
        currentLat = latitude;
        currentLng = longitude;
        menuListAdapter.refreshLocationData(currentLat, currentLng);
    }
    /**
     * Records province, city and code, moves the map to the fix with no searched point, then stops
     * location so each start yields one handled fix. After that it reloads the offline cities for
     * the new province and loads the menu or the point list.
     */
    private void onLocationReceived(BDLocation location) {
        Log.i("", "有接收到定位. Type = " + location.getLocType());
        if ((location == null) || (this.mapView == null)) {
            HintUtil.tip(this, "定位失败");
            return;
        }

        provinceName = location.getProvince();
        cityName = location.getCity();
        // A missing city code keeps the previous one. Integer.parseInt throws on a non-numeric code.
        if (!TextUtils.isEmpty(location.getCityCode())) {
            // For example, a city code of "179" keeps cityCode at 179, while an empty code leaves
            // the previous value untouched.
            cityCode = Integer.parseInt(location.getCityCode());
        }
        setCurrentLocation(location.getLatitude(), location.getLongitude());

        Log.i("", "curProvinceNameStr = " + provinceName + " ;curCity = " + cityName + cityCode);
        Log.i("", "curLat = " + currentLat + " ;curLon = " + currentLng);
        currentLatLng = new LatLng(currentLat, currentLng);

        searchedLatLng = null;
        myLocation.positionMap(currentLatLng, currentLatLng, searchedLatLng, true);
        myLocation.stopLocation();
        loadOfflineCities();
        if (!menuLoaded) {
            requestMenuData();
        } else {
            requestPointListData();
        }

        CommonUtil.showOfflineMapDownloadHintIfNeed(NewSearchResourceMapWithSearchActivity.this,cityName,offlineLayout);
    }
    /**
     * Recentres on the current coordinates while keeping both the device location and any searched
     * point for positionMap.
     */
    private void positionMapToCurrent() {
        LatLng loadLatLng = new LatLng(currentLat, currentLng);
        myLocation.positionMap(loadLatLng, currentLatLng, searchedLatLng, false);
    }

    /**
     * Stopping first means a second tap restarts location cleanly instead of starting it twice.
     */
    private void relocateMyLocation() {
        this.myLocation.stopLocation();
        this.myLocation.startLocation();
    }
    /**
     * Clears any open info window, restores the previously highlighted marker icon and hides the
     * layer menu before hit-testing. Only the first polygon in polygonDatas that contains the
     * point is handled, because of the break, so where polygons overlap the earlier one in the
     * list wins.
     */
    private void onMapTouched(LatLng latLng) {
        baiduMap.hideInfoWindow();
        mapUtil.recoveryPreMarkerIconStatus();
        hideBottomGridLayout();
        if (polygonDatas == null || polygonDatas.size() <= 0) {
            return;
        }
        SpatialRelationUtil spatialRelationUtil = new SpatialRelationUtil();
        Log.i("", ".....curPolygonDatas.size() = " + polygonDatas.size());
        for (ResourcesPointListBean bean: polygonDatas) {
            List<LatLng> polygonLatlngs = bean.getAreaPointsLatLngDatas();
            boolean isInFlag = spatialRelationUtil.isPolygonContainsPoint(polygonLatlngs, latLng);
            if (isInFlag) {
                Log.i("", "isInFlag = " + isInFlag);
                // With type "4" the matching polygon still ends the search, but no area detail
                // request is sent.
                if(!TextUtils.equals(menuDataShowtype,"4")){
                    selectedAreaIdStr = bean.getAreaId();
                    selectedAreaNameStr = bean.getAreaName();
                    selectedAreaLatLng = latLng;
                    requestResourcesPointDetailDataByNet();
                }
                break;
            }
        }
    }
    public void hideBottomGridLayout() {
        if (this.menuListView.getVisibility() == View.VISIBLE) {
            this.menuListView.setVisibility(View.GONE);
        }
    }

    /**
     * An "OK" result with entries shows the marker list window; "OK" with no entries shows a
     * toast; any other result opens a retry dialog with the server's description.
     */
    private void showMarkerDetail(){
        if (TextUtils.equals(markerDetailRtnData.getResultInfo(), "OK")) {
            if(markerDetailRtnData.getDetailListData().size() > 0){
                MapUtil.showMarkerListMessageInfo(NewSearchResourceMapWithSearchActivity.this, baiduMap, markerDetailRtnData);
            }else{
                Toast.makeText(this,"暂无相关数据",Toast.LENGTH_SHORT).show();
            }
        }else{
            showMarkerDetailRetryDialog(NewSearchResourceMapWithSearchActivity.this, "获取提示详情数据失败:" + markerDetailRtnData.getResultDesc());
        }
    }
    /**
     * On success the info window is anchored at selectedAreaLatLng for the area in
     * selectedAreaIdStr; otherwise a retry dialog resends the same area request.
     */
    private void showAreaDetail() {
        if (TextUtils.equals(areaDetailRtnData.getResultInfo(), "OK")) {
            MapUtil.showListMessageInfo(NewSearchResourceMapWithSearchActivity.this, baiduMap, selectedAreaLatLng, areaDetailRtnData, selectedAreaIdStr);
        } else {
            showPointDetailRetryDialog(NewSearchResourceMapWithSearchActivity.this, "获取提示详情数据失败:" + areaDetailRtnData.getResultDesc());
        }
    }
    /**
     * Success here means resultCode "0", unlike the other responses, which check resultInfo for
     * "OK". On success the map is recentred, a circle of the returned distance is drawn around the
     * current point, and the points are drawn group by group. Otherwise the failed view shows the
     * result info.
     */
    private void onPointListLoaded() {
        if (TextUtils.equals(pointListRtnData.getResultCode(), "0")) {
            positionMapToCurrent();
            mapUtil.drawDistanceCircle(new LatLng(currentLat, currentLng), pointListRtnData.getDistance());
            if (pointListRtnData.getResourcesPointList().size() < 1) {
                Toast.makeText(NewSearchResourceMapWithSearchActivity.this, "没有可显示的数据", Toast.LENGTH_SHORT).show();
            } else {
                // Groups are keyed by menu id, and each id must exist in allResourcesMenuDatas,
                // which the menu response filled.
                HashMap<String,ArrayList> tempDatasHashMap = pointListRtnData.getClassedResourcesPointDatas();
                Set<String> tempKeySetList = tempDatasHashMap.keySet();
                polygonDatas.clear();
                String firstDataShowType = "";
                // HashMap key order is not insertion order, so "first" below means the first group
                // this iteration yields, not the first group in the server response.
                for (String menuId: tempKeySetList) {
                    ArrayList<ResourcesPointListBean> listBeans = tempDatasHashMap.get(menuId);
                    ResourcesMenuBean resourcesMenuBean = allResourcesMenuDatas.get(menuId);
                    String dataShowType = resourcesMenuBean.getShowType();
                    // Records the show type of the first group visited, which later decides
                    // whether a polygon detail opens automatically.
                    if (TextUtils.isEmpty(firstDataShowType)) {
                        firstDataShowType = dataShowType;
                    }
                    if ("polygon".equalsIgnoreCase(dataShowType)) {
                        //面
                        String borderStyle = resourcesMenuBean.getBorderStyle();
                        if ("solid".equalsIgnoreCase(borderStyle)) {
                            //实线
                            for (ResourcesPointListBean bean:listBeans) {
                                List<LatLng> curPointLatLngs = bean.getAreaPointsLatLngDatas();
                                int curPointNum = curPointLatLngs.size();
                                // A polygon needs at least three vertices, so shapes with two or
                                // fewer points are skipped when drawing.
                                if (curPointNum > 2) {
                                    mapUtil.drawPolygonSolid(resourcesMenuBean, bean, baiduMap);
                                }
                            }
                        } else if ("dashed".equalsIgnoreCase(borderStyle)) {
                            //虚线
                            for (ResourcesPointListBean bean:listBeans) {
                                List<LatLng> curPointLatLngs = bean.getAreaPointsLatLngDatas();
                                int curPointNum = curPointLatLngs.size();
                                if (curPointNum > 2) {
                                    mapUtil.drawPolygonDashed(resourcesMenuBean, bean, baiduMap);
                                }
                            }
                        }
                        // All polygons of the group join polygonDatas, including ones too small to
                        // draw and ones whose border style is neither solid nor dashed, so touches
                        // can still match them.
                        polygonDatas.addAll(listBeans);
                    } else if ("marker".equalsIgnoreCase(dataShowType)) {
                        //点
                        mapUtil.addMarkerImgOverLay(listBeans,resourcesMenuBean,menuId,menuDataShowtype);
                    }
                }
                Log.i("", "isShowFirstData = " + showFirstData);
                // Auto-opens the first polygon's detail only when the first visited group is a
                // polygon group, this has not happened before, the type is not "4" and at least
                // one polygon exists; its first vertex serves as the info window anchor.
                if ("polygon".equalsIgnoreCase(firstDataShowType) && showFirstData && !TextUtils.equals(menuDataShowtype,"4") && !polygonDatas.isEmpty()) {
                    ResourcesPointListBean bean = polygonDatas.get(0);
                    showFirstData = false;
                    selectedAreaIdStr = bean.getAreaId();
                    selectedAreaNameStr = bean.getAreaName();
                    selectedAreaLatLng = bean.getAreaPointsLatLngDatas().get(0);
                    requestResourcesPointDetailDataByNet();
                }
            }
        } else {
            CommonUtil.showFailedHintView(failedView, pointListRtnData.getResultInfo());
        }
        // Runs in every branch, so gestures are enabled after any point list reply, successful or
        // not.
        baiduMap.getUiSettings().setAllGesturesEnabled(true);
    }
    /**
     * For download updates, state carries the city id; the list is refreshed only when a city
     * reaches 100 percent, not at every progress step. New offline map events are only logged.
     */
    @Override
    public void onGetOfflineMapState(int type, int state) {
        MKOLUpdateElement offlineMapInfo;
        switch (type) {
            case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
                offlineMapInfo = offlineMap.getUpdateInfo(state);
                if (offlineMapInfo != null) {
                    //offlineMapInfo.ratio  0~100%
                    if (offlineMapInfo.ratio == 100) {
                        Log.i("OfflineDemo", "...onGetOfflineMapState....ratio = " + offlineMapInfo.ratio);
                        updateView();
                    }
                }
                break;
            case MKOfflineMap.TYPE_NEW_OFFLINE:
                Log.i("OfflineDemo", String.format("add offlinemap num:%d", state));
                break;
        }
    }

    /**
     * On success it shows the layer panel, replaces the static menu map and appends the menu items
     * to the adapter. It sets the bottom panel to two fifths of the screen height, for example
     * 1920 * 2 / 5 = 768 px, and waits for the menu list to lay out before loading points.
     */
    private void onMenuDataLoaded() {
        if (TextUtils.equals(menuRtnData.getResultInfo(), "OK")) {
            findViewById(R.id.map_right_layer_layout).setVisibility(View.VISIBLE);
            allResourcesMenuDatas = menuRtnData.getAllResourcesMenuDatas();
            menuListAdapter.addListDatas(menuRtnData.getListData());
            menuListAdapter.notifyDataSetChanged();
            bottomLayerLayout.setVisibility(View.VISIBLE);
            menuListView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayerLayout.getLayoutParams();
            lp.height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getHeight() * 2 / 5;
            bottomLayerLayout.setLayoutParams(lp);
            // The listener removes itself as soon as the menu list has a non-zero width and
            // height, so requestPointListData runs once, after the list has been measured.
            menuListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int selectedMenuViewWidth = menuListView.getWidth();
                    int selectedMenuViewHeight = menuListView.getHeight();
                    if (selectedMenuViewWidth > 0 && selectedMenuViewHeight > 0) {
                        menuListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        requestPointListData();
                    }
                }
            });
        } else {
            showMenuRetryDialog(NewSearchResourceMapWithSearchActivity.this,
                    "获取资源目录数据失败：" + menuRtnData.getResultDesc());
        }
    }


    /**
     * The adapter decides from its selected layers whether a request is needed and posts the reply
     * to pointListHandler.
     */
    private void requestPointListData() {
        polygonDatas.clear();
        menuListAdapter.requestResourcesPointListDataIfNeed();
    }
    /**
     * Each handler reads msg.arg1 as 1 for success with the result in msg.obj, 0 for no network,
     * and 2 for an exception in msg.obj; any other value only dismisses the wait view. A
     * WeakReference lets a finished activity be collected while a reply is still pending.
     */
    private static class MarkerDetailHandler extends Handler {
        private final WeakReference<NewSearchResourceMapWithSearchActivity> activityRef;

        public MarkerDetailHandler(NewSearchResourceMapWithSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewSearchResourceMapWithSearchActivity activity = activityRef.get();
            if (activity != null) {
                CommonUtil.dismissWaitView(activity.waitView);
                int status = msg.arg1;
                if (1 == status) {//成功获取数据
                    activity.markerDetailRtnData = (ResourcesAreaDetailRtnData) msg.obj;
                    activity.showMarkerDetail();
                } else if (0 == status) {
                    activity.showMarkerDetailRetryDialog(activity, activity.getString(R.string.network_not_available));
                } else if (2 == status) {
                    Exception e = (Exception) msg.obj;
                    activity.showMarkerDetailRetryDialog(activity, activity.getString(R.string.data_not_available2));
                    Toast.makeText(activity, "queryNearUserTask-" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    private static class AreaDetailHandler extends Handler {
        private final WeakReference<NewSearchResourceMapWithSearchActivity> activityRef;

        public AreaDetailHandler(NewSearchResourceMapWithSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewSearchResourceMapWithSearchActivity activity = activityRef.get();
            if (activity != null) {
                CommonUtil.dismissWaitView(activity.waitView);
                int status = msg.arg1;
                if (1 == status) {//成功获取数据
                    activity.areaDetailRtnData = (ResourcesAreaDetailRtnData) msg.obj;
                    activity.showAreaDetail();
                } else if (0 == status) {
                    activity.showPointDetailRetryDialog(activity, activity.getString(R.string.network_not_available));
                } else if (2 == status) {
                    Exception e = (Exception) msg.obj;
                    activity.showPointDetailRetryDialog(activity, activity.getString(R.string.data_not_available2));
                    Toast.makeText(activity, "queryAreaInfoGroup-" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Keeps the marker id and position so the retry dialog can resend exactly this request; the
     * wait view stays up until MarkerDetailHandler dismisses it.
     */
    public synchronized void requestResourcesMarkerDetailDataByNet(String markerId, LatLng latLng) {
        CommonUtil.addWaitView(waitView);
        this.markerId = markerId;
        this.markerLatLng = latLng;
        new GetResourcesMarkerDetailDatasThread(NewSearchResourceMapWithSearchActivity.this, markerDetailHandler, markerId, latLng, markerDetailRtnData).start();
    }
    /**
     * Sends the area chosen by onMapTouched or onPointListLoaded along with the staff id and type;
     * AreaDetailHandler dismisses the wait view.
     */
    public synchronized void requestResourcesPointDetailDataByNet() {
        CommonUtil.addWaitView(waitView);
        new GetResourcesDetailListDatasThread(NewSearchResourceMapWithSearchActivity.this, areaDetailHandler,
                staffId, menuDataShowtype, selectedAreaNameStr, selectedAreaIdStr, areaDetailRtnData).start();
    }
    /**
     * Unlike the other handlers, this one is an inner class and clears the map overlays before
     * checking the activity reference, so every reply wipes the map before any redraw.
     */
    private class PointListHandler extends Handler {
        private final WeakReference<NewSearchResourceMapWithSearchActivity> activityRef;

        public PointListHandler(NewSearchResourceMapWithSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clearMapOverlays();
            NewSearchResourceMapWithSearchActivity activity = activityRef.get();
            if (activity != null) {
                CommonUtil.dismissWaitView(activity.waitView);
                int status = msg.arg1;
                if (1 == status) {//成功获取数据
                    activity.pointListRtnData = (ResourcesPointListRtnData) msg.obj;
                    activity.onPointListLoaded();
                } else if (0 == status) {
                    activity.showPointListRetryDialog(activity, activity.getString(R.string.network_not_available));
                } else if (2 == status) {
                    Exception e = (Exception) msg.obj;
                    activity.showPointListRetryDialog(activity, activity.getString(R.string.data_not_available2));
                    Toast.makeText(activity, "queryResourcesPointListNew-" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private static class MenuCfgHandler extends Handler {
        private final WeakReference<NewSearchResourceMapWithSearchActivity> activityRef;

        public MenuCfgHandler(NewSearchResourceMapWithSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewSearchResourceMapWithSearchActivity activity = activityRef.get();
            if (activity != null) {
                CommonUtil.dismissWaitView(activity.waitView);
                int status = msg.arg1;
                if (1 == status) {//成功获取数据
                    activity.menuRtnData = (CfgResourcesMenuRtnData) msg.obj;
                    activity.menuLoaded = true;
                    activity.onMenuDataLoaded();
                } else if (0 == status) {
                    activity.showMenuRetryDialog(activity, activity.getString(R.string.network_not_available));
                } else if (2 == status) {
                    Exception e = (Exception) msg.obj;
                    activity.showMenuRetryDialog(activity, activity.getString(R.string.data_not_available2));
                    Toast.makeText(activity, "queryMapLayerCfg-" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Clears the map overlays and the adapter's selected layers before the activity is left.
     */
    public void onBackPressed() {
        clearMapOverlays();
        if(menuListAdapter != null){
            menuListAdapter.clearSelectedDatas();
        }
        super.onBackPressed();
        finish();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
        this.mapView.onResume();
    }

    protected void onPause() {
        super.onPause();
        this.mapView.onPause();
    }

    /**
     * Turns off the my-location layer and stops location updates when the activity is no longer
     * visible.
     */
    protected void onStop() {
        super.onStop();
        this.baiduMap.setMyLocationEnabled(false);
        this.myLocation.stopLocation();
    }

    /**
     * Releases the suggestion search, the offline map and the map view before the superclass tears
     * down the activity.
     */
    public void onDestroy() {
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }
        if (this.offlineMap != null) {
            this.offlineMap.destroy();
        }
        if (this.mapView != null) {
            this.mapView.onDestroy();
        }
        super.onDestroy();
        this.finish();
    }

    /**
     * Both the apartLat and apartLng extras must be non-empty for an intent point to exist;
     * Double.parseDouble throws on text that is not a number. Missing extras leave type, title and
     * staff id null, and the title view is updated only when a title is present.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            menuDataShowtype = intent.getStringExtra("type");
            pageTitle = intent.getStringExtra("title");
            staffId = intent.getStringExtra("staffId");
            String latString = intent.getStringExtra("apartLat");
            String lngString = intent.getStringExtra("apartLng");
            if (!StringUtil.isEmpty(latString) && !StringUtil.isEmpty(lngString)) {
                double latitude = Double.parseDouble(latString);
                double longitude = Double.parseDouble(lngString);
                apartLatLng = new LatLng(latitude, longitude);
            }
            if(!TextUtils.isEmpty(pageTitle)){
                TextView titleView = (TextView) findViewById(R.id.tv_title);
                titleView.setText(pageTitle);
            }
        }
    }

    /**
     * Retry reloads the menu; cancel does nothing, leaving the screen without layers until another
     * action loads them.
     */
    private void showMenuRetryDialog(Activity activity, String info) {
        String title = this.getString(R.string.warm_hint);
        ConfirmDialog dialog = new ConfirmDialog(activity, title, info, activity.getString(R.string.re_try), activity.getString(R.string.cancle));
        dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {

            @Override
            public void cancelEvent() {
            }

            @Override
            public void okEvent() {
                requestMenuData();
            }
        });
        dialog.show();
    }
    /**
     * Retry sends the point list request again through the adapter; cancel leaves the map as the
     * failed reply left it.
     */
    private void showPointListRetryDialog(Activity activity, String info) {
        String title = this.getString(R.string.warm_hint);
        ConfirmDialog dialog = new ConfirmDialog(activity, title, info, activity.getString(R.string.re_try), activity.getString(R.string.cancle));
        dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
            @Override
            public void cancelEvent() {
            }

            @Override
            public void okEvent() {
                requestPointListData();
            }
        });
        dialog.show();
    }
    private void showPointDetailRetryDialog(Activity activity, String info) {
        String title = this.getString(R.string.warm_hint);
        ConfirmDialog dialog = new ConfirmDialog(activity, title, info, activity.getString(R.string.re_try), activity.getString(R.string.cancle));
        dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {

            @Override
            public void cancelEvent() {
            }

            @Override
            public void okEvent() {
                requestResourcesPointDetailDataByNet();
            }
        });
        dialog.show();
    }
    /**
     * Retry resends using the markerId and markerLatLng fields saved by the last marker request.
     */
    private void showMarkerDetailRetryDialog(Activity activity, String info) {
        String title = this.getString(R.string.warm_hint);
        ConfirmDialog dialog = new ConfirmDialog(activity, title, info, activity.getString(R.string.re_try), activity.getString(R.string.cancle));
        dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {

            @Override
            public void cancelEvent() {
            }

            @Override
            public void okEvent() {
                requestResourcesMarkerDetailDataByNet(markerId,markerLatLng);
            }
        });
        dialog.show();
    }
    /**
     * Shows the wait view, which MenuCfgHandler dismisses when the reply arrives, whatever its
     * status.
     */
    private synchronized void requestMenuData() {
        CommonUtil.addWaitView(waitView);
        new GetCfgResourcesMenuDatasThread(NewSearchResourceMapWithSearchActivity.this, menuHandler, menuRtnData, menuDataShowtype,staffId).start();
    }

    /**
     * Builds the location button, the layer menu list with its adapter, the search box and the
     * suggestion list. It must run after readIntentExtras, because the adapter copies the type and
     * staff id, and before initMap, which calls setMap on that adapter.
     */
    private void initSearchViews() {
        bottomLayerLayout = (RelativeLayout) findViewById(R.id.popwindow_bottom_layer_list_layout);
        findViewById(R.id.my_location_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relocateMyLocation();
            }
        });

        menuListView = (RecyclerView) findViewById(R.id.resource_menu_listview);
        menuListView.setLayoutManager(new LinearLayoutManager(NewSearchResourceMapWithSearchActivity.this));
        // The adapter is given the shared wait and failed views plus pointListHandler, so the
        // point list replies it triggers come back to this activity.
        menuListAdapter = new CfgResourceMenuListAdapter(NewSearchResourceMapWithSearchActivity.this, menuRtnData.getListData(), waitView, failedView, pointListHandler, menuDataShowtype,staffId);
        menuListView.setAdapter(menuListAdapter);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(editorActionListener);

        searchClearView = findViewById(R.id.search_edit_delete);
        searchClearView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        searchListView = (RecyclerView) findViewById(R.id.searchList);
        searchListView.setLayoutManager(new LinearLayoutManager(NewSearchResourceMapWithSearchActivity.this));
        searchAdapter = new SearchRecyclerAdapter();
        // A picked suggestion moves the map there, then writes the suggestion's text into the box
        // without starting a new search.
        searchAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuggestionResult.SuggestionInfo suggestionInfo = searchAdapter.getItemSuggestInfo(position);
                Log.i("", "....mSearchAdaper.onItemClick...=>locateSuggestPoint.");
                locateSuggestPoi(suggestionInfo);
                fillSearchKeyword(suggestionInfo);
            }
        });
        searchListView.setAdapter(searchAdapter);
        // Any scroll state change on the suggestion list hides the keyboard.
        searchListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                CommonUtil.hideInput(NewSearchResourceMapWithSearchActivity.this, searchEdit);
            }
        });
    }
    /**
     * Removes this watcher while writing the text so the programmatic change does not fire
     * afterTextChanged and a new suggestion request; the cursor is placed at the end of the text.
     */
    private void fillSearchKeyword(SuggestionResult.SuggestionInfo suggestionInfo) {
        if (suggestionInfo == null) {
            return;
        }
        searchEdit.removeTextChangedListener(this);
        searchEdit.setText(suggestionInfo.key);
        searchEdit.setSelection(suggestionInfo.key.length());
        searchEdit.addTextChangedListener(this);
    }
    /**
     * Hides the list and moves the map to the suggestion; when it has coordinates, it marks the
     * point, makes it the current and searched location and reloads the point list for it.
     */
    private void locateSuggestPoi(SuggestionResult.SuggestionInfo suggestionInfo) {
        if (suggestionInfo == null) {
            return;
        }
        if (searchListView == null || mapView == null) {
            return;
        }
        searchListView.setVisibility(View.GONE);
        LatLng sugLatLng = suggestionInfo.pt;
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(sugLatLng);
        baiduMap.setMapStatus(mapStatusUpdate);
        CommonUtil.hideInput(NewSearchResourceMapWithSearchActivity.this,searchEdit);;
        if (sugLatLng != null) {
            Log.i("", "....locateSuggestPoi.latLng != null...=>positionMap.标点");
            myLocation.positionMap(sugLatLng, sugLatLng, null, true);
            setCurrentLocation(sugLatLng.latitude, sugLatLng.longitude);
            searchedLatLng = sugLatLng;
            requestPointListData();
        }else{
            Log.i("", "....locateSuggestPoi.latLng == null....");
        }
    }


    /**
     * Needs both a city and a keyword; the old list is hidden and reappears when the result
     * arrives, and suggestions are limited to cityName.
     */
    public void afterTextChanged(Editable editable) {
        String keyword = searchEdit.getText().toString();
        Log.i("", "afterTextChanged...curCityName = " + cityName);
        if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(keyword)) {
            if (this.searchListView.getVisibility() == View.VISIBLE) {
                this.searchListView.setVisibility(View.GONE);
            }
            suggestionSearch.requestSuggestion(new SuggestionSearchOption().city(cityName).keyword(keyword));
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * The clear button shows only while there is text; emptying the box also hides the suggestion
     * list.
     */
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (TextUtils.isEmpty(charSequence)) {
            searchClearView.setVisibility(View.GONE);
            if (searchListView.getVisibility() == View.VISIBLE) {
                searchListView.setVisibility(View.GONE);
            }
        } else {
            searchClearView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // Any result that is not null and not RESULT_NOT_FOUND is treated as usable; a null
        // suggestion list returns silently.
        if (res != null && res.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            List<SuggestionResult.SuggestionInfo> suggesInfos = res.getAllSuggestions();
            if (suggesInfos == null) {
                return;
            }
            Log.i("", "...onGetSuggestionResult...suggesInfos.size() = " + suggesInfos.size());
            // Iterates over a copy so entries can be removed from the original list without a
            // ConcurrentModificationException.
            List<SuggestionResult.SuggestionInfo> tempSuggestInfos = new ArrayList<>();
            tempSuggestInfos.addAll(suggesInfos);
            for (SuggestionResult.SuggestionInfo suggestionInfo : tempSuggestInfos) {
                // Suggestions without coordinates are dropped, because locateSuggestPoi needs a
                // point; ten suggestions with three lacking one leave seven rows.
                if (suggestionInfo.pt == null) {
                    suggesInfos.remove(suggestionInfo);
                    continue;
                }
            }
            Log.i("", "after.processed....suggesInfos.size() = " + suggesInfos.size());
            searchListView.setVisibility(View.VISIBLE);
            if (searchAdapter == null) {
                searchAdapter = new SearchRecyclerAdapter(suggesInfos);
            } else {
                searchAdapter.updateData(suggesInfos);
            }
        } else{
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
        }
    }
}
