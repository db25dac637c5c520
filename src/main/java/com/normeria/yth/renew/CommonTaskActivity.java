/*
 * Drives a map screen with three bottom panels: a main task list, a child-task (point detail) list
 * with its own search box, and a filter panel. Every network request goes through mCommonTaskFunc,
 * and each public do…Operation method then reads one of the public result fields, so that field
 * must hold the response before the method runs. A typical path is toRequestFirstData, then
 * doTaskListNextOperation, which fits the list height and requests task points, then
 * doTaskPointsNextOperation, which draws markers. Searching or confirming the filter requests
 * child-task details. For taskType "1" with selected layer ids, those details also lead to
 * resource areas drawn by doResourcesListNextOperation.
 */
package com.normeria.yth.renew;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.ipu.mobile.ui.comp.dialog.ConfirmDialog;
import com.ai.ipu.mobile.ui.comp.dialog.impl.ConfirmDialogEvent;
import com.baidu.mapapi.model.LatLng;
import com.normeria.yth.adapter.CommonChildTaskRecyclerAdapter;
import com.normeria.yth.adapter.CommonMainTaskRecyclerAdapter;
import com.normeria.yth.adapter.FilterConfigRecyclerAdapter;
import com.normeria.yth.adapter.NearMarketingBroadbandGridAdapter;
import com.normeria.yth.adapter.NearMarketingUserTypeGridAdapter;
import com.normeria.yth.bean.FilterConfigBean;
import com.normeria.yth.bean.FilterConfigListRtnData;
import com.normeria.yth.bean.PointDetailBean;
import com.normeria.yth.bean.ResourcesPointListBean;
import com.normeria.yth.bean.ResourcesPointListRtnData;
import com.normeria.yth.bean.TaskListRtnData;
import com.normeria.yth.bean.TaskPointDetailListRtnData;
import com.normeria.yth.bean.TaskPointsListRtnData;
import com.normeria.yth.func.CommonTaskFunc;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CommonTaskActivity extends BaseWithOfflineMapAndSearchActivity {

    RelativeLayout taskBottomLayout;
    RecyclerView taskRecyclerView;
    TextView taskNoDataHint;
    public CommonMainTaskRecyclerAdapter bottomTaskListAdapter;
    RelativeLayout childTaskBottomLayout;
    RecyclerView childTaskRecyclerView;
    TextView childTaskNoDataHint;
    public CommonChildTaskRecyclerAdapter bottomChildTaskListAdapter;
    RelativeLayout filterConfigLayout;
    RecyclerView filterConfigRecyclerView;
    public NearMarketingUserTypeGridAdapter userTypeGridAdapter;
    public NearMarketingBroadbandGridAdapter broadbandGridAdapter;
    public CommonTaskFunc mCommonTaskFunc;
    /**
     * The result holders start as empty objects, so the do…Operation methods can read them before
     * any response has been stored.
     */
    public TaskListRtnData taskListRtnData = new TaskListRtnData();
    public TaskPointsListRtnData taskPointsRtnData = new TaskPointsListRtnData();
    public TaskPointDetailListRtnData childTaskListRtnData = new TaskPointDetailListRtnData();
    public FilterConfigListRtnData filterConfigListRtnData = new FilterConfigListRtnData();
    public FilterConfigRecyclerAdapter filterConfigAdapter;
    public ResourcesPointListRtnData resourcesPointListRtnData = new ResourcesPointListRtnData();
    public int childTaskPageNum = 1;
    public View childTaskDeleteView;
    public EditText childTaskSearchEdit;
    /**
     * -1 means the child-row height has not been measured yet; fitChildTaskListHeight measures it
     * once and reuses it after that.
     */
    public int childTaskItemHeight = -1;
    /**
     * Becomes true once the main task list has been shown; requestDataAfterHandleLocation uses it
     * to choose between re-requesting points and re-requesting the list.
     */
    boolean taskPointsShown = false;
    /**
     * Set only by doFilterConfigListNextOperation; until then, clicking the filter button fetches
     * the config instead of toggling the panel.
     */
    boolean filterConfigLoaded = false;
    /**
     * Holds the last child-task search text that was submitted with the search key, not every
     * keystroke.
     */
    public String chlidTaskName = "";

    /**
     * Only the IME search action is handled. It stores the text, passes it to mCommonTaskFunc,
     * hides the keyboard and requests child-task details, then returns true to consume the event.
     * Other actions return false, so the default editor handling still applies.
     */
    TextView.OnEditorActionListener searchActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Log.i("", "actionId == EditorInfo.IME_ACTION_SEARCH");
                chlidTaskName = childTaskSearchEdit.getText().toString();
                mCommonTaskFunc.setChildTaskName(chlidTaskName);
                CommonUtil.hideInput(CommonTaskActivity.this, childTaskSearchEdit);
                mCommonTaskFunc.requestTaskPointDetailDataByNet();
                return true;
            }
            return false;
        }
    };


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_common_task);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before doNextOperation, because every request path in this class goes through
        // mCommonTaskFunc.
        mCommonTaskFunc = new CommonTaskFunc(this, staffId, taskType);
        doNextOperation();
    }

    /**
     * Finds and wires the three bottom panels (task list, child-task list, filter config) and
     * their close, search, reset and confirm controls.
     */
    @Override
    protected void initBottomLayerView() {
        taskBottomLayout = (RelativeLayout) findViewById(R.id.task_list_bottom_sheet_layout);
        taskNoDataHint = (TextView) findViewById(R.id.no_data_hint);
        taskRecyclerView = (RecyclerView) findViewById(R.id.taskList);
        taskRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tapping the panel's top line collapses the main task list.
        findViewById(R.id.top_line_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTaskBottomLayout();
            }
        });

        childTaskBottomLayout = (RelativeLayout) findViewById(R.id.child_task_list_bottom_sheet_layout);
        childTaskNoDataHint = (TextView) findViewById(R.id.child_task_no_data_hint);
        childTaskRecyclerView = (RecyclerView) findViewById(R.id.child_taskList);
        childTaskRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.child_task_top_line_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideChildTaskBottomLayout();
            }
        });
        childTaskSearchEdit = (EditText) findViewById(R.id.child_task_search_edit);
        // The activity is the text watcher; onTextChanged below shows or hides the clear icon.
        childTaskSearchEdit.addTextChangedListener(this);
        childTaskSearchEdit.setOnEditorActionListener(searchActionListener);
        childTaskDeleteView = findViewById(R.id.child_task_search_edit_delete);
        childTaskDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides the clear icon while the edit
                // has focus.
                childTaskSearchEdit.setText("");
            }
        });

        filterConfigLayout = (RelativeLayout) findViewById(R.id.filter_config_popwindow_bottom_layout);
        findViewById(R.id.close_select_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFilterConfigLayout();
            }
        });
        findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the collected filter parameters and fetches the config again;
                // doFilterConfigListNextOperation then rebuilds the adapter and shows the panel.
                mCommonTaskFunc.clearConfigParams();
                mCommonTaskFunc.requestFilterConfigDataByNet();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rows currently attached to the RecyclerView are read, because getChildCount
                // counts laid-out views. A filter row scrolled out of view adds no parameters.
                hideFilterConfigLayout();
                RecyclerView.LayoutManager layoutManager = filterConfigRecyclerView.getLayoutManager();
                int totalCount = layoutManager.getChildCount();
                for (int i = 0; i < totalCount; i++){
                    View view = layoutManager.getChildAt(i);
                    RecyclerView.ViewHolder holder = filterConfigRecyclerView.getChildViewHolder(view);
                    if (holder instanceof FilterConfigRecyclerAdapter.SlideViewHolder) {
                        FilterConfigRecyclerAdapter.SlideViewHolder slideViewHolder = (FilterConfigRecyclerAdapter.SlideViewHolder) holder;
                        FilterConfigBean curFilterConfigBean = (FilterConfigBean) slideViewHolder.itemView.getTag();
                        ArrayList<String> curConfigParamsCodeList = curFilterConfigBean.getParamsCodeList();
                        // A slider row needs exactly two parameter codes, min then max. For
                        // example, codes [a, b] with the labels showing 10 and 50 add a=10 and
                        // b=50. Rows with any other code count are skipped.
                        if (curConfigParamsCodeList.size() == 2) {
                            mCommonTaskFunc.addConfigParams(curConfigParamsCodeList.get(0), slideViewHolder.curMinTv.getText().toString());
                            mCommonTaskFunc.addConfigParams(curConfigParamsCodeList.get(1), slideViewHolder.curMaxTv.getText().toString());
                        }
                    } else if (holder instanceof FilterConfigRecyclerAdapter.GridRecyclerViewHolder) {
                        FilterConfigRecyclerAdapter.GridRecyclerViewHolder gridRecyclerViewHolder = (FilterConfigRecyclerAdapter.GridRecyclerViewHolder)holder;
                        FilterConfigBean curFilterConfigBean = (FilterConfigBean) gridRecyclerViewHolder.itemView.getTag();
                        RecyclerView.Adapter curGridRecyclerAdapter = gridRecyclerViewHolder.recyclerView.getAdapter();
                        if (curGridRecyclerAdapter instanceof NearMarketingUserTypeGridAdapter) {
                            // The adapter is kept in a field so onBackPressed can clear its
                            // selections later.
                            userTypeGridAdapter = (NearMarketingUserTypeGridAdapter) curGridRecyclerAdapter;
                            ArrayList<String> curConfigParamsCodeList = curFilterConfigBean.getParamsCodeList();
                            // A user-type grid needs exactly one code, whose value is the
                            // adapter's joined string of selected ids.
                            if (curConfigParamsCodeList.size() == 1) {
                                mCommonTaskFunc.addConfigParams(curConfigParamsCodeList.get(0), userTypeGridAdapter.getSelectedLayerIdsStr());
                            }
                        } else if (curGridRecyclerAdapter instanceof NearMarketingBroadbandGridAdapter) {
                            // Broadband selections go into layer ids and selected data, not config
                            // params. Those layer ids later decide whether
                            // doChildTaskListNextOperation requests resource areas.
                            broadbandGridAdapter = (NearMarketingBroadbandGridAdapter) curGridRecyclerAdapter;
                            mCommonTaskFunc.setSelectLayerIds(broadbandGridAdapter.getSelectedLayerIdsStr());
                            mCommonTaskFunc.setSelectBroadbandDatas(broadbandGridAdapter.getSelectedDatas());
                        }
                    }
                }
                // Runs after every visible row has been collected, so the request carries the full
                // set of parameters.
                mCommonTaskFunc.requestTaskPointDetailDataByNet();
            }
        });

        filterConfigRecyclerView = (RecyclerView) findViewById(R.id.filter_config_recyclerView);
        filterConfigRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void doClickFilterConfigLayout() {
        hideTaskBottomLayout();
        hideChildTaskBottomLayout();
        if (filterConfigLoaded) {
            if (filterConfigLayout.getVisibility() == View.VISIBLE) {
                filterConfigLayout.setVisibility(View.GONE);
            } else if (View.GONE == filterConfigLayout.getVisibility()){
                filterConfigLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mCommonTaskFunc.requestFilterConfigDataByNet();
        }
    }

    @Override
    protected void doClickRightListBtn() {
        //收起地图标注弹框
        mBaiduMap.hideInfoWindow();
        hideChildTaskBottomLayout();
        hideFilterConfigLayout();
        if (taskBottomLayout.getVisibility() == View.VISIBLE) {
            taskBottomLayout.setVisibility(View.GONE);
        } else if (View.GONE == taskBottomLayout.getVisibility()){
            taskBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the latest page of child tasks. An existing adapter gets the rows appended, so pages
     * add up; otherwise a new adapter is created and attached. It then shows the child panel and
     * list and hides the search results.
     */
    public void doChildTaskListNextOperation() {
        ArrayList<PointDetailBean> listDatas = new ArrayList<>();
        listDatas.addAll(childTaskListRtnData.getTaskPointDetailList());
        if (bottomChildTaskListAdapter != null) {
            bottomChildTaskListAdapter.addListDatas(listDatas);
        } else {
            bottomChildTaskListAdapter = new CommonChildTaskRecyclerAdapter(this, listDatas);
            childTaskRecyclerView.setAdapter(bottomChildTaskListAdapter);
        }
        childTaskNoDataHint.setVisibility(View.GONE);
        hideSearchResultListLayout();
        showChildTaskBottomLayout();
        showChildTaskListLayout();
        // The height fit waits until the list has a non-zero size. The listener removes itself
        // first, so each call fits the height only once.
        childTaskRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int rvWidth = childTaskRecyclerView.getWidth();
                int rvHeight = childTaskRecyclerView.getHeight();
                if (rvWidth > 0 && rvHeight > 0) {
                    childTaskRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    fitChildTaskListHeight();
                }
            }
        });
        // Resource areas are requested only for taskType "1" and only when a broadband layer
        // selection exists.
        if (TextUtils.equals(taskType, "1") && (!TextUtils.isEmpty(mCommonTaskFunc.getSelectLayerIds()))) {
            mCommonTaskFunc.requestResourcesListDatasByNet();
        }
    }

    /**
     * Builds a new adapter on every call, replacing the old list, and marks the points as shown.
     */
    public void doTaskListNextOperation() {
        taskPointsShown = true;
        bottomTaskListAdapter = new CommonMainTaskRecyclerAdapter(this, mCommonTaskFunc, taskListRtnData.getTaskList(), taskListRtnData.getChooseType(), staffId, taskType, taskRecyclerView);
        taskRecyclerView.setAdapter(bottomTaskListAdapter);
        showTaskBottomLayout();
        taskNoDataHint.setVisibility(View.GONE);
        taskRecyclerView.setVisibility(View.VISIBLE);
        // The points request is sent only after the list has a real size and its height has been
        // fitted, so it never runs before layout.
        taskRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int rvWidth = taskRecyclerView.getWidth();
                int rvHeight = taskRecyclerView.getHeight();
                if (rvWidth > 0 && rvHeight > 0) {
                    taskRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    fitTaskListHeight();
                    mCommonTaskFunc.requestTaskPointsDataByNet();
                }
            }
        });
    }

    /**
     * Marks the config as loaded, binds a fresh adapter and opens the filter panel.
     */
    public void doFilterConfigListNextOperation() {
        filterConfigLoaded = true;
        filterConfigAdapter = new FilterConfigRecyclerAdapter(this, filterConfigListRtnData.getFilterConfigList());
        filterConfigRecyclerView.setAdapter(filterConfigAdapter);
        filterConfigLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the child panel with the no-data hint in place of the list.
     */
    public void doChildTaskListNoDataOperation() {
        showChildTaskBottomLayout();
        hideChildTaskListLayout();
        childTaskNoDataHint.setVisibility(View.VISIBLE);
    }

    public void doTaskListNoDataOperation() {
        showTaskBottomLayout();
        taskNoDataHint.setVisibility(View.VISIBLE);
        taskRecyclerView.setVisibility(View.GONE);
    }
    /**
     * Clears the map before adding markers, so old points never mix with new ones. An empty result
     * shows a toast and leaves the map cleared.
     */
    public void doTaskPointsNextOperation() {
        clearDataAndMap();
        if (taskPointsRtnData.getTaskPointsList().size() > 0) {
            mMapUtil.addCommonTaskPointsMarkerImgOverLay(taskPointsRtnData.getTaskPointsList());
            mBaiduMap.getUiSettings().setAllGesturesEnabled(true);
        } else {
            Toast.makeText(this, "暂无聚合点的相关数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Estimates the row height as the list height divided by the attached rows, so it needs at
     * least one attached child. For example, 600 px with 4 rows gives 150 px. With more than 3
     * items the list is fixed at 450 px and scrolls; otherwise the height is left unchanged.
     */
    private void fitTaskListHeight() {
        int rvHeight = taskRecyclerView.getHeight();
        int childCount = taskRecyclerView.getChildCount();
        int itemHeight = rvHeight/ childCount;
        int totalCount = taskRecyclerView.getAdapter().getItemCount();
        Log.i("", String.format("setFitHeight...totalCount = %d, rvHeight=%d, childCount=%d, itemHeight=%d",
                totalCount, rvHeight, childCount, itemHeight));
        //item个数大于3的时候重置高度只显示3个item的高度
        if (totalCount > 3) {
            ViewGroup.LayoutParams params = taskRecyclerView.getLayoutParams();
            params.height = itemHeight * 3;
            taskRecyclerView.setLayoutParams(params);
            // 设置recyclerView的滚动属性
            taskRecyclerView.setNestedScrollingEnabled(true);
        }
    }

    /**
     * The row height is measured on the first call only and cached in childTaskItemHeight, because
     * later pages may be laid out differently. The list shows at most two rows: with a 120 px row,
     * 5 items give 240 px, 1 item gives 120 px and 0 items give 0.
     */
    private void fitChildTaskListHeight() {
        int totalCount = childTaskRecyclerView.getAdapter().getItemCount();
        if (childTaskItemHeight < 0) {
            int rvHeight = childTaskRecyclerView.getHeight();
            int childCount = childTaskRecyclerView.getChildCount();
            childTaskItemHeight = rvHeight / childCount;
            Log.i("", String.format("setFitHeight...totalCount = %d, rvHeight=%d, childCount=%d, itemHeight=%d",
                    totalCount, rvHeight, childCount, childTaskItemHeight));
        }
        // 最多显示2个item的高度
        ViewGroup.LayoutParams params = childTaskRecyclerView.getLayoutParams();
        if (totalCount > 2)
        {
            params.height = childTaskItemHeight * 2;
        }
        else
        {
            params.height = childTaskItemHeight * totalCount;
        }
        childTaskRecyclerView.setLayoutParams(params);
        // 设置recyclerView的滚动属性
        childTaskRecyclerView.setNestedScrollingEnabled(true);
    }
    /**
     * Each show/hide helper changes only VISIBLE to GONE or GONE to VISIBLE; an INVISIBLE view is
     * left unchanged.
     */
    public void hideTaskBottomLayout() {
        if (taskBottomLayout.getVisibility() == View.VISIBLE) {
            taskBottomLayout.setVisibility(View.GONE);
        }
    }
    public void showTaskBottomLayout() {
        if (View.GONE == taskBottomLayout.getVisibility()) {
            taskBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideChildTaskBottomLayout() {
        if (childTaskBottomLayout.getVisibility() == View.VISIBLE) {
            childTaskBottomLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Opening the child panel also empties the searchEdit field.
     */
    public void showChildTaskBottomLayout() {
        if (View.GONE == childTaskBottomLayout.getVisibility()) {
            childTaskBottomLayout.setVisibility(View.VISIBLE);
        }
        searchEdit.setText("");
    }

    public void hideChildTaskListLayout() {
        if (childTaskRecyclerView.getVisibility() == View.VISIBLE) {
            childTaskRecyclerView.setVisibility(View.GONE);
        }
    }
    public void showChildTaskListLayout() {
        if (View.GONE == childTaskRecyclerView.getVisibility()) {
            childTaskRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFilterConfigLayout() {
        if (filterConfigLayout.getVisibility() == View.VISIBLE) {
            filterConfigLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The clear icon reacts only while the child search box has focus, so text changes elsewhere
     * do not toggle it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        if (childTaskSearchEdit.hasFocus()) {
            if (TextUtils.isEmpty(s)) {
                childTaskDeleteView.setVisibility(View.GONE);
            } else {
                childTaskDeleteView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void hideViewsAfterTextChanged() {
        hideTaskBottomLayout();
        hideChildTaskListLayout();
        childTaskNoDataHint.setVisibility(View.GONE);
        hideFilterConfigLayout();
    }

    /**
     * Shows a retry dialog. On confirm, requestType picks the request to repeat: 1 task list, 2
     * task points, 3 child-task details, 4 filter config, 5 resources. Any other value and cancel
     * do nothing.
     */
    public void showRequestDataFailedDialog(final Activity activity, final int requestType, String errorMsg) {
        String noDataHint = activity.getString(R.string.warm_hint);
        String retryBtnText = activity.getString(R.string.re_try);
        String noBtnText = activity.getString(R.string.cancle);
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, noDataHint, errorMsg, retryBtnText, noBtnText);
        confirmDialog.setConfirmDialogEvent(new ConfirmDialogEvent() {
            @Override
            public void okEvent() {
                // 按请求类型重新请求
                switch (requestType) {
                    case 1:
                        mCommonTaskFunc.requestTaskListDataByNet();
                        break;
                    case 2:
                        mCommonTaskFunc.requestTaskPointsDataByNet();
                        break;
                    case 3:
                        mCommonTaskFunc.requestTaskPointDetailDataByNet();
                        break;
                    case 4:
                        mCommonTaskFunc.requestFilterConfigDataByNet();
                        break;
                    case 5:
                        mCommonTaskFunc.requestResourcesListDatasByNet();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void cancelEvent() {
            }
        });
        confirmDialog.show();
    }

    @Override
    protected void toRequestFirstData() {
        hideTaskBottomLayout();
        mCommonTaskFunc.requestTaskListDataByNet();
    }

    @Override
    protected void requestDataAfterHandleLocation() {
        hideTaskBottomLayout();
        if (taskPointsShown) {
            hideChildTaskBottomLayout();
            mCommonTaskFunc.requestTaskPointsDataByNet();
        } else {
            mCommonTaskFunc.requestTaskListDataByNet();
        }
    }

    @Override
    protected void requestDataAfterMapStatusChangeFinish() {
        if (bottomTaskListAdapter != null && !TextUtils.isEmpty(bottomTaskListAdapter.getSelectedTaskIdsStr())) {
            hideFilterConfigLayout();
            hideTaskBottomLayout();
            hideChildTaskBottomLayout();
            mCommonTaskFunc.requestTaskPointsDataByNet();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (bottomTaskListAdapter != null) {
            bottomTaskListAdapter.clearSelectedDatas();
        }
        if (userTypeGridAdapter != null) {
            userTypeGridAdapter.clearSelectedDatas();
        }
        if (broadbandGridAdapter != null) {
            broadbandGridAdapter.clearSelectedDatas();
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * The distance circle around the current location is drawn before the emptiness check, so it
     * appears even when no areas come back. Only areas with more than two points, that is at least
     * three vertices, become polygons. The border style is matched without case to "solid" or
     * "dashed"; other styles are not drawn.
     */
    public void doResourcesListNextOperation() {
        mMapUtil.drawDistanceCircle(new LatLng(curLat, curLon), resourcesPointListRtnData.getDistance());
        if (resourcesPointListRtnData.getResourcesPointList().size() < 1) {
            Toast.makeText(this, "没有可显示的数据", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, ArrayList> typedPointsList = resourcesPointListRtnData.getClassedResourcesPointDatas();
            Iterator<String> iterator = typedPointsList .keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ArrayList<ResourcesPointListBean> areaDataList = typedPointsList.get(key);
                for(ResourcesPointListBean singleDataBean : areaDataList) {
                    if (singleDataBean.getAreaPointsLatLngDatas().size() > 2) {
                        String borderStyle = singleDataBean.getBorderStyle();
                        if ("solid".equalsIgnoreCase(borderStyle)) {
                            mMapUtil.drawPolygonSolid(singleDataBean, mBaiduMap);
                        } else if ("dashed".equalsIgnoreCase(borderStyle)) {
                            mMapUtil.drawPolygonDashed(singleDataBean, mBaiduMap);
                        }
                    }
                }
            }
        }
    }
}
