/*
 * Relays one camera auto-focus outcome to a Handler as a message carrying the Boolean success
 * flag, delivered 1.5 seconds later. The handler is dropped after one delivery, so setHandler must
 * be called again before each focus request.
 */
package com.ai.ipu.scan.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 相机自动聚焦处理类.
 *
 */
final class AutoFocusHandler implements Camera.AutoFocusCallback {

  private static final String logTag = AutoFocusHandler.class.getSimpleName();

  private Handler handler;
  private int messageWhat;

  void setHandler(Handler newHandler, int msgWhat) {
    this.handler = newHandler;
    this.messageWhat = msgWhat;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (handler != null) {
      Message msg = handler.obtainMessage(this.messageWhat, success);
      // Clearing the handler makes each registration deliver once; later callbacks are only
      // logged.
      handler.sendMessageDelayed(msg, 1500L);
      handler = null;
    } else {
      Log.d(logTag, "Got auto-focus callback, but no handler for it");
    }
  }

}
