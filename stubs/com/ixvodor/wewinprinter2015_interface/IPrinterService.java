// Stand-in for the AIDL interface IPrinterService of the outside printer-service app
// (com.ixvodor.wewinprinter.service), as the printer SDK's serial-port path calls it. Only the local
// (same-process) binder is served: asInterface hands back the service object the binder carries.
package com.ixvodor.wewinprinter2015_interface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterService extends IInterface {

	String getPrinterName() throws RemoteException;

	void register(IPrinterClient client) throws RemoteException;

	byte[] callIxvodorPrinterService(byte[] command) throws RemoteException;

	void setBatteryLevel(int level, int charging) throws RemoteException;

	int queryWorkingDev() throws RemoteException;

	abstract class Stub extends Binder implements IPrinterService {
		private static final String DESCRIPTOR = "com.ixvodor.wewinprinter2015_interface.IPrinterService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPrinterService asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IPrinterService ? (IPrinterService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
