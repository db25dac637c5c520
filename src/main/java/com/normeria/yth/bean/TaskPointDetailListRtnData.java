/*
 * Result wrapper for a list of PointDetailBean items; the list starts empty, and the setter stores
 * the given list reference as it is, under the parameter name taskPointsList.
 */
package com.normeria.yth.bean;

import java.util.ArrayList;

/**
 *
 * 任务点详情列表结果集合
 */

public class TaskPointDetailListRtnData extends BaseBean {

    ArrayList<PointDetailBean> taskPointDetailList = new ArrayList<>();

    public ArrayList<PointDetailBean> getTaskPointDetailList() {
        return taskPointDetailList;
    }

    public void setTaskPointDetailList(ArrayList<PointDetailBean> taskPointsList) {
        this.taskPointDetailList = taskPointsList;
    }
}
