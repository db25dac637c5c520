/*
 * Response holder that groups map layer menu entries in several ways at once: a map of entries
 * keyed by String, a list of lists split by main type, a flat list, and one list per named
 * category, plus a list of month options. Every collection starts empty and each getter returns
 * the stored object itself, so code that fills this holder adds straight into these lists. The
 * class never copies an entry between collections, so keeping the map, the flat list and the
 * category lists in step falls to the code that fills them.
 */
package com.normeria.yth.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class ResourcesMenuRtnData extends BaseBean {
	
	/**
	 * Keyed by String; putting a second entry under the same key replaces the first, as HashMap
	 * does.
	 */
	HashMap<String,ResourcesMenuBean> allResourcesMenuDatas = new HashMap<String, ResourcesMenuBean>();
	/**
	 * Each inner list holds the entries of one main type; the outer list keeps the order in which
	 * groups are added.
	 */
	ArrayList<ArrayList<ResourcesMenuBean>> classedByMainTypeResourcesMenuList = new ArrayList<ArrayList<ResourcesMenuBean>>();
	ArrayList<ResourcesMenuBean> resourcesMenuList = new ArrayList<ResourcesMenuBean>();
	/**
	 * Category lists each start empty; the same entry may sit in one of these and in the flat list
	 * and map too, since nothing here stops it.
	 */
	ArrayList<ResourcesMenuBean> broadbandMenuList = new ArrayList<ResourcesMenuBean>();
	ArrayList<ResourcesMenuBean> mobileBaseStationMenuList = new ArrayList<ResourcesMenuBean>();
	ArrayList<ResourcesMenuBean> selfhallAndSocialchannelMenuList = new ArrayList<ResourcesMenuBean>();
	ArrayList<ResourcesMenuBean> sceneAndExpandMenuList = new ArrayList<ResourcesMenuBean>();
	ArrayList<ResourcesMenuBean> peopleMenuList = new ArrayList<ResourcesMenuBean>();
	ArrayList<ResourcesMenuBean> buildingMenuList = new ArrayList<ResourcesMenuBean>();
	ArrayList<ResourcesMenuBean> nearMarketingMenuList = new ArrayList<ResourcesMenuBean>();
	
	/**
	 * Month options use ResourcesMonthBean, not the menu entry type, and get a getter and setter
	 * like the menu lists.
	 */
	ArrayList<ResourcesMonthBean> mobileBaseStationMonthList = new ArrayList<ResourcesMonthBean>();
	public HashMap<String, ResourcesMenuBean> getAllResourcesMenuDatas() {
		return allResourcesMenuDatas;
	}
	public ArrayList<ResourcesMenuBean> getBroadbandMenuList() {
		return broadbandMenuList;
	}
	public ArrayList<ResourcesMenuBean> getBuildingMenuList() {
		return buildingMenuList;
	}
	public ArrayList<ArrayList<ResourcesMenuBean>> getClassedByMainTypeResourcesMenuList() {
		return classedByMainTypeResourcesMenuList;
	}
	public ArrayList<ResourcesMenuBean> getMobileBaseStationMenuList() {
		return mobileBaseStationMenuList;
	}
	public ArrayList<ResourcesMonthBean> getMobileBaseStationMonthList() {
		return mobileBaseStationMonthList;
	}
	public ArrayList<ResourcesMenuBean> getNearMarketingMenuList() {
		return nearMarketingMenuList;
	}
	public ArrayList<ResourcesMenuBean> getPeopleMenuList() {
		return peopleMenuList;
	}
	public ArrayList<ResourcesMenuBean> getResourcesMenuList() {
		return resourcesMenuList;
	}
	public ArrayList<ResourcesMenuBean> getSceneAndExpandMenuList() {
		return sceneAndExpandMenuList;
	}
	public ArrayList<ResourcesMenuBean> getSelfhallAndSocialchannelMenuList() {
		return selfhallAndSocialchannelMenuList;
	}
	public void setAllResourcesMenuDatas(
			HashMap<String, ResourcesMenuBean> allResourcesMenuDatas) {
		this.allResourcesMenuDatas = allResourcesMenuDatas;
	}
	public void setBroadbandMenuList(
			ArrayList<ResourcesMenuBean> broadbandMenuList) {
		this.broadbandMenuList = broadbandMenuList;
	}
	public void setBuildingMenuList(ArrayList<ResourcesMenuBean> buildingMenuList) {
		this.buildingMenuList = buildingMenuList;
	}
	public void setClassedByMainTypeResourcesMenuList(
			ArrayList<ArrayList<ResourcesMenuBean>> classedByMainTypeResourcesMenuList) {
		this.classedByMainTypeResourcesMenuList = classedByMainTypeResourcesMenuList;
	}
	public void setMobileBaseStationMenuList(
			ArrayList<ResourcesMenuBean> mobileBaseStationMenuList) {
		this.mobileBaseStationMenuList = mobileBaseStationMenuList;
	}
	public void setMobileBaseStationMonthList(
			ArrayList<ResourcesMonthBean> mobileBaseStationMonthList) {
		this.mobileBaseStationMonthList = mobileBaseStationMonthList;
	}
	public void setNearMarketingMenuList(
			ArrayList<ResourcesMenuBean> nearMarketingMenuList) {
		this.nearMarketingMenuList = nearMarketingMenuList;
	}
	public void setPeopleMenuList(ArrayList<ResourcesMenuBean> peopleMenuList) {
		this.peopleMenuList = peopleMenuList;
	}
	public void setResourcesMenuList(
			ArrayList<ResourcesMenuBean> resourcesMenuList) {
		this.resourcesMenuList = resourcesMenuList;
	}
	public void setSceneAndExpandMenuList(
			ArrayList<ResourcesMenuBean> sceneAndExpandMenuList) {
		this.sceneAndExpandMenuList = sceneAndExpandMenuList;
	}
	public void setSelfhallAndSocialchannelMenuList(
			ArrayList<ResourcesMenuBean> selfhallAndSocialchannelMenuList) {
		this.selfhallAndSocialchannelMenuList = selfhallAndSocialchannelMenuList;
	}
	
	
	

}
