/*
 * Routes service work for a push-style background service: outgoing requests, control operations,
 * removals, message bundles and received broadcast intents. sendData turns a method code into a
 * ConnectRequest, DisconnectRequest or ActionRequest and either sends it, schedules an alarm for
 * it or only logs it. onReceive sorts incoming intents by action and hands them to notification
 * helpers, ServiceCore, IntentRouter or a package-scoped rebroadcast. Every log tag, intent
 * action, extra key and message text comes from the shared strings table, which the static
 * initializer fills once when the class loads.
 */
package app.service.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import java.nio.ByteBuffer;

import app.push.message.MessageDecoder;
import app.push.message.NotificationTask;
import app.push.notice.NotificationHelper;
import app.service.alarm.AlarmScheduler;
import app.service.alarm.ConnectionManager;
import app.service.base.BaseRequest;
import app.service.base.ServiceContract;
import app.service.request.ActionRequest;
import app.service.request.ConnectRequest;
import app.service.request.DisconnectRequest;
import app.util.NetworkUtils;
import app.util.log.Logger2;

/**
 * Dispatches service requests, control operations and received broadcasts.
 */
public class ServiceDispatcher implements ServiceContract {

	@Override
	public long sendData(Context context, long id, int method, Object action, ByteBuffer what) {
		// Returns -1 when there is no network, when method is not 3, 10 or 27 (no request is
		// built), or when restricted mode blocks the request. Type 3 returns whatever
		// RequestSender.send yields, and types 10 and 27 return the request's id.
		Logger2.info(strings[19], strings[44]);
		if (!NetworkUtils.isAvailable(context)) {
			Logger2.warn(strings[19], strings[39]);
			return -1;
		}
		BaseRequest request = null;
		switch(method) {
			case 10: {
				request = new ConnectRequest(action, what);
				break;
			}
			case 27: {
				request = new DisconnectRequest(action, what);
				break;
			}
			case 3: {
				request = new ActionRequest(action, what);
				break;
			}
			default: {
				Logger2.warn(strings[43], strings[42]);
				break;
			}
		}
		// In restricted mode only an ActionRequest whose code is 20 may go on. Requests of any
		// other class pass through this check unchanged.
		if (cn.jpush.android.service.ServiceState.isRestricted(context)) {
			Logger2.info(strings[19], strings[46]);
			if (null != request && request instanceof ActionRequest) {
				if (((ActionRequest) request).getCode() != 20) {
					return -1;
				}
			}
		}
		if (null != request) {
			Logger2.debug(strings[19], new StringBuilder(strings[40]).append(request.toString()).toString());
			// Dispatch uses request.getType(), not the method argument. Type 10 (connect) is only
			// logged here and does not contact the network.
			switch (request.getType()) {
				case 3: {
					return RequestSender.send(NetworkUtils.queue, id, request);
				}
				case 10: {
					Logger2.warn(strings[19], strings[45]);
					break;
				}
				case 27: {
					// A flags value of 0 selects the scheduler overload without flags. Any other
					// value is passed along so the alarm can use it.
					if (0 == request.flags) {
						AlarmScheduler.getInstance().schedule(context, request.getId().longValue());
					} else {
						AlarmScheduler.getInstance().schedule(context, request.getId().longValue(), request.flags);
					}
					break;
				}
				default:
					Logger2.warn(strings[19], new StringBuilder(strings[41]).append(request.getType()).toString());
					break;
			}
		}
		// A request that reached this point and was not type 3 reports its own id, so the caller
		// can later cancel it through onRemove with the same method code.
		return null == request ? -1 : request.getId().longValue();
	}

	@Override
	public IBinder onBind(String key) {
		// The binder is created on the first call and kept in a static field of ServiceCore, so
		// every later key gets the same instance.
		if (null == cn.jpush.android.service.ServiceCore.binder) {
			cn.jpush.android.service.ServiceCore.binder = new ServiceBinder();
		}
		return cn.jpush.android.service.ServiceCore.binder;
	}

	@Override
	public String getServiceName() {
		return strings[50];
	}

	@Override
	public void onControl(Context context, long id, int op) {
		// Without network both operations are skipped, and op codes other than 1 and 19 do nothing
		// even when a network is present.
		if (!NetworkUtils.isAvailable(context)) {
			Logger2.warn(strings[19], strings[49]);
			return;
		}
		switch(op) {
			case 1: {
				// start gets the caller's context but reset gets the application context. For
				// example, op 1 from an Activity restarts the manager and then resets it without
				// holding on to that Activity.
				ConnectionManager.getInstance().start(context);
				ConnectionManager.getInstance().reset(context.getApplicationContext());
				break;
			}
			case 19: {
				cn.jpush.android.service.ServiceCore.getInstance(context).reset();
				break;
			}
		}
	}

