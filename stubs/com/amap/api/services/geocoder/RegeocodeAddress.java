// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeAddress. With no address near the
// point, every part is empty, as the SDK answers.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private final String province;
	private final String city;
	private final String formatAddress;

	RegeocodeAddress(String province, String city, String formatAddress) {
		this.province = province;
		this.city = city;
		this.formatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
