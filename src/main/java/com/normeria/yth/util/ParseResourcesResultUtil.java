/*
 * Turns JSON response strings from the resource map service into beans: a layer menu
 * configuration, detail lists for a tapped point or area, summary counts for a point, and map
 * points grouped by layer. Each public method parses the string, copies status fields such as
 * X_RESULTINFO into the holder the caller passes in, then fills that holder with built lists
 * instead of returning a value. The menu parser builds a map of layers keyed by LAYER_ID, and the
 * point parsers look each response layer up in such a map to decide whether to keep it and whether
 * to draw it as markers or polygons.
 */
package com.normeria.yth.util;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.normeria.yth.bean.CfgResourcesBean;
import com.normeria.yth.bean.CfgResourcesMenuRtnData;
import com.normeria.yth.bean.ResourcesAreaDetailBean;
import com.normeria.yth.bean.ResourcesAreaDetailRtnData;
import com.normeria.yth.bean.ResourcesMenuBean;
import com.normeria.yth.bean.ResourcesMonthBean;
import com.normeria.yth.bean.ResourcesPointCoordinateBean;
import com.normeria.yth.bean.ResourcesPointListBean;
import com.normeria.yth.bean.ResourcesPointListRtnData;
import com.normeria.yth.bean.ResourcesPopBean;
import com.normeria.yth.renew.NewSearchResourceMapWithSearchActivity;
import com.normeria.yth.renew.R;
import com.normeria.yth.renew.SearchResourceMapWithSearchActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers; the JSON field readers getString, getJSONObject and getJSONArray come
 * from ParseReturnDataUtil.
 */
public class ParseResourcesResultUtil extends ParseReturnDataUtil {

