// Stand-in for the driver interface of usb-serial-for-android (v3): a USB device and its serial ports.
package com.ixvodor.wewinprinter_connect.usb.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {

	UsbDevice getDevice();

	List<UsbSerialPort> getPorts();
}
