/*
 * Holds the detail for one task point: its id, name, type and value, a URL to open, and a list of
 * popup entries to show.
 */
package com.normeria.yth.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PointDetailBean implements Serializable{
	String taskId,taskName;
	String taskType,taskValue;
	String openUrl;
	/**
	 * Starts empty rather than null, and the getter returns this same list, so entries added
	 * through it stay in the bean.
	 */
	ArrayList<ResourcesPopBean> contentList = new ArrayList<ResourcesPopBean>();
	
	public ArrayList<ResourcesPopBean> getContentList() {
		return contentList;
	}
	public String getOpenUrl() {
		return openUrl;
	}
	public String getTaskId() {
		return taskId;
	}
	public String getTaskName() {
		return taskName;
	}
	public String getTaskType() {
		return taskType;
	}
	public String getTaskValue() {
		return taskValue;
	}
	public void setContentList(ArrayList<ResourcesPopBean> contentList) {
		this.contentList = contentList;
	}
	public void setOpenUrl(String openUrl) {
		this.openUrl = openUrl;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public void setTaskValue(String taskValue) {
		this.taskValue = taskValue;
	}
	
	
}
