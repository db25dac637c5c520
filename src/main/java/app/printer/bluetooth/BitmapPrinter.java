/*
 * Prints bitmaps on a paired Bluetooth printer by packing each image into a one-bit-per-pixel
 * raster and sending it between text commands. A single BluetoothConnection is cached in a static
 * field and reused across instances until a failed send or release clears it. printAll calls
 * printBitmap per bitmap, which connects only when nothing is cached, then sends the commands; 3
 * means success and 2 failure.
 */
package app.printer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;
import java.util.Set;

public class BitmapPrinter {

    /**
     * Static, so every instance shares it; null means the next print must look up the device and
     * connect again.
     */
    private static BluetoothConnection sharedConnection;
    private String address = "";
    private BluetoothConnection connection = new BluetoothConnection();


    private int printBitmap(Bitmap bitmap, int travels, int retry) {


        try {
            if (sharedConnection == null) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
                for (BluetoothDevice device : pairedDevices) {
                    // Picks the first paired device whose name contains "IXVODOR"; if there is none,
                    // the address stays empty and connect fails.
                    if (device.getName().contains("IXVODOR")) {
                        address = device.getAddress();
                        break;
                    }
                }

                connection = new BluetoothConnection();

                int success = -1;
                // At least two passes are needed: a new connection has no stream, so the first
                // write returns -1 and triggers connect, and only a later write can confirm the
                // link.
                if (retry < 2) {
                    retry = 2;
                }

                for (int i = 0; i < retry; i++) {
                    success = connection.writeString("N\r", BluetoothConnection.Encoding.GBK);
                    if (success == -1) {
                        connection.connect(address);
                    } else {
                        break;
                    }
                }

                if (success == -1) {
                    return 2;
                }

                sharedConnection = connection;
            } else {
                connection = sharedConnection;
            }


            int width = bitmap.getWidth(), height = bitmap.getHeight();

            // Drawing onto a new ARGB_8888 bitmap makes getPixel return 32-bit ARGB values
            // whatever the source's config.
            Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tempBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);


            // Bytes per row, rounded up below: width 10 gives 10 / 8 = 1, plus 1 for the two
            // leftover pixels, so 2.
            int colorValue = width / 8;
            byte[] bytes;
            int span = colorValue;
            if (width % 8 > 0) {
                colorValue++;
            }

            // row offset is one full row of bytes
            span = colorValue;
            bytes = new byte[colorValue * height];

            for (int i = 0; i < height; i++) {
                int n = i * span;
                int d = 0;
                StringBuilder temp = new StringBuilder();
                for (int j = 0; j < width; j++) {

                    // 0 is fully transparent and -1 is opaque white (0xFFFFFFFF); both become 1
                    // bits, any other color a 0 bit, with the leftmost pixel in the high bit.
                    if (tempBitmap.getPixel(j, i) == 0 || tempBitmap.getPixel(j, i) == -1) {
                        temp.append("1");
                    } else {
                        temp.append("0");
                    }

                    if (temp.length() == 8) {
                        d = Integer.parseInt(temp.toString(), 2);
                        // temp fills only when j + 1 is a multiple of 8, so (j + 1) / 8 - 1 is the
                        // byte within the row: j = 7 gives byte 0, j = 15 gives byte 1.
                        int charAt = n + (j + 1) / 8 - 1;
                        bytes[charAt] = (byte) (d & 0xff);
                        temp = new StringBuilder();
                    }
                }
                // For width 10, two bits remain; they are padded with six 1 bits and stored in the
                // row's last byte, span * (i + 1) - 1.
                if (temp.length() > 0) {
                    int size = temp.length();
                    for (int k = size; k < 8; k++) {
                        temp.append("1");
                    }
                    d = Integer.parseInt(temp.toString(), 2);
                    int charAt = span * (i + 1) - 1;
                    bytes[charAt] = (byte) (d & 0xff);
                }

            }

            boolean failed = connection.writeString("N\r", BluetoothConnection.Encoding.GBK) == -1;
            // The GW header carries bytes per row and row count; the raw raster follows it
            // directly and a carriage return ends it.
            failed |= connection.writeString("GW0,0," + colorValue + "," + height + ",", BluetoothConnection.Encoding.GBK) == -1;
            connection.writeBytes(bytes);
            failed |= connection.writeString("\r", BluetoothConnection.Encoding.GBK) == -1;

            failed |= connection.writeString("W" + travels + "\r", BluetoothConnection.Encoding.GBK) == -1;

            // Dropping the shared connection makes the next print reconnect from scratch.
            if (failed) {
                connection.close();
                sharedConnection = null;
                return 2;
            }

            return 3;
        } catch (Exception e) {
            return 2;
        }
    }

    /**
     * Stops at the first bitmap that does not return 3 and returns that code; an empty list
     * returns -1.
     */
    public int printAll(List<Bitmap> bitmaps, int copy) {
        int state = -1;

        for (Bitmap bitmap : bitmaps) {
            state = printBitmap(bitmap, copy, 5);
            if (state != 3) {
                break;
            }
        }

        return state;
    }

    public void release() {
        if (connection != null) {
            try {
                connection.close();
                sharedConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
