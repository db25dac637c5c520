/*
 * Turns on the Bluetooth adapter if needed, resolves a printer from an address string or a
 * BluetoothDevice, pairs it when it is not yet bonded, and opens an RFCOMM socket whose streams
 * callers then use for reading and writing. doConnectDeviceByBluetooth starts a background thread
 * that runs doOpenBluetooth and then connectToPrinter, and the outcome reaches the listener
 * through OnBluetoothConnectOver. The stop flag, the connecting flag, the connection timer and the
 * pairing receiver are shared by that thread, the timer thread and outside callers, and they are
 * checked at each stage so that a cancel or timeout ends the attempt. doCloseConnect clears the
 * device, streams and socket and resets the stop flag between attempts.
 */
package com.ixvodor.wewinprinter_connect.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixvodor.wewinprinter_api.printer.ixvodorPrinterManager;
import com.ixvodor.wewinprinter_utils.ixvodorPrinterCommonUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressWarnings("unused")
public class BluetoothConnect_SPP {

	/**
	 * Assigned only after a socket connects and both streams are obtained; doCloseConnect resets
	 * it to an empty string.
	 */
	private String printerName="";//printer name

	//stop connection flag
	private boolean stopConnection = false;

	//bluetooth connection listener
	public interface IBluetoothSPPConnectionInterface {
		/**
		 * Called synchronously on the thread that calls doConnectDeviceByBluetooth, before the
		 * worker thread starts.
		 */
		void OnBluetoothConnectStart();
		/**
		 * Can be called from the worker thread, the timer thread or the main looper (the delayed
		 * cancel notice), so implementations should not assume a particular thread.
		 */
		void OnBluetoothConnectOver(boolean connectResult);
	}

	/**
	 * Used only to post the delayed cancel notice from setStopConnection(true).
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * When null, the pairing receiver is never registered and pairingRequested is forced to true
	 * during bonding.
	 */
	private Context context;

	private Context getContext(){
		return this.context;
	}

	//bluetooth information
	private BluetoothDevice remoteDevice = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private BluetoothSocket socket = null;
	private OutputStream outStream = null;
	private InputStream inStream = null;

