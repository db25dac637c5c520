/*
 * Describes one line of an area's detail: a title and number, a user id, the task id, name and
 * type, plus a type and the id of the selected area, all Strings with no defaults, so unset ones
 * read as null.
 */
package com.normeria.yth.bean;

import java.io.Serializable;

public class ResourcesAreaDetailBean implements Serializable {
	/**
	 * num is text, so no arithmetic is done on it here.
	 */
	String title,num,userId;
	String taskId;
	String taskName,taskType;
	String type,selectedAreaId;
	public String getNum() {
		return num;
	}
	public String getSelectedAreaId() {
		return selectedAreaId;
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
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	
	public String getUserId() {
		return userId;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public void setSelectedAreaId(String selectedAreaId) {
		this.selectedAreaId = selectedAreaId;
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
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
