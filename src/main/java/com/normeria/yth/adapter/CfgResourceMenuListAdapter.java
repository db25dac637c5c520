/*
 * Lists configurable resource categories, each row showing its name, an optional month spinner and
 * a four-column grid of its layers. Layer choices live in the static selectedMenuDatas, keyed by
 * main type and shared by every instance. Month choices go into selectedParams, one parameter map
 * per main type name. Tapping any layer clears the map's overlays and markers and, if at least one
 * layer is selected, starts a GetResourcesListDatasThread that receives both maps, the stored
 * location and the type parameters. setMap must run before any layer tap, because the request path
 * dereferences baiduMap and mapUtil.
 */
package com.normeria.yth.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.BaiduMap;
import com.normeria.yth.bean.CfgResourcesBean;
import com.normeria.yth.bean.ResourcesMenuBean;
import com.normeria.yth.bean.ResourcesMonthBean;
import com.normeria.yth.bean.ResourcesPointListRtnData;
import com.normeria.yth.func.OnItemClickListener;
import com.normeria.yth.net.GetResourcesListDatasThread;
import com.normeria.yth.renew.R;
import com.normeria.yth.util.CommonUtil;
import com.normeria.yth.util.Log;
import com.normeria.yth.util.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;

//配置资源目录树适配器
public class CfgResourceMenuListAdapter extends RecyclerView.Adapter<CfgResourceMenuListAdapter.ViewHolder> {

    Context context;
    LayoutInflater inflater;
    View waitView;
    View failedHintView;
    Handler handler;
    String typeParam = "";
    String subTypeParam = "";
    BaiduMap baiduMap;
    MapUtil mapUtil;
    double longitude;
    double latitude;
    ResourcesPointListRtnData pointListData = new ResourcesPointListRtnData();
    ArrayAdapter<String> monthAdapter;
    ArrayList<ResourcesMonthBean> monthList = new ArrayList<>();
    ArrayList<String> monthNames = new ArrayList<>();
    GetResourcesListDatasThread listDatasThread;
    ArrayList<CfgResourcesBean> resourcesBeans;
    public static ArrayList<String> allSelectedLayerIdList = new ArrayList<>();

    static HashMap<String, ArrayList<ResourcesMenuBean>> selectedMenuDatas = new HashMap<>();//点击查询图层是存放选择了哪几个
    HashMap<String, HashMap<String, String>> selectedParams = new HashMap<>();//月份选择参数集合. 主类型->参数集合
    String selectedTimeValue = "";//月份选择

    public CfgResourceMenuListAdapter(Context cx, ArrayList<CfgResourcesBean> datas, View waitView, View failedHintView, Handler handler, String typeParam, String subTypeParam) {
        this.context = cx;
        this.inflater = LayoutInflater.from(context);
        this.waitView = waitView;
        this.failedHintView = failedHintView;
        this.handler = handler;
        this.typeParam = typeParam;
        this.subTypeParam = subTypeParam;
        resourcesBeans = datas;
    }

    /**
     * Rebuilds monthNames from monthList and makes the first entry's value the default time.
     * monthList must be non-empty, which the only caller checks first.
     */
    private void loadMonthNames() {
        this.monthNames.clear();
        for (ResourcesMonthBean monthBean : this.monthList) {
            monthNames.add(monthBean.getParamName());
        }
        this.selectedTimeValue = this.monthList.get(0).getParamValue();
    }

