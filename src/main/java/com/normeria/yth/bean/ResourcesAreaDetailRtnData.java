/*
 * Response holder for one area: user and area names, a map LatLng, several counts kept as text,
 * detail rows and popup entries. getPopListDatasStr joins the popup entries into one display
 * string and on the way sets messageLineNum, so that count is only current after the string has
 * been built.
 */
package com.normeria.yth.bean;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class ResourcesAreaDetailRtnData extends BaseBean {
	
	/**
	 * userId starts as an empty string while the other two start null.
	 */
	String userName,userId="",areaName;
	LatLng latLng;
	int messageLineNum=0;
	String realPortNum,portNum,potentialNum,familyNum;
	ArrayList<ResourcesAreaDetailBean> detailListData = new ArrayList<ResourcesAreaDetailBean>();
	ArrayList<ResourcesPopBean> popListDatas = new ArrayList<ResourcesPopBean>();
	
	public String getAreaName() {
		return areaName;
	}
	public ArrayList<ResourcesAreaDetailBean> getDetailListData() {
		return detailListData;
	}
	public String getFamilyNum() {
		return familyNum;
	}
	public LatLng getLatLng() {
		return latLng;
	}
	public int getMessageLineNum() {
		return messageLineNum;
	}
	public String getPopListDatasStr() {
		StringBuffer bf = new StringBuffer();
	
		// Set to 1 only when there is an entry; with an empty list the old count is kept and the
		// string is empty.
		if(popListDatas.size()>0)
			messageLineNum=1;
		
		for(ResourcesPopBean bean:popListDatas){
			// An entry of type "1" starts a new line and adds to the count; TextUtils.equals gives
			// false for a null type. For example, entries (type 0, "A:", 5) then (type 1, "B:", 3)
			// give "A:5 \nB:3 " and a count of 2.
			if(TextUtils.equals("1", bean.getType())){
				bf.append("\n");
				messageLineNum++;
			}
			bf.append(bean.getTitle());
			bf.append(bean.getNum());
			bf.append(" ");
		}
		
		return bf.toString();
	}
	public String getPortNum() {
		return portNum;
	}
	public String getPotentialNum() {
		return potentialNum;
	}
	public String getRealPortNum() {
		return realPortNum;
	}
	public String getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public void setDetailListData(
			ArrayList<ResourcesAreaDetailBean> detailListData) {
		this.detailListData = detailListData;
	}
	public void setFamilyNum(String familyNum) {
		this.familyNum = familyNum;
	}
	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}
	
	public void setPopListDatas(ArrayList<ResourcesPopBean> popListDatas) {
		this.popListDatas = popListDatas;
	}
	public void setPortNum(String portNum) {
		this.portNum = portNum;
	}
	public void setPotentialNum(String potentialNum) {
		this.potentialNum = potentialNum;
	}
	public void setRealPortNum(String realPortNum) {
		this.realPortNum = realPortNum;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

}
