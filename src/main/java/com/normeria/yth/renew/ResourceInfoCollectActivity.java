/*
 * Runs a map screen for resource information collection: it locates the user on a Baidu map, loads
 * the pending task list, plots sub-task markers for the tasks selected in that list, offers
 * place-name suggestions, and downloads offline maps for the cities of the current province.
 * onCreate reads staffId, builds ResourceInfoCollectFunc with it, then calls initMap, initViews
 * and startLocating in that order, because the location callback uses the views and the func
 * object. Each successful fix updates the shared province, city, city code and curLat/curLon, then
 * loads offline city data and requests tasks. The public do* methods and
 * showRequestDataFailedDialog handle loaded or failed task data held in the public taskListRtnData
 * and taskChildListRtnData fields.
 */
package com.normeria.yth.renew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.comp.dialog.impl.ConfirmDialogEvent;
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
import com.normeria.yth.adapter.ResourceInfoCollectTaskRecyclerAdapter;
import com.normeria.yth.adapter.SearchRecyclerAdapter;
import com.normeria.yth.bean.TaskChildBean;
import com.normeria.yth.bean.TaskChildListRtnData;
import com.normeria.yth.bean.TaskListRtnData;
import com.normeria.yth.func.ResourceInfoCollectFunc;
import com.normeria.yth.location.MyBaiduLocation;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类名称：ResourceInfoCollectActivity
 * 类描述：资源信息采集主界面
 */
public class ResourceInfoCollectActivity extends Activity implements TextWatcher, OnGetSuggestionResultListener, MKOfflineMapListener {
    /**
     * Opens the offline city popup when clicked, and is also handed to CommonUtil to show the
     * offline download hint after a location fix.
     */
    View offlineLayout;
    /**
     * Toggled between GONE and VISIBLE by the list button; hidden whenever the map settles with
     * tasks selected, a search starts, or a marker card opens.
     */
    RelativeLayout taskListBottomSheetLayout;
    TextView noDataHint;
    RecyclerView taskListRecyclerView;
    EditText searchEdit;
    View searchEditDeleteView;
    RecyclerView searchRecyclerView;
    /**
     * Created in initSearchView and refreshed through updateData whenever suggestions arrive.
     */
    SearchRecyclerAdapter searchAdapter;
    private RecyclerView offlineCityRecyclerView;
    private OfflineCityRecyclerAdapter offlineCityAdapter;

    // 待办任务
    public TaskListRtnData taskListRtnData = new TaskListRtnData();

    // 待办子任务
    public TaskChildListRtnData taskChildListRtnData = new TaskChildListRtnData();
    /**
     * Stays null until the first task list is loaded; its selected tasks drive every sub-task
     * request made from this screen.
     */
    public ResourceInfoCollectTaskRecyclerAdapter bottomTaskListAdapter;

    // 所选的 标点卡片数据
    public TaskChildBean selectedMarkerData = new TaskChildBean();

    // 任务数据请求功能
    public ResourceInfoCollectFunc mNearMarketingFunc;

    // 员工工号
    public String staffId = "";

    /**
     * Set when a suggestion is picked and reset to null on every new location fix, so positionMap
     * receives a search point only until the next fix.
     */
    LatLng searchLatLng;    // 搜索位置经纬度

    /**
     * Start values for curLat/curLon, used until the first fix or the first map move replaces
     * them.
     */
    double defaultLat = 30.220651;  // 默认纬度
    double defaultLon = 120.215096; // 默认经度
    public double curLat = defaultLat;
    public double curLon = defaultLon;

    /**
     * Holds the last location fix as a LatLng; it is passed to positionMap as both of its first
     * two points.
     */
    LatLng curLatLng;

    public CardView userCardView;
    public View waitingView;

    // 是否已加载待办任务
    boolean taskListLoaded = false;

    /**
     * The map, the locator and the marker helper are created in initMap; most handlers assume
     * initMap has already run.
     */
    private BaiduMap baiduMap;
    private MyBaiduLocation baiduLocation;
    private MapUtil mapUtil;

    /**
     * 清除所有地图标点覆盖物
     */
    private void clearMapOverlays() {
        // Clears the map's own overlays, then the helper's listeners and its marker bookkeeping,
        // so the helper holds no markers that are no longer drawn.
        baiduMap.clear();
        mapUtil.removeAllListeners();
        mapUtil.clearAllMarkers();
    }

    /**
     * Single setter for the shared coordinates, used by location fixes, map moves and suggestion
     * picks; whichever happened last wins.
     */
    private void updateCurLatLon(double lat, double lon){
        curLat = lat;
        curLon = lon;
    }

