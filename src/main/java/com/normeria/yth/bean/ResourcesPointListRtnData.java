/*
 * Carries a resource point query result: a list of ResourcesPointListBean items, a show type, a
 * distance and a map from string keys to raw lists. The distance arrives as a string, is stored as
 * a float and is read back as an int scaled by 1000.
 */
package com.normeria.yth.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 资源点列表结果集合
 */

public class ResourcesPointListRtnData extends BaseBean {

    float distance;
    String showType;
    ArrayList<ResourcesPointListBean> resourcesPointList = new ArrayList<>();
    HashMap<String, ArrayList> classedResourcesPointDatas = new HashMap<>();

    public ArrayList<ResourcesPointListBean> getResourcesPointList() {
        return resourcesPointList;
    }

    public void setResourcesPointList(ArrayList<ResourcesPointListBean> resourcesPointList) {
        this.resourcesPointList = resourcesPointList;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    /**
     * Multiplies by 1000 and truncates toward zero, so a stored 1.2345 returns 1234; if no
     * distance was ever set it returns 0.
     */
    public int getDistance() {
        return (int) (distance*1000);
    }

    /**
     * Null or empty input keeps the previous value; non-numeric text makes Float.valueOf throw
     * NumberFormatException.
     */
    public void setDistance(String distance) {
        if (!TextUtils.isEmpty(distance)) {
            this.distance = Float.valueOf(distance);
        }
    }

    public HashMap<String, ArrayList> getClassedResourcesPointDatas() {
        return classedResourcesPointDatas;
    }

    public void setClassedResourcesPointDatas(HashMap<String, ArrayList> classedResourcesPointDatas) {
        this.classedResourcesPointDatas = classedResourcesPointDatas;
    }
}
