/*
 * Builds query strings for the resource map endpoints under ModelContent.requestHost and posts
 * each one with an empty body and the common request headers, returning the raw response text.
 * Every base path here ends without a separator, so each parameter string starts with '?'. Both
 * point-list methods send to a literal address held inside the method rather than a class field.
 * Exceptions from HttpTool propagate to the caller after the full address is logged.
 */
package com.normeria.yth.util;

import com.ai.ipu.basic.net.http.HttpTool;
import com.normeria.yth.bean.ResourcesMenuBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RequestResourcesDataUtilOld {

    /**
     * These addresses are computed once, when the class initializes, from
     * ModelContent.requestHost; a later change to requestHost is not reflected in them.
     */
    static final String menuUrl = ModelContent.requestHost + "/portalSpring/appInterface/queryResourcesMenu";
    static final String mapLayerCfgUrl = ModelContent.requestHost + "/portalSpring/appInterface/queryMapLayerCfg";
    static final String pointDetailUrl = ModelContent.requestHost + "/portalSpring/appInterface/queryResourcesPointDetailNew";
    static final String areaInfoGroupUrl = ModelContent.requestHost + "/portalSpring/appInterface/queryAreaInfoGroup";
    static final String nearUserTaskUrl = ModelContent.requestHost + "/portalSpring/appInterface/queryNearUserTask";

    /**
     * 请求菜单结果集
     *
     * @param orgCode BOSS机构编码
     * @return 菜单查询结果
     */
    public static String requestCfgResourcesMenuDataNew(String orgCode, String city_cd) throws Exception {
        // This sends the same TYPE/staffId pair as requestResourcesMenuData, but to
        // mapLayerCfgUrl.
        String requestParamStr = "?TYPE=" + orgCode + "&staffId=" + city_cd;
        Log.i("", "request>>" + mapLayerCfgUrl + requestParamStr);
        return HttpTool.httpRequest(mapLayerCfgUrl + requestParamStr, "", "POST", CommonUtil.getRequestHeader());
    }

    /**
     * 请求附近任务人员
     *
     * @param userId 用户ID
     * @return 附近任务人员查询结果
     */
    public static String requestResourcesMarkerPointDetailData(String userId) throws Exception {
        // A null userId is concatenated as the text null, so the request still goes out as
        // ?USER_ID=null.
        String requestParamStr = "?USER_ID=" + userId;
        Log.i("", " requestParamStr>>" + nearUserTaskUrl + requestParamStr);
        return HttpTool.httpRequest(nearUserTaskUrl + requestParamStr, "", "POST", CommonUtil.getRequestHeader());
    }

    /**
     * 请求菜单结果集
     *
     * @param orgCode BOSS机构编码
     * @param city_cd LATN_ID
     * @return 菜单查询结果
     */
    public static String requestResourcesMenuData(String orgCode, String city_cd) throws Exception {
        // The '?' joins menuUrl to its parameters. For example, orgCode A1 and city_cd C9 give
        // ?TYPE=A1&staffId=C9.
        String requestParamStr = "?TYPE=" + orgCode + "&staffId=" + city_cd;
        Log.i("", "request>>" + menuUrl + requestParamStr);
        return HttpTool.httpRequest(menuUrl + requestParamStr, "", "POST", CommonUtil.getRequestHeader());
    }

    /**
     * 查询网格下的所有图层的信息
     *
     * @param area_id 查询区域网格编码
     * @return 网格下的所有图层的信息的查询结果
     */
    public static String requestResourcesPointDetailData(String area_id) throws Exception {
        // SHOW_TYPE is fixed to polygon; only the area id varies.
        String requestParamStr = "?AREA_ID=" + area_id + "&SHOW_TYPE=polygon";
        Log.i("", " requestParamStr>>" + pointDetailUrl + requestParamStr);
        return HttpTool.httpRequest(pointDetailUrl + requestParamStr, "", "POST", CommonUtil.getRequestHeader());
    }

    /**
     * 查询网格下的不同类型数据的数量
     *
     * @param area_id 查询区域网格编码
     * @return 网格下的所有图层的信息的查询结果
     */
    public static String requestResourcesPointDetailListData(String area_id, String city_cd, String orgCode) throws Exception {
        // This request uses a lower-case type for orgCode. For example, area G1, city C9 and org
        // A1 give ?AREA_ID=G1&SHOW_TYPE=polygon&type=A1&staffId=C9.
        String requestParamStr = "?AREA_ID=" + area_id + "&SHOW_TYPE=polygon&type=" + orgCode + "&staffId=" + city_cd;
        Log.i("", " requestParamStr>>" + areaInfoGroupUrl + requestParamStr);
        return HttpTool.httpRequest(areaInfoGroupUrl + requestParamStr, "", "POST", CommonUtil.getRequestHeader());
    }

    /**
     * 点击菜单请求图层数据
     *
     * @param serviceId   服务ID id
     * @param mapParam    地图请求参数
     * @param centerLat   中心纬度
     * @param centerLon   中心经度
     * @param politicalId 政区id 必传
     * @param city_cd     地市ID
     * @return 具体图层数据查询结果
     */
    public static String requestResourcesPointListData(String serviceId, HashMap<String, HashMap<String, String>> mapParam, double centerLat, double centerLon, String politicalId, String city_cd) throws Exception {
        String requestParamStr;
        // With no map parameters, the truncated zoom level is sent, so 14.7 becomes level=14; the
        // other branch omits level.
        if (mapParam == null) {
            requestParamStr = "?LAYER_IDS=" + serviceId + "&LAT=" + centerLat + "&LON=" + centerLon + "&TYPE=" + politicalId + "&staffId=" + city_cd + "" + "&level=" + (int) ModelContent.mapZoomLevel;
        } else {
            // This flattens every inner map into &key=value pairs in HashMap order and ignores the
            // outer keys. A key repeated across inner maps is sent more than once.
            StringBuilder serviceParamStr = new StringBuilder();
            for (Map.Entry<String, HashMap<String, String>> entry : mapParam.entrySet()) {
                HashMap<String, String> singleRequestMap = entry.getValue();
                Set<Map.Entry<String, String>> requestSet = singleRequestMap.entrySet();
                for (Map.Entry<String, String> mapEntry : requestSet) {
                    serviceParamStr.append(String.format("&%s=%s", mapEntry.getKey(), mapEntry.getValue()));
                }
            }
            requestParamStr = "?LAYER_IDS=" + serviceId + "&LAT=" + centerLat + "&LON=" + centerLon + "&TYPE=" + politicalId + "&staffId=" + city_cd + serviceParamStr.toString();
        }
        // The endpoint is a literal here, so host settings in ModelContent do not affect this
        // request.
        String request = "https://portal.example/portalSpring/appInterface/queryResourcesPointListNew";

        Log.i("", "request>>" + request + requestParamStr);
        return HttpTool.httpRequest(request + requestParamStr, "", "POST", CommonUtil.getRequestHeader());
    }

    /**
     * 点击地图请求多图层数据
     *
     * @param serviceBeans  服务数据
     * @param mapParam      地图请求参数
     * @param centerLat     中心纬度
     * @param centerLon     中心经度
     * @param politicalEnum 政区信息
     * @param city_cd       地市id
     * @return 具体图层数据查询结果
     */
    public static String requestResourcesPointListData(HashMap<String, ArrayList<ResourcesMenuBean>> serviceBeans, HashMap<String, HashMap<String, String>> mapParam, double centerLat, double centerLon, String politicalEnum, String city_cd) throws Exception {
        StringBuilder serviceParamStr = new StringBuilder();
        StringBuilder serviceIdStr = new StringBuilder();
        // Each group's layer ids are appended to one comma list, with only the first id added
        // bare. So [L1] followed by [L2,L3] yields L1,L2,L3.
        for (Map.Entry<String, ArrayList<ResourcesMenuBean>> menuEntry : serviceBeans.entrySet()) {
            ArrayList<ResourcesMenuBean> menuArr = menuEntry.getValue();
            String typeSubId = menuEntry.getKey();
            for (ResourcesMenuBean item : menuArr) {
                String id = item.getLayerId(); // 服务
                serviceIdStr.append(serviceIdStr.toString().isEmpty() ? id : "," + id);
            }
            // mapParam must not be null, as containsKey runs on it. Groups without a matching key
            // contribute only their layer ids.
            if (mapParam.containsKey(typeSubId)) {
                HashMap<String, String> singleRequestMap = mapParam.get(typeSubId);
                Set<Map.Entry<String, String>> requestSet = singleRequestMap.entrySet();
                for (Map.Entry<String, String> param : requestSet) {
                    serviceParamStr.append(String.format("&%s=%s", param.getKey(), param.getValue()));
                }
            }
        }
        // level is always included here, followed by the extra parameters gathered above.
        String requestParamStr = "?LAYER_IDS=" + serviceIdStr.toString() + "&LAT=" + centerLat + "&LON=" + centerLon + "&TYPE=" + politicalEnum + "&staffId=" + city_cd + "" + "&level=" + (int) ModelContent.mapZoomLevel + serviceParamStr.toString();
        // This is the same literal endpoint as in the single-layer overload, so an address change
        // has to be made in both methods.
        String request = "https://portal.example/portalSpring/appInterface/queryResourcesPointListNew";

        Log.i("", "request>>" + request + requestParamStr);
        return HttpTool.httpRequest(request + requestParamStr, "", "POST", CommonUtil.getRequestHeader());
    }
}