    /**
     * The IME search key only hides the keyboard and consumes the event by returning true;
     * suggestions are requested from afterTextChanged instead, and other actions return false so
     * default handling runs.
     */
    TextView.OnEditorActionListener searchEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Log.i("", "actionId == EditorInfo.IME_ACTION_SEARCH");
                CommonUtil.hideInput(ResourceInfoCollectActivity.this, searchEdit);
                return true;
            }
            return false;
        }
    };

    /**
     * 初始化地图
     *
     * @param savedInstanceState
     */
    private void initMap(Bundle savedInstanceState) {
        // MapView needs onCreate with the saved state before getMap and before the lifecycle
        // forwarding in onResume, onPause and onDestroy.
        mapView = (MapView) findViewById(R.id.bdMapView);
        mapView.onCreate(this, savedInstanceState);
        mapView.showZoomControls(false);

        mapView.removeViewAt(1); //去掉百度地图自带的缩放控件
        baiduMap = mapView.getMap();

        // MapUtil wraps baiduMap for marker drawing and icon state, so it must be built after
        // getMap.
        mapUtil = new MapUtil(this, baiduMap);

        // 初始化定位
        baiduLocation = new MyBaiduLocation(this, baiduMap);
        // Every fix from MyBaiduLocation is routed to onLocationReceived.
        baiduLocation.setHandleLocation(new MyBaiduLocation.HandleLocationInfo() {
            @Override
            public void handleLocation(BDLocation location) {
                onLocationReceived(location);
            }
        });

        // 设置监听
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Called after each drag, zoom or animated move. The new map centre becomes
            // curLat/curLon, and if any tasks are still selected the sheet and card are hidden and
            // sub-tasks are requested again for the new view.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Log.i("", "mapStatus = " + mapStatus.toString());
                LatLng latLng = mapStatus.target;
                updateCurLatLon(latLng.latitude, latLng.longitude);

                // 若仍有选中的待办任务
                if (bottomTaskListAdapter != null && bottomTaskListAdapter.getSelectedDatas().size() > 0) {
                    // 隐藏任务列表
                    hideTaskListBottomSheet();
                    hideUserDetailCardviewLayout();
                    mNearMarketingFunc.requestTaskChildListDataByNet(bottomTaskListAdapter.getSelectedDatas());
                }
            }
        });

        // 初始化搜索模块，注册事件监听
        suggestionSearch = SuggestionSearch.newInstance();
        // This activity implements OnGetSuggestionResultListener, so suggestion results arrive in
        // onGetSuggestionResult.
        suggestionSearch.setOnGetSuggestionResultListener(this);

        // init registers this activity as the MKOfflineMapListener, so download progress arrives
        // in onGetOfflineMapState.
        offlineMap = new MKOfflineMap();
        offlineMap.init(this);
    }

    /**
     * Default province used for offline city lookup until a fix supplies the real one; an empty
     * value disables the offline popup.
     */
    String curProvinceName = "浙江省";
    /**
     * Cities of the current province, filled by loadOfflineCityData from the single province
     * record's childCities.
     */
    ArrayList<MKOLSearchRecord> offlineChildCities = new ArrayList<MKOLSearchRecord>();
    /**
     * Installed offline maps keyed by cityID, so the adapter can look up each city's download
     * status.
     */
    HashMap<Integer, MKOLUpdateElement> localMapUpdateInfos = new HashMap<>();

    /**
     * 显示离线地图下载对话框
     *
     * @param view
     */
    private void showOfflineCityPopup(View view) {
        // Acts as a toggle: a showing popup is dismissed, otherwise it is built on first use,
        // shown under the clicked view, and its download states are refreshed.
        if (TextUtils.isEmpty(curProvinceName)) {
            Toast.makeText(this, "省份获取失败，暂时无法使用", Toast.LENGTH_SHORT).show();
            return;
        }
        if (offlineCityPopupWindow != null && offlineCityPopupWindow.isShowing()) {
            offlineCityPopupWindow.dismiss();
        } else {
            // The popup is created only once; later openings reuse it and refresh status through
            // updateView.
            if (offlineCityPopupWindow == null) {
                createOfflineCityPopup();
            }
            offlineCityPopupWindow.showAsDropDown(view, 0, 0);
            updateView();
        }
    }

    /**
     * 下载对话框 Dialog
     */
    private PopupWindow offlineCityPopupWindow;

    private void createOfflineCityPopup() {
        View offlineCityPopupView = getLayoutInflater().inflate(R.layout.popwindow_offline_city_layout, null);
        RelativeLayout tempRl = (RelativeLayout) offlineCityPopupView.findViewById(R.id.dialog_ll);

        // Sized to the full display and focusable, so it takes input while it is open; a
        // background drawable is set so outside touches and back can close it.
        offlineCityPopupWindow = new PopupWindow(offlineCityPopupView, getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getHeight(), true);
        offlineCityPopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
        offlineCityPopupWindow.setBackgroundDrawable(new ColorDrawable());

        initOfflineCityList(offlineCityPopupView);

        // For eight or more cities the dialog body is capped at 7/8 of the screen height, for
        // example 1920 px gives 1680 px, leaving room for the outside area that closes the popup.
        if (offlineChildCities.size() >= 8) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tempRl.getLayoutParams();
            layoutParams.height = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight() * 7 / 8;
            tempRl.setLayoutParams(layoutParams);
        }

        bindPopupClickListeners(offlineCityPopupView);
    }

    /**
     * 初始化离线城市下载列表
     *
     * @param view
     */
    private void initOfflineCityList(View view) {
        // City data is loaded here only if no fix has filled it yet, so the list is not searched
        // twice.
        if (offlineChildCities.size() == 0) {
            this.loadOfflineCityData();
        }

        offlineCityRecyclerView = (RecyclerView) view.findViewById(R.id.offline_city_list);

        LinearLayoutManager offlineCityLayoutManager = new LinearLayoutManager(this);
        offlineCityRecyclerView.setLayoutManager(offlineCityLayoutManager);

        // The adapter receives localMapUpdateInfos, which is only cleared and refilled later,
        // never replaced, so updateView plus notifyDataSetChanged can refresh the shown states.
        offlineCityAdapter = new OfflineCityRecyclerAdapter(this, offlineChildCities, localMapUpdateInfos);
        offlineCityRecyclerView.setAdapter(offlineCityAdapter);
    }

    /**
     * 为下载离线地图的对话框绑定点击事件
     *
     * @param view
     */
    private void bindPopupClickListeners(View view) {
        // All three views share one listener, which tells them apart by view id.
        View remoteOutSideTv = view.findViewById(R.id.outside_tv);
        TextView controlCancleTv = (TextView) view.findViewById(R.id.tv_cancle);
        TextView controlDownloadTv = (TextView) view.findViewById(R.id.tv_download);
        remoteOutSideTv.setOnClickListener(offlinePopupClickListener);
        controlCancleTv.setOnClickListener(offlinePopupClickListener);
        controlDownloadTv.setOnClickListener(offlinePopupClickListener);
    }

    /**
     * 离线地图下载功能
     *
     */
    private void loadOfflineCityData() {
        // Looks up the province by name, expects exactly one record, and takes that record's
        // childCities as the selectable list. It then rebuilds the installed-map table by cityID
        // and lets CommonUtil mark the download status of the current city code.
        Log.i("", "getOfflineCityDatas...curProvinceNameStr = " + curProvinceName);

        if (TextUtils.isEmpty(curProvinceName)) {
            Toast.makeText(this, "获取当前城市名称失败", Toast.LENGTH_SHORT).show();
            return;
        } else {
            ArrayList<MKOLSearchRecord> allProvinceOfflineMapSupportList = offlineMap.searchCity(curProvinceName);
            // Zero matches or an ambiguous result with several records both count as unsupported,
            // and the previous city list is kept.
            if (allProvinceOfflineMapSupportList == null || allProvinceOfflineMapSupportList.size() != 1) {
                Toast.makeText(this, "不支持该城市离线地图", Toast.LENGTH_SHORT).show();
                return;
            }
            // 当前省份行政区域的所有城市列表
            offlineChildCities = allProvinceOfflineMapSupportList.get(0).childCities;
            // A province record without child cities becomes an empty list, so later size checks
            // and the adapter never see null.
            if (offlineChildCities == null) {
                offlineChildCities = new ArrayList<MKOLSearchRecord>();
            }
            Log.i("", "getOfflineCityDatas...curChildCityDatas.size() = " + offlineChildCities.size());

            // 设置计算当前城市的下载状态（已下载、更新、未下载）
            ArrayList<MKOLUpdateElement> localMapList = offlineMap.getAllUpdateInfo();
            // With no installed-map info the old table is kept and the current city's status is
            // not recomputed.
            if (localMapList != null) {
                Log.i("", "localMapList.size() = " + localMapList.size());
                localMapUpdateInfos.clear();
                for (MKOLUpdateElement temp : localMapList) {
                    localMapUpdateInfos.put(temp.cityID, temp);
                }
                CommonUtil.setCurCityOfflineMapDownloadStatus(curCityCode, localMapUpdateInfos);
            }
        }
    }

    /*
    * 更新view
     */
    public void updateView(){
        // Rebuilds the cityID table from the offline map's current state, then redraws the popup
        // list if it exists; a null result leaves the previous entries in place.
        ArrayList<MKOLUpdateElement> localMapList = offlineMap.getAllUpdateInfo();
        if (localMapList != null) {
            localMapUpdateInfos.clear();
            for (MKOLUpdateElement temp : localMapList) {
                localMapUpdateInfos.put(temp.cityID, temp);
            }
        }
        Log.i("", "localMapListHm.size() = " + localMapUpdateInfos.size());
        if (offlineCityAdapter != null) {
            offlineCityAdapter.notifyDataSetChanged();
        }
    }

    private MapView mapView = null;

    private SuggestionSearch suggestionSearch = null;
    private MKOfflineMap offlineMap = null;
    /**
     * City used to scope suggestion searches; an empty value makes afterTextChanged skip the
     * request.
     */
    private String curCityName = "杭州";
    /**
     * Replaced by the numeric city code of each fix that has one.
     */
    private int curCityCode = 179;

    /**
     * Cancel and the outside area only dismiss the popup. Download starts a background download
     * for each city id the adapter reports as selected, shows a toast only when at least one was
     * started, then dismisses.
     */
    private View.OnClickListener offlinePopupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.tv_cancle || i == R.id.outside_tv) {
                if (offlineCityPopupWindow == null) {
                    return;
                }
                offlineCityPopupWindow.dismiss();
            } else if (i == R.id.tv_download) {
                ArrayList<Integer> selectedCityIds = new ArrayList<>();
                if(offlineCityAdapter != null){
                    selectedCityIds = offlineCityAdapter.getSelectedCityIds();
                }
                Log.i("", "selectedCityIds.size() = " + selectedCityIds.size());
                for (int cityId : selectedCityIds) {
                    offlineMap.start(cityId);
                }
                if (selectedCityIds.size() > 0) {
                    Toast.makeText(ResourceInfoCollectActivity.this, "开始后台下载离线地图", Toast.LENGTH_SHORT).show();
                }
                if (offlineCityPopupWindow == null) {
                    return;
                }
                offlineCityPopupWindow.dismiss();
            }
        }
    };

    /**
     * 处理定位结果
     *
     * @param location
     */
    private void onLocationReceived(BDLocation location) {
        // Only GPS, network and offline fix types count as success; every other type ends in the
        // failure tip.
        Log.i("", "有接收到定位. Type = "+location.getLocType());
        // location is already dereferenced in the log line above, so this check guards mapView
        // and the fix type. After the map view is destroyed, late fixes fall to the failure branch.
        int locType = location.getLocType();
        boolean locSucceeded = locType == BDLocation.TypeGpsLocation
                || locType == BDLocation.TypeNetWorkLocation
                || locType == BDLocation.TypeOffLineLocation;
        if (location != null && mapView != null && locSucceeded) {
            // map view 销毁后不在处理新接收的位置
            curProvinceName = location.getProvince();
            curCityName = location.getCity();
            // A fix without a city code keeps the previous one; parseInt throws on a non-numeric code.
            if (!TextUtils.isEmpty(location.getCityCode())) {
                curCityCode = Integer.parseInt(location.getCityCode());
            }

            updateCurLatLon(location.getLatitude(), location.getLongitude());
            Log.i("", "curProvinceNameStr = " + curProvinceName + " ;curCity = " + curCityName + curCityCode);
            Log.i("",  "curLat = " + curLat + " ;curLon = " + curLon);
            curLatLng = new LatLng(curLat, curLon);
            // A fresh fix overrides any earlier search point, so the map is positioned on the fix
            // alone.
            searchLatLng = null;// 重新定位时清空之上次选择的 searchLatLng 值
            baiduLocation.positionMap(curLatLng, curLatLng, searchLatLng, true);
            // Locating is one-shot: it stops after the first good fix and runs again only through
            // restartLocation.
            baiduLocation.stopLocation();
            // 获取该省份当地城市列表
            loadOfflineCityData();
            // 自动加载待办任务（附近任务）
            if (!taskListLoaded) {
                // The first successful fix requests the task list; until the list has loaded,
                // every later fix requests it again.
                hideTaskListBottomSheet();
                mNearMarketingFunc.requestTaskListDataByNet();
            } else if (bottomTaskListAdapter != null && bottomTaskListAdapter.getSelectedDatas().size() > 0){
                hideTaskListBottomSheet();
                hideUserDetailCardviewLayout();
                mNearMarketingFunc.requestTaskChildListDataByNet(bottomTaskListAdapter.getSelectedDatas());
            }

            // 检测当前城市是否下载离线地图并提示
            CommonUtil.showOfflineMapDownloadHintIfNeed(this, curCityName, offlineLayout);
        } else {
            // Shown for failed fix types and for fixes that arrive after mapView has been
            // released.
            HintUtil.tip(this, "定位失败");
        }
    }

    /**
     * Hides the suggestion list, centres the map on the chosen point and closes the keyboard. When
     * the point exists, it is marked and becomes both the current coordinates and searchLatLng.
     */
    private void locateSuggestPoi(SuggestionResult.SuggestionInfo suggestionInfo) {
        if (suggestionInfo == null) {
            return;
        }
        if (searchRecyclerView != null && mapView != null) {
            searchRecyclerView.setVisibility(View.GONE);
            LatLng latLng = suggestionInfo.pt;

            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
            baiduMap.setMapStatus(msu);

            // 收起下方软键盘
            CommonUtil.hideInput(this, searchEdit);

            // 地图定位搜索点
            if (latLng == null) {
                Log.i("", "....locateSuggestPoi.latLng == null....");
            } else {
                Log.i("", "....locateSuggestPoi.latLng != null...=>positionMap.标点");
                baiduLocation.positionMap(latLng, latLng, null, true);
                // 保存搜索位置的经纬度
                updateCurLatLon(latLng.latitude, latLng.longitude);
                // Kept so the search point survives until the next location fix clears it.
                searchLatLng = latLng;
            }
        }
    }

    /**
     * 启动定位
     */
    private void startLocating() {
        // 开启定位
        restartLocation();
    }

    /**
     * staffId stays "" only when there is no intent; an intent without the extra yields null from
     * getStringExtra.
     */
    private void loadStaffId() {
        Intent intent = getIntent();
        if(intent != null){
            staffId = intent.getStringExtra("staffId");
        }
    }

    /**
     * 初始化子任务列表界面
     */
    private void initTaskListView() {
        // 待办任务列表
        taskListBottomSheetLayout = findViewById(R.id.task_list_bottom_sheet_layout);
        // 调整任务提示图标宽度
        adjustTaskHintIcon();
        // noDataHint and the recycler view are shown one at a time by the do* handlers, depending
        // on whether tasks exist.
        noDataHint = findViewById(R.id.no_data_hint);
        taskListRecyclerView = findViewById(R.id.taskList);
        LinearLayoutManager taskListLayoutManager = new LinearLayoutManager(this);
        taskListRecyclerView.setLayoutManager(taskListLayoutManager);
        // 点击关闭子任务列表
        findViewById(R.id.top_line_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideTaskListBottomSheet();
            }
        });
        // The card body opens the action URL of whichever marker was last passed to
        // showTaskChildCardView.
        userCardView = findViewById(R.id.task_child_cardview_bottom_layout);
        userCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapUtil.openUrl(ResourceInfoCollectActivity.this, selectedMarkerData.getActionUrl());
            }
        });
    }

    /**
     * Only VISIBLE becomes GONE; an INVISIBLE sheet is left as it is.
     */
    private void hideTaskListBottomSheet() {
        if (taskListBottomSheetLayout.getVisibility() == View.VISIBLE) {
            taskListBottomSheetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化资源采集任务、相关操作界面
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.resource_info_collect));

        // 初始化子任务列表界面
        initTaskListView();
        // 初始化地图相关控件（离线地图、放大、缩小、定位、列表、返回）
        initMapControls();
        // 初始化搜索框相关控件
        initSearchView();
    }

    /**
     * 初始化地图相关控件（离线地图、放大、缩小、定位、列表、退出）
     */
    private void initMapControls() {
        // 离线地图
        offlineLayout = findViewById(R.id.offline_layout);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下载当前省份城市的离线地图
                showOfflineCityPopup(v);
            }
        });
        // 放大
        findViewById(R.id.zoom_in_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animated one-step zoom; the move then ends in onMapStatusChangeFinish, which may
                // re-request sub-tasks.
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
            }
        });
        // 缩小
        findViewById(R.id.zoom_out_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
            }
        });
        // 定位
        findViewById(R.id.my_location_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops and starts the locator so that a new one-shot fix is delivered to
                // onLocationReceived.
                restartLocation();
            }
        });
        // 待办任务列表
        findViewById(R.id.list_btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the marker popup, restores the previously highlighted marker icon and
                // hides the card before toggling the sheet, so only one bottom panel shows at a
                // time.
                baiduMap.hideInfoWindow();
                mapUtil.recoveryPreMarkerIconStatus();
                hideUserDetailCardviewLayout();

                // 子任务列表，状态变更
                if (taskListBottomSheetLayout.getVisibility() == View.VISIBLE) {
                    taskListBottomSheetLayout.setVisibility(View.GONE);
                } else if (View.GONE == taskListBottomSheetLayout.getVisibility()){
                    taskListBottomSheetLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // 退出
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ResourceInfoCollectActivity.this.onBackPressed();
            }
        });
    }

    /**
     * 初始化搜索框相关控件
     */
    private void initSearchView() {
        // 搜索框输入
        searchEdit = findViewById(R.id.search_edit);
        // This activity is the TextWatcher; its three callbacks drive the delete button, the list
        // visibility and the suggestion requests.
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(searchEditorActionListener);
        // 搜索清空按钮
        searchEditDeleteView = findViewById(R.id.search_edit_delete);
        searchEditDeleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text goes through onTextChanged, which hides the delete button and
                // the list; afterTextChanged then returns early on the empty keyword.
                searchEdit.setText("");
            }
        });
        // 提示列表
        searchRecyclerView = findViewById(R.id.searchList);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(this);
        searchRecyclerView.setLayoutManager(searchLayoutManager);
        searchAdapter = new SearchRecyclerAdapter();
        // The map is positioned before the box is filled, and filling does not start a new search
        // because fillSearchEdit detaches the watcher.
        searchAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 根据选中的搜索 item 来相应地定位
                SuggestionResult.SuggestionInfo suggestInfo = searchAdapter.getItemSuggestInfo(position);
                Log.i("", "....mSearchAdaper.onItemClick...=>locateSuggestPoint.");
                locateSuggestPoi(suggestInfo);
                fillSearchEdit(suggestInfo);
            }
        });
        searchRecyclerView.setAdapter(searchAdapter);
        // Any scroll state change on the list hides the keyboard so more suggestions are visible.
        searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                CommonUtil.hideInput(ResourceInfoCollectActivity.this, searchEdit);
            }
        });
    }

    /**
     * 填充搜索框输入框
     *
     * @param suggestionInfo
     */
    private void fillSearchEdit(SuggestionResult.SuggestionInfo suggestionInfo) {
        // The watcher is removed while the chosen key is written, so the programmatic change does
        // not request suggestions again; the cursor is placed at the end of the text.
        if (suggestionInfo == null) {
            return;
        }
        searchEdit.removeTextChangedListener(this);
        searchEdit.setText(suggestionInfo.key);
        searchEdit.setSelection(suggestionInfo.key.length());
        searchEdit.addTextChangedListener(this);
    }

    /**
     * Stopping first means a request already running is reset rather than left alongside the new
     * one.
     */
    private void restartLocation() {
        baiduLocation.stopLocation();
        baiduLocation.startLocation();
    }

    /**
     * Derives an item height from the laid-out height divided by the child count, then caps the
     * list at three items. For example, 600 px with 5 children gives 120 px, so 7 tasks shrink the
     * list to 360 px and turn on nested scrolling.
     */
    private void fitTaskListHeight() {
        // 任务超过 3 个时，列表高度限制为 3 个 item 的高
        int totalHeight = taskListRecyclerView.getHeight();
        int childCount = taskListRecyclerView.getChildCount();
        int childItemHeight = totalHeight / childCount;
        int totalCount = taskListRecyclerView.getAdapter().getItemCount();

        // 动态修改任务列表高度
        Log.i("", String.format("setFitHeight...totalCount = %d, rvHeight=%d, childCount=%d, itemHeight=%d", totalCount, totalHeight, childCount, childItemHeight));
        if (totalCount > 3) {
            ViewGroup.LayoutParams layoutParams = taskListRecyclerView.getLayoutParams();
            layoutParams.height = childItemHeight * 3;
            taskListRecyclerView.setLayoutParams(layoutParams);
            taskListRecyclerView.setNestedScrollingEnabled(true);
        }
    }

    /**
     * Measures the hint text with no width limit and gives the icon exactly that width, so the
     * icon lines up with the word above or below it.
     */
    private void adjustTaskHintIcon() {
        // 将tv_task_hint的宽度复制给iv_task_list_hint
        TextView hintTextView = findViewById(R.id.tv_task_hint);
        hintTextView.setText("任务");
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        hintTextView.measure(measureSpec, measureSpec);
        int hintWidth = hintTextView.getMeasuredWidth();

        ImageView hintImageView = findViewById(R.id.iv_task_list_hint);
        ViewGroup.LayoutParams layoutParams = hintImageView.getLayoutParams();
        layoutParams.width = hintWidth;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        hintImageView.setLayoutParams(layoutParams);
    }

    /**
     * 展示待办任务列表
     */
    private void showTaskListBottomSheet() {
        // Only GONE becomes VISIBLE, matching the two states used by the list button toggle.
        if (View.GONE == taskListBottomSheetLayout.getVisibility()) {
            taskListBottomSheetLayout.setVisibility(View.VISIBLE);
        }
    }

    /*
    EditText 搜索文本框监听
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /* 搜索输入框输入文字监听 */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text hides both the delete button and the suggestion list; any text shows the
        // delete button.
        if (TextUtils.isEmpty(s)) {
            searchEditDeleteView.setVisibility(View.GONE);
            if (searchRecyclerView.getVisibility() == View.VISIBLE) {
                searchRecyclerView.setVisibility(View.GONE);
            }
        } else {
            searchEditDeleteView.setVisibility(View.VISIBLE);
        }
    }

    /* 搜索文本框输入文本变化后获取建议列表 */
    @Override
    public void afterTextChanged(Editable s) {
        // On each non-empty edit, the old list, the card and the sheet are hidden, and suggestions
        // are requested within curCityName; the list is shown again when results arrive.
        String keyWordStr = searchEdit.getText().toString();
        Log.i("", "afterTextChanged...curCityName = " + curCityName + "; keyWordStr = " + keyWordStr);
        if (TextUtils.isEmpty(curCityName) || TextUtils.isEmpty(keyWordStr)) {
            // 未定位到当前城市或关键字为空
            return;
        }
        if (searchRecyclerView.getVisibility() == View.VISIBLE) {
            searchRecyclerView.setVisibility(View.GONE);
        }
        hideUserDetailCardviewLayout();
        hideTaskListBottomSheet();
        // 请求城市内建议列表
        suggestionSearch.requestSuggestion((new SuggestionSearchOption())
                .city(curCityName).keyword(keyWordStr));
    }

    /* 获取搜索关键词建议列表 */
    @Override
    public void onGetSuggestionResult(SuggestionResult res) {

        // Results that arrive after the box was cleared are dropped, so a stale list does not
        // reappear.
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            return;
        }

        // Only RESULT_NOT_FOUND triggers the toast; other error codes go on to read the suggestion
        // list.
        if (res == null || res.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(ResourceInfoCollectActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        List<SuggestionResult.SuggestionInfo> suggesInfos = res.getAllSuggestions();
        if (suggesInfos == null) {
            return;
        }
        Log.i("", "...onGetSuggestionResult...suggesInfos.size() = " + suggesInfos.size());

        // 处理pt == null的Item （无坐标，不是POI?） 排除在 搜索建议列表之外
        List<SuggestionResult.SuggestionInfo> sInfosNull = new ArrayList<>();
        // Iterating a copy lets entries be removed from the original without a
        // ConcurrentModificationException.
        sInfosNull.addAll(suggesInfos);
        for (SuggestionResult.SuggestionInfo info : sInfosNull) {
            if (info.pt == null) {
                suggesInfos.remove(info);
            }
        }
        Log.i("", "after.processed....suggesInfos.size() = " + suggesInfos.size());

        // 更新Adapter内容
        searchRecyclerView.setVisibility(View.VISIBLE);// 前面根据输入获取字串的过程中进行隐藏了，所以这里需要显示出来
        // initSearchView always creates the adapter, so in practice updateData refreshes the list
        // already bound to searchRecyclerView.
        if (searchAdapter == null) {
            searchAdapter = new SearchRecyclerAdapter(suggesInfos);
        } else {
            searchAdapter.updateData(suggesInfos);
        }
    }

    /*
     * 隐藏地图上点击“标点”弹出的个人信息卡片
     */
    public void hideUserDetailCardviewLayout() {
        // Only a VISIBLE card is hidden; this is called from map moves, fixes, the list button and
        // each text edit.
        if (userCardView.getVisibility() == View.VISIBLE) {
            userCardView.setVisibility(View.GONE);
        }
    }

    /**
     * 网络请求失败后提示条件语
     *
     * @param activity 当前activity
     * @param hintNetErrorReqType  1.任务列表 2子任务列表
     * @param errMsg 提示信息
     */
    public void showRequestDataFailedDialog(final Activity activity, final int hintNetErrorReqType, String errMsg) {
        // OK retries the failed request: type 1 reloads the task list, and type 2 reloads
        // sub-tasks for the currently selected tasks. Any other type, or cancel, does nothing.
        String title = activity.getString(R.string.warm_hint);
        String sure = activity.getString(R.string.re_try);
        String cancle = activity.getString(R.string.cancle);
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity, title, errMsg, sure, cancle);


        confirmDialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
            @Override
            public void okEvent() {   // 确定按钮事件

                switch (hintNetErrorReqType) {
                    case 1:
                        mNearMarketingFunc.requestTaskListDataByNet();
                        break;
                    case 2:
                        mNearMarketingFunc.requestTaskChildListDataByNet(bottomTaskListAdapter.getSelectedDatas());
                        break;
                }
            }
            @Override
            public void cancelEvent() { //取消按钮事件

            }
        });
        confirmDialog.show();
    }

    /**
     * 显示地图上点击“标点”对应的子任务卡片
     *
     * @param taskChildBean 子任务数据
     */
    public void showTaskChildCardView(final TaskChildBean taskChildBean) {
        // The bean is stored for the card body click, and the handle button is rebound each time,
        // so both open the action URL of the marker shown last.
        selectedMarkerData = taskChildBean;
        hideTaskListBottomSheet();
        ((TextView) findViewById(R.id.tv_community_name_cardview)).setText(taskChildBean.getEqptName());
        ((TextView) findViewById(R.id.tv_gather_type_cardview)).setText(taskChildBean.getGatherTypeDesc());
        ((TextView) findViewById(R.id.tv_address_cardview)).setText(taskChildBean.getAddress());
        ((Button) findViewById(R.id.btn_handle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapUtil.openUrl(ResourceInfoCollectActivity.this, taskChildBean.getActionUrl());
            }
        });
        userCardView.setVisibility(View.VISIBLE);
    }

    /*
     * 待办任务子任务列数据处理
     */
    public void doTaskChildListNextOperation() {
        // 清除地图标点
        clearMapOverlays();
        // 标点
        if (taskChildListRtnData.getTaskChildList().size() > 0) {
            // Markers replace those cleared just above, and map gestures are enabled once there is
            // something to explore; an empty list leaves the map bare with a toast.
            mapUtil.addResourceInfoCollectMarkerImgOverLay(taskChildListRtnData.getTaskChildList());
            baiduMap.getUiSettings().setAllGesturesEnabled(true);
        } else {
            Toast.makeText(this, "暂无子任务的相关数据", Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * 待办任务主任务列表处理
     */
    public void doTaskListNextOperation() {
        // Marking the list loaded stops later fixes from requesting it again; a fresh adapter
        // replaces any earlier one, so earlier selections are dropped.
        taskListLoaded = true;
        bottomTaskListAdapter = new ResourceInfoCollectTaskRecyclerAdapter(this, mNearMarketingFunc, taskListRtnData.getTaskList(), staffId);
        taskListRecyclerView.setAdapter(bottomTaskListAdapter);
        showTaskListBottomSheet();
        noDataHint.setVisibility(View.GONE);
        taskListRecyclerView.setVisibility(View.VISIBLE);
        ViewTreeObserver taskListRecyclerViewTreeObserver = taskListRecyclerView.getViewTreeObserver();
        // Waits for a layout with non-zero size, because fitTaskListHeight reads measured heights.
        // The listener then removes itself so this runs only once, and re-requests sub-tasks if a
        // selection exists.
        taskListRecyclerViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int taskRecycleViewWidth = 0;
                int taskRecycleViewHeight = 0;
                taskRecycleViewWidth = taskListRecyclerView.getWidth();
                taskRecycleViewHeight = taskListRecyclerView.getHeight();
                if (taskRecycleViewWidth > 0 && taskRecycleViewHeight > 0){
                    taskListRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    fitTaskListHeight();
                    // 若之前有选中的待办记录，则进行子任务重新搜索
                    if (bottomTaskListAdapter != null && bottomTaskListAdapter.getSelectedDatas().size() > 0) {
                        mNearMarketingFunc.requestTaskChildListDataByNet(bottomTaskListAdapter.getSelectedDatas());
                    }
                }
            }
        });
    }

    /*
     * 待办任务主任务列表无数据处理
     */
    public void doTaskListNoDataOperation() {
        // The sheet is shown with only the no-data hint, so the user sees that the request
        // succeeded but returned nothing.
        showTaskListBottomSheet();
        noDataHint.setVisibility(View.VISIBLE);
        taskListRecyclerView.setVisibility(View.GONE);
    }

    /**
     * 返回按键功能重写
     */
    @Override
    public void onBackPressed() {
        // 清除地图标点
        clearMapOverlays();
        // Markers and task selections are cleared before leaving, so no selection survives on the
        // adapter.
        if (bottomTaskListAdapter != null) {
            bottomTaskListAdapter.clearSelectedDatas();
        }
        // finish is also called after the default back handling.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置状态栏字体颜色
        CommonUtil.setAndroidNativeLightStatusBar(this, false);

        // 软键盘弹出时平移页面
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // requestWindowFeature has to run before setContentView, which is why the title is removed
        // above this line.
        setContentView(R.layout.activity_resource_info_collect);

        // 请求加载视图
        waitingView = findViewById(R.id.waiting_linearLayout);

        // 初始化数据
        loadStaffId();
        // staffId must be loaded first because it is passed to the func object's constructor.
        this.mNearMarketingFunc = new ResourceInfoCollectFunc(this, staffId);

        // 初始化
        initMap(savedInstanceState);
        // Views come after the map because their handlers use baiduMap and mapUtil, and before
        // locating because a fix touches the sheet and card.
        initViews();
        // Starts the first one-shot fix, which leads to the first task list request.
        startLocating();
    }

    @Override
    public void onDestroy() {
        // The search, offline map and map view are released before super.onDestroy; each null
        // check covers an initMap that did not finish.
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }
        if (offlineMap != null) {
            offlineMap.destroy();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
        finish();
    }

    @Override
    public void onGetOfflineMapState(int type, int state) {
        MKOLUpdateElement update;
        switch (type) {
            // For download updates, state carries the city id; the popup list is refreshed only
            // when that city reaches 100 percent.
            case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
                update = offlineMap.getUpdateInfo(state);
                if (update != null && update.ratio == 100) {
                    Log.i("OfflineDemo", "...onGetOfflineMapState....ratio = " + update.ratio);
                    updateView();
                }
                break;
            case MKOfflineMap.TYPE_NEW_OFFLINE:
                // 有新离线地图安装
                Log.i("OfflineDemo", String.format("add offlinemap num:%d", state));
                break;
            case MKOfflineMap.TYPE_VER_UPDATE:
                // 版本更新提示
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView needs the activity's pause and resume forwarded so it can suspend and restore
        // rendering.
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
        //停止加载定位layer
        baiduMap.setMyLocationEnabled(false);
        // Locating and the location layer stop whenever the screen leaves view; nothing restarts
        // them on return except the locate button.
        baiduLocation.stopLocation();
    }
}
