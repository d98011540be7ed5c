/*
 * Runs a socket server on a fixed port so a remote client can connect and exchange messages.
 * Unless the hotspot setting is on, it also runs a host broadcaster that announces the box name
 * together with a connected or not-connected message. A broadcaster failure restarts it after 2500
 * ms, and the delayed server start retries every 1000 ms until it succeeds. Commands go out as
 * "id:value" text, and only while the server reports a connected status. Each part has its own
 * Handler, so stopping one cancels only that part's pending retries.
 */
package com.syvitro.playxpro.dataMng;

import android.content.Context;
import android.os.Handler;

import com.hanet.socket.constants.IHanetSocketConstant;
import com.hanet.socket.hanetinterface.IHanetMessageListener;
import com.hanet.socket.server.HanetServer;
import com.hanet.socket.server.HostBroadcaster;
import com.hanet.socket.server.IPBroadcaster;
import com.syvitro.playxpro.R;
import com.syvitro.playxpro.constants.IHanetConstants;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.utils.DBLog;

public class ClientConnectManager implements IHanetSocketConstant, IHanetConstants {
	public static final String TAG = ClientConnectManager.class.getSimpleName();
	public HanetServer mHanetServer;
	public HostBroadcaster mHostBroadcaster;
	private Context mContext;
	private int port;
	/**
	 * These handlers are created with the object, on the constructing thread's Looper, and run the
	 * delayed retries.
	 */
	private Handler mHostHandler = new Handler();
	private Handler mRemoteHandler = new Handler();
	private static final int TIME_DELAY_BROADCASTER = 2500;
	private static final int TIME_DELAY_RECONNECT = 1000;

	public ClientConnectManager(Context mContext, int port) {
		this.mContext = mContext;
		this.port = port;
	}

	/**
	 * Any existing server is stopped first so that two servers never hold the port.
	 */
	private void startRemote(final IHanetMessageListener messageListener) {
		stopRemote();

		try {
			mHanetServer = new HanetServer(port, 5);

			mHanetServer.setHanetMessageListener(messageListener);

			mHanetServer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startRemoteWithDelay(final IHanetMessageListener messageListener) {
		// stopRemote also cancels an earlier pending start, so only the latest request runs.
		stopRemote();
		mRemoteHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					mHanetServer = new HanetServer(port, 5);
					mHanetServer.setHanetMessageListener(messageListener);
					mHanetServer.start();
				} catch (Exception e) {
					e.printStackTrace();
					// Each failure schedules another try 1000 ms later. This repeats until a start
					// succeeds or stopRemote removes the pending callback.
					startRemoteWithDelay(messageListener);
				}

			}
		}, TIME_DELAY_RECONNECT);
	}

	public void startConnect(IHanetMessageListener messageListener) {
		startBroadcaster();
		startRemote(messageListener);
	}

	public void startBroadcaster() {
		// The null check makes repeated calls do nothing while a broadcaster exists.
		if (!SettingManager.getEnableHotSpot(mContext) && mHostBroadcaster == null) {
			try {
				String boxName = SettingManager.getBoxName(mContext);
				String nameDefault = mContext.getString(R.string.title_box_not_connected);
				// The message is chosen once, at creation, from the server's current status.
				String name = this.isConnect() ? mContext.getString(R.string.title_box_connected) : nameDefault;

				DBLog.d(TAG, "===============>start mHostBroadcaster");

				mHostBroadcaster = new HostBroadcaster(boxName);
				mHostBroadcaster.setMessage(name);
				mHostBroadcaster.setOnBroadcasterListener(new IPBroadcaster.BroadcasterListener() {

					@Override
					public void onError(Exception e) {
						Runnable runnable = new Runnable() {

							@Override
							public void run() {
								// The field must be reset to null first, or the guard in
								// startBroadcaster would skip the restart.
								mHostBroadcaster = null;
								startBroadcaster();
							}
						};

						mHostHandler.postDelayed(runnable, TIME_DELAY_BROADCASTER);

					}
				});
				mHostBroadcaster.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isConnect() {
		if (mHanetServer != null) {
			if (mHanetServer.getStatus() == SOCKET_STATUS_CONNECTED) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sends the text id:value. For example, id 5 with value "on" becomes "5:on". Returns false
	 * when not connected or if sending throws.
	 */
	public synchronized boolean sendCommand(int id, String value) {
		try {
			if (isConnect()) {
				mHanetServer.sendMessage(id + ":" + value);
				return true;
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return false;
	}

	public synchronized boolean sendCommand(int id, int value) {
		// The value is turned into text, so 7 and 12 are sent as "7:12".
		return sendCommand(id, String.valueOf(value));

	}

	public void onStopBroadcaster() {
		mHostHandler.removeCallbacksAndMessages(null);
		try {
			if (mHostBroadcaster != null) {
				// The listener is removed before stopping, so an error reported while stopping
				// cannot schedule a restart.
				mHostBroadcaster.setOnBroadcasterListener(null);
				mHostBroadcaster.stopRunning();
				mHostBroadcaster = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopRemote() {
		mRemoteHandler.removeCallbacksAndMessages(null);
		try {
			if (mHanetServer != null) {
				mHanetServer.setHanetMessageListener(null);
				mHanetServer.stop();
				mHanetServer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
