/*
 * Turns JSON responses into result beans. Each public method first copies X_RESULTINFO and DESC
 * into the result holder, then walks the DATA.list array and builds one bean per element. For the
 * detail list, each element's "contentlist" is parsed by parseContentList into nested beans.
 * Lookups go through getString, getJSONObject and getJSONArray from ParseReturnDataUtil, and any
 * exception propagates to the caller.
 */
package com.normeria.yth.util;

import android.text.TextUtils;

import com.normeria.yth.bean.PointBean;
import com.normeria.yth.bean.PointDetailBean;
import com.normeria.yth.bean.ResourcesPopBean;
import com.normeria.yth.bean.TaskPointDetailListRtnData;
import com.normeria.yth.bean.TaskPointsListRtnData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ParseCommonTaskResultUtil extends ParseReturnDataUtil {
    /**解析任务点列表
     * @param json 返回的json字符串
     * @param btd 解析结果
     * @throws Exception 解析失败
     */
    public static void parseTaskPointsResultData(String json, TaskPointsListRtnData btd)
            throws Exception {


        JSONObject jb = new JSONObject(json);
        String resultInfo = getString(jb, "X_RESULTINFO");
        String resultDesc = getString(jb, "DESC");

        // The result info and description are set before the list is parsed, so if parsing fails
        // later, btd keeps them but receives no list.
        btd.setResultInfo(resultInfo);
        btd.setResultDesc(resultDesc);

        JSONObject DATA = getJSONObject(jb, "DATA");
        JSONArray dataArray = getJSONArray(DATA, "list");
        int length = dataArray.length();
        ArrayList<PointBean> taskBeanList = new ArrayList<PointBean>();

        for (int i = 0; i < length; i++) {
            PointBean dmb = new PointBean();
            JSONObject object = dataArray.getJSONObject(i);
            String count = getString(object, "count");
            String taskId = getString(object, "taskId");
            String addrId = getString(object, "addr_id");
            String lat = getString(object, "lat");
            String lon = getString(object, "lon");
            String iconUrl = getString(object, "iconUrl");
            String iconUrl2 = getString(object, "iconUrl2");

            dmb.setCount(count);
            dmb.setTaskId(taskId);
            dmb.setAddrId(addrId);
            dmb.setLat(lat);
            dmb.setLon(lon);
            dmb.setIconUrl(iconUrl);
            // The "iconUrl2" key is stored as the clicked icon URL.
            dmb.setClickedIconUrl(iconUrl2);

            String numColor = getString(object, "numColor");
            // The optional display fields are set only when present and non-empty, so otherwise
            // the bean keeps its own defaults.
            if (!TextUtils.isEmpty(numColor)) {
                dmb.setNumColor(numColor);
            }

            String iconWith = getString(object, "iconWith");
            if (!TextUtils.isEmpty(iconWith)) {
                // Integer.parseInt throws NumberFormatException on non-numeric text, which aborts
                // the whole parse and leaves btd without a list.
                dmb.setIconWith(Integer.parseInt(iconWith));
            }

            String numSize = getString(object, "numSize");
            if (!TextUtils.isEmpty(numSize)) {
                dmb.setNumSize(Integer.parseInt(numSize));
            }

            taskBeanList.add(dmb);
        }

        // The list is assigned only after every element has parsed successfully.
        btd.setTaskPointsList(taskBeanList);
    }

    /**解析任务点详情列表
     * @param json 返回的json字符串
     * @param btd 解析结果
     * @throws Exception 解析失败
     */
    public static void parsePointDetailListResultData(String json, TaskPointDetailListRtnData btd)
            throws Exception {


        JSONObject jb = new JSONObject(json);
        String resultInfo = getString(jb, "X_RESULTINFO");
        String resultDesc = getString(jb, "DESC");

        btd.setResultInfo(resultInfo);
        btd.setResultDesc(resultDesc);

        JSONObject DATA = getJSONObject(jb, "DATA");
        JSONArray dataArray = getJSONArray(DATA, "list");
        int length = dataArray.length();
        ArrayList<PointDetailBean> pointDetailBeans = new ArrayList<PointDetailBean>();

        for (int i = 0; i < length; i++) {
            PointDetailBean dmb = new PointDetailBean();
            JSONObject object = dataArray.getJSONObject(i);
            String taskId = getString(object, "taskId");
            String taskName = getString(object, "taskName");
            String taskType = getString(object, "taskType");
            String taskValue = getString(object, "taskValue");
            String operUrl = getString(object, "operUrl");

            dmb.setTaskId(taskId);
            dmb.setTaskName(taskName);
            dmb.setTaskType(taskType);
            dmb.setTaskValue(taskValue);
            // The response key "operUrl" is stored through setOpenUrl.
            dmb.setOpenUrl(operUrl);

            // Each detail element must hold its own "contentlist" array, which is parsed into
            // nested beans before the detail bean is added.
            dmb.setContentList(parseContentList(object));

            pointDetailBeans.add(dmb);
        }

        btd.setTaskPointDetailList(pointDetailBeans);
    }

    /**
     * Builds one ResourcesPopBean per "contentlist" entry, copying its title, num and type as
     * strings; an empty array yields an empty list.
     */
    private static ArrayList<ResourcesPopBean> parseContentList(JSONObject object) throws JSONException {
        JSONArray dataArray = getJSONArray(object, "contentlist");
        int length = dataArray.length();
        ArrayList<ResourcesPopBean> popBeans = new ArrayList<ResourcesPopBean>();

        for (int i = 0; i < length; i++) {
            ResourcesPopBean dmb = new ResourcesPopBean();
            JSONObject jsonObject = dataArray.getJSONObject(i);

            String title = getString(jsonObject, "title");
            String num = getString(jsonObject, "num");
            String type = getString(jsonObject, "type");
            dmb.setTitle(title);
            dmb.setNum(num);
            dmb.setType(type);

            popBeans.add(dmb);
        }

        return popBeans;
    }
}
