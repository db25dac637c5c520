/*
 * Holds one option as a name and value pair, with an id and the name and value of a parent option
 * it may sit under.
 */
package com.normeria.yth.bean;

import java.io.Serializable;

public class ResourcesMonthBean implements Serializable {

	String paramId,paramName,paramValue;
	String parentParamName,parentParamValue;
	
	/**
	 * Leaves every field null, for code that fills the bean through setters.
	 */
	public ResourcesMonthBean() {
	}
	
	/**
	 * Sets only name and value; the id and parent fields stay null until set.
	 */
	public ResourcesMonthBean(String paramName,String paramValue) {
		this.paramName=paramName;
		this.paramValue=paramValue;
	}

	
	public String getParamId() {
		return paramId;
	}
	public String getParamName() {
		return paramName;
	}
	public String getParamValue() {
		return paramValue;
	}
	public String getParentParamName() {
		return parentParamName;
	}
	public String getParentParamValue() {
		return parentParamValue;
	}
	public void setParamId(String paramId) {
		this.paramId = paramId;
	}
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
	public void setParentParamName(String parentParamName) {
		this.parentParamName = parentParamName;
	}
	public void setParentParamValue(String parentParamValue) {
		this.parentParamValue = parentParamValue;
	}

	

	
}
