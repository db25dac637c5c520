// Stand-in for usb-serial-for-android's ProbeTable (v3): maps vendor/product ids to a driver class.
package com.ixvodor.wewinprinter_connect.usb.usbserial.driver;

import java.util.HashMap;
import java.util.Map;

public class ProbeTable {

	private final Map<Long, Class<? extends UsbSerialDriver>> products = new HashMap<>();

	public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
		products.put(key(vendorId, productId), driverClass);
		return this;
	}

	public Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
		return products.get(key(vendorId, productId));
	}

	private static long key(int vendorId, int productId) {
		return ((long) vendorId << 16) | (productId & 0xFFFF);
	}
}