	public BluetoothAdapter getBluetoothAdapter(){
		// Fetched lazily; doCloseConnect nulls the field so the next call fetches the default
		// adapter again.
		if (this.bluetoothAdapter == null){
			this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		return this.bluetoothAdapter;
	}
	//get conect bluetooth device
	public BluetoothDevice getBluetoothDevice(){
		return this.remoteDevice;
	}

	//get out stream
	public OutputStream getOutStream(){
		return this.outStream;
	}
	//get in stream
	public InputStream getInStream(){
		return this.inStream;
	}

	//get printer name
	public String getPrinterName() {return printerName;}

	//bind device flag
	private boolean pairingRequested = false;
	/**
	 * Registered only while connectToPrinter waits for bonding; the flag it sets lets the wait
	 * loop restart its timeout while the device reports BOND_BONDING.
	 */
	private final BroadcastReceiver pairingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
				return;
			}
			pairingRequested = true;
		}
	};

	/**
	 * bind device
	 * @param device the device to bind
	 * @return bind result
	 */
	@SuppressLint("NewApi")
	private boolean bondDevice(BluetoothDevice device) {
		// A true result only means bonding was started, not that it finished; connectToPrinter
		// polls getBondState for completion.
		boolean bondFlag = false;
		synchronized (this) {
			// From API 19 createBond is called directly; older levels reach it through reflection,
			// and any reflection failure leaves the result false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				bondFlag = device.createBond();
			}
			else {
				try {
					Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
					Object returnValue = createBondMethod.invoke(device);
					bondFlag = Boolean.parseBoolean(Objects.requireNonNull(returnValue).toString());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bondFlag;
	}

	/**
	 * remove printer bind
	 * @param removeDevice remove device
	 */
	private synchronized void removeExistingBond(BluetoothDevice removeDevice) {
		// Any exception thrown by the reflective removeBond call is printed and swallowed, so
		// callers get no result.
		Set<BluetoothDevice> pairedDevices = this.getBluetoothAdapter().getBondedDevices();
		if (pairedDevices==null){
			return;
		}
		Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
		// The loop counts by the set's size and advances the iterator in step with it. Only one
		// bonded printer is removed per call: the first one that matches, checked by
		// IsIxvodorPrinter. A null argument removes the first bonded printer of any name.
		for (int index =0; index < pairedDevices.size(); index++) {
			Object object = iterator.next();
			BluetoothDevice remoteDevice = (BluetoothDevice) object;
			if (remoteDevice==null){
				continue;
			}
			if (remoteDevice.getName()==null){
				continue;
			}
			if (removeDevice!=null){
				if (!remoteDevice.getName().equals(removeDevice.getName())){
					continue;
				}
			}
			if (!ixvodorPrinterManager.IsIxvodorPrinter(remoteDevice.getName())){
				continue;
			}
			try {
				// removeBond is not part of the public BluetoothDevice API, so it is looked up by
				// reflection.
				Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
				removeBondMethod.invoke(remoteDevice);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	//connect timeout
	private int connectionTimeout = 10000;//milliseconds
	//get connect timeout
	public int getConnectionTimeout() {return connectionTimeout;}
	//set connect timeout
	public void setConnectionTimeout(int value) {this.connectionTimeout = value;}

	//connect device flag
	private boolean connecting = false;

	//connect timer
	private Timer connectionTimer;
	//bluetooth connection listener
	private IBluetoothSPPConnectionInterface connectionListener;

	/**
	 * bluetooth device connect printer
	 */
	@SuppressLint("NewApi")
	private synchronized void connectToPrinter(){
		if (this.remoteDevice==null){
			this.socket = null;
			System.out.println("连接失败，未获取远程设备！");
			if (this.connectionListener!=null){
				this.connectionListener.OnBluetoothConnectOver(false);
			}
			return;
		}
		// This local shadows the field; the field takes its value only on success further down.
		String printerName;
		try {
			// A failure while reading the name ends the attempt with false instead of propagating
			// from the worker thread.
			if (this.remoteDevice.getName() == null){
				printerName = "";
			}
			else{
				printerName = this.remoteDevice.getName();
			}
		}
		catch (Exception ex){
			this.socket = null;
			System.out.println("连接失败，无法获取打印机名！");
			if (this.connectionListener!=null){
				this.connectionListener.OnBluetoothConnectOver(false);
			}
			return;
		}
		if (this.isStopConnection()){
			this.socket = null;
			System.out.println("连接取消！");
			if (this.connectionListener!=null){
				this.connectionListener.OnBluetoothConnectOver(false);
			}
			return;
		}

		//check bind state
		boolean needBond = false;
		// Cleared before each bonding attempt so that a pairing request seen in an earlier attempt
		// does not extend this one.
		this.pairingRequested = false;
		if (this.remoteDevice!=null){
			if (this.remoteDevice.getBondState()!=BluetoothDevice.BOND_BONDED){
				//start request bond
				if (this.getContext()!=null){
					this.getContext().registerReceiver(pairingReceiver, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
				}
				else{
					// With no context no pairing broadcast can be seen, so the flag is set up
					// front and BOND_BONDING alone keeps extending the wait.
					this.pairingRequested = true;
				}
				needBond = true;
				System.out.println("请求配对！");
				boolean bondSuccess = false;

				try {
					// Allows one re-pairing after the first timeout before giving up.
					int bondRetry = 1;
					if (bondDevice(this.remoteDevice)) {
						System.out.println("等待配对...");
						Date startTime = new Date();
						// Polls the bond state every 10 ms until it is bonded, the device is
						// cleared, the attempt is cancelled or the retry budget runs out.
						while (this.remoteDevice != null && this.remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
							if (this.isStopConnection()) {
								if (this.getContext()!=null){
									this.getContext().unregisterReceiver(pairingReceiver);
								}
								this.socket = null;
								System.out.println("连接取消！");
								if (this.connectionListener!=null){
									this.connectionListener.OnBluetoothConnectOver(false);
								}
								return;
							}
							// While pairing is in progress, the clock restarts on every poll, so
							// the timeout only counts time spent outside BOND_BONDING.
							if (this.pairingRequested && this.remoteDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
								startTime = new Date();
							}
							// With the default 10000 ms, the first expiry removes one bonded
							// printer (of any name), sleeps 1 s, starts bonding again and restarts
							// the clock; a second 10 s expiry breaks out of the loop.
							if (new Date().getTime() - startTime.getTime() > this.getConnectionTimeout()) {
								if (bondRetry > 0){
									bondRetry -= 1;
									removeExistingBond(null);
									System.out.println("移除现有配对！");
									this.pairingRequested = false;
									try {
										Thread.sleep(1000);
									}
									catch (Exception ex){
										ex.printStackTrace();
									}
									if (bondDevice(this.remoteDevice)){
										startTime = new Date();
										System.out.println("重新请求配对！");
									}
									continue;
								}
								this.socket = null;
								System.out.println("配对超时！");
								break;
							}
							else{
								try {
									Thread.sleep(10);
								}
								catch (Exception ex){
									ex.printStackTrace();
								}
							}
						}
						// Reached whether the loop ended by bonding or by break; the needBond
						// check below reads the real bond state.
						bondSuccess = true;
					}
				}
				catch (Exception ex){
					ex.printStackTrace();
				}

				// The cancel branch inside the loop unregisters before it returns, so the receiver
				// is unregistered once on every path that registered it.
				if (this.getContext()!=null){
					this.getContext().unregisterReceiver(pairingReceiver);
				}
				if (!bondSuccess){
					this.socket = null;
					System.out.println("无法配对！");
					if (this.connectionListener!=null){
						this.connectionListener.OnBluetoothConnectOver(false);
					}
					return;
				}
			}
		}
		// Checked again because doCloseConnect on another thread can clear the device during the
		// bonding wait.
		if (this.remoteDevice==null){
			this.socket = null;
			System.out.println("连接失败，未获取远程设备！");
			if (this.connectionListener!=null){
				this.connectionListener.OnBluetoothConnectOver(false);
			}
			return;
		}

		//need bind
		if (needBond){
			if (this.remoteDevice.getBondState()!=BluetoothDevice.BOND_BONDED){
				System.out.println("配对失败！");
				if (this.connectionListener!=null){
					this.connectionListener.OnBluetoothConnectOver(false);
				}
				return;
			}
			else{
				System.out.println("配对成功！");
			}
		}

		System.out.println("开始Socket连接！");
		//stop search
		this.getBluetoothAdapter().cancelDiscovery();

		//start create bluetooth connect
		this.connecting = false;

		//spp uuid connect
		if (this.remoteDevice!=null) {
			if (this.remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
				//create connect
				try {
					// Marks a socket attempt that the timer may end; a timeout that fires after
					// this is reported by the timer, and later checks of connecting make the
					// worker return without reporting a result.
					this.connecting = true;
					//connection timer
					if (this.connectionTimer!=null){
						// Any timer left from an earlier attempt is cancelled so it cannot report
						// against this one.
						this.connectionTimer.cancel();
					}
					this.connectionTimer = new Timer();
					//when time up, stop connect
					this.connectionTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// The timer does not interrupt socket.connect; it only reports false
							// and clears the flag.
							if (!connecting) {return;}
							connecting = false;
							System.out.println("打印机连接超时！");
							if (connectionListener!=null){
								connectionListener.OnBluetoothConnectOver(false);
							}
						}
					}, this.getConnectionTimeout());
					//create connection
					this.socket = this.remoteDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					this.socket.connect();
				}
				catch (Exception e){
					// The timer has already reported a timeout.
					if (!connecting) {return;}
					String errorMsg = e.getMessage();
					System.out.println("创建蓝牙通信失败［SPP_UUID］，原因：" + errorMsg);
					// For printers that are not in the H50 series, this message is treated as the
					// printer being off: a bond made during this attempt is removed so the next
					// attempt pairs again, and the whole connection is torn down.
					if (errorMsg!=null && errorMsg.contains("socket might closed or timeout") && (!ixvodorPrinterManager.IsH50SeriesPrinter(printerName.toLowerCase(Locale.US)))){
						connecting = false;
						if (needBond){
							//clean printer bind
							removeExistingBond(this.remoteDevice);
						}
						this.doCloseConnect();
						System.out.println("打印机未开机！");
						if (this.connectionListener!=null){
							this.connectionListener.OnBluetoothConnectOver(false);
						}
						return;
					}
					//check creater thread stop
					if (this.isStopConnection()){
						connecting = false;
						this.doCloseConnect();
						System.out.println("连接取消！");
						if (this.connectionListener!=null){
							this.connectionListener.OnBluetoothConnectOver(false);
						}
						return;
					}
					//close socket
					this.closeSocket();
				}
			}
		}

		//if socket is not create, connect 1 -> 30
		if (this.socket==null){
			// Fallback over RFCOMM channels 1 to 30 through the hidden createRfcommSocket method;
			// on each channel a secure socket is tried first, then an insecure one, and the first
			// successful connect ends the scan.
			if (this.remoteDevice!=null){
				if (!this.isStopConnection()){
					for (int port = 1; port < 31; port++) {
						if (!connecting) {return;}
						//check connect waiter interrupt
						if (this.remoteDevice==null){
							connecting = false;
							this.socket = null;
							System.out.println("连接失败，未获取远程设备！");
							if (this.connectionListener!=null){
								this.connectionListener.OnBluetoothConnectOver(false);
							}
							return;
						}
						if (this.isStopConnection()){
							connecting = false;
							this.socket = null;
							System.out.println("连接取消！");
							if (this.connectionListener!=null){
								this.connectionListener.OnBluetoothConnectOver(false);
							}
							return;
						}
						//create socket
						try {
							this.socket = (BluetoothSocket) this.remoteDevice.getClass().getMethod("createRfcommSocket", int.class).invoke(this.remoteDevice, port);
							// A null socket stops the scan, which leads to the failure report
							// below.
							if (this.socket==null){
								break;
							}
							this.socket.connect();
							break;
						}
						catch (Exception e) {
							if (!connecting){return;}
							String errorMsg =  e.getMessage();
							System.out.println("创建蓝牙通信失败［端口" + port + "、Rfcomm］，原因：" + errorMsg);
							if (errorMsg!=null && errorMsg.contains("socket might closed or timeout") && (!ixvodorPrinterManager.IsH50SeriesPrinter(printerName.toLowerCase(Locale.US)))) {
								connecting = false;
								if (needBond) {
									//clean printer bind
									removeExistingBond(this.remoteDevice);
								}
								this.doCloseConnect();
								System.out.println("打印机未开机！");
								if (this.connectionListener!=null){
									this.connectionListener.OnBluetoothConnectOver(false);
								}
								return;
							}
							//check creater thread stop
							if (this.isStopConnection()){
								connecting = false;
								this.doCloseConnect();
								System.out.println("连接取消！");
								if (this.connectionListener!=null){
									this.connectionListener.OnBluetoothConnectOver(false);
								}
								return;
							}
							//try insecure socket
							try {
								this.socket = (BluetoothSocket) remoteDevice.getClass().getMethod("createInsecureRfcommSocket", int.class).invoke(remoteDevice, port);
								if (this.socket==null){
									break;
								}
								this.socket.connect();
								break;
							}
							catch (Exception e1) {
								if (!connecting){return;}
								String errorMsg2 =  e1.getMessage();
								System.out.println("创建蓝牙通信失败［端口" + port + "、Insecure］，原因：" + e1.getMessage());
								if (errorMsg2!=null && errorMsg2.contains("socket might closed or timeout") && (!ixvodorPrinterManager.IsH50SeriesPrinter(printerName.toLowerCase(Locale.US)))) {
									connecting = false;
									if (needBond) {
										//clean printer bind
										removeExistingBond(this.remoteDevice);
									}
									this.doCloseConnect();
									System.out.println("打印机未开机！");
									if (this.connectionListener!=null){
										this.connectionListener.OnBluetoothConnectOver(false);
									}
									return;
								}
								//check creater thread stop
								if (this.isStopConnection()){
									connecting = false;
									this.doCloseConnect();
									System.out.println("连接取消！");
									if (this.connectionListener!=null){
										this.connectionListener.OnBluetoothConnectOver(false);
									}
									return;
								}
							}
							//close socket
							this.closeSocket();
						}
					}
				}
			}
		}

		//get io steam
		boolean connectionFlag = false;
		if (this.socket!=null && this.socket.isConnected()){
			// The timer has already reported a timeout, so no second result is sent.
			if (!this.connecting){
				this.closeSocket();
				return;
			}
			try {
				this.outStream = this.socket.getOutputStream();
				this.inStream = this.socket.getInputStream();
				// The only place the printerName field is set, and only once the socket is
				// connected.
				this.printerName = printerName;
				if (this.printerName == null){
					System.out.println("获取打印机名失败！");
				}
				else if (this.inStream == null || this.outStream == null){
					System.out.println("获取读/写流对象失败！");
				}
				else{
					System.out.println("连接Socket成功！");
					connectionFlag = true;
				}
			}
			catch (Exception e){
				System.out.println("获取读/写流对象失败，原因：" + e.getMessage());
			}
		}
		else{
			System.out.println("连接Socket失败！");
		}

		//end connect
		this.connecting = false;
		//connect listener
		if (this.connectionListener!=null) {
			this.connectionListener.OnBluetoothConnectOver(connectionFlag);
		}
	}

	/**
	 * close bluetooth
	 */
	public void doCloseBluetooth(){
		// The getter runs first, so the field is non-null when disable is called.
		if (this.getBluetoothAdapter()==null){
			return;
		}
		this.bluetoothAdapter.disable();
	}

	/**
	 * close only the socket, keeping the device for the next attempt
	 */
	private void closeSocket(){
		// Keeps remoteDevice so that the channel scan can go on with the same device.
		if (this.socket != null) {
			try {
				this.socket.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			this.socket = null;
		}
	}

	/**
	 * close connection
	 */
	public void doCloseConnect(){
		if (this.bluetoothAdapter != null) {
			// Nulling the adapter makes the next getBluetoothAdapter call fetch it again.
			this.bluetoothAdapter = null;
		}
		if (this.remoteDevice != null) {
			this.remoteDevice = null;
		}
		if (this.inStream != null) {
			try {
				inStream.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			this.inStream = null;
		}
		if (this.outStream != null) {
			try {
				// Flushed before closing so that buffered print data is sent first.
				this.outStream.flush();
				this.outStream.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			this.outStream = null;
		}
		this.closeSocket();
		this.printerName = "";
		// Clears the stop flag without posting a cancel notice, ready for the next attempt.
		this.setStopConnection(false);
	}

	//set conext
	public void setContext(Context value){
		// A null argument is ignored and the previous context is kept.
		if (value==null){
			return;
		}
		this.context = ixvodorPrinterCommonUtil.getApplicationContext(value);
	}

	//get stop connection flag
	public boolean isStopConnection() {
		return stopConnection;
	}
	/**
	 * Setting true makes the worker stop at its next check and, 1000 ms later on the main looper,
	 * always reports false; setting false only clears the flag.
	 */
	public void setStopConnection(boolean value) {
		this.stopConnection = value;
		if (!value){
			return;
		}
		this.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("连接取消！");
				if (connectionListener!=null) {
					connectionListener.OnBluetoothConnectOver(false);
				}
			}
		}, 1000);
	}

	/**
	 * open bluetooth device
	 */
	public void doOpenBluetooth(){
		// Blocks while polling, so it runs on the worker thread.
		if (this.getBluetoothAdapter()==null){
			return;
		}
		try {
			//if started now exit
			if (this.getBluetoothAdapter().isEnabled()){
				return;
			}
			System.out.println("启动蓝牙设备！");
			//start bluetooth
			if (!this.getBluetoothAdapter().enable()){
				System.out.println("启动蓝牙设备失败！");
				return;
			}
			boolean enableFlag = true;
			Date startTime = new Date();
			while (!this.getBluetoothAdapter().isEnabled()){
				// Elapsed time is truncated to whole seconds, so with 500 ms polls the wait ends
				// at the first poll where it reaches 6 s, about 6 s after enable.
				long timeSeconds = (new Date().getTime() - startTime.getTime())/1000L;
				if (timeSeconds>5){
					enableFlag = false;
					break;
				}
				try {
					Thread.sleep(500);
				}
				catch (Exception ex){
					ex.printStackTrace();
				}
			}
			if (!enableFlag){
				System.out.println("启动蓝牙设备失败======>超时！");
			}
		}
		catch (Exception ex){
			System.out.println("启动蓝牙设备失败，原因：" + ex.getMessage());
		}
	}

	/**
	 * A timeout of zero or less keeps the current value, which defaults to 10000 ms.
	 */
	public synchronized void doConnectDeviceByBluetooth(Object printerBluetoothObject, final IBluetoothSPPConnectionInterface listener, int connectTimeout){
		if (connectTimeout>0){
			this.setConnectionTimeout(connectTimeout);
		}
		this.doConnectDeviceByBluetooth(printerBluetoothObject, listener);
	}

	/**
	 * connect printer by bluetooth
	 * @param printerBluetoothObject printer bluetooth mac address or device
	 */
	public synchronized void doConnectDeviceByBluetooth(Object printerBluetoothObject, final IBluetoothSPPConnectionInterface listener){
		// Replaced on every call; the timer task and the delayed cancel notice read this field and
		// not the parameter.
		this.connectionListener = listener;
		//bluetooth start
		if (this.connectionListener!=null){
			this.connectionListener.OnBluetoothConnectStart();
		}
		//reset flag
		this.setStopConnection(false);
		//start connect thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				//open bluetooth
				doOpenBluetooth();
				if (getBluetoothAdapter() == null) {
					System.out.println("获取蓝牙设备失败！");
					if (listener!=null) {
						listener.OnBluetoothConnectOver(false);
					}
					return;
				}
				//bluetooth not enable
				if (!getBluetoothAdapter().isEnabled()) {
					System.out.println("蓝牙设备未启动！");
					if (listener!=null) {
						listener.OnBluetoothConnectOver(false);
					}
					return;
				}
				//printer not found
				if (printerBluetoothObject==null){
					System.out.println("获取连接设备失败！");
					if (listener!=null) {
						listener.OnBluetoothConnectOver(false);
					}
					return;
				}
				//set remote device info
				if (printerBluetoothObject instanceof String) {
					String tempAddress = (String) printerBluetoothObject;
					// An invalid address leaves remoteDevice unchanged; connectToPrinter then
					// reports false only if it is null.
					if (!BluetoothAdapter.checkBluetoothAddress(tempAddress)){
						System.out.println("蓝牙地址无效！");
						//target is not bluetooth address or mac address error
					}
					else{
						BluetoothDevice tempRemoteDevice = getBluetoothAdapter().getRemoteDevice(tempAddress);
						remoteDevice = tempRemoteDevice;
					}
				} else if (printerBluetoothObject instanceof BluetoothDevice) {
					BluetoothDevice tempRemoteDevice = (BluetoothDevice) printerBluetoothObject;
					remoteDevice = tempRemoteDevice;
				} else {
					// Any other object type clears the device, so connectToPrinter reports false.
					remoteDevice = null;
				}
				//connect printer
				connectToPrinter();
			}
		}).start();
	}




}
