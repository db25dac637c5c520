// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult (forward geocoding; the
// callers only receive it in a listener the stand-in never calls, as nothing asks for forward geocoding).
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {

	private final List<GeocodeAddress> addresses;

	GeocodeResult(List<GeocodeAddress> addresses) {
		this.addresses = addresses;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return addresses;
	}
}