	@Override
	public void onRemove(Context context, long id, long key, int method) {
		// Method 10 removes the entry from ServiceController and 27 cancels the alarm scheduled by
		// sendData. Both use key, which is the id sendData returned.
		switch (method) {
			case 10: {
				ServiceController.getInstance(context).remove(key);
				break;
			}
			case 27 : {
				AlarmScheduler.getInstance().cancel(context, key);
				break;
			}
			default: {
				Logger2.info(strings[19], strings[47]);
			}
		}
	}

	@Override
	public void onMessage(Context context, long id, Bundle bundle, Object anything) {
		Logger2.debug(strings[19], strings[48]);
		// anything must be a Handler or null, or the cast throws ClassCastException before the
		// bundle reaches handleMessage.
		cn.jpush.android.service.ServiceCore.getInstance(context).handleMessage(bundle, (Handler) anything);
	}

	@Override
	public void onReceive(Context context, long id, Object what) {
		// A Bundle goes straight to ServiceCore and an Intent is routed by its action. Any other
		// type is only logged at the end.
		if (null == what) {
			return;
		}
		if (what instanceof Bundle) {
			Bundle bundle = (Bundle) what;
			cn.jpush.android.service.ServiceCore.getInstance(context);
			cn.jpush.android.service.ServiceCore.handleBundle(bundle);
		} else if (what instanceof Intent) {
			cn.jpush.android.service.IntentRouter.getInstance();
			Intent intent = (Intent)what;
			if (intent != null) {
				String action = null;
				try {
					// A failing getAction is caught, logged and ends handling, so a broken intent
					// cannot escape this receiver.
					action = intent.getAction();
					Logger2.debug(strings[15], new StringBuilder(strings[27]).append(action).toString());
				} catch (NullPointerException e) {
					Logger2.error(strings[15], strings[9]);
					return;
				}

				// The network check comes before the action checks, so without a network every
				// intent is dropped quietly, including the refresh action tested next.
				if (!NetworkUtils.isAvailable(context.getApplicationContext())) {
					return;
				}

				if (null == action) {
					return;
				}

				if (strings[7].equals(action)) {
					ConnectionManager.getInstance().refresh(context);
					return;
				}

				// Branches are tested in order, so if an action matches more than one prefix the
				// earlier branch wins.
				if (action.startsWith(strings[20])) {
					if (cn.jpush.android.service.ServiceState.isStopped(context)) {
						Logger2.warn(strings[15], strings[1]);
						return;
					}
					// The int extra defaults to 0 and is only logged. Only the ext string extra
					// decides whether a task is built.
					int type = intent.getIntExtra(strings[12], 0);
					Logger2.info(strings[15], new StringBuilder(strings[31]).append(type).toString());

					String ext = intent.getStringExtra(strings[37]);
					if (!TextUtils.isEmpty(ext)) {
						String dialogText = intent.getStringExtra(strings[5]);
						String title = intent.getStringExtra(strings[33]);
						String ticker = intent.getStringExtra(strings[34]);
						NotificationTask task = IntentHandler.createTask(context, ext, title, dialogText, ticker);
						if (null != task) {
							// The task is marked scheduled before IntentHandler.execute runs it. A
							// null task from createTask is logged and nothing runs.
							task.scheduled = true;
							IntentHandler.execute(context, task);
						} else {
							Logger2.warn(strings[15], strings[6]);
						}
						return;
					}
					Logger2.error(strings[15], strings[2]);
				} else if (action.equals(strings[28])) {
					String data = intent.getDataString();
					if (null == data) {
						Logger2.error(strings[15], action + strings[4]);
						return;
					}
					// The data string must pass the prefix check and be longer than eight
					// characters once trimmed. Only then are its first eight characters dropped
					// and the rest decoded as a message id.
					if ((data.trim().length() > 8)
							&& (data.startsWith(strings[8]))) {
						String messageId = data.substring(8);
						String extra = MessageDecoder.decode(context, messageId);
						try {
							if (!TextUtils.isEmpty(extra)) {
								// The first element becomes the message key and goes to
								// ServiceCallback with code 1002. A third element, when present
								// and non-empty, takes its place as the key for cancelling the
								// notification.
								String[] paramStrings = extra.split("");
								if (paramStrings.length <= 0)
									return;
								String messageIdKey = paramStrings[0];
								ServiceCallback.send(messageIdKey, 1002,
										null, context);
								String key;
								if (paramStrings.length >= 3)
									key = paramStrings[2];
								else {
									key = "";
								}
								Logger2.verbose(strings[15], key);

								NotificationHelper
										.cancelNotificationByKey(context,
												TextUtils.isEmpty(key) ? messageIdKey
														: key);
							}
						} catch (Exception e) {
							Logger2.verbose(strings[15], e.getMessage());
						}
					} else {
						Logger2.error(strings[15], new StringBuilder(strings[24]).append(data).toString());
					}
				} else if (action.equalsIgnoreCase(strings[36])) {
					NetworkInfo info = (NetworkInfo) intent
							.getParcelableExtra(strings[26]);
					if (info != null) {
						Logger2.info(strings[15], new StringBuilder(strings[35]).append(info.toString()).toString());

						// Network types 2 and 3 end handling at once. After that, a
						// no-connectivity flag, a CONNECTED state, a DISCONNECTED state or any
						// other state each lead to a log line only, and no connection call is made
						// in this branch.
						if ((2 == info.getType()) || (3 == info.getType())) {
							Logger2.info(strings[15], strings[10]);
							return;
						}

						boolean noConnectivity = intent.getBooleanExtra(strings[13], false);
						if (noConnectivity) {
							Logger2.info(strings[15], strings[11]);
							return;
						}

						if (NetworkInfo.State.CONNECTED == info.getState()) {
							Logger2.info(strings[15], strings[21]);
							return;
						}
						if (NetworkInfo.State.DISCONNECTED == info.getState()) {
							Logger2.info(strings[15], strings[30]);
							return;
						}
						Logger2.info(strings[15], new StringBuilder(strings[25]).append(info.getState())
								.append(strings[23]).toString());
					} else {
						Logger2.warn(strings[15], strings[32]);
					}
				} else if (action.startsWith(strings[17])) {
					cn.jpush.android.service.IntentRouter.handle(context, intent);
				} else if (action.startsWith(strings[29])) {
					Logger2.trace(strings[15], new StringBuilder(strings[16]).append(intent.getStringExtra(strings[38])).toString());
					try {
						// The rebroadcast copies every extra and adds the app's package name as a
						// category. It also requires a permission built from the package name, so
						// only holders of that permission receive it. Any Throwable, such as a
						// security failure, is logged and not rethrown.
						Intent newIntent = new Intent(strings[3]);
						newIntent.putExtras(intent.getExtras());
						newIntent.addCategory(context.getPackageName());
						context.sendBroadcast(newIntent,
								context.getPackageName() + strings[0]);
					} catch (Throwable e) {
						Logger2.error(strings[15], new StringBuilder(strings[22]).append(e.getMessage()).toString());
					}
				}
			} else {
				Logger2.error(strings[15], strings[14]);
				return;
			}
		} else {
			Logger2.debug(strings[19], strings[18]);
		}
	}

