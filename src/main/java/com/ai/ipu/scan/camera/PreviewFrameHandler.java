/*
 * Passes one camera preview frame to a Handler as a message, with the camera resolution in arg1
 * and arg2 and the raw frame bytes as its object. Like the auto-focus relay, the handler is
 * cleared after one delivery, so setHandler must be called again before each frame is wanted.
 */
package com.ai.ipu.scan.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 预览帧处理类.
 *
 */
final class PreviewFrameHandler implements Camera.PreviewCallback {

  private static final String logTag = PreviewFrameHandler.class.getSimpleName();

  private final CameraConfig cameraConfig;
  private Handler handler;
  private int messageWhat;
  private final boolean oneShot;

  PreviewFrameHandler(CameraConfig cameraConfig, boolean oneShot) {
    this.cameraConfig = cameraConfig;
    this.oneShot = oneShot;
  }

  void setHandler(Handler newHandler, int msgWhat) {
    this.handler = newHandler;
    this.messageWhat = msgWhat;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // The resolution is read from the shared CameraConfig so the receiver can interpret the raw
    // byte array's dimensions.
    Point cameraResolution = cameraConfig.getCameraResolution();
    if (!oneShot) {
      camera.setPreviewCallback(null);
    }
    if (handler != null) {
      Message msg = handler.obtainMessage(this.messageWhat,
          cameraResolution.x, cameraResolution.y, data);
      msg.sendToTarget();
      // Later frames arriving before setHandler is called again are only logged and dropped.
      handler = null;
    } else {
      Log.d(logTag, "Got preview callback, but no handler for it");
    }
  }

}
