/*
 * Holds one RFCOMM link to a remote device and writes encoded text or raw bytes to it. Both write
 * methods return -1 until connect has opened the streams, so a write result doubles as a
 * connection test. close releases the socket and streams and resets the aborted flag, which
 * connect reads to decide whether to open a socket at all.
 */
package app.printer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothConnection {

    private final BluetoothAdapter bluetoothAdapter;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    /**
     * Set only when close throws; while true, connect reports success without opening a socket.
     */
    private volatile boolean aborted;
    private BluetoothSocket socket;
    private BluetoothDevice remoteDevice;

    public BluetoothConnection() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns the count of encoded bytes written, or -1 when no stream is open or encoding or
     * writing throws; unlike writeBytes it leaves the connection open on failure.
     */
    public int writeString(String sPrintContent, Encoding charset) {
        int length = -1;
        try {
            if (outputStream != null) {
                byte[] bytesToSend;
                // A null charset throws inside the try, so the method returns -1.
                switch (charset) {
                    case GB2312:
                        bytesToSend = sPrintContent.getBytes("GB2312");
                        break;
                    case UTF8:
                        bytesToSend = sPrintContent.getBytes("UTF-8");
                        break;
                    default:
                        bytesToSend = sPrintContent.getBytes("GBK");
                }

                outputStream.write(bytesToSend);
                outputStream.flush();
                length = bytesToSend.length;

            }
        } catch (Exception e) {
            System.out.println("发送信息失败，原因：" + e);
        }
        return length;
    }

    public int writeBytes(byte[] bytes) {
        int length = -1;
        try {

            if (outputStream != null) {

                if (bytes != null) {
                    // Large buffers go out in 4096-byte chunks with 5 ms pauses: 10000 bytes are
                    // sent as 4096 at 0, 4096 at 4096, then the remaining 1808 at 8192; exactly
                    // 8192 leaves remainder 0, so no tail write happens.
                    if (bytes.length > 4096) {
                        int MAX = 4096;
                        int start = 0;
                        int remainder = bytes.length;
                        while ((start) < bytes.length) {
                            if (remainder < MAX) {
                                break;
                            }

                            outputStream.write(bytes, start, MAX);
                            remainder -= MAX;
                            start += MAX;
                            Thread.sleep(5);
                        }
                        if (remainder > 0) {
                            Thread.sleep(5);
                            outputStream.write(bytes, bytes.length - remainder, remainder);
                        }

                    } else {
                        outputStream.write(bytes, 0, bytes.length);
                    }

                    outputStream.flush();
                    length = bytes.length;
                }

            }
        } catch (Exception e) {
            // After this, every write returns -1 until connect succeeds again.
            close();
            System.out.println("发送信息失败，原因：" + e);
        }
        return length;
    }

    /**
     * Closes the socket first, then the streams; an exception skips the remaining steps and sets
     * aborted.
     */
    public void close() {
        try {
            aborted = false;
            if (bluetoothAdapter != null) {
                bluetoothAdapter.cancelDiscovery();
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (Exception e) {
            aborted = true;
            System.out.println("关闭连接失败，原因：" + e);
        }
    }

    public void onAbortChanged(boolean aborted) {

    }

    /**
     * Returns true once a socket is connected and both streams are set; an address that fails
     * checkBluetoothAddress, such as an empty string, gives false.
     */
    public boolean connect(String mac) {
        boolean success = false;
        onAbortChanged(true);

        if (bluetoothAdapter != null) {
            // An active discovery scan slows a connection attempt, so it is stopped first.
            bluetoothAdapter.cancelDiscovery();
        }

        if (BluetoothAdapter.checkBluetoothAddress(mac)) {
            if (bluetoothAdapter == null) {
                return false;
            }
            remoteDevice = bluetoothAdapter.getRemoteDevice(mac);

            try {
                if (!aborted) {
                    if (remoteDevice != null) {
                        // The well-known Serial Port Profile UUID, which opens an RFCOMM serial
                        // channel.
                        UUID uuid = UUID
                                .fromString("00001101-0000-1000-8000-00805F9B34FB");
                        socket = remoteDevice.createRfcommSocketToServiceRecord(uuid);
                        socket.connect();
                        outputStream = socket.getOutputStream();
                        inputStream = socket.getInputStream();
                        System.out.println("连接成功！");
                        success = true;
                    }

                } else {
                    // flag left set by a failed close: treated as still connected
                    success = true;
                }
            } catch (Exception e) {
                System.out.println("连接失败，原因：" + e);
            }
        }
        // Releases any half-opened socket or stream and resets aborted after a failed attempt.
        if (!success) {
            close();
        }

        return success;
    }

    public enum Encoding {
        GB2312,
        GBK,
        UTF8
    }
}
