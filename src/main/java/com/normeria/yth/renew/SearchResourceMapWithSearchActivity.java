/*
 * Drives a Baidu map screen that shows configured resource layers around a centre point, with
 * place-name suggestions and offline map downloads. Start-up reads the intent, builds the views
 * and the map, then centres either on a coordinate passed in the intent or on a location fix. The
 * first centre triggers a menu-config request; once that menu lays out, point-list requests go
 * through the menu adapter, and their replies reach PointListHandler, which redraws polygons and
 * markers. A tap inside a drawn polygon, or the first polygon of a reply, opens a detail popup,
 * which is fetched over the network when the point carries no inline text. curLat and curLng are
 * the shared centre: location fixes, map drags and suggestion picks update them, and each update
 * is copied into the menu adapter.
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
import com.normeria.yth.net.GetResourcesDetailDatasThread;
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
 * Acts as its own TextWatcher for the search box, as the suggestion-result listener, and as the
 * listener that MKOfflineMap.init receives.
 */
public class SearchResourceMapWithSearchActivity extends Activity implements TextWatcher,
        OnGetSuggestionResultListener, MKOfflineMapListener {

    private MapView mapView = null;
    private BaiduMap baiduMap = null;
    private SuggestionSearch suggestionSearch = null;

    private MyBaiduLocation baiduLocation;
    private MapUtil mapUtil;
    private MKOfflineMap offlineMap = null;

    RelativeLayout bottomLayerLayout;
    RecyclerView menuListView;

    CfgResourceMenuListAdapter menuListAdapter;

    EditText searchEdit;
    View searchDeleteView;
    RecyclerView searchListView;
    SearchRecyclerAdapter searchAdapter;

    private View waitingView;
    private View failedView;

    /**
     * Reply holders. The menu, area-detail and marker-detail request threads receive the current
     * instance, and the matching handler swaps in the object carried by the reply message before
     * the show method reads it.
     */
    CfgResourcesMenuRtnData menuRtnData = new CfgResourcesMenuRtnData();
    ResourcesAreaDetailRtnData areaDetailRtnData = new ResourcesAreaDetailRtnData();
    ResourcesAreaDetailRtnData markerDetailRtnData = new ResourcesAreaDetailRtnData();
    ResourcesPointListRtnData pointListRtnData = new ResourcesPointListRtnData();

    /**
     * Starting centre, used until an intent coordinate, a location fix, a map drag or a suggestion
     * pick replaces it.
     */
    double defaultLat = 27.980153;
    double defaultLng = 120.652157;
    // 当前定位地址的经纬度，可根据拖动变化
    double curLat = defaultLat;
    double curLng = defaultLng;
    /**
     * Centre passed in through the intent; when it is set, start-up uses it and skips the location
     * fix.
     */
    LatLng apartLatLng;
    /**
     * locatedLatLng is the last location fix. suggestLatLng is the last picked suggestion and is
     * cleared on each new fix. Both go to positionMap together with the centre.
     */
    LatLng locatedLatLng;
    LatLng suggestLatLng;

    /**
     * Lets showPointList open the first polygon's popup automatically once per activity instance;
     * it is cleared the first time that happens.
     */
    boolean isShowFirstData = true;

    /**
     * Menu beans keyed by resource id, replaced on each menu load with resultInfo OK.
     * showPointList reads each result group's show type and border style here. Because the field
     * is static, it outlives this activity and is shared with any other instance.
     */
    public static HashMap<String, ResourcesMenuBean> allResourcesMenuDatas = new HashMap<>();
    /**
     * Set by MenuHandler when arg1 is 1. After that, a new centre from a fix or from the intent
     * goes straight to a point-list request instead of reloading the menu.
     */
    boolean hasMenuLoaded = false;
    /**
     * Taken from the intent extra "type" and passed to the menu adapter and to marker drawing. The
     * value "4" blocks the area popup both on tap and on the automatic first display.
     */
    public String menuDataShowtype = "";
    String pageTitle = "";
    String staffId = "";
    /**
     * Polygons from the last point-list reply, used for tap hit testing. The list is cleared
     * before each point-list request and again when a reply with data arrives.
     */
    ArrayList<ResourcesPointListBean> polygonDatas = new ArrayList<>();
    View offlineLayout;

    /**
     * These handlers are created during construction on the main thread, so the no-argument
     * Handler constructor binds them to the main looper, and replies sent from worker threads run
     * on the UI thread.
     */
    MenuHandler menuHandler = new MenuHandler(this);
    PointListHandler pointListHandler = new PointListHandler(this);
    AreaDetailHandler areaDetailHandler = new AreaDetailHandler(this);
    MarkerDetailHandler markerDetailHandler = new MarkerDetailHandler(this);

    // 当前城市名称
    private String curCityName = "杭州";
    // 当前城市ID
    private int curCityCode = 179;

    private RecyclerView offlineCityListView;
    private OfflineCityRecyclerAdapter offlineCityAdapter;
    /**
     * Built lazily by createOfflineCityPopup on first use, then reused for later shows.
     */
    private PopupWindow offlineCityPopup;
    // 当前省份名称
    String curProvinceName = "浙江省";
    // 子城市信息
    ArrayList<MKOLSearchRecord> childCityRecords = new ArrayList<>();
    // 离线数据下载状态
    HashMap<Integer, MKOLUpdateElement> localMapElements = new HashMap<>();
    // 地图上选中区域的数据标识
    public String selectedAreaIdStr = "";
    /**
     * Together with selectedAreaIdStr, this holds the name and tap point of the polygon whose
     * popup is shown. requestResourcesPointDetailDataByNet sends the name and id, and
     * showAreaDetail anchors the info window at the point.
     */
    public String selectedAreaNameStr = "";
    public LatLng selectedAreaLatLng = null;

    /**
     * Static and holding only a weak reference, so a queued reply does not keep a finished
     * activity alive, and a reply for a collected activity is dropped. Every handled reply first
     * removes the waiting view that requestMenuConfig added.
     */
    private static class MenuHandler extends Handler {
        private final WeakReference<SearchResourceMapWithSearchActivity> activityRef;

        public MenuHandler(SearchResourceMapWithSearchActivity act) {
            activityRef = new WeakReference<SearchResourceMapWithSearchActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SearchResourceMapWithSearchActivity activity = activityRef.get();
            if (activity != null) {
                CommonUtil.dismissWaitView(activity.waitingView);
                // arg1 carries the outcome: 1 is success with the reply object in obj, 0 is no
                // network, and 2 is a failure with the Exception in obj. Any other value only
                // dismisses the wait view.
                int messgeWhat = msg.arg1;
                if (1 == messgeWhat) {
                    activity.menuRtnData =  (CfgResourcesMenuRtnData) msg.obj;
                    activity.hasMenuLoaded = true;
                    activity.onMenuConfigLoaded();
                } else if (messgeWhat == 0) {
                    activity.showMenuRetryDialog(activity, activity.getString(R.string.network_not_available));
                } else if (2 == messgeWhat) {
                    activity.showMenuRetryDialog(activity, activity.getString(R.string.data_not_available2));
                    Toast.makeText(activity, "queryMapLayerCfg-" + ((Exception) msg.obj).toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Unlike the other handlers, this one is an inner class and calls resetMap before checking the
     * weak reference. The map is therefore cleared even on a failed reply, and resetMap uses the
     * outer instance's fields directly. A reply that comes after onDestroy released the map is
     * dropped.
     */
    private class PointListHandler extends Handler {
        private final WeakReference<SearchResourceMapWithSearchActivity> activityRef;

        public PointListHandler(SearchResourceMapWithSearchActivity act) {
            activityRef = new WeakReference<SearchResourceMapWithSearchActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (baiduMap == null) {
                return;
            }
            resetMap();
            SearchResourceMapWithSearchActivity activity = activityRef.get();
            if (activity != null) {
                CommonUtil.dismissWaitView(activity.waitingView);
                int messgeWhat = msg.arg1;
                if (1 == messgeWhat) {
                    activity.pointListRtnData = (ResourcesPointListRtnData) msg.obj;
                    // Drawing lands on a map that resetMap has just cleared, so overlays from the
                    // previous reply never pile up.
                    activity.showPointList();
                } else if (messgeWhat == 0) {
                    activity.showPointListRetryDialog(activity, activity.getString(R.string.network_not_available));
                } else if (2 == messgeWhat) {
                    activity.showPointListRetryDialog(activity, activity.getString(R.string.data_not_available2));
                    Toast.makeText(activity, "queryResourcesPointListNew-" + ((Exception) msg.obj).toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Handles replies to requestResourcesPointDetailDataByNet. Success shows the area popup; a
     * failure offers a retry that sends the request again with the selection fields as they are at
     * that moment.
     */
    private static class AreaDetailHandler extends Handler {
        private final WeakReference<SearchResourceMapWithSearchActivity> activityRef;

        public AreaDetailHandler(SearchResourceMapWithSearchActivity act) {
            activityRef = new WeakReference<SearchResourceMapWithSearchActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SearchResourceMapWithSearchActivity activity = activityRef.get();
            // A reply that comes after onDestroy released the map is dropped.
            if (activity != null && activity.baiduMap != null) {
                CommonUtil.dismissWaitView(activity.waitingView);
                int messgeWhat = msg.arg1;
                if (1 == messgeWhat) {
                    activity.areaDetailRtnData =  (ResourcesAreaDetailRtnData) msg.obj;
                    activity.showAreaDetail();
                } else if (messgeWhat == 0) {
                    activity.showPointDetailRetryDialog(activity, activity.getString(R.string.network_not_available));
                } else if (2 == messgeWhat) {
                    activity.showPointDetailRetryDialog(activity, activity.getString(R.string.data_not_available2));
                    Toast.makeText(activity, "queryResourcesPointDetailNew-" + ((Exception) msg.obj).toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Handles replies to requestResourcesMarkerDetailDataByNet. The retry dialog reuses the marker
     * id and point stored by that call.
     */
    private static class MarkerDetailHandler extends Handler {
        private final WeakReference<SearchResourceMapWithSearchActivity> activityRef;

        public MarkerDetailHandler(SearchResourceMapWithSearchActivity act) {
            activityRef = new WeakReference<SearchResourceMapWithSearchActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SearchResourceMapWithSearchActivity activity = activityRef.get();
            // A reply that comes after onDestroy released the map is dropped.
            if (activity != null && activity.baiduMap != null) {
                CommonUtil.dismissWaitView(activity.waitingView);
                int messgeWhat = msg.arg1;
                if (1 == messgeWhat) {
                    activity.markerDetailRtnData =  (ResourcesAreaDetailRtnData) msg.obj;
                    activity.showMarkerDetail();
                } else if (messgeWhat == 0) {
                    activity.showMarkerDetailRetryDialog(activity, activity.getString(R.string.network_not_available));
                } else if (2 == messgeWhat) {
                    activity.showMarkerDetailRetryDialog(activity, activity.getString(R.string.data_not_available2));
                    Toast.makeText(activity, "queryNearUserTask-" + ((Exception) msg.obj).toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Removes every map overlay and the MapUtil listener and marker state. It dereferences
     * baiduMap and mapUtil, so initMap must have run, and onDestroy calls it before nulling
     * baiduMap.
     */
    private void resetMap() {
        baiduMap.clear();
        mapUtil.removeAllListeners();
        mapUtil.clearAllMarkers();
    }

    /**
     * The shared centre changes only through this method. The same pair goes to the menu adapter,
     * which issues the point-list requests. Example: dragging the map until its centre is 30.1,
     * 120.2 leaves curLat at 30.1 and curLng at 120.2 here and in the adapter.
     */
    private void updateCurLocation(double currentLatitude, double currentLongtitude) {
        // 当前定位的经纬度
        curLat = currentLatitude;
        curLng = currentLongtitude;
        // 菜单组配置，刷新当前定位点
        menuListAdapter.refreshLocationData(curLat, curLng);
    }

    /**
     * Retry re-sends the area detail request with the selected name and id read at tap time;
     * cancel only closes the dialog.
     */
    private void showPointDetailRetryDialog(Activity act, String mesStr) {
        String hintMsg = act.getString(R.string.warm_hint);
        ConfirmDialog dialog = new ConfirmDialog(act, hintMsg, mesStr, act.getString(R.string.re_try),
                act.getString(R.string.cancle));
        dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
            @Override
            public void okEvent() {
                requestResourcesPointDetailDataByNet();
            }
            public void cancelEvent() {
            }
        });
        dialog.show();
    }

    /**
     * Must run after initViews, because it hands the map and MapUtil to menuListAdapter. It
     * creates the location helper, the map listeners, the suggestion search and the offline map,
     * and binds each of them to this activity.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.bdMapView);
        // MapView lifecycle forwarding starts here; onResume, onPause and onDestroy continue it.
        mapView.onCreate(this, savedInstanceState);
        mapView.showZoomControls(false);
        mapView.removeViewAt(1);
        baiduMap = mapView.getMap();
        mapUtil = new MapUtil(this, baiduMap);
        menuListAdapter.setMap(baiduMap, mapUtil);

        // ===== 定位 =====
        baiduLocation = new MyBaiduLocation(this, baiduMap);
        // Every fix from the location helper is routed to onLocationReceived.
        baiduLocation.setHandleLocation(new MyBaiduLocation.HandleLocationInfo() {

            @Override
            public void handleLocation(BDLocation location) {
                onLocationReceived(location);
            }
        });

        // 注册地图监听事件
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus arg0) {
                // Runs after any pan or zoom settles. The map centre becomes the shared centre and
                // the zoom is published through ModelContent. A point-list request follows only
                // when some menu layer is selected, so an idle map sends no query.
                Log.i("*** onMapStatusChangeFinish *** ", "=== mapStatus = " + arg0.toString());
                ModelContent.mapZoomLevel = arg0.zoom;
                updateCurLocation(arg0.target.latitude, arg0.target.longitude);
                if (menuListAdapter.hasSelectedMenuDatas()) {
                    requestPointListIfNeeded();
                }
            }

            @Override
            public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
                Log.i("...onMapStatusChangeStart...", "=== reason = " + arg1);
            }
        });

        BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapPoiClick(MapPoi arg0) {
            }

            @Override
            public void onMapClick(LatLng arg0) {
            }
        };

        // 触摸地图抬起时，选中所点位置的区域
        baiduMap.setOnMapTouchListener(mapTouchListener);

        // ===== 地址联想 =====
        suggestionSearch = SuggestionSearch.newInstance();
        // Results come back asynchronously to onGetSuggestionResult.
        suggestionSearch.setOnGetSuggestionResultListener(this);

        // init offlinemap module
        offlineMap = new MKOfflineMap();
        // init registers this activity for onGetOfflineMapState callbacks.
        offlineMap.init(this);
    }

    BaiduMap.OnMapTouchListener mapTouchListener = new BaiduMap.OnMapTouchListener() {

        @Override
        public void onTouch(MotionEvent arg0) {
            // Any gesture that ends with ACTION_UP reaches this point, so the spot under the
            // lifted finger is tested after a pan as well as after a tap. The screen pixel is
            // projected to map coordinates first.
            if (arg0.getAction() == MotionEvent.ACTION_UP) {
                Point centerPoint = new Point((int) arg0.getX(), (int) arg0.getY());
                LatLng latLng = baiduMap.getProjection().fromScreenLocation(centerPoint);
                Log.i("", arg0.getAction() + "=== onTouch MapUtil===" + latLng.toString());
                selectAreaAtLatLng(latLng);
            }
        }
    };

    /**
     * Needs a province from a location fix. A tap while the popup is showing dismisses it.
     * Otherwise the popup is built on first use and reused later, and each show refreshes the
     * download states through updateView.
     */
    private void toggleOfflineCityPopup(View v) {
        if (TextUtils.isEmpty(curProvinceName)) {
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
        offlineCityPopup.showAsDropDown(v, 0, 0);
        updateView();
    }

    /**
     * Handles one fix and then stops location updates, so a later fix needs restartLocation. The
     * province is set before loadOfflineCityData, which searches by it, and the centre is set
     * before positionMap and before the menu or point-list request, so all of them use the new
     * point.
     */
    private void onLocationReceived(BDLocation locData) {
        Log.i("", "有接收到定位. Type = " + locData.getLocType());
        if (locData == null || mapView == null) {
            HintUtil.tip(this, "定位失败");
            return;
        }

        // 获取当前所在省份
        curProvinceName = locData.getProvince();
        curCityName = locData.getCity();
        // A fix without a city code keeps the previous one; parseInt throws on a non-numeric code.
        if (!TextUtils.isEmpty(locData.getCityCode())) {
            curCityCode = Integer.parseInt(locData.getCityCode());
        }
        updateCurLocation(locData.getLatitude(), locData.getLongitude());
        Log.i("", "curProvinceNameStr = " + curProvinceName + " ;curCity = " + curCityName + curCityCode);
        Log.i("", "curLat = " + curLat + " ;curLon = " + curLng);

        // A fresh fix drops any earlier suggestion point before the centre, the fix and the
        // suggestion go to positionMap.
        locatedLatLng = new LatLng(curLat, curLng);
        suggestLatLng = null;
        baiduLocation.positionMap(locatedLatLng, locatedLatLng, suggestLatLng, true);
        baiduLocation.stopLocation();

        // Runs after the province update so the offline city list matches the new fix.
        loadOfflineCityData();

        // 获取目录数据
        if (!hasMenuLoaded) {
            requestMenuConfig();
        } else {
            // 获取当前定位点周边配置数据的标点数据
            requestPointListIfNeeded();
        }

        CommonUtil.showOfflineMapDownloadHintIfNeed(this, curCityName, offlineLayout);
    }

    /**
     * Every touch first closes the info window, restores the last highlighted marker icon and
     * hides the layer list, even when it hits no polygon. The first polygon in polygonDatas that
     * contains the point wins. Example: with A at index 0 overlapping B at index 1, a tap in the
     * overlap selects A.
     */
    private void selectAreaAtLatLng(LatLng latLng) {
        baiduMap.hideInfoWindow();
        mapUtil.recoveryPreMarkerIconStatus();
        hideBottomGridLayout();

        if (polygonDatas != null && polygonDatas.size() > 0) {
            boolean isInFlag = false;
            SpatialRelationUtil spatialRelationUtil = new SpatialRelationUtil();
            ResourcesPointListBean targetBean = null;
            Log.i("", ".....curPolygonDatas.size() = " + polygonDatas.size());
            for (ResourcesPointListBean bean : polygonDatas) {
                isInFlag = SpatialRelationUtil.isPolygonContainsPoint(bean.getAreaPointsLatLngDatas(), latLng);
                if (isInFlag) {
                    targetBean = bean;
                    break;
                }
            }
            // No match, or an empty polygon list, ends here with the popups already closed.
            if (!isInFlag) {
                return;
            }
            Log.i("", "isInFlag = " + isInFlag);
            // For type "4", a tap still closes popups but never opens one.
            if (!TextUtils.equals(menuDataShowtype, "4")) {
                // 点击地图的区域图层后 返回数据
                selectedAreaIdStr= targetBean.getAreaId();
                selectedAreaNameStr= targetBean.getAreaName();
                selectedAreaLatLng= latLng;
                showPopMessage(targetBean);
            }
        }
    }

    /**
     * Moves the map to the picked suggestion and hides the list and the keyboard. It then makes
     * the point the shared centre and requests resources around it. suggestLatLng keeps the point
     * so that later positionMapToCurrent calls pass it along.
     */
    private void locateSuggestPoi(SuggestionResult.SuggestionInfo suggestionInfo) {
        if (suggestionInfo == null) {
            return;
        }
        if (searchListView == null || mapView == null) {
            return;
        }

        searchListView.setVisibility(View.GONE);
        LatLng latLng = suggestionInfo.pt;
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.setMapStatus(u);
        CommonUtil.hideInput(this, searchEdit);
        if (latLng == null) {
            Log.i("", "....locateSuggestPoi.latLng == null....");
            return;
        }
        Log.i("", "....locateSuggestPoi.latLng != null...=>positionMap.标点");
        baiduLocation.positionMap(latLng, latLng, null, true);
        updateCurLocation(latLng.latitude, latLng.longitude);
        suggestLatLng = latLng;
        // 根据地址联想结果（经纬度）获取当前定位点周边数据
        requestPointListIfNeeded();
    }

    /**
     * An intent coordinate takes priority over a fix: it becomes the centre and drives the menu or
     * point-list request directly, and location stays off. Only without it is a fix started, and
     * the fix callback then does the same work.
     */
    private void locateInitial() {
        if (apartLatLng != null) {
            updateCurLocation(apartLatLng.latitude, apartLatLng.longitude);
            baiduLocation.positionMap(apartLatLng, null, null, true);
            // 获取目录数据
            if (!hasMenuLoaded) {
                requestMenuConfig();
            } else {
                // 获取当前定位点周边配置数据的标点数据
                requestPointListIfNeeded();
            }
        } else {
            restartLocation();
        }
    }

    /**
     * Retry repeats the point-list request through the menu adapter, centred on the current curLat
     * and curLng.
     */
    private void showPointListRetryDialog(Activity act, String mesStr) {
        String hintMsg = act.getString(R.string.warm_hint);
        ConfirmDialog dialog = new ConfirmDialog(act, hintMsg, mesStr, act.getString(R.string.re_try),
                act.getString(R.string.cancle));
        dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
            @Override
            public void okEvent() {
                requestPointListIfNeeded();
            }
            public void cancelEvent() {
            }
        });
        dialog.show();
    }

    /**
     * Loads the city list first when it is empty, so the adapter is built around a filled list.
     * The adapter receives the same list and map objects that this class later refreshes.
     */
    private void initOfflineCityList(View view) {
        if (childCityRecords.size() == 0) {
            loadOfflineCityData();
        }
        offlineCityListView = (RecyclerView) view.findViewById(R.id.offline_city_list);
        offlineCityListView.setLayoutManager(new LinearLayoutManager(this));
        offlineCityAdapter = new OfflineCityRecyclerAdapter(this, childCityRecords, localMapElements);
        offlineCityListView.setAdapter(offlineCityAdapter);
    }

    private void fillSearchText(SuggestionResult.SuggestionInfo suggestionInfo) {
        if (suggestionInfo == null) {
            return;
        }
        // 移除search_edit的TextChange监听事件，当用户选择地址联想list的item后到mapView时，不需要再触发监听，发起新的地址联想
        searchEdit.removeTextChangedListener(this);
        searchEdit.setText(suggestionInfo.key);
        searchEdit.setSelection(suggestionInfo.key.length());
        // Re-attached right after the text is set, so later typing starts suggestion searches
        // again.
        searchEdit.addTextChangedListener(this);
    }

    /**
     * resultInfo OK with at least one row shows the marker info list. OK with no rows only shows a
     * toast. Any other result offers a retry that includes the server's description.
     */
    private void showMarkerDetail() {
        if (TextUtils.equals(markerDetailRtnData.getResultInfo(), "OK")) {
            if (markerDetailRtnData.getDetailListData().size() > 0) {
                MapUtil.showMarkerListMessageInfo(this, baiduMap, markerDetailRtnData);
            } else {
                Toast.makeText(this, "暂无相关数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            showMarkerDetailRetryDialog(this, "获取提示详情数据失败:" + markerDetailRtnData.getResultDesc());
        }
    }

    /**
     * Retry calls the request again with the markerIdStr and markerLatLng stored by the last
     * request.
     */
    private void showMarkerDetailRetryDialog(Activity act, String mesStr) {
        String hintMsg = act.getString(R.string.warm_hint);
        ConfirmDialog dialog = new ConfirmDialog(act, hintMsg, mesStr, act.getString(R.string.re_try),
                act.getString(R.string.cancle));
        dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
            @Override
            public void okEvent() {
                requestResourcesMarkerDetailDataByNet(markerIdStr, markerLatLng);
            }
            public void cancelEvent() {
            }
        });
        dialog.show();
    }

    /**
     * Last requested marker id and point, stored so the marker retry dialog can repeat the same
     * request.
     */
    String markerIdStr;
    LatLng markerLatLng;
    /**
     * All three popup controls share popClickListener, which dispatches on the view id.
     */
    private void bindPopupButtons(View popUpView) {
        View outside = popUpView.findViewById(R.id.outside_tv);
        TextView cancle = (TextView) popUpView.findViewById(R.id.tv_cancle);
        TextView download = (TextView) popUpView.findViewById(R.id.tv_download);
        outside.setOnClickListener(popClickListener);
        cancle.setOnClickListener(popClickListener);
        download.setOnClickListener(popClickListener);
    }

    /**
     * Only resultInfo OK fills the menu, publishes the bean map and reveals the layer panel. Any
     * other result offers a retry that runs requestMenuConfig again.
     */
    private void onMenuConfigLoaded() {
        if (TextUtils.equals(menuRtnData.getResultInfo(), "OK")) {
            View menuLayoutView = findViewById(R.id.map_right_layer_layout);
            menuLayoutView.setVisibility(View.VISIBLE);
            allResourcesMenuDatas = menuRtnData.getAllResourcesMenuDatas();
            menuListAdapter.addListDatas(menuRtnData.getListData());
            menuListAdapter.notifyDataSetChanged();

            bottomLayerLayout.setVisibility(View.VISIBLE);
            menuListView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayerLayout.getLayoutParams();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int height = wm.getDefaultDisplay().getHeight();
            // The panel takes two fifths of the screen height with integer division. Example: a
            // 1920 px screen gives 1920 * 2 / 5 = 768 px.
            params.height = height * 2 / 5;
            bottomLayerLayout.setLayoutParams(params);

            // 由于是不可见的view，所以getHeight无法获取到宽高，所以需要用配置监听的方法去获取
            menuListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = menuListView.getWidth();
                    int height = menuListView.getHeight();
                    // The first layout pass can report zero size. The listener stays until both
                    // dimensions are positive, then removes itself, so each menu load starts
                    // exactly one point-list request from here.
                    if (width > 0 && height > 0) {
                        menuListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        requestPointListIfNeeded();
                    }
                }
            });
        } else {
            showMenuRetryDialog(this, "获取资源目录数据失败：" + menuRtnData.getResultDesc());
        }
    }

    /**
     * Retry starts a fresh menu-config request, which shows the wait view again.
     */
    private void showMenuRetryDialog(Activity act, String mesStr) {
        String hintMsg = act.getString(R.string.warm_hint);
        ConfirmDialog dialog = new ConfirmDialog(act, hintMsg, mesStr, act.getString(R.string.re_try),
                act.getString(R.string.cancle));
        dialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
            @Override
            public void okEvent() {
                requestMenuConfig();
            }
            public void cancelEvent() {
            }
        });
        dialog.show();
    }

    /**
     * Callers set the selection fields before calling. A bean with inline popup text is shown
     * directly at selectedAreaLatLng. A bean without it starts a detail request with
     * selectedAreaNameStr and selectedAreaIdStr, whose reply is shown through AreaDetailHandler.
     */
    public void showPopMessage(ResourcesPointListBean bean) {
        if (TextUtils.isEmpty(bean.getPopListDatasStr())) {
            requestResourcesPointDetailDataByNet();
        } else {
            String popListDatasStr = bean.getPopListDatasStr();
            // 弹出详情框
            mapUtil.showMessageInfo(SearchResourceMapWithSearchActivity.this, baiduMap, selectedAreaLatLng,
                    popListDatasStr, selectedAreaIdStr, bean.getMessageLineNum());
        }
    }

    /**
     * On OK, the fetched popup text is shown at the stored tap point. Otherwise a retry dialog
     * shows the server's description.
     */
    private void showAreaDetail() {
        if (TextUtils.equals(areaDetailRtnData.getResultInfo(), "OK")) {
            String popListDatasStr = areaDetailRtnData.getPopListDatasStr();
            mapUtil.showMessageInfo(SearchResourceMapWithSearchActivity.this, baiduMap, selectedAreaLatLng,
                    popListDatasStr, selectedAreaIdStr, areaDetailRtnData.getMessageLineNum());
        } else {
            showPointDetailRetryDialog(this, "获取提示详情数据失败:" + areaDetailRtnData.getResultDesc());
        }
    }

    /**
     * resultCode "0" means success. The map recentres, a circle with the reply's distance is drawn
     * around the centre, and each result group is drawn according to the show type of its menu
     * bean.
     */
    private void showPointList() {
        if (TextUtils.equals(pointListRtnData.getResultCode(), "0")) {
            // 地图移回当前定位点，重新标点
            positionMapToCurrent();
            // 绘制查询范围虚线圈
            mapUtil.drawDistanceCircle(new LatLng(curLat, curLng), pointListRtnData.getDistance());
            if (pointListRtnData.getResourcesPointList().size() < 1) {
                Toast.makeText(this, "没有可显示的数据", Toast.LENGTH_SHORT).show();
            } else {
                // Groups are keyed by resource id. HashMap iteration order is not defined, so
                // which group counts as first, and the order of polygonDatas, can differ between
                // replies.
                HashMap<String, ArrayList> classedDatas = pointListRtnData.getClassedResourcesPointDatas();
                Set<String> keySet = classedDatas.keySet();
                polygonDatas.clear();

                String firstShowType = "";
                ArrayList currentListDatas;
                for (String resourceId : keySet) {
                    currentListDatas = classedDatas.get(resourceId);
                    ResourcesMenuBean menuBean = allResourcesMenuDatas.get(resourceId);
                    String showType = menuBean.getShowType();
                    if (TextUtils.isEmpty(firstShowType)) {
                        firstShowType = showType;
                    }
                    if ("polygon".equalsIgnoreCase(showType)) {
                        String borderLineType = menuBean.getBorderStyle();
                        if ("solid".equalsIgnoreCase(borderLineType)) {
                            // 标出Polygon，实线
                            for (ResourcesPointListBean polygonData : (ArrayList<ResourcesPointListBean>) currentListDatas) {
                                // A polygon needs at least three vertices to be drawn. A group
                                // whose border style is neither solid nor dashed draws nothing.
                                if (polygonData.getAreaPointsLatLngDatas().size() > 2) {
                                    mapUtil.drawPolygonSolid(menuBean, polygonData, baiduMap);
                                }
                            }
                        } else if ("dashed".equalsIgnoreCase(borderLineType)) {
                            // 标出Polygon，虚线
                            for (ResourcesPointListBean polygonData : (ArrayList<ResourcesPointListBean>) currentListDatas) {
                                if (polygonData.getAreaPointsLatLngDatas().size() > 2) {
                                    mapUtil.drawPolygonDashed(menuBean, polygonData, baiduMap);
                                }
                            }
                        }
                        // Every polygon of the group is added for hit testing, whether or not it
                        // was drawn.
                        polygonDatas.addAll(currentListDatas);
                    } else if ("marker".equalsIgnoreCase(showType)) {
                        mapUtil.addMarkerImgOverLay(currentListDatas, menuBean, resourceId, menuDataShowtype);
                    }
                }

                Log.i("", "isShowFirstData = " + isShowFirstData);
                // The automatic popup needs three things: the first group is polygons, this is the
                // first time, and the type is not "4". Example: a first reply with two polygon
                // groups opens the popup for polygonDatas[0], and later replies do not.
                if ("polygon".equalsIgnoreCase(firstShowType)
                        && isShowFirstData
                        && !TextUtils.equals(menuDataShowtype, "4")) {
                    if (!polygonDatas.isEmpty()) {
                        ResourcesPointListBean targetBean = polygonDatas.get(0);
                        isShowFirstData = false;

                        selectedAreaIdStr = targetBean.getAreaId();
                        selectedAreaNameStr = targetBean.getAreaName();
                        // With no tap point available, the popup is anchored at the polygon's
                        // first vertex.
                        selectedAreaLatLng = targetBean.getAreaPointsLatLngDatas().get(0);
                        showPopMessage(targetBean);
                    }
                }
            }
        } else {
            CommonUtil.showFailedHintView(failedView, pointListRtnData.getResultInfo());
        }
        // Runs after both the success and the failure branch.
        baiduMap.getUiSettings().setAllGesturesEnabled(true);
    }

    /**
     * Runs before initViews, which passes menuDataShowtype and staffId into the menu adapter. The
     * start coordinate is used only when both strings are non-empty. Double.parseDouble throws
     * NumberFormatException on non-numeric text.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            menuDataShowtype = intent.getStringExtra("type");
            pageTitle = intent.getStringExtra("title");
            staffId = intent.getStringExtra("staffId");
            String latStr = intent.getStringExtra("apartLat");
            String lngStr = intent.getStringExtra("apartLng");
            if (!StringUtil.isEmpty(latStr) && !StringUtil.isEmpty(lngStr)) {
                double lat = Double.parseDouble(latStr);
                double lng = Double.parseDouble(lngStr);
                apartLatLng = new LatLng(lat, lng);
            }
            if (!TextUtils.isEmpty(pageTitle)) {
                ((TextView) findViewById(R.id.tv_title)).setText(pageTitle);
            }
        }
    }

    /**
     * searchCity with the province must return exactly one record, whose child cities become the
     * list. No province, no result or several matches end with a toast. The download states are
     * then rebuilt into localMapElements, keyed by cityID, and passed to CommonUtil together with
     * the current city code.
     */
    private void loadOfflineCityData() {
        Log.i("", "getOfflineCityDatas...curProvinceNameStr = " + curProvinceName);
        String mesStr = "";
        if (TextUtils.isEmpty(curProvinceName)) {
            mesStr = "获取当前城市名称失败";
        } else {
            // 根据省份名称，获取所有相关城市
            ArrayList<MKOLSearchRecord> offlineProvinceList = offlineMap.searchCity(curProvinceName);

            if (offlineProvinceList == null || offlineProvinceList.size() != 1) {
                mesStr = "不支持该城市离线地图";
            } else {
                childCityRecords = offlineProvinceList.get(0).childCities;
                if (childCityRecords == null) {
                    childCityRecords = new ArrayList<MKOLSearchRecord>();
                }
                Log.i("", "getOfflineCityDatas...curChildCityDatas.size() = " + childCityRecords.size());
                // 获取已下过或正在下的城市信息
                ArrayList<MKOLUpdateElement> localMapList = offlineMap.getAllUpdateInfo();
                if (localMapList != null) {
                    Log.i("", "localMapList.size() = " + localMapList.size());
                    localMapElements.clear();
                    for (MKOLUpdateElement mkolUpdateElement : localMapList) {
                        localMapElements.put(mkolUpdateElement.cityID, mkolUpdateElement);
                    }

                    // 获取当前城市离线地图信息
                    CommonUtil.setCurCityOfflineMapDownloadStatus(curCityCode, localMapElements);
                }
                // Success returns here and skips the toast at the end.
                return;
            }
        }

        Toast.makeText(this, mesStr, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs waitingView, failedView, menuDataShowtype and staffId to be set already. The adapter
     * receives pointListHandler, so point-list replies arrive there.
     */
    private void initViews() {
        bottomLayerLayout = (RelativeLayout) findViewById(R.id.popwindow_bottom_layer_list_layout);

        findViewById(R.id.my_location_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartLocation();
            }
        });

        menuListView = (RecyclerView) findViewById(R.id.resource_menu_listview);
        menuListView.setLayoutManager(new LinearLayoutManager(this));
        menuListAdapter = new CfgResourceMenuListAdapter(this, menuRtnData.getListData(), waitingView,
                failedView, pointListHandler, menuDataShowtype, staffId);
        menuListView.setAdapter(menuListAdapter);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        // search_edit的TextChangeListener监听,
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(editorActionListener);
        searchDeleteView = findViewById(R.id.search_edit_delete);
        searchDeleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides the delete button and the
                // suggestion list.
                searchEdit.setText("");
            }
        });
        searchListView = (RecyclerView) findViewById(R.id.searchList);
        searchListView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new SearchRecyclerAdapter();
        searchAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuggestionResult.SuggestionInfo info = searchAdapter.getItemSuggestInfo(position);
                Log.i("", "....mSearchAdaper.onItemClick...=>locateSuggestPoint.");
                // Locates first, then fills the text with the watcher detached, so picking an item
                // does not start another suggestion search.
                locateSuggestPoi(info);
                fillSearchText(info);
            }
        });
        searchListView.setAdapter(searchAdapter);
        searchListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滚动状态变化时，收起键盘
                CommonUtil.hideInput(SearchResourceMapWithSearchActivity.this, searchEdit);
            }
        });
    }

    /**
     * Builds a full-screen focusable popup from its layout. The city list is filled before the
     * height rule is checked, because that rule depends on the number of cities.
     */
    private void createOfflineCityPopup() {
        LayoutInflater mInflater = getLayoutInflater();
        View view = mInflater.inflate(R.layout.popwindow_offline_city_layout, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.dialog_ll);

        offlineCityPopup = new PopupWindow(view, getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getHeight(), true);
        offlineCityPopup.setAnimationStyle(R.style.popupwindow_anim_style);
        offlineCityPopup.setBackgroundDrawable(new ColorDrawable());

        initOfflineCityList(view);
        // With eight or more cities, the dialog area takes seven eighths of the screen height.
        // Example: 1920 px gives 1680 px. Fewer cities keep the layout's own height.
        if (childCityRecords.size() >= 8) {
            // 设置dialog布局大小
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int height = wm.getDefaultDisplay().getHeight();
            params.height = height * 7 / 8;
            relativeLayout.setLayoutParams(params);
        }
        bindPopupButtons(view);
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
            public void onClick(View v) {
                // Toggles only between VISIBLE and GONE; an INVISIBLE list is left as it is.
                if (menuListView.getVisibility() == View.VISIBLE) {
                    menuListView.setVisibility(View.GONE);
                } else if (menuListView.getVisibility() == View.GONE) {
                    menuListView.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.zoom_in_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
            }
        });
        findViewById(R.id.zoom_out_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Recentres on the shared centre and also passes the last fix and suggestion point. It passes
     * false where the fix and suggestion paths pass true.
     */
    private void positionMapToCurrent() {
        LatLng latLng = new LatLng(curLat, curLng);
        baiduLocation.positionMap(latLng, locatedLatLng, suggestLatLng, false);
    }

    /**
     * Stops before starting so the client restarts from a stopped state. The next fix reaches
     * onLocationReceived, which stops it again.
     */
    private void restartLocation() {
        baiduLocation.stopLocation();
        baiduLocation.startLocation();
    }

    /**
     * Pairs with MenuHandler: the wait view added here is removed when any reply arrives. The
     * thread receives menuRtnData, and the handler replaces the field with the reply object.
     */
    private synchronized void requestMenuConfig() {
        CommonUtil.addWaitView(waitingView);
        new GetCfgResourcesMenuDatasThread(SearchResourceMapWithSearchActivity.this, menuHandler, menuRtnData,
                menuDataShowtype, staffId).start();
    }

    /**
     * Clears the hit-test polygons first, so a tap during the request matches nothing from the old
     * reply. The request itself is left to the menu adapter.
     */
    private void requestPointListIfNeeded() {
        polygonDatas.clear();
        menuListAdapter.requestResourcesPointListDataIfNeed();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Reads the field instead of the Editable argument. A request needs both a city name and
        // non-empty text. The list is hidden while the request runs, and onGetSuggestionResult
        // shows it again.
        String editText = searchEdit.getText().toString();
        Log.i("", "afterTextChanged...curCityName = " + curCityName);
        if (!TextUtils.isEmpty(curCityName) && !TextUtils.isEmpty(editText)) {
            if (searchListView.getVisibility() == View.VISIBLE) {
                searchListView.setVisibility(View.GONE);
            }
            suggestionSearch.requestSuggestion((new SuggestionSearchOption()).city(curCityName).keyword(editText));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    /*
     * 隐藏资源目录列表
     */
    public void hideBottomGridLayout() {
        if (menuListView.getVisibility() == View.VISIBLE) {
            menuListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the overlays and the adapter's layer selections before leaving.
        resetMap();
        if (menuListAdapter != null) {
            menuListAdapter.clearSelectedDatas();
        }
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtil.setTranslucentStatusBar(this);
        CommonUtil.setAndroidNativeLightStatusBar(this, false);
        setContentView(R.layout.activity_search_resource_map_with_sheet_new);

        waitingView = findViewById(R.id.waiting_linearLayout);
        failedView = findViewById(R.id.failed_rl);

        // Order matters. The extras feed initViews, which must build the adapter before initMap
        // hands it the map, and locateInitial needs baiduLocation from initMap.
        readIntentExtras();
        initViews();
        initMap(savedInstanceState);
        bindClickListeners();

        // 处理当前定位点
        locateInitial();
    }

    @Override
    public void onDestroy() {
        // resetMap runs while the map still exists. Nulling baiduMap afterwards is the signal that
        // PointListHandler, AreaDetailHandler and MarkerDetailHandler check to drop late replies.
        resetMap();
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }
        if (offlineMap != null) {
            offlineMap.destroy();
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
            baiduMap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onGetOfflineMapState(int type, int state) {
        // For download updates, state is the city id passed to getUpdateInfo. The list refreshes
        // only when a city reaches ratio 100, not on every progress step.
        switch (type) {
            case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                MKOLUpdateElement update = offlineMap.getUpdateInfo(state);
                // 处理下载进度更新提示
                if (update != null && update.ratio == 100) {
                    Log.i("OfflineDemo", "...onGetOfflineMapState....ratio = " + update.ratio);
                    updateView();
                }
            }
            break;
            case MKOfflineMap.TYPE_NEW_OFFLINE:
                // 有新离线地图安装
                Log.i("OfflineDemo", String.format("add offlinemap num:%d", state));
                break;
            case MKOfflineMap.TYPE_VER_UPDATE:
                // 版本更新提示
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A null result or RESULT_NOT_FOUND shows a toast and leaves the list as it is.
        if (res == null || res.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        List<SuggestionResult.SuggestionInfo> suggesInfos = res.getAllSuggestions();
        if (suggesInfos == null) {
            return;
        }
        Log.i("", "...onGetSuggestionResult...suggesInfos.size() = " + suggesInfos.size());

        // Only suggestions with coordinates are kept. The loop walks a copy because removing from
        // a list while iterating over it with for-each throws ConcurrentModificationException.
        // Example: three suggestions with the middle one lacking pt leave two rows.
        List<SuggestionResult.SuggestionInfo> suggesInfos2 = new ArrayList<>();
        suggesInfos2.addAll(suggesInfos);
        for (SuggestionResult.SuggestionInfo info : suggesInfos2) {
            if (info.pt == null) {
                suggesInfos.remove(info);
            }
        }
        Log.i("", "after.processed....suggesInfos.size() = " + suggesInfos.size());
        searchListView.setVisibility(View.VISIBLE);
        if (searchAdapter == null) {
            searchAdapter = new SearchRecyclerAdapter(suggesInfos);
        } else {
            searchAdapter.updateData(suggesInfos);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView needs the activity's pause and resume forwarded to it; onResume does the same.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding the screen stops the location client and the my-location layer. Nothing in
        // onStart or onResume turns them back on.
        baiduMap.setMyLocationEnabled(false);
        baiduLocation.stopLocation();
    }

    @Override
    public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
        // Empty text hides the delete button and the suggestion list; any text shows the button.
        if (TextUtils.isEmpty(text)) {
            searchDeleteView.setVisibility(View.GONE);
            if (searchListView.getVisibility() == View.VISIBLE) {
                searchListView.setVisibility(View.GONE);
            }
        } else {
            searchDeleteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public, so it can be started from outside the activity. It stores the id and point for the
     * retry dialog before starting the worker thread, which replies to markerDetailHandler.
     */
    public synchronized void requestResourcesMarkerDetailDataByNet(String markerIdStr, LatLng markerLatLng) {
        CommonUtil.addWaitView(waitingView);
        this.markerIdStr = markerIdStr;
        this.markerLatLng = markerLatLng;
        new GetResourcesMarkerDetailDatasThread(SearchResourceMapWithSearchActivity.this, markerDetailHandler,
                markerIdStr, markerLatLng, markerDetailRtnData).start();
    }
    /**
     * Sends the selection name and id as they are at call time; showAreaDetail later reads
     * selectedAreaLatLng for the popup position.
     */
    public synchronized void requestResourcesPointDetailDataByNet() {
        CommonUtil.addWaitView(waitingView);
        new GetResourcesDetailDatasThread(SearchResourceMapWithSearchActivity.this, areaDetailHandler,
                selectedAreaNameStr, selectedAreaIdStr, areaDetailRtnData).start();
    }

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The search key only hides the keyboard and consumes the event, because suggestion
            // searches are already driven by text changes.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Log.i("", "actionId == EditorInfo.IME_ACTION_SEARCH");
                CommonUtil.hideInput(SearchResourceMapWithSearchActivity.this, searchEdit);
                return true;
            }
            return false;
        }
    };

    /**
     * Rebuilds localMapElements in place because the city adapter holds the same map instance. The
     * list is redrawn only if the popup has been built. A null update list keeps the old entries.
     */
    public void updateView() {
        ArrayList<MKOLUpdateElement> localMapList = offlineMap.getAllUpdateInfo();
        if (localMapList != null) {
            localMapElements.clear();
            for (MKOLUpdateElement mkolUpdateElement : localMapList) {
                localMapElements.put(mkolUpdateElement.cityID, mkolUpdateElement);
            }
        }
        Log.i("", "localMapListHm.size() = " + localMapElements.size());
        if (offlineCityAdapter != null) {
            offlineCityAdapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener popClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.outside_tv:
                case R.id.tv_cancle:
                    if (offlineCityPopup == null) {
                        return;
                    }
                    offlineCityPopup.dismiss();
                    break;
                // Starts a download for each selected city id, shows a toast only if at least one
                // was started, then closes the popup.
                case R.id.tv_download:
                    // 根据城市ID获取下载任务信息，开始下载任务
                    ArrayList<Integer> selectedCityIds = new ArrayList<>();
                    if (offlineCityAdapter != null) {
                        selectedCityIds = offlineCityAdapter.getSelectedCityIds();
                    }
                    Log.i("", "selectedCityIds.size() = " + selectedCityIds.size());
                    for (int cityId : selectedCityIds) {
                        offlineMap.start(cityId);
                    }
                    if (selectedCityIds.size() > 0) {
                        Toast.makeText(SearchResourceMapWithSearchActivity.this, "开始后台下载离线地图", Toast.LENGTH_SHORT).show();
                    }

                    if (offlineCityPopup == null) {
                        return;
                    }
                    offlineCityPopup.dismiss();
                    break;
            }
        }
    };
}
