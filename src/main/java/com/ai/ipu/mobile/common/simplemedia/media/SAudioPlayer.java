package com.ai.ipu.mobile.common.simplemedia.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;

/**
 * 基本音频播放器。
 * 
 */

public abstract class SAudioPlayer extends Binder {

	/**
	 * 初始化的结果回调。当音频播放器绑定服务成功或遇到异常时，该回调被触发。<br>
	 * 在这个回调中处理服务绑定结果。
	 * 
	 */
	public static abstract class InitListener {
		/**
		 * 是否播放结束，自动销毁。
		 * 
		 * @return 是否播放结束，自动销毁
		 */
		public boolean isAutoRelese() {
			// Defaults to false, so the connection never unbinds on completion unless a subclass
			// overrides this.
			return false;
		}

		/**
		 * Called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
		 */
		public void onBindErr() {
		}

		/**
		 * 绑定服务初始化结束的回调。
		 * 
		 * @param player
		 */
		public abstract void onInited(SAudioPlayer player);

		/**
		 * 正在销毁播放器
		 */
		public void onReleasing() {
		}
	}

	/**
	 * 初始化媒体播放器,结果在监听器中被回馈。
	 * 
	 * @param context
	 *            上下文
	 * @param l
	 *            初始化结果监听器
	 * @return 返回一个连接，调用{@link #relese(Context, MediaConnection)}销毁播放器
	 */
	public static MediaConnection init(Context context, InitListener l) {
		MediaConnection con = new MediaConnection(l, context);
		// Binding is asynchronous: the player reaches the listener only through onInited, not
		// through the returned connection.
		context.bindService(new Intent(context, SimpleAudioPlayer.class), con, Context.BIND_AUTO_CREATE);
		return con;
	}

	/**
	 * The connection must be the one returned by init; unbinding a connection that is not bound
	 * throws IllegalArgumentException.
	 */
	public static void relese(Context context, MediaConnection connection) {
		context.unbindService(connection);
	}

	/**
	 * 声音播放文件是否存在
	 * 
	 * @return true if exist
	 */
	public abstract boolean fileExist();

	/**
	 * Returns the ID of the audio session this MediaPlayer belongs to.
	 * 
	 * @return value returns the audio session ID.
	 */
	public abstract int getAudioSessionId();

	/**
	 * Gets the current playback position.
	 * 
	 * @return the current position in milliseconds
	 */
	public abstract int getCurrentPosition();

	/**
	 * 恢复播放暂停的音频
	 */
	public abstract void keepOn();

	public abstract void openPhoneListener(boolean openIt);

	/**
	 * 暂停
	 */
	public abstract void pause();

	/**
	 * 重新播放
	 */
	public abstract void play();

	/**
	 * 在指定位置开始播放
	 * 
	 * @param msec
	 *            Playback position in milliseconds.
	 */
	public abstract void play(int msec);

	/**
	 * 播放指定的文件，在指定位置开始播放
	 * 
	 * @param msec
	 *            Playback position in milliseconds.
	 * @param file
	 *            the source file
	 */
	public abstract void play(int msec, File file);

	/**
	 * 回到初始状态
	 */
	public abstract void reset();

	/**
	 * 设置播放源指定的文件
	 * 
	 * @param file
	 *            指定要播放的MP3音频源文件
	 * @return 是否重置了播放器。当播放的文件和当前播放的文件相同时，播放器的内容未被刷新。
	 */
	public abstract boolean setFile(File file);

	/**
	 * Register a callback to be invoked when the end of a media source has been reached during playback.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	@Deprecated
	public abstract void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

	/**
	 * Register a callback to be invoked when the audio stream is interrupted during playback.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	public abstract void setOnInterruptedListener(SimpleAudioPlayer.OnInterrupedtListener listener);

	/**
	 * 停止播放
	 */
	public abstract void stop();

	/**
	 * 简易音频播放器的连接，负责监听连接状态变化。
	 * 
	 */
	public static final class MediaConnection implements ServiceConnection {
		private InitListener l;
		private Context context;

		/**
		 * 构造连接
		 * 
		 * @param l
		 *            初始化监听
		 */
		public MediaConnection(InitListener l, Context context) {
			this.l = l;
			this.context = context;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Casting is possible only because the service runs in the same process and returns a
			// PlayerBinder directly as the IBinder.
			SAudioPlayer player = (SAudioPlayer) service;
			// With auto release, completion unbinds the service, and any listener set later
			// through setOnCompletionListener replaces this one.
			if (l.isAutoRelese())
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						// Unbinding happens before onReleasing, so the listener runs with the
						// connection already released.
						SAudioPlayer.relese(context, MediaConnection.this);
						l.onReleasing();
					}
				});
			// The player is handed out after the optional completion hook is installed, so a
			// caller cannot miss it.
			l.onInited(player);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Called only when the service process dies, not after a normal unbind.
			l.onBindErr();
		}
	}
}
