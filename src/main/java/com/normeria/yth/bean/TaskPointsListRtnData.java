/*
 * Result wrapper for a list of PointBean task points; it starts empty until setTaskPointsList
 * stores a new list reference.
 */
package com.normeria.yth.bean;

import java.util.ArrayList;

/**
 *
 * 任务点列表结果集合
 */

public class TaskPointsListRtnData extends BaseBean {

    ArrayList<PointBean> taskPointsList = new ArrayList<>();

    public ArrayList<PointBean> getTaskPointsList() {
        return taskPointsList;
    }

    public void setTaskPointsList(ArrayList<PointBean> taskPointsList) {
        this.taskPointsList = taskPointsList;
    }
}
