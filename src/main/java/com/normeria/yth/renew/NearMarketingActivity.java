/*
 * Drives a map page that centres on a starting position and then loads task, user and resource
 * data onto the map and into bottom panels. The start point comes from coordinates in the
 * launching intent when both are present, otherwise from a one-shot device location fix. After
 * that, the first load asks NearMarketingFunc for the task list and later loads ask for the user
 * list. The doXxxNextOperation methods are not called in this class; they read the public
 * result-holder fields, so whatever fills those fields must call them afterwards. Alongside the
 * map, the page offers keyword place suggestions limited to the current city, a filter panel, and
 * a popup for downloading offline maps of the current province's cities. curLat/curLon hold the
 * shared current centre, and onCreate must parse the intent before creating the helper and
 * building the map.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.ipu.basic.string.StringUtil;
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
import com.normeria.yth.adapter.FilterConfigRecyclerAdapter;
import com.normeria.yth.adapter.NearMarketingBroadbandGridAdapter;
import com.normeria.yth.adapter.NearMarketingUserTypeGridAdapter;
import com.normeria.yth.adapter.OfflineCityRecyclerAdapter;
import com.normeria.yth.adapter.SearchRecyclerAdapter;
import com.normeria.yth.adapter.TaskRecyclerAdapter;
import com.normeria.yth.bean.FilterConfigBean;
import com.normeria.yth.bean.FilterConfigListRtnData;
import com.normeria.yth.bean.ResourcesPointListBean;
import com.normeria.yth.bean.ResourcesPointListRtnData;
import com.normeria.yth.bean.TaskListRtnData;
import com.normeria.yth.bean.UserBean;
import com.normeria.yth.bean.UserListRtnData;
import com.normeria.yth.func.NearMarketingFunc;
import com.normeria.yth.location.MyBaiduLocation;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 附近营销页面：百度地图、离线地图、地点搜索联想、任务列表与筛选配置
 */
