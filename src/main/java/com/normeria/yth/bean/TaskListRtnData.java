/*
 * Result wrapper that holds a list of TaskBean tasks, starting empty, and a chooseType string
 * passed through unchanged; the setter stores the given list reference rather than copying its
 * items.
 */
package com.normeria.yth.bean;

import java.util.ArrayList;

public class TaskListRtnData extends BaseBean {

    String chooseType;
    ArrayList<TaskBean> taskList = new ArrayList<>();

    public ArrayList<TaskBean> getTaskList() {
        return taskList;
    }

    public void setTaskList(ArrayList<TaskBean> taskList) {
        this.taskList = taskList;
    }

    public String getChooseType() {
        return chooseType;
    }

    public void setChooseType(String chooseType) {
        this.chooseType = chooseType;
    }
}
