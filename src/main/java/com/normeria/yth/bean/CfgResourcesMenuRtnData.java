/*
 * Response holder that adds to the shared status fields a map of menu entries keyed by String and
 * a list of configured layer groups; both start empty and their getters hand back the stored
 * objects themselves.
 */
package com.normeria.yth.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class CfgResourcesMenuRtnData extends BaseBean {
	
	HashMap<String,ResourcesMenuBean> allResourcesMenuDatas = new HashMap<String, ResourcesMenuBean>();
	ArrayList<CfgResourcesBean> listData = new ArrayList<CfgResourcesBean>();
	
	public HashMap<String, ResourcesMenuBean> getAllResourcesMenuDatas() {
		return allResourcesMenuDatas;
	}
	
	public ArrayList<CfgResourcesBean> getListData() {
		return listData;
	}
	public void setAllResourcesMenuDatas(
			HashMap<String, ResourcesMenuBean> allResourcesMenuDatas) {
		this.allResourcesMenuDatas = allResourcesMenuDatas;
	}
		
	public void setListData(ArrayList<CfgResourcesBean> listData) {
		this.listData = listData;
	}
	
	
	

}
