/*
 * Describes one configured group of map layers: a main type name and order number, an optional
 * dropdown given by a flag, type, parameter and list of month options, the layers it contains, and
 * the dropdown value now chosen.
 */
package com.normeria.yth.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CfgResourcesBean implements Serializable {
	String mainTypeName;
	int orderNo=0;
	
	boolean extra;	//是否有下拉菜单
	String extraType;	//下拉菜单类型
	String extraParam;
	/**
	 * Both lists start empty, not null, so callers can add to them directly; the getters return
	 * these same list objects, so changes made through them show up here.
	 */
	ArrayList<ResourcesMonthBean> extraList = new ArrayList<ResourcesMonthBean>();
	ArrayList<ResourcesMenuBean> layerList = new ArrayList<ResourcesMenuBean>();
	
	/**
	 * Starts as an empty string rather than null, so it reads as nothing chosen until set.
	 */
	String selectedExtraValue="";	//下拉菜单选中值
	
	public ArrayList<ResourcesMonthBean> getExtraList() {
		return extraList;
	}
	public String getExtraParam() {
		return extraParam;
	}
	public String getExtraType() {
		return extraType;
	}
	public ArrayList<ResourcesMenuBean> getLayerList() {
		return layerList;
	}
	public String getMainTypeName() {
		return mainTypeName;
	}
	public int getOrderNo() {
		return orderNo;
	}
	public String getSelectedExtraValue() {
		return selectedExtraValue;
	}
	public boolean isExtra() {
		return extra;
	}
	public void setExtra(boolean extra) {
		this.extra = extra;
	}
	public void setExtraList(ArrayList<ResourcesMonthBean> extraList) {
		this.extraList = extraList;
	}
	public void setExtraParam(String extraParam) {
		this.extraParam = extraParam;
	}
	public void setExtraType(String extraType) {
		this.extraType = extraType;
	}
	public void setLayerList(ArrayList<ResourcesMenuBean> layerList) {
		this.layerList = layerList;
	}
	public void setMainTypeName(String mainTypeName) {
		this.mainTypeName = mainTypeName;
	}
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
	public void setSelectedExtraValue(String selectedExtraValue) {
		this.selectedExtraValue = selectedExtraValue;
	}
	
}
