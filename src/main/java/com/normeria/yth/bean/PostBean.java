/*
 * Holds one post a staff member can take: post name and code, the person's name, company, two
 * address fields, staff id and login code, and turns them into JSON text in toString.
 */
package com.normeria.yth.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PostBean implements Serializable{
	
	String postsName,postsCode;
	String name,company;
	String address,addressX;
	String staffID,loginCode;

	public PostBean() {
		super();
	}
	/**
	 * Sets only the four post and person fields; the addresses, staffID and loginCode stay null
	 * until their setters run.
	 */
	public PostBean(String postsName,String postsCode,String name,String company) {
		super();
		this.postsName=postsName;
		this.postsCode=postsCode;
		this.name=name;
		this.company=company;
	}
	public String getAddress() {
		return address;
	}
	public String getAddressX() {
		return addressX;
	}
	public String getCompany() {
		return company;
	}
	public String getLoginCode() {
		return loginCode;
	}
	public String getName() {
		return name;
	}
	public String getPostsCode() {
		return postsCode;
	}
	public String getPostsName() {
		return postsName;
	}
	public String getStaffID() {
		return staffID;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAddressX(String addressX) {
		this.addressX = addressX;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPostsCode(String postsCode) {
		this.postsCode = postsCode;
	}
	public void setPostsName(String postsName) {
		this.postsName = postsName;
	}
	public void setStaffID(String staffID) {
		this.staffID = staffID;
	}
	/**
	 * Maps fields to upper-case keys, for example address to DEPART_EPARCHY_NAME and company to
	 * DEPART_NAME; a null field is left out of the JSON, since org.json drops a key put with a
	 * null value.
	 */
	@Override
	public String toString() {
		JSONObject jo=new JSONObject();
		try {
			jo.put("POSTS_CODE", postsCode);
			jo.put("POSTS_NAME", postsName);
			jo.put("DEPART_EPARCHY_NAME", address);
			jo.put("DEPART_CITY_NAME",addressX);
			jo.put("STAFF_NAME", name);
			jo.put("DEPART_NAME", company);
			jo.put("STAFF_ID", staffID);
			jo.put("LOGIN_CODE", loginCode);
			return jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when a put throws; builds the same keys by hand with single quotes, and
		// here a null field comes out as the word null.
		return "{"+"'POSTS_CODE':'"+postsCode+"', "
					+"'POSTS_NAME':'"+postsName+"', "
					+"'DEPART_EPARCHY_NAME':'"+address+"', "
					+"'DEPART_CITY_NAME':'"+addressX+"', "
					+"'STAFF_NAME':'"+name+"', "
					+"'DEPART_NAME':'"+company+"', "
					+"'STAFF_ID':'"+staffID+"', "
					+"'LOGIN_CODE':'"+loginCode+"'}";
	}
	
	
}
