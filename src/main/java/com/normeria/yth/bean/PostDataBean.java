/*
 * Response holder carrying the shared status fields, an access token and a list of posts, which
 * starts empty and is returned as the live list.
 */
package com.normeria.yth.bean;

import java.util.ArrayList;

public class PostDataBean extends BaseBean{

	String accessToken;
	ArrayList<PostBean> postList = new ArrayList<PostBean>();
	
	public String getAccessToken() {
		return accessToken;
	}
	public ArrayList<PostBean> getPostList() {
		return postList;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public void setPostList(ArrayList<PostBean> postList) {
		this.postList = postList;
	}
	
	
}
