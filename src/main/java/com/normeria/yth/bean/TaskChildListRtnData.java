/*
 * Result wrapper for a list of TaskChildBean task points; the list starts empty, so a result whose
 * list was never set returns an empty list until the setter replaces the reference.
 */
package com.normeria.yth.bean;

import java.util.ArrayList;

/**
 *
 * 任务点列表结果集合
 */

public class TaskChildListRtnData extends BaseBean {

    ArrayList<TaskChildBean> taskChildList = new ArrayList<>();

    public ArrayList<TaskChildBean> getTaskChildList() {
        return taskChildList;
    }

    public void setTaskChildList(ArrayList<TaskChildBean> taskChildList) {
        this.taskChildList = taskChildList;
    }
}