public class NearMarketingActivity extends Activity implements TextWatcher, OnGetSuggestionResultListener,
        MKOfflineMapListener {
    /**
     * Log tag shared by the Log calls in this class; the offline-map callback logs under its own
     * literal tag instead.
     */
    protected final static String TAG = "";

    /**
     * Rebuilt in doFilterConfigListNextOperation each time a filter-config result arrives, so
     * selections held by an earlier adapter are dropped.
     */
    public FilterConfigRecyclerAdapter filterConfigAdapter;
    /**
     * Never constructed here: it is taken from the filter panel's nested grid when OK is pressed,
     * so it stays null until then; onBackPressed clears its selections.
     */
    public NearMarketingUserTypeGridAdapter userTypeGridAdapter;
    /**
     * Like the user-type adapter, this is taken from a nested grid on OK and stays null until that
     * happens.
     */
    public NearMarketingBroadbandGridAdapter broadbandGridAdapter;
    /**
     * Created in doTaskListNextOperation; while it is null, or has no selected layer ids,
     * finishing a map pan does not refresh the user list.
     */
    public TaskRecyclerAdapter bottomTaskListAdapter;

    /**
     * Result holders read by the doXxxNextOperation methods below; nothing in this class fills
     * them, so each must be populated before its matching method runs.
     */
    public TaskListRtnData taskListRtnData = new TaskListRtnData();
    public UserListRtnData userListRtnData = new UserListRtnData();
    public UserBean userDetailRtnData = new UserBean();
    public FilterConfigListRtnData filterConfigListRtnData = new FilterConfigListRtnData();
    public ResourcesPointListRtnData resourcesPointListRtnData = new ResourcesPointListRtnData();

    /**
     * parseIntentExtras overwrites both with intent extras, which are null when the extra is
     * absent; staffId goes to the helper, the task adapter and the user-detail page.
     */
    public String menuDataShowtype = "";
    public String staffId = "";

    /**
     * Current centre starts at these defaults and changes only through setCurrentLocation: intent
     * coordinates, a location fix, a finished map pan or a chosen suggestion.
     */
    double defaultLatitude = 30.220651;
    public double curLat = defaultLatitude;
    double defaultLongitude = 120.215096;
    public double curLon = defaultLongitude;

    /**
     * Looked up in onCreate and public, but not otherwise used inside this class.
     */
    public View waitingView;

    public View failedHintView;

    public CardView userCardView;

    /**
     * Created in onCreate after parseIntentExtras so it receives the intent's staffId; every
     * network request on this page goes through it.
     */
    public NearMarketingFunc mNearMarketingFunc;

    TextView noDataHintView;

    String pageTitle = "";

    /**
     * taskListLoaded switches later loads from the task-list request to the user-list request and
     * is set only in doTaskListNextOperation; once filterConfigLoaded is true, the filter button
     * toggles the panel instead of fetching the config again.
     */
    boolean taskListLoaded = false;
    boolean filterConfigLoaded = false;

    View offlineLayout;
    View searchClearView;

    /**
     * Built lazily on the first showOfflinePopup call and reused after that, so its city list is
     * bound only once.
     */
    PopupWindow offlinePopupWindow;

    RecyclerView taskListRecyclerView;
    RecyclerView filterConfigRecyclerView;
    RecyclerView searchRecyclerView;

    RecyclerView offlineCityRecyclerView;

    OfflineCityRecyclerAdapter offlineCityAdapter;

    RelativeLayout taskListBottomSheetLayout;
    RelativeLayout filterConfigBottomLayout;

    /**
     * Consumes only the IME search action and just hides the keyboard, because suggestions are
     * already requested on every text change; returning false leaves every other action to default
     * handling.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Log.i(TAG, "actionId == EditorInfo.IME_ACTION_SEARCH");
                CommonUtil.hideInput(NearMarketingActivity.this, searchEditText);
                return true;
            }
            return false;
        }
    };

    /**
     * Overwritten by each accepted location fix and used as the key for the offline city search;
     * when it is empty, both the offline popup and the city loading refuse to proceed.
     */
    String province = "浙江省";
    /**
     * Children of the single province record found by the offline search; the offline adapter
     * receives this list object when it is created.
     */
    ArrayList<MKOLSearchRecord> childCities = new ArrayList<>();
    /**
     * Locally known offline maps keyed by city id, cleared and refilled in place so the adapter
     * that holds this same map sees the updates.
     */
    HashMap<Integer, MKOLUpdateElement> updateElementMap = new HashMap<>();
    EditText searchEditText;

    private BaiduMap baiduMap;
    private MyBaiduLocation myBaiduLocation;
    private MapView mapView = null;
    private MapUtil mapUtil;
    /**
     * apartLatLng comes from the intent, locationLatLng from the latest fix and selectedLatLng
     * from a picked suggestion; a new fix resets selectedLatLng to null.
     */
    LatLng apartLatLng;
    LatLng locationLatLng;
    LatLng selectedLatLng;
    SearchRecyclerAdapter searchAdapter;
    private SuggestionSearch suggestionSearch = null;
    private MKOfflineMap offlineMap = null;

    /**
     * The city name scopes suggestion searches and the city code selects the current city's
     * offline download status; both defaults are replaced by the first accepted fix.
     */
    private String cityName = "杭州";
    private int cityCode = 179;
    /**
     * Cancel and the outside area only dismiss the popup. Download calls offlineMap.start once per
     * selected city id, shows the toast only when at least one download started, and then
     * dismisses.
     */
    private View.OnClickListener offlineDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancle:
                case R.id.outside_tv:
                    if (offlinePopupWindow == null) {
                        return;
                    }
                    offlinePopupWindow.dismiss();
                    break;
                case R.id.tv_download:
                    // Starts empty so that, with no adapter yet, the loop runs zero times and no
                    // toast appears.
                    ArrayList selectedCityIds = new ArrayList();
                    if (offlineCityAdapter != null) {
                        selectedCityIds = offlineCityAdapter.getSelectedCityIds();
                    }

                    Log.i(TAG, "selectedCityIds.size() = " + selectedCityIds.size());
                    Iterator i = selectedCityIds.iterator();
                    while (i.hasNext()) {
                        Integer cityId = (Integer) i.next();
                        offlineMap.start(cityId);
                    }
                    if (selectedCityIds.size() > 0) {
                        Toast.makeText(NearMarketingActivity.this, "开始后台下载离线地图", Toast.LENGTH_SHORT).show();
                    }
                    if (offlinePopupWindow == null) {
                        return;
                    }
                    offlinePopupWindow.dismiss();
            }
        }
    };

    /**
     * Intent coordinates take priority: the map is positioned there at once and data is requested.
     * Otherwise a fresh location request is started, and onLocationReceived performs the same load
     * once a fix arrives.
     */
    private void loadInitialData() {
        if (apartLatLng != null) {
            setCurrentLocation(apartLatLng.latitude, apartLatLng.longitude);
            myBaiduLocation.positionMap(apartLatLng, null, null, true);
            if (taskListLoaded) {
                mNearMarketingFunc.requestUserListDataByNet();
            } else {
                // The sheet is hidden while the task list is fetched, and doTaskListNextOperation
                // or doTaskListNoDataOperation shows it again.
                hideTaskListLayout();
                mNearMarketingFunc.requestTaskListDataByNet();
            }
        } else {
            restartLocation();
        }
    }

    /**
     * The only place curLat and curLon are written.
     */
    private void setCurrentLocation(double latitude, double longitude) {
        curLat = latitude;
        curLon = longitude;
    }

    /**
     * Must run before initAllViews and loadInitialData, because their handlers and loadInitialData
     * use baiduMap, mapUtil and myBaiduLocation, which are created here.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.bdMapView);
        // The map view receives the activity's saved state and is driven through onResume, onPause
        // and onDestroy below.
        mapView.onCreate(this, savedInstanceState);
        mapView.showZoomControls(false);
        mapView.removeViewAt(1);

        //baiduMap这个对象控制着地图状态的更新
        baiduMap = mapView.getMap();
        mapUtil = new MapUtil(this, baiduMap);
        myBaiduLocation = new MyBaiduLocation(this, baiduMap);
        // Every location result is routed to onLocationReceived, which accepts or rejects it.
        myBaiduLocation.setHandleLocation(new MyBaiduLocation.HandleLocationInfo() {
            @Override
            public void handleLocation(BDLocation bdLocation) {
                onLocationReceived(bdLocation);
            }
        });

        // Only the finish callback acts, so a pan or zoom triggers at most one refresh, after the
        // gesture ends.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Log.i(TAG, "mapStatus = " + mapStatus.toString());
                LatLng curLatLng = mapStatus.target;
                setCurrentLocation(curLatLng.latitude, curLatLng.longitude);
                //从地图移动至某个经纬度后，页面自动刷新用户列表数据
                if ((bottomTaskListAdapter != null) && !TextUtils.isEmpty(bottomTaskListAdapter.getSelectedLayerIdsStr())) {
                    // All three bottom panels are closed so that none keeps showing data for the
                    // old centre while users near the new one are requested.
                    hideFilterConfigLayout();
                    hideTaskListLayout();
                    hideUserDetailCardviewLayout();
                    mNearMarketingFunc.requestUserListDataByNet();
                }
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }
        });
        // This activity is the suggestion listener, and onGetSuggestionResult fills the search
        // list; the object is destroyed in onDestroy.
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);

        // The offline map reports progress to this activity through onGetOfflineMapState; the
        // popup, city loading and updateView all depend on it being initialised here.
        offlineMap = new MKOfflineMap();
        offlineMap.init(this);
    }

    /**
     * Acts as a toggle: a showing popup is dismissed and the method returns. Otherwise the popup
     * is created if needed, shown below the tapped view, and its download states are refreshed.
     */
    private void showOfflinePopup(View view) {
        if (TextUtils.isEmpty(province)) {
            Toast.makeText(NearMarketingActivity.this, "省份获取失败，暂时无法使用", Toast.LENGTH_SHORT).show();
            return;
        }
        if (offlinePopupWindow != null && offlinePopupWindow.isShowing()) {
            offlinePopupWindow.dismiss();
            return;
        } else if (offlinePopupWindow == null) {
            createOfflinePopupWindow();
        }
        offlinePopupWindow.showAsDropDown(view, 0, 0);
        updateView();
    }

    /**
     * Accepts a result only when it has a non-empty city code. It then updates province, city and
     * centre, marks the spot, stops locating so the fix is one-shot, reloads the province's
     * offline cities and requests data just as loadInitialData does.
     */
    private void onLocationReceived(BDLocation result) {
        Log.i(TAG, "有接收到定位. Type = " + result.getLocType());
        if (result != null && mapView != null && !TextUtils.isEmpty(result.getCityCode())) {

            province = result.getProvince();
            cityName = result.getCity();
            // parseInt requires the city code to be all digits.
            cityCode = Integer.parseInt(result.getCityCode());
            setCurrentLocation(result.getLatitude(), result.getLongitude());
            Log.i(TAG, "curProvinceNameStr = " + province + " ;curCity = " + cityName + cityCode);
            Log.i(TAG, "curLat = " + curLat + " ;curLon = " + curLon);
            locationLatLng = new LatLng(curLat, curLon);
            selectedLatLng = null;
            myBaiduLocation.positionMap(locationLatLng, locationLatLng, selectedLatLng, true);
            // After this stop, a new fix comes only from restartLocation, which the my-location
            // button calls.
            myBaiduLocation.stopLocation();
            loadOfflineCityData();
            if (taskListLoaded) {
                mNearMarketingFunc.requestUserListDataByNet();
            } else {
                hideTaskListLayout();
                mNearMarketingFunc.requestTaskListDataByNet();
            }
            CommonUtil.showOfflineMapDownloadHintIfNeed(this, cityName, offlineLayout);
        } else {
            HintUtil.tip(this, "定位失败");
        }
    }

    /**
     * Hides the suggestion list and moves the map centre to the suggestion's point. When the point
     * exists it is also marked, made the current location and remembered as selectedLatLng.
     */
    private void locateSuggestPoi(SuggestionResult.SuggestionInfo suggestInfo) {
        if (suggestInfo == null) {
            return;
        }
        if (searchRecyclerView == null || mapView == null) {
            return;
        }
        searchRecyclerView.setVisibility(View.GONE);

        LatLng latLng = suggestInfo.pt;
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.setMapStatus(mapStatusUpdate);
        CommonUtil.hideInput(NearMarketingActivity.this, searchEditText);
        if (latLng == null) {
            Log.i(TAG, "....locateSuggestPoi.latLng == null....");
        } else {
            Log.i(TAG, "....locateSuggestPoi.latLng != null...=>positionMap.标点");
            myBaiduLocation.positionMap(latLng, latLng, null, true);
            setCurrentLocation(latLng.latitude, latLng.longitude);
            selectedLatLng = latLng;
        }
    }

    /**
     * The apartment coordinates are used only when both extras are non-empty, and parseDouble
     * throws for non-numeric text; the title replaces the header text only when it is non-empty.
     */
    private void parseIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        menuDataShowtype = intent.getStringExtra("type");
        pageTitle = intent.getStringExtra("title");
        staffId = intent.getStringExtra("staffId");
        String apartLat = intent.getStringExtra("apartLat");
        String apartLng = intent.getStringExtra("apartLng");
        if (!StringUtil.isEmpty(apartLat) && !StringUtil.isEmpty(apartLng)) {
            double curApartLat = Double.parseDouble(apartLat);
            double curApartLng = Double.parseDouble(apartLng);
            apartLatLng = new LatLng(curApartLat, curApartLng);
        }
        if (!TextUtils.isEmpty(pageTitle)) {
            ((TextView) findViewById(R.id.tv_title)).setText(pageTitle);
        }
    }

    /**
     * Loads the province's cities first if none are cached, then hands the adapter both
     * childCities and updateElementMap, so later in-place changes to the map show up after
     * notifyDataSetChanged.
     */
    private void initOfflineCityList(View dialogLayout) {
        if (childCities.size() == 0) {
            loadOfflineCityData();
        }
        offlineCityRecyclerView = (RecyclerView) dialogLayout.findViewById(R.id.offline_city_list);
        offlineCityRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        offlineCityAdapter = new OfflineCityRecyclerAdapter(this, childCities, updateElementMap);
        offlineCityRecyclerView.setAdapter(offlineCityAdapter);
    }

    /**
     * The watcher is detached around setText; without this, writing the chosen suggestion's text
     * would fire afterTextChanged, which would request suggestions again and close the panels. The
     * cursor is then placed at the end of the text.
     */
    private void fillSearchText(SuggestionResult.SuggestionInfo suggestInfo) {
        if (suggestInfo == null) {
            return;
        }
        searchEditText.removeTextChangedListener(this);
        searchEditText.setText(suggestInfo.key);
        searchEditText.setSelection(suggestInfo.key.length());
        searchEditText.addTextChangedListener(this);
    }

    /**
     * The province search must return exactly one record to succeed. One record means its child
     * cities are kept, local download info is rebuilt and the method returns without a toast; zero
     * records, several records or a null result give the "unsupported" toast.
     */
    private void loadOfflineCityData() {
        Log.i(TAG, "getOfflineCityDatas...curProvinceNameStr = " + province);
        String message;
        if (TextUtils.isEmpty(province)) {
            message = "获取当前城市名称失败";
        } else {
            ArrayList<MKOLSearchRecord> curSearchResultList = offlineMap.searchCity(province);
            if (curSearchResultList != null && curSearchResultList.size() == 1) {
                MKOLSearchRecord record = curSearchResultList.get(0);
                // childCities can be null in the record, so an empty list replaces it and later
                // size checks stay safe.
                childCities = record.childCities;
                if (childCities == null) {
                    childCities = new ArrayList<MKOLSearchRecord>();
                }
                Log.i(TAG, "getOfflineCityDatas...curChildCityDatas.size() = " + childCities.size());

                ArrayList<MKOLUpdateElement> localMapList = offlineMap.getAllUpdateInfo();
                if (localMapList != null) {
                    Log.i(TAG, "localMapList.size() = " + localMapList.size());
                    updateElementMap.clear();
                    for (MKOLUpdateElement curElement : localMapList) {
                        updateElementMap.put(curElement.cityID, curElement);
                    }
                    // Passes the current city code together with the refreshed map so the current
                    // city's download status is recorded.
                    CommonUtil.setCurCityOfflineMapDownloadStatus(cityCode, updateElementMap);
                }
                return;
            } else {
                message = "不支持该城市离线地图";
            }
        }
        Toast.makeText(NearMarketingActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * All three controls share one listener, which tells them apart by view id.
     */
    private void bindOfflineDialogButtons(View dialogLayout) {
        View outsideBtn = dialogLayout.findViewById(R.id.outside_tv);
        TextView cancleBtn = (TextView) dialogLayout.findViewById(R.id.tv_cancle);
        TextView downloadBtn = (TextView) dialogLayout.findViewById(R.id.tv_download);

        outsideBtn.setOnClickListener(offlineDialogClickListener);
        cancleBtn.setOnClickListener(offlineDialogClickListener);
        downloadBtn.setOnClickListener(offlineDialogClickListener);
    }

    /**
     * Changes only a VISIBLE panel; an INVISIBLE one is left as it is.
     */
    private void hideFilterConfigLayout() {
        if (filterConfigBottomLayout.getVisibility() == View.VISIBLE) {
            filterConfigBottomLayout.setVisibility(View.GONE);
        }
    }

    private void hideTaskListLayout() {
        if (taskListBottomSheetLayout.getVisibility() == View.VISIBLE) {
            taskListBottomSheetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the task sheet, the filter panel buttons and the user card. The filter list itself
     * gets its adapter later, in doFilterConfigListNextOperation.
     */
    private void initTaskAndFilterViews() {
        taskListBottomSheetLayout = findViewById(R.id.task_list_bottom_sheet_layout);
        noDataHintView = (TextView) findViewById(R.id.no_data_hint);
        taskListRecyclerView = (RecyclerView) findViewById(R.id.taskList);
        taskListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        View taskListTopView = findViewById(R.id.top_line_view);
        taskListTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTaskListLayout();
            }
        });

        filterConfigBottomLayout = findViewById(R.id.filter_config_popwindow_bottom_layout);
        View filterConfigCloseBtn = findViewById(R.id.close_select_iv);
        filterConfigCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFilterConfigLayout();
            }
        });
        View filterConfigResetBtn = findViewById(R.id.reset_btn);
        filterConfigResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset drops the stored parameters and fetches the config again, and the new
                // result rebuilds the panel with a fresh adapter.
                mNearMarketingFunc.clearConfigParams();
                mNearMarketingFunc.requestFilterConfigDataByNet();
            }
        });
        View filterConfigOkBtn = findViewById(R.id.ok_btn);
        // OK hides the panel, then collects values from the filter rows currently laid out,
        // because getChildCount counts attached views rather than adapter items; it then requests
        // users with those parameters.
        filterConfigOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFilterConfigLayout();
                RecyclerView.LayoutManager linearLayoutManager = filterConfigRecyclerView.getLayoutManager();
                int updateCount = linearLayoutManager.getChildCount();
                for (int i = 0; i < updateCount; i++) {
                    View childView = linearLayoutManager.getChildAt(i);
                    RecyclerView.ViewHolder itemViewHolder = filterConfigRecyclerView.getChildViewHolder(childView);
                    if (itemViewHolder instanceof FilterConfigRecyclerAdapter.SlideViewHolder) {
                        FilterConfigRecyclerAdapter.SlideViewHolder slideViewHolder = (FilterConfigRecyclerAdapter.SlideViewHolder) itemViewHolder;
                        FilterConfigBean curFilterBean = (FilterConfigBean) slideViewHolder.itemView.getTag();
                        ArrayList<String> paramCodeList = curFilterBean.getParamsCodeList();
                        // A slider row must carry exactly two parameter codes, the first receiving
                        // the minimum text and the second the maximum; any other count adds
                        // nothing.
                        if (paramCodeList.size() == 2) {
                            mNearMarketingFunc.addConfigParams(paramCodeList.get(0), slideViewHolder.curMinTv.getText().toString());
                            mNearMarketingFunc.addConfigParams(paramCodeList.get(1), slideViewHolder.curMaxTv.getText().toString());
                        }
                    } else if (itemViewHolder instanceof FilterConfigRecyclerAdapter.GridRecyclerViewHolder) {
                        FilterConfigRecyclerAdapter.GridRecyclerViewHolder gridRecyclerViewHolder = (FilterConfigRecyclerAdapter.GridRecyclerViewHolder) itemViewHolder;
                        FilterConfigBean curFilterConfig = (FilterConfigBean) gridRecyclerViewHolder.itemView.getTag();
                        RecyclerView.Adapter adapter = gridRecyclerViewHolder.recyclerView.getAdapter();
                        if (adapter instanceof NearMarketingUserTypeGridAdapter) {
                            //用户标签
                            userTypeGridAdapter = (NearMarketingUserTypeGridAdapter) adapter;
                            ArrayList<String> curParamCode = curFilterConfig.getParamsCodeList();
                            // The user-type grid contributes only when its row has exactly one
                            // parameter code.
                            if (curParamCode.size() == 1) {
                                mNearMarketingFunc.addConfigParams(curParamCode.get(0), userTypeGridAdapter.getSelectedLayerIdsStr());
                            }
                        } else if (adapter instanceof NearMarketingBroadbandGridAdapter) {
                            //宽带资源
                            broadbandGridAdapter = (NearMarketingBroadbandGridAdapter) adapter;
                            // Broadband selections go into separate layer-id and data setters, and
                            // doUserListNextOperation uses the layer ids to decide whether to draw
                            // resources.
                            mNearMarketingFunc.setSelectLayerIds(broadbandGridAdapter.getSelectedLayerIdsStr());
                            mNearMarketingFunc.setSelectBroadbandDatas(broadbandGridAdapter.getSelectedDatas());
                        }
                    }
                }
                mNearMarketingFunc.requestUserListDataByNet();
            }
        });

        filterConfigRecyclerView = (RecyclerView) findViewById(R.id.filter_config_recyclerView);
        filterConfigRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        userCardView = (CardView) findViewById(R.id.user_cardview_bottom_layout);
        userCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail page for the user currently shown on the card, so it depends on
                // doUserDetailNextOperation having filled userDetailRtnData.
                MapUtil.openNewUserDetailUrl(NearMarketingActivity.this, userDetailRtnData.getSeqUserId(), staffId);
            }
        });
    }

    /**
     * Builds a full-screen, focusable popup from the offline-city layout. It fills the city list,
     * enlarges the inner panel when the list is long, and then binds the buttons.
     */
    private void createOfflinePopupWindow() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogLayout = layoutInflater.inflate(R.layout.popwindow_offline_city_layout, null);
        RelativeLayout mainLayout = (RelativeLayout) dialogLayout.findViewById(R.id.dialog_ll);

        //获取屏幕高宽、创建对应宽高的PopupWindow
        offlinePopupWindow = new PopupWindow(dialogLayout, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), true);
        offlinePopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);  //设置动画
        // An empty ColorDrawable gives the popup a transparent background instead of none.
        offlinePopupWindow.setBackgroundDrawable(new ColorDrawable()); //设置PopupWindow背景颜色

        initOfflineCityList(dialogLayout);
        if (childCities.size() >= 8) {
            //城市数据小于8条时候，采用默认高度
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            // The height is seven eighths of the screen height using integer maths, so a
            // 1920-pixel-high display gives 1920 * 7 / 8 = 1680.
            int defaultH = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() * 7 / 8;
            layoutParams.height = defaultH;
            mainLayout.setLayoutParams(layoutParams);
        }
        bindOfflineDialogButtons(dialogLayout);
    }

    /**
     * Wires the search box, its clear button, the suggestion list and the filter-panel button.
     */
    private void initSearchViews() {
        searchEditText = (EditText) findViewById(R.id.search_edit);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(editorActionListener);
        searchClearView = findViewById(R.id.search_edit_delete);
        searchClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs onTextChanged, which hides the clear button and the
                // suggestion list.
                searchEditText.setText("");
            }
        });
        searchRecyclerView = (RecyclerView) findViewById(R.id.searchList);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new SearchRecyclerAdapter();
        searchAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //注意要使用的是AdapterView，不是RecycleView
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SuggestionResult.SuggestionInfo suggestInfo = searchAdapter.getItemSuggestInfo(position);
                Log.i(TAG, "....mSearchAdaper.onItemClick...=>locateSuggestPoint.");
                // The map is moved first and the text filled afterwards, with the watcher
                // detached, so picking an item does not start a new search.
                locateSuggestPoi(suggestInfo);
                fillSearchText(suggestInfo);
            }
        });
        searchRecyclerView.setAdapter(searchAdapter);

        searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change in the suggestion list hides the keyboard.
                CommonUtil.hideInput(NearMarketingActivity.this, searchEditText);
            }
        });

        View filterClickLayout = findViewById(R.id.filter_config_click_layout);
        filterClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter panel is exclusive with the task sheet and the user card. Before the
                // first config arrives a tap only requests it, and the panel appears when that
                // result is handled.
                hideTaskListLayout();
                hideUserDetailCardviewLayout();
                if (filterConfigLoaded) {
                    if (filterConfigBottomLayout.getVisibility() == View.VISIBLE) {
                        filterConfigBottomLayout.setVisibility(View.GONE);
                    } else if (View.GONE == filterConfigBottomLayout.getVisibility()) {
                        filterConfigBottomLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mNearMarketingFunc.requestFilterConfigDataByNet();
                }
            }
        });
    }

    /**
     * Wires the offline button, the zoom buttons, the relocate button, the task-list toggle and
     * back.
     */
    private void initMapControls() {
        offlineLayout = findViewById(R.id.offline_layout);
        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOfflinePopup(view);
            }
        });

        View zoomInView = findViewById(R.id.zoom_in_iv);
        zoomInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
            }
        });

        View zoomOutView = findViewById(R.id.zoom_out_iv);
        zoomOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
            }
        });

        View locaViewIv = findViewById(R.id.my_location_iv);
        locaViewIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartLocation();
            }
        });
        View taskListView = findViewById(R.id.list_btn_layout);
        taskListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task-list button closes the marker info window and the other panels, then
                // toggles the sheet between VISIBLE and GONE.
                baiduMap.hideInfoWindow();
                hideUserDetailCardviewLayout();
                hideFilterConfigLayout();
                if (taskListBottomSheetLayout.getVisibility() == View.VISIBLE) {
                    taskListBottomSheetLayout.setVisibility(View.GONE);
                } else if (View.GONE == taskListBottomSheetLayout.getVisibility()) {
                    taskListBottomSheetLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        View backBtnLayout = findViewById(R.id.tv_back);
        backBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initAllViews() {
        initTaskAndFilterViews();
        initMapControls();
        initSearchViews();
    }

    /**
     * Stopping before starting makes a new fix arrive even if location was already running;
     * onLocationReceived stops it again after an accepted fix.
     */
    private void restartLocation() {
        myBaiduLocation.stopLocation();
        myBaiduLocation.startLocation();
    }

    /**
     * Estimates one row's height as the list height divided by the rows currently laid out. With
     * more than three items, it caps the list at three rows and lets it scroll; for example,
     * height 600 with 4 rows laid out gives 150 per row, and 10 items set the height to 450.
     */
    private void fitTaskListHeight() {
        int rvHeight = taskListRecyclerView.getHeight();
        int childCount = taskListRecyclerView.getChildCount();
        int itemHeight = rvHeight / childCount;
        int totalCount = taskListRecyclerView.getAdapter().getItemCount();
        Log.i(TAG, String.format("setFitHeight...totalCount = %d, rvHeight=%d, childCount=%d, itemHeight=%d", totalCount, rvHeight, childCount, itemHeight));
        if (totalCount > 3) {
            ViewGroup.LayoutParams layoutParams = taskListRecyclerView.getLayoutParams();
            layoutParams.height = itemHeight * 3;
            taskListRecyclerView.setLayoutParams(layoutParams);
            taskListRecyclerView.setNestedScrollingEnabled(true);
        }
    }

    /**
     * Shows the sheet only from GONE; an INVISIBLE sheet stays as it is.
     */
    private void showTaskListLayout() {
        if (View.GONE == taskListBottomSheetLayout.getVisibility()) {
            taskListBottomSheetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String curKeyWordStr = searchEditText.getText().toString();
        Log.i(TAG, "afterTextChanged...curCityName = " + cityName + "; keyWordStr = " + curKeyWordStr);
        if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(curKeyWordStr)) {
            if (searchRecyclerView.getVisibility() == View.VISIBLE) {
                searchRecyclerView.setVisibility(View.GONE);
            }
            hideUserDetailCardviewLayout();
            hideTaskListLayout();
            hideFilterConfigLayout();
            suggestionSearch.requestSuggestion((new SuggestionSearchOption()).city(cityName).keyword(curKeyWordStr));

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Removes every overlay from the map and the markers and listeners tracked by MapUtil; it runs
     * before users are redrawn and when leaving the page.
     */
    public void clearDataAndMap() {
        baiduMap.clear();
        mapUtil.removeAllListeners();
        mapUtil.clearAllMarkers();
    }

    /**
     * Marks the config as loaded so the filter button toggles from now on, binds a fresh adapter
     * to the result and opens the panel.
     */
    public void doFilterConfigListNextOperation() {
        filterConfigLoaded = true;
        filterConfigAdapter = new FilterConfigRecyclerAdapter(NearMarketingActivity.this, filterConfigListRtnData.getFilterConfigList());
        filterConfigRecyclerView.setAdapter(filterConfigAdapter);
        filterConfigBottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Draws a distance circle around the current centre using the result's distance, then draws
     * each resource area grouped by line type. An area needs more than two points, at least a
     * triangle, and a border style of solid or dashed, compared case-insensitively; other styles
     * are skipped.
     */
    public void doResourcesListNextOperation() {
        mapUtil.drawDistanceCircle(new LatLng(curLat, curLon), resourcesPointListRtnData.getDistance());

        if (resourcesPointListRtnData.getResourcesPointList().size() < 1) {
            Toast.makeText(NearMarketingActivity.this, "没有可显示的数据", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, ArrayList> classedResourcesPointDatas = resourcesPointListRtnData.getClassedResourcesPointDatas();
            Set<String> keys = classedResourcesPointDatas.keySet();
            for (String lineType : keys) {
                ArrayList<ResourcesPointListBean> curLineTypeSameDatas = classedResourcesPointDatas.get(lineType);
                for (ResourcesPointListBean resourcesPointListBean : curLineTypeSameDatas) {
                    if (resourcesPointListBean.getAreaPointsLatLngDatas().size() > 2) {
                        String lineStyle = resourcesPointListBean.getBorderStyle();
                        if ("solid".equalsIgnoreCase(lineStyle)) {
                            mapUtil.drawPolygonSolid(resourcesPointListBean, baiduMap);
                        } else if ("dashed".equalsIgnoreCase(lineStyle)) {
                            mapUtil.drawPolygonDashed(resourcesPointListBean, baiduMap);
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the tasks and shows the sheet. It then waits for a layout pass in which the list has a
     * non-zero size, removes the listener so this happens once, fits the height and only then
     * requests users, so the first user list follows the task list.
     */
    public void doTaskListNextOperation() {
        taskListLoaded = true;
        bottomTaskListAdapter = new TaskRecyclerAdapter(NearMarketingActivity.this, mNearMarketingFunc, taskListRtnData.getTaskList(), staffId);
        taskListRecyclerView.setAdapter(bottomTaskListAdapter);

        showTaskListLayout();
        noDataHintView.setVisibility(View.GONE);
        taskListRecyclerView.setVisibility(View.VISIBLE);

        taskListRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int viewWidth = taskListRecyclerView.getWidth();
                        int viewHeight = taskListRecyclerView.getHeight();
                        if (viewWidth > 0 && viewHeight > 0) {
                            taskListRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            fitTaskListHeight();
                            //列表布局完成后请求用户列表数据
                            mNearMarketingFunc.requestUserListDataByNet();
                        }
                    }
                });
    }

    /**
     * Keeps the sheet visible but swaps the list for the no-data hint.
     */
    public void doTaskListNoDataOperation() {
        showTaskListLayout();
        noDataHintView.setVisibility(View.VISIBLE);
        taskListRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Closes the task and filter panels, opens the marker info window through MapUtil and fills
     * the user card before showing it.
     */
    public void doUserDetailNextOperation() {
        hideTaskListLayout();
        hideFilterConfigLayout();
        MapUtil.showNearUserMarkerMessageInfo(this, baiduMap, userDetailRtnData, staffId);
        ((TextView) findViewById(R.id.tv_user_name_cardview)).setText(userDetailRtnData.getUserName());
        ((TextView) findViewById(R.id.tv_user_gender_cardview)).setText("性别：" + userDetailRtnData.getSex());
        ((TextView) findViewById(R.id.tv_user_age_cardview)).setText("年龄：" + userDetailRtnData.getAge());
        ((TextView) findViewById(R.id.tv_user_tel_cardview)).setText(userDetailRtnData.getPhone());
        ((TextView) findViewById(R.id.tv_task_name_cardview)).setText("任务名称：" + userDetailRtnData.getTaskName());

        ((TextView) findViewById(R.id.tv_user_type_cardview)).setText(userDetailRtnData.getUserType());
        // An empty ARPU makes its view INVISIBLE, which keeps the view's space in the card layout.
        if (TextUtils.isEmpty(userDetailRtnData.getArpu())) {
            ((TextView) findViewById(R.id.tv_arpu_cardview)).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) findViewById(R.id.tv_arpu_cardview)).setText(userDetailRtnData.getArpu());
        }
        ((TextView) findViewById(R.id.tv_broadband_name_cardview)).setText(userDetailRtnData.getProductName());

        // The card stays visible until a pan, a search, the filter button or the task-list button
        // hides it.
        userCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the whole map first, so markers, the circle and polygons from the previous load
     * disappear. It then adds the user markers and enables gestures, and requests resources only
     * when layer ids are selected, so polygons are drawn over the new markers.
     */
    public void doUserListNextOperation() {
        clearDataAndMap();
        if (userListRtnData.getUserList().size() > 0) {
            mapUtil.addNearUserMarkerImgOverLay(this, userListRtnData.getUserList());
            baiduMap.getUiSettings().setAllGesturesEnabled(true);
        } else {
            Toast.makeText(NearMarketingActivity.this, "暂无用户经纬度集合的相关数据", Toast.LENGTH_SHORT).show();
        }
        if (!TextUtils.isEmpty(mNearMarketingFunc.getSelectLayerIds())) {
            mNearMarketingFunc.requestResourcesListDatasByNet();
        }
    }

    /**
     * Hides the user card only when it is VISIBLE.
     */
    public void hideUserDetailCardviewLayout() {
        if (userCardView.getVisibility() == View.VISIBLE) {
            userCardView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        clearDataAndMap();
        if (bottomTaskListAdapter != null) {
            bottomTaskListAdapter.clearSelectedDatas();
        }
        if (userTypeGridAdapter != null) {
            userTypeGridAdapter.clearSelectedDatas();
        }
        if (broadbandGridAdapter != null) {
            broadbandGridAdapter.clearSelectedDatas();
        }
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtil.setAndroidNativeLightStatusBar(this, false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_near_marketing);
        waitingView = findViewById(R.id.waiting_linearLayout);
        failedHintView = findViewById(R.id.failed_rl);

        parseIntentExtras();
        mNearMarketingFunc = new NearMarketingFunc(NearMarketingActivity.this, staffId);

        initMap(savedInstanceState);
        initAllViews();
        loadInitialData();
    }

    @Override
    public void onDestroy() {
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }
        if (offlineMap != null) {
            offlineMap.destroy();
        }
        if (mapView != null) {
            //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
            mapView.onDestroy();
        }
        super.onDestroy();
        this.finish();
    }

    @Override
    public void onGetOfflineMapState(int type, int state) {
        switch (type) {
            case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
            {
                MKOLUpdateElement update = offlineMap.getUpdateInfo(state);
                if (update != null) {
                    if (update != null && update.ratio == 100) {
                        Log.i("OfflineDemo", "...onGetOfflineMapState....ratio = " + update.ratio);
                        updateView();
                    }
                }
            }
            break;
            case MKOfflineMap.TYPE_NEW_OFFLINE:
                // 有新离线地图安装
                Log.i("OfflineDemo", String.format("add offlinemap num:%d", state));
                break;
            case MKOfflineMap.TYPE_VER_UPDATE:
                break;
        }
    }

    /**
     * 获取SuggestionSearch 联想结果，详情请参考api文档
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        if (TextUtils.isEmpty(searchEditText.getText().toString())) {
            return;
        }
        if (res == null || res.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(NearMarketingActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
        } else {
            List<SuggestionResult.SuggestionInfo> suggesInfos = res.getAllSuggestions();
            if (suggesInfos == null) {
                return;
            }
            Log.i(TAG, "...onGetSuggestionResult...suggesInfos.size() = " + suggesInfos.size());
            // Iterating over a copy lets entries be removed from the original without a
            // ConcurrentModificationException; for example, 5 suggestions with 2 lacking a point
            // leave 3.
            List<SuggestionResult.SuggestionInfo> copySuggestionInfos = new ArrayList<>();
            copySuggestionInfos.addAll(suggesInfos);
            for (SuggestionResult.SuggestionInfo suggestionInfo : copySuggestionInfos) {
                if (suggestionInfo.pt == null) {
                    suggesInfos.remove(suggestionInfo);
                }
            }
            Log.i(TAG, "after.processed....suggesInfos.size() = " + suggesInfos.size());
            searchRecyclerView.setVisibility(View.VISIBLE);
            if (searchAdapter == null) {
                searchAdapter = new SearchRecyclerAdapter(suggesInfos);
            } else {
                searchAdapter.updateData(suggesInfos);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        baiduMap.setMyLocationEnabled(false);
        myBaiduLocation.stopLocation();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            searchClearView.setVisibility(View.GONE);
            if (searchRecyclerView.getVisibility() == View.VISIBLE) {
                searchRecyclerView.setVisibility(View.GONE);
            }
        } else {
            searchClearView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a retry/cancel dialog. Retry repeats the request chosen by requestType: 1 is task
     * list, 2 user list, 3 filter config, 4 user detail and 5 resources, while any other value
     * does nothing. Cancel does nothing.
     */
    public void showRequestDataFailedDialog(final Activity activity,
                                            final int requestType,
                                            final String errorMessage) {
        final String warmHintStr = activity.getString(R.string.warm_hint);
        final String tryStr = activity.getString(R.string.re_try);
        final String cancleStr = activity.getString(R.string.cancle);

        ConfirmDialog confirmDialog = new ConfirmDialog(activity, warmHintStr, errorMessage, tryStr, cancleStr);
        confirmDialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
            @Override
            public void cancelEvent() {

            }

            @Override
            public void okEvent() {
                switch (requestType) {
                    case 1: {
                        //请求任务数据
                        mNearMarketingFunc.requestTaskListDataByNet();
                        break;
                    }
                    case 2: {
                        mNearMarketingFunc.requestUserListDataByNet();
                        break;
                    }
                    case 3: {
                        mNearMarketingFunc.requestFilterConfigDataByNet();
                        break;
                    }
                    case 4: {
                        mNearMarketingFunc.requestUserDetailDataByNet();
                        break;
                    }
                    case 5: {
                        mNearMarketingFunc.requestResourcesListDatasByNet();
                        break;
                    }
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Rebuilds the download map in place from the offline SDK and redraws the popup list. If the
     * SDK returns null, the previous entries are kept.
     */
    public void updateView() {
        ArrayList<MKOLUpdateElement> localMapList = offlineMap.getAllUpdateInfo();
        if (localMapList != null) {
            updateElementMap.clear();
            for (MKOLUpdateElement localMap : localMapList) {
                updateElementMap.put(localMap.cityID, localMap);
            }
        }
        Log.i(TAG, "localMapListHm.size() = " + updateElementMap.size());

        if (offlineCityAdapter != null) {
            offlineCityAdapter.notifyDataSetChanged();
        }
    }
}
