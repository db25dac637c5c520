/*
 * Sends print jobs to a separate printer service app by binding to it over AIDL and passing the
 * job as intent extras. print resolves the app that handles the printer action, binds and returns
 * at once; the service's result message arrives later in onServiceConnected, which unbinds and
 * shows it in a toast. state records whether the binding has been released, so the callback and
 * disconnect never unbind twice.
 */
package app.printer.bluetooth;

import printer.service.PrinterService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrinterServiceClient {
    /**
     * 0 while a binding may be active, 1 after unbind has released it.
     */
    private int state = 0;
    private PrinterService service;
    private ServiceConnection conn;
    private String result;
    private Context context;

    /**
     * PNG is lossless, so the quality argument 100 has no effect.
     */
    private static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Builds the map for one image: key "image" holds a list of one entry with position left 5,
     * top 10, rotation 0 and the PNG bytes.
     */
    public static HashMap<String, Object> buildImageParams(Bitmap bitmap) {
        HashMap<String, Object> param = new HashMap<>();

        ArrayList<HashMap<String, Object>> iparams = new ArrayList<>();
        HashMap<String, Object> ip1 = new HashMap<>();

        ip1.put("left", 5);
        ip1.put("top", 10);
        ip1.put("rotate", 0);
        ip1.put("img", toPngBytes(bitmap));
        iparams.add(ip1);
        param.put("image", iparams);
        return param;
    }

    private void unbind() {
        if (context != null && conn != null) {
            // unbindService throws for a connection that is not bound, so the state check keeps a
            // second call from reaching it.
            if (state != 1) {
                context.unbindService(conn);
                conn = null;
                state = 1;
            }
        }
    }

    /**
     * Returns 3 when binding was requested and 2 when bindService rejects the intent; the job's
     * own outcome appears only in the later toast.
     */
    public int print(ArrayList<HashMap<String, Object>> printList, int printCount, Context context, int modelWidth, int modelHeight, int ddfGap) {
        this.context = context;
        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
        i.setAction("com.ixvodor.server.Printer");
        // A service is bound by an explicit intent only, so the app that serves the action is named.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(i, 0);
        if (!services.isEmpty()) i.setPackage(services.get(0).serviceInfo.packageName);
        i.putExtra("modelWidth", modelWidth);
        i.putExtra("modelHeight", modelHeight);
        i.putExtra("printCount", printCount);
        i.putExtra("ddfGap", ddfGap);
        // printList travels as a Serializable extra, so every value in its maps must be
        // serializable, like the Integer and byte[] values from buildImageParams.
        i.putExtra("printHashtable", printList);

        // Reset so that the unbind in the callback acts on this new binding.
        state = 0;
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    PrinterServiceClient.this.service = PrinterService.Stub.asInterface(service);
                    PrinterServiceClient.this.result = PrinterServiceClient.this.service != null ? PrinterServiceClient.this.service.getResultMessage() : "访问打印接口为空";
                } catch (RemoteException e) {
                    PrinterServiceClient.this.result = e.getMessage();
                } finally {
                    // Unbinding in finally releases the service even when the remote call throws.
                    unbind();
                }

                Toast.makeText(context, PrinterServiceClient.this.result, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                PrinterServiceClient.this.service = null;
            }
        };
        try {
            context.bindService(i, conn, Context.BIND_AUTO_CREATE);
        } catch (IllegalArgumentException e) {
            // Nothing was bound, so there is nothing for unbind to release.
            conn = null;
            return 2;
        }

        return 3;
    }

    /* 断开服务 */
    public void disconnect() {
        // Does nothing once the service callback has already unbound.
        unbind();
    }
}
