// Stand-in for the port interface of usb-serial-for-android (v3), as the printer SDK's USB
// connection (UsbSerialConnect) and the stand-in SerialInputOutputManager call it.
package com.ixvodor.wewinprinter_connect.usb.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.util.EnumSet;

public interface UsbSerialPort {

	int STOPBITS_1 = 1;

	int PARITY_NONE = 0;

	enum ControlLine {RTS, CTS, DTR, DSR, CD, RI}

	UsbDevice getDevice();

	void open(UsbDeviceConnection connection) throws IOException;

	void close() throws IOException;

	void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

	/** Reads what the device has within the timeout (ms); returns the count, 0 on timeout. */
	int read(byte[] dest, int timeout) throws IOException;

	void write(byte[] src, int timeout) throws IOException;

	EnumSet<ControlLine> getSupportedControlLines() throws IOException;
}