    /**
     * Builds one ResourcesPopBean per element of the POPLIST array under the given object, copying
     * title, num and type as strings in array order, so an empty array gives an empty list. It is
     * shared by the point summary parser, which reads POPLIST from DATA, and by the first
     * point-list parser, which reads it from each point.
     */
    private static ArrayList<ResourcesPopBean> parsePopList(JSONObject jsonData) throws JSONException {
        JSONArray tempJSONArray = getJSONArray(jsonData, "POPLIST");
        int length = tempJSONArray.length();
        ArrayList<ResourcesPopBean> popListDatas = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            ResourcesPopBean resourcesPopBean = new ResourcesPopBean();
            JSONObject tempJsonData = tempJSONArray.getJSONObject(i);
            resourcesPopBean.setTitle(getString(tempJsonData, "title"));
            resourcesPopBean.setNum(getString(tempJsonData, "num"));
            resourcesPopBean.setType(getString(tempJsonData, "type"));
            popListDatas.add(resourcesPopBean);
        }
        return popListDatas;
    }

    /**
     * Parses the layer menu config: DATA.list holds main-type groups, each becoming a
     * CfgResourcesBean with its LAYER_LIST of ResourcesMenuBean entries, and every layer also goes
     * into one map keyed by LAYER_ID. That map is the lookup the point-list overload taking
     * allResourcesMenuDatas expects, so this parse must have run before points of a layer can be
     * kept there.
     */
    public static void parseCfgResourcesMenuResultDataAuto(String result, CfgResourcesMenuRtnData rtnData) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        final String resultinfo = getString(jsonObject, "X_RESULTINFO");
        rtnData.setResultInfo(resultinfo);
        final String desc = getString(jsonObject, "DESC");
        rtnData.setResultDesc(desc);
        JSONObject tempJsonObject = getJSONObject(jsonObject, "DATA");
        JSONArray tempJSONArray = getJSONArray(tempJsonObject, "list");
        int length = tempJSONArray.length();
        ArrayList<CfgResourcesBean> cfgResourcesBeans = new ArrayList<>();
        // One map serves all groups, so a LAYER_ID that appears in two groups keeps only the later
        // bean here while both stay in their own group's layer list.
        HashMap<String, ResourcesMenuBean> allResourcesMenuDatas = new HashMap<>();
        for (int i = 0; i < length; i++) {
            CfgResourcesBean cfgResourcesBean = new CfgResourcesBean();
            JSONObject tempJsonData = tempJSONArray.getJSONObject(i);
            cfgResourcesBean.setMainTypeName(getString(tempJsonData, "MAIN_TYPE_NAME"));
            final String orderNo = getString(tempJsonData, "ORDER_NO");
            // An empty ORDER_NO leaves the order unset on the bean; a non-numeric one makes
            // Integer.parseInt throw NumberFormatException and stops the whole parse, with result
            // info and desc already set on rtnData.
            if (!TextUtils.isEmpty(orderNo)) {
                cfgResourcesBean.setOrderNo(Integer.parseInt(orderNo));
            }
            JSONArray tempJSONArray2 = getJSONArray(tempJsonData, "LAYER_LIST");
            int length2 = tempJSONArray2.length();
            ArrayList<ResourcesMenuBean> layerListDatas = new ArrayList<>();
            for (int j = 0; j < length2; j++) {
                ResourcesMenuBean resourcesMenuBean = new ResourcesMenuBean();
                JSONObject tempJsonObject2 = tempJSONArray2.getJSONObject(j);
                resourcesMenuBean.setShowType(getString(tempJsonObject2, "SHOW_TYPE"));
                resourcesMenuBean.setBorderColor(getString(tempJsonObject2, "BORDER_COLOR"));
                resourcesMenuBean.setColor(getString(tempJsonObject2, "COLOR"));
                resourcesMenuBean.setBorderStyle(getString(tempJsonObject2, "BORDER_STYLE"));
                resourcesMenuBean.setLayerName(getString(tempJsonObject2, "LAYER_NAME"));
                resourcesMenuBean.setLayerId(getString(tempJsonObject2, "LAYER_ID"));
                final String orderNo2 = getString(tempJsonData, "ORDER_NO");
                if (!TextUtils.isEmpty(orderNo2)) {
                    resourcesMenuBean.setOrderNo(Integer.parseInt(orderNo2));
                }
                resourcesMenuBean.setMarkerImgUrl(getString(tempJsonObject2, "IMG_URL"));
                resourcesMenuBean.setMarkerClickImgUrl(getString(tempJsonObject2, "IMG_URL2"));
                // TextUtils.equals accepts null, so a missing or different IS_DEFAULT value gives
                // false; only the exact string "1" marks the layer as selected.
                resourcesMenuBean.setSelected(TextUtils.equals("1", getString(tempJsonObject2, "IS_DEFAULT")));
                // Each layer stores the name of its group, which is its only link back to that
                // group once it is reached through the flat map.
                resourcesMenuBean.setMainType(cfgResourcesBean.getMainTypeName());
                layerListDatas.add(resourcesMenuBean);
                allResourcesMenuDatas.put(resourcesMenuBean.getLayerId(), resourcesMenuBean);
            }
            cfgResourcesBean.setLayerList(layerListDatas);

            // Extra type, param and EXTRA_LIST are read only when IS_EXTRA is exactly "1"; for
            // other groups those fields stay unset. Each EXTRA_LIST item becomes a
            // ResourcesMonthBean holding one paramName and paramValue pair.
            cfgResourcesBean.setExtra(TextUtils.equals("1", getString(tempJsonData, "IS_EXTRA")));
            if (cfgResourcesBean.isExtra()) {
                cfgResourcesBean.setExtraType(getString(tempJsonData, "EXTRA_TYPE"));
                cfgResourcesBean.setExtraParam(getString(tempJsonData, "EXTRA_PARAM"));
                JSONArray tempJSONArray3 = getJSONArray(tempJsonData, "EXTRA_LIST");
                int length3 = tempJSONArray3.length();
                ArrayList<ResourcesMonthBean> extraListDatas = new ArrayList<>();
                for (int j = 0; j < length3; j++) {
                    ResourcesMonthBean resourcesMonthBean = new ResourcesMonthBean();
                    JSONObject tempJsonObject2 = tempJSONArray3.getJSONObject(j);
                    resourcesMonthBean.setParamValue(getString(tempJsonObject2, "paramValue"));
                    resourcesMonthBean.setParamName(getString(tempJsonObject2, "paramName"));
                    extraListDatas.add(resourcesMonthBean);
                }
                cfgResourcesBean.setExtraList(extraListDatas);
            }
            cfgResourcesBeans.add(cfgResourcesBean);
        }
        // Both results are stored only after every group has parsed, so a failure partway leaves
        // the list and map on rtnData untouched.
        rtnData.setListData(cfgResourcesBeans);
        rtnData.setAllResourcesMenuDatas(allResourcesMenuDatas);

    }

    /**
     * Parses the task list for a tapped marker. The user id and name from DATA go onto rtnData,
     * and the user id is also copied into every task bean so each row carries it. The LatLng comes
     * from the caller, not from the response, and is stored so the result stays tied to the tapped
     * position.
     */
    public static void parseResourcesMarkerPointDetailResultData(String result, ResourcesAreaDetailRtnData rtnData, LatLng latLng) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        final String resultinfo = getString(jsonObject, "X_RESULTINFO");
        rtnData.setResultInfo(resultinfo);
        JSONObject tempJsonObject = getJSONObject(jsonObject, "DATA");
        final String userId = getString(tempJsonObject, "userId");
        rtnData.setUserId(userId);
        final String userName = getString(tempJsonObject, "userName");
        rtnData.setUserName(userName);
        rtnData.setLatLng(latLng);
        JSONArray tempJSONArray = getJSONArray(tempJsonObject, "list");
        int length = tempJSONArray.length();
        ArrayList<ResourcesAreaDetailBean> detailListDatas = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            ResourcesAreaDetailBean resourcesMenuBean = new ResourcesAreaDetailBean();
            JSONObject tempJsonData = tempJSONArray.getJSONObject(i);
            resourcesMenuBean.setTaskId(getString(tempJsonData, "TASK_ID"));
            resourcesMenuBean.setTaskName(getString(tempJsonData, "TASK_NAME"));
            resourcesMenuBean.setTaskType(getString(tempJsonData, "TASK_TYPE"));
            resourcesMenuBean.setUserId(userId);
            detailListDatas.add(resourcesMenuBean);
        }
        rtnData.setDetailListData(detailListDatas);

    }

    /**
     * Parses the item list for a selected area: each DATA.list entry becomes a
     * ResourcesAreaDetailBean with num, type and title, and the caller's areaId is stamped on
     * every bean because the response items do not carry it. The area name comes from
     * DATA.areaName.
     */
    public static void parseResourcesPointDetailListResultData(String result, ResourcesAreaDetailRtnData rtnData, String areaId) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        final String resultinfo = getString(jsonObject, "X_RESULTINFO");
        rtnData.setResultInfo(resultinfo);
        final String desc = getString(jsonObject, "DESC");
        rtnData.setResultDesc(desc);
        JSONObject tempJsonObject = getJSONObject(jsonObject, "DATA");
        final String areaName = getString(tempJsonObject, "areaName");
        rtnData.setAreaName(areaName);
        JSONArray tempJSONArray = getJSONArray(tempJsonObject, "list");
        int length = tempJSONArray.length();
        ArrayList<ResourcesAreaDetailBean> detailListDatas = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            ResourcesAreaDetailBean resourcesMenuBean = new ResourcesAreaDetailBean();
            JSONObject tempJsonData = tempJSONArray.getJSONObject(i);
            resourcesMenuBean.setNum(getString(tempJsonData, "num"));
            resourcesMenuBean.setType(getString(tempJsonData, "type"));
            resourcesMenuBean.setTitle(getString(tempJsonData, "title"));
            resourcesMenuBean.setSelectedAreaId(areaId);
            detailListDatas.add(resourcesMenuBean);
        }
        rtnData.setDetailListData(detailListDatas);

    }

    /**
     * Parses summary counts for one point: family, port, A_PORT_NUM (stored as the real port
     * number) and potential numbers are kept as strings, and the POPLIST under DATA becomes pop
     * beans. The area name is taken from the caller, not the response.
     */
    public static void parseResourcesPointDetailResultData(String result, ResourcesAreaDetailRtnData rtnData, String areaName) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        final String resultinfo = getString(jsonObject, "X_RESULTINFO");
        rtnData.setResultInfo(resultinfo);
        final String desc = getString(jsonObject, "DESC");
        rtnData.setResultDesc(desc);
        JSONObject tempJsonObject = getJSONObject(jsonObject, "DATA");
        final String familyNum = getString(tempJsonObject, "FAMILY_NUM");
        rtnData.setFamilyNum(familyNum);
        final String realPortNum = getString(tempJsonObject, "A_PORT_NUM");
        rtnData.setRealPortNum(realPortNum);
        final String portNum = getString(tempJsonObject, "PORT_NUM");
        rtnData.setPortNum(portNum);
        final String potentialNum = getString(tempJsonObject, "POTENTIAL_NUM");
        rtnData.setPotentialNum(potentialNum);
        rtnData.setPopListDatas(parsePopList(tempJsonObject));
        rtnData.setAreaName(areaName);
    }

    /**
     * Parses map points grouped by layer: each LIST entry names a LAYER_ID and carries a DATA
     * array, and every point becomes a ResourcesPointListBean placed both in a flat list and in a
     * per-layer list. Example: one LIST entry with LAYER_ID "8" and two DATA items under marker
     * display yields two beans with shop fields and the self_hall drawable, a flat list of 2 and a
     * map entry "8" holding those 2 beans.
     */
    public static void parseResourcesPointListResultData(String activityName, String result, ResourcesPointListRtnData rtnData) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        final String resultinfo = getString(jsonObject, "X_RESULTINFO");
        rtnData.setResultInfo(resultinfo);
        final String resultCode = getString(jsonObject, "X_RESULTCODE");
        rtnData.setResultCode(resultCode);
        final String desc = getString(jsonObject, "DESC");
        rtnData.setResultDesc(desc);
        final String distance = getString(jsonObject, "distance");
        rtnData.setDistance(distance);
        JSONArray tempJSONArray = getJSONArray(jsonObject, "LIST");
        int length = tempJSONArray.length();
        ArrayList<ResourcesPointListBean> resourcesPointList = new ArrayList<>();
        HashMap<String, ArrayList> classedResourcesPointDatas = new HashMap<>();
        for (int j = 0; j < length; j++) {
            JSONObject tempJsonObject = tempJSONArray.getJSONObject(j);
            final String layerId = getString(tempJsonObject, "LAYER_ID");
            // the show type comes from the menu config of the calling activity; other callers default to markers
            String showType = "marker";
            // activityName must not be null, as equalsIgnoreCase is called on it. For either named
            // activity, a layer absent from that activity's static menu map is skipped entirely,
            // so it appears in neither the flat list nor the per-layer map; any other name keeps
            // every layer and draws all of them as markers.
            if(activityName.equalsIgnoreCase("NewSearchResourceMapWithSearchActivity")){
                ResourcesMenuBean resourcesMenuBean = NewSearchResourceMapWithSearchActivity.allResourcesMenuDatas.get(layerId);
                if (resourcesMenuBean == null) {
                    continue;
                }
                showType = resourcesMenuBean.getShowType();
            }else if(activityName.equalsIgnoreCase("SearchResourceMapWithSearchActivity")){
                ResourcesMenuBean resourcesMenuBean = SearchResourceMapWithSearchActivity.allResourcesMenuDatas.get(layerId);
                if (resourcesMenuBean == null) {
                    continue;
                }
                showType = resourcesMenuBean.getShowType();
            }
            JSONArray tempJSONArray2 = getJSONArray(tempJsonObject, "DATA");
            int length2 = tempJSONArray2.length();
            ArrayList<ResourcesPointListBean> resourcesPointList2 = new ArrayList<>();

            for (int i = 0; i < length2; i++) {
                ResourcesPointListBean resourcesPointBean = new ResourcesPointListBean();
                resourcesPointBean.setLayerId(layerId);
                JSONObject tempJsonObject2 = tempJSONArray2.getJSONObject(i);
                // Show types other than marker and polygon give beans holding only the layer id
                // plus their pop list.
                if ("marker".equalsIgnoreCase(showType)) {
                resourcesPointBean.setLat(getString(tempJsonObject2, "LAT"));
                resourcesPointBean.setLon(getString(tempJsonObject2, "LON"));
                // For layer 17, a point with no LON value takes its longitude from the LNG key
                // instead.
                if (TextUtils.equals(layerId, "17")) {
                    if (TextUtils.isEmpty(resourcesPointBean.getLon())) {
                        resourcesPointBean.setLon(getString(tempJsonObject2, "LNG"));
                    }
                }
                // Layer ids are compared as strings and the branches are exclusive, so each point
                // gets the field set of at most one layer group; ids not listed get none, though
                // lat and lon were already set above for every marker point.
                if (TextUtils.equals(layerId, "7") || TextUtils.equals(layerId, "6") || TextUtils.equals(layerId, "5")) {
                    resourcesPointBean.setName(getString(tempJsonObject2, "NAME"));
                    resourcesPointBean.setCountryName(getString(tempJsonObject2, "COUNTY_NAME"));
                    resourcesPointBean.setCallNum(getString(tempJsonObject2, "TELETRAFFIC_NUM"));
                    resourcesPointBean.setFlowNum(getString(tempJsonObject2, "FLOW_NUM"));
                    resourcesPointBean.setResidentNum(getString(tempJsonObject2, "RESIDENT_NUM"));
                } else if (TextUtils.equals(layerId, "8") || TextUtils.equals(layerId, "9")) {
                    resourcesPointBean.setWoShopCode(getString(tempJsonObject2, "WO_SHOP_CODE"));
                    resourcesPointBean.setWoShopName(getString(tempJsonObject2, "WO_SHOP_NAME"));
                    if (TextUtils.equals(layerId, "8")) {
                        resourcesPointBean.setBgImgId(R.drawable.self_hall);
                    } else if (TextUtils.equals(layerId, "9")) {
                        resourcesPointBean.setBgImgId(R.drawable.social_channel);
                    }
                } else if (TextUtils.equals(layerId, "10")) {
                    resourcesPointBean.setSceneName(getString(tempJsonObject2, "SCENE_NAME"));
                    resourcesPointBean.setOc(getString(tempJsonObject2, "OC"));
                    resourcesPointBean.setMonthCn(getString(tempJsonObject2, "MONTH_CN"));
                    resourcesPointBean.setBgImgId(R.drawable.scene);
                } else if (TextUtils.equals(layerId, "11")) {
                    resourcesPointBean.setScenePlanId(getString(tempJsonObject2, "SCENEPLAN_ID"));
                    resourcesPointBean.setPlanStatus(getString(tempJsonObject2, "PLAN_STATUS"));
                    resourcesPointBean.setDeveNum(getString(tempJsonObject2, "DEVE_NUM"));
                    resourcesPointBean.setSceneName(getString(tempJsonObject2, "SCENE_NAME"));
                    resourcesPointBean.setStaffName(getString(tempJsonObject2, "STAFF_NAME"));
                    resourcesPointBean.setEndTime(getString(tempJsonObject2, "END_TIME"));
                    resourcesPointBean.setStartTime(getString(tempJsonObject2, "START_TIME"));
                    resourcesPointBean.setStaffCode(getString(tempJsonObject2, "STAFF_CODE"));
                    resourcesPointBean.setBgImgId(R.drawable.expand);
                } else if (TextUtils.equals(layerId, "12")) {
                    resourcesPointBean.setStaffName(getString(tempJsonObject2, "STAFF_NAME"));
                    resourcesPointBean.setUpdateTime(getString(tempJsonObject2, "UPDATE_TIME"));
                    resourcesPointBean.setPhoneNum(getString(tempJsonObject2, "PHONE_NO"));
                    resourcesPointBean.setBgImgId(R.drawable.people_position);
                }else if(TextUtils.equals(layerId, "13") || TextUtils.equals(layerId, "14")){
                    resourcesPointBean.setCountryName(getString(tempJsonObject2, "COUNTY_NAME"));
                    resourcesPointBean.setGridName(getString(tempJsonObject2, "GRID_NAME"));
                    resourcesPointBean.setBuildName(getString(tempJsonObject2, "BUILD_NAME"));
                    resourcesPointBean.setTimeLimit(getString(tempJsonObject2, "TIME_LIMIT"));
                    resourcesPointBean.setBuildLvl(getString(tempJsonObject2, "BUILD_LVL"));
                    resourcesPointBean.setValueLvl(getString(tempJsonObject2, "VALUE_LVL"));
                }else if(TextUtils.equals(layerId, "17")){
                    resourcesPointBean.setUserId(getString(tempJsonObject2, "USER_ID"));
                    resourcesPointBean.setUserName(getString(tempJsonObject2, "USER_NAME"));
                }
                }else if("polygon".equalsIgnoreCase(showType)){
                    resourcesPointBean.setCountryName(getString(tempJsonObject2, "county_NAME"));
                    resourcesPointBean.setAreaId(getString(tempJsonObject2, "area_ID"));
                    resourcesPointBean.setAreaName(getString(tempJsonObject2, "area_NAME"));
                    // area_JSON is itself a JSON array held as a string, so it is parsed a second
                    // time; each element's lat and lng strings are kept as coordinate beans and
                    // also turned into LatLng values in the same order for the polygon outline.
                    // Example: [{"lat":"30.1","lng":"120.2"}] gives one coordinate bean and
                    // LatLng(30.1, 120.2).
                    final String areaJson = getString(tempJsonObject2, "area_JSON");
                    JSONArray jsonArray = new JSONArray(areaJson);
                    int length3 = jsonArray.length();
                    ArrayList<ResourcesPointCoordinateBean> areaPointsDatas = new ArrayList<>();
                    List<LatLng> areaPointsLatLngDatas = new ArrayList<>();
                    for (int k = 0; k < length3; k++) {
                        ResourcesPointCoordinateBean resourcesPointCoordinateBean = new ResourcesPointCoordinateBean();
                        JSONObject jsonObject1 = jsonArray.getJSONObject(k);
                        final String lat = getString(jsonObject1, "lat");
                        final String lng = getString(jsonObject1, "lng");
                        resourcesPointCoordinateBean.setLat(lat);
                        resourcesPointCoordinateBean.setLon(lng);
                        areaPointsDatas.add(resourcesPointCoordinateBean);
                        // Double.parseDouble throws on a non-numeric coordinate, which aborts the
                        // whole response rather than skipping the one point.
                        areaPointsLatLngDatas.add(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                    }
                    resourcesPointBean.setAreaPointsLatLngDatas(areaPointsLatLngDatas);
                    resourcesPointBean.setAreaPointsDatas(areaPointsDatas);
                }
                // Unlike the overload below, every point here, whatever its show type, also gets
                // its own POPLIST parsed.
                resourcesPointBean.setPopListDatas(parsePopList(tempJsonObject2));
                resourcesPointList2.add(resourcesPointBean);
                resourcesPointList.add(resourcesPointBean);
            }
            // A LAYER_ID repeated in LIST replaces the earlier per-layer list in this map, while
            // the flat list keeps the points from both entries.
            classedResourcesPointDatas.put(layerId, resourcesPointList2);
        }

        // The lists are set only after the loop finishes; the status fields set at the top are
        // already on rtnData if parsing fails partway.
        rtnData.setResourcesPointList(resourcesPointList);
        rtnData.setClassedResourcesPointDatas(classedResourcesPointDatas);

    }

    /**
     * Uses the same grouping as the overload above, but looks layers up in the map passed in,
     * normally the one built by parseCfgResourcesMenuResultDataAuto, instead of an activity's
     * static map. Only polygon layers get content beyond the layer id: show type, fill and border
     * colours and border style copied from the menu bean, the area fields, and the outline
     * coordinates. Points of marker layers are still added, carrying only their layer id, and no
     * pop list is parsed for any point.
     */
    public static void parseResourcesPointListResultData(String activityName, String result, ResourcesPointListRtnData rtnData, HashMap<String, ResourcesMenuBean> allResourcesMenuDatas) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        final String resultinfo = getString(jsonObject, "X_RESULTINFO");
        rtnData.setResultInfo(resultinfo);
        final String resultCode = getString(jsonObject, "X_RESULTCODE");
        rtnData.setResultCode(resultCode);
        final String desc = getString(jsonObject, "DESC");
        rtnData.setResultDesc(desc);
        final String distance = getString(jsonObject, "distance");
        rtnData.setDistance(distance);
        JSONArray tempJSONArray = getJSONArray(jsonObject, "LIST");
        int length = tempJSONArray.length();
        ArrayList<ResourcesPointListBean> resourcesPointList = new ArrayList<>();
        HashMap<String, ArrayList> classedResourcesPointDatas = new HashMap<>();
        for (int j = 0; j < length; j++) {
            JSONObject tempJsonObject = tempJSONArray.getJSONObject(j);
            final String layerId = getString(tempJsonObject, "LAYER_ID");
            // The layer id from the point response is the key into the menu map built by
            // parseCfgResourcesMenuResultDataAuto; a layer outside that map is left out.
            ResourcesMenuBean resourcesMenuBean = allResourcesMenuDatas.get(layerId);
            if (resourcesMenuBean == null) {
                continue;
            }
            String showType = resourcesMenuBean.getShowType();
            JSONArray tempJSONArray2 = getJSONArray(tempJsonObject, "DATA");
            int length2 = tempJSONArray2.length();
            ArrayList<ResourcesPointListBean> resourcesPointList2 = new ArrayList<>();

            for (int i = 0; i < length2; i++) {
                ResourcesPointListBean resourcesPointBean = new ResourcesPointListBean();
                resourcesPointBean.setLayerId(layerId);
                JSONObject tempJsonObject2 = tempJSONArray2.getJSONObject(i);
                if("polygon".equalsIgnoreCase(showType)){
                    resourcesPointBean.setShowType(resourcesMenuBean.getShowType());
                    resourcesPointBean.setColor(resourcesMenuBean.getColor());
                    resourcesPointBean.setBorderColor(resourcesMenuBean.getBorderColor());
                    resourcesPointBean.setBorderStyle(resourcesMenuBean.getBorderStyle());
                    resourcesPointBean.setCountryName(getString(tempJsonObject2, "county_NAME"));
                    resourcesPointBean.setAreaId(getString(tempJsonObject2, "area_ID"));
                    resourcesPointBean.setAreaName(getString(tempJsonObject2, "area_NAME"));
                    final String areaJson = getString(tempJsonObject2, "area_JSON");
                    // As in the overload above, area_JSON must be a string holding a JSON array;
                    // malformed text or a non-numeric lat or lng throws and ends the whole parse.
                    JSONArray jsonArray = new JSONArray(areaJson);
                    int length3 = jsonArray.length();
                    ArrayList<ResourcesPointCoordinateBean> areaPointsDatas = new ArrayList<>();
                    List<LatLng> areaPointsLatLngDatas = new ArrayList<>();
                    for (int k = 0; k < length3; k++) {
                        ResourcesPointCoordinateBean resourcesPointCoordinateBean = new ResourcesPointCoordinateBean();
                        JSONObject jsonObject1 = jsonArray.getJSONObject(k);
                        final String lat = getString(jsonObject1, "lat");
                        final String lng = getString(jsonObject1, "lng");
                        resourcesPointCoordinateBean.setLat(lat);
                        resourcesPointCoordinateBean.setLon(lng);
                        areaPointsDatas.add(resourcesPointCoordinateBean);
                        areaPointsLatLngDatas.add(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                    }
                    resourcesPointBean.setAreaPointsLatLngDatas(areaPointsLatLngDatas);
                    resourcesPointBean.setAreaPointsDatas(areaPointsDatas);
                }
                resourcesPointList2.add(resourcesPointBean);
                resourcesPointList.add(resourcesPointBean);
            }
            // A repeated LAYER_ID overwrites its earlier entry here but not in the flat list.
            classedResourcesPointDatas.put(layerId, resourcesPointList2);
        }

        rtnData.setResourcesPointList(resourcesPointList);
        rtnData.setClassedResourcesPointDatas(classedResourcesPointDatas);
    }

    /**
     * Orders groups ascending by order number, since the difference is negative when lhs has the
     * smaller number; groups whose ORDER_NO was empty compare by whatever value the bean holds
     * when it is not set.
     */
    static Comparator<CfgResourcesBean> cfgResourcesOrderComparator = new Comparator<CfgResourcesBean>() {
        @Override
        public int compare(CfgResourcesBean lhs, CfgResourcesBean rhs) {
            return lhs.getOrderNo() - rhs.getOrderNo();
        }
    };

    /**
     * Gives the same ascending order by order number for individual layer menu beans.
     */
    static Comparator<ResourcesMenuBean> resourcesMenuOrderComparator = new Comparator<ResourcesMenuBean>() {
        @Override
        public int compare(ResourcesMenuBean lhs, ResourcesMenuBean rhs) {
            return lhs.getOrderNo() - rhs.getOrderNo();
        }
    };
}
