// Stand-in for usb-serial-for-android's CdcAcmSerialDriver (v3), written from the USB CDC-ACM
// specification: one port on the device's bulk data interface, line coding by SET_LINE_CODING,
// DTR/RTS by SET_CONTROL_LINE_STATE.
package com.ixvodor.wewinprinter_connect.usb.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {

	private final UsbDevice device;
	private final List<UsbSerialPort> ports;

	public CdcAcmSerialDriver(UsbDevice device) {
		this.device = device;
		this.ports = Collections.<UsbSerialPort>singletonList(new CdcAcmPort());
	}

	@Override
	public UsbDevice getDevice() {
		return device;
	}

	@Override
	public List<UsbSerialPort> getPorts() {
		return ports;
	}

	private class CdcAcmPort implements UsbSerialPort {
		private static final int REQUEST_TYPE_CLASS_INTERFACE = 0x21;
		private static final int SET_LINE_CODING = 0x20;
		private static final int SET_CONTROL_LINE_STATE = 0x22;

		private UsbDeviceConnection connection;
		private UsbInterface controlInterface;
		private UsbInterface dataInterface;
		private UsbEndpoint readEndpoint;
		private UsbEndpoint writeEndpoint;

		@Override
		public UsbDevice getDevice() {
			return device;
		}

		@Override
		public void open(UsbDeviceConnection connection) throws IOException {
			if (this.connection != null) throw new IOException("Already open");
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				UsbInterface usbInterface = device.getInterface(i);
				if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null) {
					controlInterface = usbInterface;
				} else if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && dataInterface == null) {
					dataInterface = usbInterface;
				}
			}
			if (dataInterface == null) dataInterface = device.getInterface(device.getInterfaceCount() - 1);
			if (!connection.claimInterface(dataInterface, true)) throw new IOException("Could not claim data interface");
			if (controlInterface != null) connection.claimInterface(controlInterface, true);
			for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
				UsbEndpoint endpoint = dataInterface.getEndpoint(i);
				if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
				if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) readEndpoint = endpoint;
				else writeEndpoint = endpoint;
			}
			if (readEndpoint == null || writeEndpoint == null) throw new IOException("No bulk endpoints");
			this.connection = connection;
			controlTransfer(SET_CONTROL_LINE_STATE, 0x03, null);
		}

		@Override
		public void close() throws IOException {
			if (connection == null) throw new IOException("Already closed");
			connection.releaseInterface(dataInterface);
			if (controlInterface != null) connection.releaseInterface(controlInterface);
			connection.close();
			connection = null;
		}

		@Override
		public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
			byte stopBitsByte = (byte) (stopBits == STOPBITS_1 ? 0 : 2);
			byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24), stopBitsByte, (byte) parity, (byte) dataBits};
			controlTransfer(SET_LINE_CODING, 0, lineCoding);
		}

		@Override
		public int read(byte[] dest, int timeout) throws IOException {
			if (connection == null) throw new IOException("Not open");
			int count = connection.bulkTransfer(readEndpoint, dest, dest.length, timeout);
			return Math.max(count, 0);
		}

		@Override
		public void write(byte[] src, int timeout) throws IOException {
			if (connection == null) throw new IOException("Not open");
			int offset = 0;
			while (offset < src.length) {
				int length = Math.min(src.length - offset, writeEndpoint.getMaxPacketSize());
				int count = connection.bulkTransfer(writeEndpoint, src, offset, length, timeout);
				if (count <= 0) throw new IOException("Write failed after " + offset + " of " + src.length + " bytes");
				offset += count;
			}
		}

		@Override
		public EnumSet<ControlLine> getSupportedControlLines() throws IOException {
			return EnumSet.of(ControlLine.RTS, ControlLine.DTR);
		}

		private void controlTransfer(int request, int value, byte[] data) throws IOException {
			int index = controlInterface == null ? 0 : controlInterface.getId();
			int result = connection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE, request, value, index, data, data == null ? 0 : data.length, 5000);
			if (result < 0) throw new IOException("Control transfer " + request + " failed");
		}
	}
}