	@Override
	public boolean isSupported(int method) {
		// These are the same three method codes for which sendData builds a request.
		return (method == 3) || (method == 10)
				|| (method == 27);
	}

	/**
	 * A lookup table filled once by the static initializer and read by index all through the
	 * class. For example, strings[15] and strings[19] serve as log tags.
	 */
	private static final String[] strings;
	// Decodes the string table: each char is XORed with a five-value rolling key
	static {
		// The loop works as a small state machine. str starts at -1, so the first pass falls to
		// the default case and fills slot 0. Each case k then fills slot k + 1 and moves on to
		// state k + 1, and case 49 fills slot 50 and leaves the labelled loop, so all 51 slots are
		// filled in order.
		String sBuildString = "";
		int str = -1;
		String sKeyString = null;
		String[] stringArray = new String[51];
		decode: while (true) {
			char[] cArray = sBuildString.toCharArray();
			int n2 = cArray.length;
			int n = 0;
			do {
				char c = cArray[n];
				// The key depends only on the character's position modulo 5. For example, the
				// character at index 7 gives 7 % 5 = 2 and is XORed with 86, and the one at index
				// 10 gives 0 and uses 19.
				int c2 = n % 5;
				int c3 = c2 == 0 ? 19 : (c2 == 1 ? 24 : (c2 == 2 ? 86
						: (c2 == 3 ? 89 : 16)));
				cArray[n] = (char) (c ^ c3);
				n++;
			} while (n2 > n);
			// Each decoded value is interned, so equal strings share one instance. The strings
			// field is assigned only once all 51 slots are filled.
			sKeyString = new String(cArray).intern();
			switch (str) {
			case 0:
				stringArray[1] = sKeyString;
				str = 1;
				sBuildString = "";
				break;
			case 1:
				stringArray[2] = sKeyString;
				str = 2;
				sBuildString = "";
				break;
			case 2:
				stringArray[3] = sKeyString;
				str = 3;
				sBuildString = "";
				break;
			case 3:
				stringArray[4] = sKeyString;
				str = 4;
				sBuildString = "";
				break;
			case 4:
				stringArray[5] = sKeyString;
				str = 5;
				sBuildString = "";
				break;
			case 5:
				stringArray[6] = sKeyString;
				str = 6;
				sBuildString = "";
				break;
			case 6:
				stringArray[7] = sKeyString;
				str = 7;
				sBuildString = "";
				break;
			case 7:
				stringArray[8] = sKeyString;
				str = 8;
				sBuildString = "";
				break;
			case 8:
				stringArray[9] = sKeyString;
				str = 9;
				sBuildString = "";
				break;
			case 9:
				stringArray[10] = sKeyString;
				str = 10;
				sBuildString = "";
				break;
			case 10:
				stringArray[11] = sKeyString;
				sBuildString = "";
				str = 11;
				break;
			case 11:
				stringArray[12] = sKeyString;
				str = 12;
				sBuildString = "";
				break;
			case 12:
				stringArray[13] = sKeyString;
				str = 13;
				sBuildString = "";
				break;
			case 13:
				stringArray[14] = sKeyString;
				str = 14;
				sBuildString = "";
				break;
			case 14:
				stringArray[15] = sKeyString;
				str = 15;
				sBuildString = "";
				break;
			case 15:
				stringArray[16] = sKeyString;
				sBuildString = "";
				str = 16;
				break;
			case 16:
				stringArray[17] = sKeyString;
				str = 17;
				sBuildString = "";
				break;
			case 17:
				stringArray[18] = sKeyString;
				sBuildString = "";
				str = 18;
				break;
			case 18:
				stringArray[19] = sKeyString;
				str = 19;
				sBuildString = "";
				break;
			case 19:
				stringArray[20] = sKeyString;
				str = 20;
				sBuildString = "";
				break;
			case 20:
				stringArray[21] = sKeyString;
				sBuildString = "";
				str = 21;
				break;
			case 21:
				stringArray[22] = sKeyString;
				sBuildString = "";
				str = 22;
				break;
			case 22:
				stringArray[23] = sKeyString;
				sBuildString = "";
				str = 23;
				break;
			case 23:
				stringArray[24] = sKeyString;
				str = 24;
				sBuildString = "";
				break;
			case 24:
				stringArray[25] = sKeyString;
				str = 25;
				sBuildString = "";
				break;
			case 25:
				stringArray[26] = sKeyString;
				sBuildString = "";
				str = 26;
				break;
			case 26:
				stringArray[27] = sKeyString;
				str = 27;
				sBuildString = "";
				break;
			case 27:
				stringArray[28] = sKeyString;
				str = 28;
				sBuildString = "";
				break;
			case 28:
				stringArray[29] = sKeyString;
				str = 29;
				sBuildString = "";
				break;
			case 29:
				stringArray[30] = sKeyString;
				str = 30;
				sBuildString = "";
				break;
			case 30:
				stringArray[31] = sKeyString;
				str = 31;
				sBuildString = "";
				break;
			case 31:
				stringArray[32] = sKeyString;
				str = 32;
				sBuildString = "";
				break;
			case 32:
				stringArray[33] = sKeyString;
				str = 33;
				sBuildString = "";
				break;
			case 33:
				stringArray[34] = sKeyString;
				str = 34;
				sBuildString = "";
				break;
			case 34:
				stringArray[35] = sKeyString;
				sBuildString = "";
				str = 35;
				break;
			case 35:
				stringArray[36] = sKeyString;
				str = 36;
				sBuildString = "";
				break;
			case 36:
				stringArray[37] = sKeyString;
				sBuildString = "";
				str = 37;
				break;
			case 37:
				stringArray[38] = sKeyString;
				str = 38;
				sBuildString = "";
				break;
			case 38:
				stringArray[39] = sKeyString;
				str = 39;
				sBuildString = "";
				break;
			case 39:
				stringArray[40] = sKeyString;
				sBuildString = "";
				str = 40;
				break;
			case 40:
				stringArray[41] = sKeyString;
				sBuildString = "";
				str = 41;
				break;
			case 41:
				stringArray[42] = sKeyString;
				sBuildString = "";
				str = 42;
				break;
			case 42:
				stringArray[43] = sKeyString;
				sBuildString = "";
				str = 43;
				break;
			case 43:
				stringArray[44] = sKeyString;
				str = 44;
				sBuildString = "";
				break;
			case 44:
				stringArray[45] = sKeyString;
				str = 45;
				sBuildString = "";
				break;
			case 45:
				stringArray[46] = sKeyString;
				sBuildString = "";
				str = 46;
				break;
			case 46:
				stringArray[47] = sKeyString;
				sBuildString = "";
				str = 47;
				break;
			case 47:
				stringArray[48] = sKeyString;
				str = 48;
				sBuildString = "";
				break;
			case 48:
				stringArray[49] = sKeyString;
				str = 49;
				sBuildString = "";
				break;
			case 49:
				stringArray[50] = sKeyString;
				break decode;
			default:
				stringArray[0] = sKeyString;
				str = 0;
				sBuildString = "";
			}
		}

		strings = stringArray;
	}
}
