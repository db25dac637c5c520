// Stand-in for usb-serial-for-android's UsbSerialProber (v3). A prober built on a ProbeTable finds
// the driver by vendor/product id; the default prober takes any device with a CDC-ACM control
// interface (class 2, subclass 2, from the USB CDC specification) as CDC-ACM.
package com.ixvodor.wewinprinter_connect.usb.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

public class UsbSerialProber {

	private final ProbeTable probeTable;

	public UsbSerialProber(ProbeTable probeTable) {
		this.probeTable = probeTable;
	}

	public static UsbSerialProber getDefaultProber() {
		return new UsbSerialProber(null);
	}

	public UsbSerialDriver probeDevice(UsbDevice device) {
		if (probeTable == null) {
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM && device.getInterface(i).getInterfaceSubclass() == 2) {
					return new CdcAcmSerialDriver(device);
				}
			}
			return null;
		}
		Class<? extends UsbSerialDriver> driverClass = probeTable.findDriver(device.getVendorId(), device.getProductId());
		if (driverClass == null) return null;
		try {
			return driverClass.getConstructor(UsbDevice.class).newInstance(device);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