    /**
     * Replaces the parameter map for mainType rather than merging into it, so only the latest
     * name/value pair per type is kept. For example, choosing a second month for one type discards
     * the first.
     */
    private void putSelectedParam(String paramName, String paramValue, String mainType) {

        if((this.selectedParams.size() > 0) && this.selectedParams.containsKey(mainType)) {
            this.selectedParams.remove(mainType);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put(paramName, paramValue);

        this.selectedParams.put(mainType, params);
    }

    /**
     * Synchronized so concurrent calls run one after another. Any running thread is told to stop
     * and dropped before the new one is made. The wait view is shown and map gestures are disabled
     * just before the start, and the thread is handed the shared selection maps and pointListData
     * by reference.
     */
    private synchronized void startListDatasThread() {

        if(null != listDatasThread) {
            listDatasThread.setStop();
            listDatasThread = null;
        }

        CommonUtil.addWaitView(waitView);
        baiduMap.getUiSettings().setAllGesturesEnabled(false);
        listDatasThread = new GetResourcesListDatasThread(context, handler, pointListData, selectedMenuDatas, selectedParams, latitude, longitude, typeParam, subTypeParam);
        listDatasThread.start();
    }

    /**
     * Adds or removes menuBean in the list for its main type according to its isSelected flag. The
     * entry is removed first and put back only if the list is non-empty afterwards, so a type with
     * no selected layers disappears from the map. Example: with type A holding [x], deselecting x
     * empties the list and A is dropped. Selecting y of an unseen type B creates B -> [y]. A
     * deselected bean of an unseen type returns with no change.
     */
    public static void setSelectedMenuDatas(ResourcesMenuBean menuBean) {

        HashMap<String, ArrayList<ResourcesMenuBean>> tempSelectedMenuDatas = new HashMap<>();
        // The copy keeps the current list for mainType reachable after its entry is removed below;
        // the list objects themselves are shared, not copied.
        tempSelectedMenuDatas.putAll(selectedMenuDatas);

        ArrayList<ResourcesMenuBean> selectedItemBeans = null;
        String mainType = menuBean.getMainType();

        if(tempSelectedMenuDatas.size() > 0) {

            if(tempSelectedMenuDatas.containsKey(mainType)) {
                selectedMenuDatas.remove(mainType);
                selectedItemBeans = tempSelectedMenuDatas.get(mainType);

                // Membership is decided by ResourcesMenuBean's equals. A selected bean already
                // present, or a deselected one that is absent, leaves the list unchanged.
                if(selectedItemBeans.size() > 0 && selectedItemBeans.contains(menuBean)) {
                    if(!menuBean.isSelected()) {
                        selectedItemBeans.remove(menuBean);
                    }
                }
                else {
                    if(menuBean.isSelected()) {
                        selectedItemBeans.add(menuBean);
                    }
                }

                if(selectedItemBeans.size() <= 0)
                    return;
            }
            else { //指定类型还没有图层数据被选中过
                if(menuBean.isSelected()) {
                    selectedItemBeans = new ArrayList<>();
                    selectedItemBeans.add(menuBean);
                }
                else {
                    return;
                }
            }
        }
        else {//第一个选中
            if(menuBean.isSelected()) {
                selectedItemBeans = new ArrayList<>();
                selectedItemBeans.add(menuBean);
            }
            else {
                return;
            }
        }

        selectedMenuDatas.put(mainType, selectedItemBeans);
    }

    /**
     * Replaces the row data only when the new list is non-empty, keeping the old rows for null or
     * empty input. It does not notify, so the caller must.
     */
    public void addListDatas(ArrayList<CfgResourcesBean> resourcesBeansTemp) {
        if (resourcesBeansTemp != null && resourcesBeansTemp.size() > 0) {
            this.resourcesBeans.clear();
            this.resourcesBeans.addAll(resourcesBeansTemp);
        }
    }

    /**
     * Also clears the static layer selections, which every instance shares.
     */
    public void clearSelectedDatas() {

        selectedMenuDatas.clear();
        selectedParams.clear();
    }

    @Override
    public int getItemCount() {

        return this.resourcesBeans.size();
    }

    public boolean hasSelectedMenuDatas() {
        if(selectedMenuDatas.size() > 0)
            return true;

        return false;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CfgResourcesBean resourcesBean = resourcesBeans.get(position);
        final String mainTypeName = resourcesBean.getMainTypeName();

        holder.bigClassNameTv.setText(mainTypeName);

        // The month spinner shows only when the row is flagged extra and has at least one option,
        // which also guarantees that loadMonthNames finds a first entry.
        if(resourcesBean.isExtra() && resourcesBean.getExtraList().size() > 0) {//需要显示月份选择
            holder.timeSn.setVisibility(View.VISIBLE);
            // monthList is shared by every row, so each spinner gets its own copy of the names and
            // its callback reads its own row's extra list.
            this.monthList = resourcesBean.getExtraList();
            loadMonthNames();

            monthAdapter = new ArrayAdapter<String>(context, R.layout.time_spinner_show, new ArrayList<String>(monthNames));
            monthAdapter.setDropDownViewResource(R.layout.time_spinner_item);

            holder.timeSn.setAdapter(monthAdapter);
            holder.timeSn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the month value from this row's own extra list by spinner position,
                    // and stores it under this row's main type name with the row's extra parameter
                    // name.
                    selectedTimeValue = resourcesBean.getExtraList().get(position).getParamValue();
                    putSelectedParam(resourcesBean.getExtraParam(), selectedTimeValue, mainTypeName);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        else {
            holder.timeSn.setVisibility(View.GONE);
        }

        // A new four-column grid manager and layer adapter are made on every bind. Any layer tap
        // starts a fresh request, whichever item was tapped.
        holder.smallClassRv.setLayoutManager(new GridLayoutManager(this.context, 4));
        ResourceRecyclerGridAdapter adapter = new ResourceRecyclerGridAdapter(this.context, resourcesBean.getLayerList());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Log.i("", ".mSelfhallAndSocialchannelAdapter.position = " + position);
                requestResourcesPointListDataIfNeed();
            }
        });
        holder.smallClassRv.setAdapter(adapter);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =inflater.inflate(R.layout.bottom_resource_item,parent,false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView bigClassNameTv;
        public Spinner timeSn;
        public RecyclerView smallClassRv;

        public ViewHolder(View view){
            super(view);
            bigClassNameTv=(TextView)view.findViewById(R.id.big_class_name);
            timeSn = (Spinner) view.findViewById(R.id.time_spinner);
            smallClassRv=(RecyclerView)view.findViewById(R.id.small_class_recyclerView);
        }
    }

    public void refreshLocationData(double mLatitude, double mLongitude) {
        latitude = mLatitude;
        longitude = mLongitude;
    }

    //请求资源点数据（主要是指针对配置资源查看）
    public void requestResourcesPointListDataIfNeed() {
        //请求资源点数据
        {
            // The map is cleared and its listeners and markers removed before the selection check,
            // so with nothing selected the map is left empty and only the toast appears.
            CommonUtil.hideFailedHintView(failedHintView);
            baiduMap.clear();
            mapUtil.removeAllListeners();
            mapUtil.clearAllMarkers();

            if(hasSelectedMenuDatas()) {
                startListDatasThread();
            }
            else {
                Toast.makeText(context, "请选择至少一个资源目录", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setMap(BaiduMap aMap, MapUtil mapUtil) {
        this.baiduMap = aMap;
        this.mapUtil = mapUtil;
    }

}
