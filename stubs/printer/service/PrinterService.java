// Stand-in for the AIDL interface printer.service.PrinterService of the outside H50 print-service app
// (the service behind the action com.ixvodor.server.Printer), as app.printer.bluetooth.PrinterServiceClient
// calls it: it reads the service's result message. Only the local (same-process) binder is served:
// asInterface hands back the service object the binder carries.
package printer.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrinterService extends IInterface {

	String getResultMessage() throws RemoteException;

	abstract class Stub extends Binder implements PrinterService {
		private static final String DESCRIPTOR = "printer.service.PrinterService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static PrinterService asInterface(IBinder obj) {
			if (obj == null) return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof PrinterService ? (PrinterService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
