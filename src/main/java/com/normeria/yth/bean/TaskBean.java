/*
 * Holds one task from a task list with its ids, times, URLs, a selection flag and a list of
 * content entries. getTaskContentListStr turns the entries into display text. setActionUrl builds
 * a full URL from the base URL plus the current staffId and taskId, so those two fields must be
 * set before it runs. Both URL getters log the value before they return it.
 */
package com.normeria.yth.bean;

import android.text.TextUtils;

import com.normeria.yth.util.Log;
import com.normeria.yth.util.RequestDataUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskBean implements Serializable {

    String userNum;
    String taskName;
    String taskId;
    String areaId;
    String endTime;
    String startTime;
    String taskType;
    String taskTypeId;

    String staffId;
    String imgUrl;
    String actionUrl;
    String openUrl;

    /**
     * Selection flag kept on the bean itself; it is false by default and is changed only through
     * setSelected.
     */
    boolean selected;
    ArrayList<ResourcesPopBean> taskContentList = new ArrayList<>();

    public ArrayList<ResourcesPopBean> getTaskContentList() {
        return taskContentList;
    }

    public String getTaskContentListStr() {
        StringBuffer sb = new StringBuffer();
        // Same joining rule as ResourcesPointListBean.getPopListDatasStr but with no line count:
        // each entry adds title, num and a space, and a type of "1" puts a newline before it. An
        // empty list gives an empty string.
        for (ResourcesPopBean taskContent : taskContentList) {
            if (TextUtils.equals("1", taskContent.getType())) {
                sb.append("\n");
            }
            sb.append(taskContent.getTitle());
            sb.append(taskContent.getNum());
            sb.append(" ");
        }

        return sb.toString();
    }

    public void setTaskContentList(ArrayList<ResourcesPopBean> taskContentList) {
        this.taskContentList = taskContentList;
    }

    public String getTaskTypeId() {
        return taskTypeId;
    }

    public void setTaskTypeId(String taskTypeId) {
        this.taskTypeId = taskTypeId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getUserNum() {
        return userNum;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getActionUrl() {
        // Logs with an empty tag on every read, then returns the stored URL unchanged.
        Log.i("", "actionUrl = " + actionUrl);
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        // staffId and taskId are read when this setter runs, so a value set later is not
        // reflected, and an unset one appears as the text "null"; taskId is sent under the name
        // communityAddrId.
        String STAFF_ID = staffId;
        String communityAddrId = taskId;
        // Parameters are appended with "&" and no "?" is added, so the path passed in must carry
        // its own query. Example: "page?a=1" with staffId 7 and taskId 9 gives baseUrl +
        // "page?a=1&STAFF_ID=7&communityAddrId=9".
        this.actionUrl = RequestDataUtil.baseUrl + actionUrl + "&STAFF_ID=" + STAFF_ID + "&communityAddrId=" + communityAddrId;
    }

    public String getOpenUrl() {
        Log.i("", "openUrl = " + openUrl);
        return openUrl;
    }

    /**
     * Unlike setActionUrl, this stores the URL as given, with no base URL or parameters added.
     */
    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

}
