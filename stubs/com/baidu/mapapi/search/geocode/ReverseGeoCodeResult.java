// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult: the address at a point
// (that of the nearest place) and the places around it.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
	}

	final AddressComponent addressDetail = new AddressComponent();
	final ArrayList<PoiInfo> pois = new ArrayList<>();
	LatLng location;
	String address;
	String sematicDescription;

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	/** Nearest first; an ArrayList, empty when no place is within the radius. */
	public List<PoiInfo> getPoiList() {
		return pois;
	}

	/** Where the point is, told by the nearest place: "西湖文化广场附近25米". */
	public String getSematicDescription() {
		return sematicDescription;
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
