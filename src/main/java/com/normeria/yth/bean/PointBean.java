/*
 * Describes one map point: latitude and longitude as text, the address and task it belongs to, a
 * count shown on it, icon URLs for normal and clicked states, and the number's color and size and
 * the iconWith value.
 */
package com.normeria.yth.bean;

import java.io.Serializable;

public class PointBean implements Serializable{
	String lat,lon;
	String addrId,taskId;
	/**
	 * numColor defaults to white given as a hex string, so a point whose color is never set still
	 * has one.
	 */
	String count,iconUrl,clickedIconUrl,numColor="#ffffff";
	/**
	 * Defaults of 30 and 20 apply until a setter replaces them; plain ints, so no unit is carried
	 * here.
	 */
	int iconWith=30,numSize=20;
	
	public String getAddrId() {
		return addrId;
	}
	public String getClickedIconUrl() {
		return clickedIconUrl;
	}
	public String getCount() {
		return count;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public int getIconWith() {
		return iconWith;
	}
	public String getLat() {
		return lat;
	}
	public String getLon() {
		return lon;
	}
	public String getNumColor() {
		return numColor;
	}
	
	public int getNumSize() {
		return numSize;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setAddrId(String addrId) {
		this.addrId = addrId;
	}
	public void setClickedIconUrl(String clickedIconUrl) {
		this.clickedIconUrl = clickedIconUrl;
	}
	
	public void setCount(String count) {
		this.count = count;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setIconWith(int iconWith) {
		this.iconWith = iconWith;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public void setNumColor(String numColor) {
		this.numColor = numColor;
	}
	public void setNumSize(int numSize) {
		this.numSize = numSize;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	
	
	
}
