// Stand-in for the AIDL callback interface IPrinterClient of the outside printer-service app
// (com.ixvodor.wewinprinter.service): the service hands messages for the user to the SDK through it.
package com.ixvodor.wewinprinter2015_interface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterClient extends IInterface {

	void callIxvodorPrinterClient(String message) throws RemoteException;

	abstract class Stub extends Binder implements IPrinterClient {
		private static final String DESCRIPTOR = "com.ixvodor.wewinprinter2015_interface.IPrinterClient";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
