/*
 * Describes one map layer entry: its id, main type, show type, name, description and status, an
 * order number, whether it is selected, fill and border colors and border style, and marker image
 * URLs for normal and clicked states.
 */
package com.normeria.yth.bean;

import java.io.Serializable;

public class ResourcesMenuBean implements Serializable {
	String layerId,mainType,showType,layerName,layerDesc,status;
	/**
	 * Starts at 0 until set; nothing in this class sorts by it.
	 */
	int orderNo=0;
	/**
	 * False until setSelected is called, so the choice travels with the entry wherever it is held.
	 */
	boolean selected;	//是否为选中状态
	/**
	 * Colors and style are kept as raw text; nothing here checks their format.
	 */
	String color,borderColor,borderStyle;
	/**
	 * URLs for the marker image before and after it is clicked; both null until set.
	 */
	String markerImgUrl,markerClickImgUrl;
	
	
	public String getBorderColor() {
		return borderColor;
	}
	public String getBorderStyle() {
		return borderStyle;
	}
	public String getColor() {
		return color;
	}
	public String getLayerDesc() {
		return layerDesc;
	}
	public String getLayerId() {
		return layerId;
	}
	public String getLayerName() {
		return layerName;
	}
	public String getMainType() {
		return mainType;
	}
	public String getMarkerClickImgUrl() {
		return markerClickImgUrl;
	}
	public String getMarkerImgUrl() {
		return markerImgUrl;
	}
	public int getOrderNo() {
		return orderNo;
	}
	
	public String getShowType() {
		return showType;
	}
	public String getStatus() {
		return status;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}
	public void setBorderStyle(String borderStyle) {
		this.borderStyle = borderStyle;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public void setLayerDesc(String layerDesc) {
		this.layerDesc = layerDesc;
	}
	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}
	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}
	public void setMainType(String mainType) {
		this.mainType = mainType;
	}
	public void setMarkerClickImgUrl(String markerClickImgUrl) {
		this.markerClickImgUrl = markerClickImgUrl;
	}
	public void setMarkerImgUrl(String markerImgUrl) {
		this.markerImgUrl = markerImgUrl;
	}
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public void setShowType(String showType) {
		this.showType = showType;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	
}
