package com.evrabex.wiseconnect.scan.statusscan;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.BleAdapterUtil;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.model.ByteStringCodec;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.StatusConstants;
import com.evrabex.wiseconnect.model.TimeoutTimer;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;
import com.evrabex.wiseconnect.scan.status.WiseStatusHandler;

import java.util.ArrayList;

/**
 * Routes scan broadcasts to status subscribers. Subscribers live in the shared
 * StatusScanSubscriber singleton, and each scan start arms a TimeoutTimer timeout.
 */
public class StatusScanManager {

	StatusScanSubscriber subscriber;
	ComponentName componentName;
	Context context;
	TimeoutTimer.TimerCallback statusScanTimer;

	Intent serviceIntent;
	Intent scanIntent;

	final String logTag = "WiSe SDK : WiSeStatusScanManager";

	/**
	 * Dispatches on the intent action. For "BleScanResultFailed", the error code defaults to 0
	 * when the extra is missing.
	 */
	BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			switch (intent.getAction()) {

			case "BleScanResult":
				onScanResult(intent);
				break;

			case "BleScanResultFailed":
				int errorCode = intent.getIntExtra("errorCode", 0);
				onScanFailed(errorCode);
				break;

			default:
				break;
			}

		}

	};

	public StatusScanManager(Context context) {
		this.context = context;
		this.serviceIntent = new Intent(this.context, WiSeBleScannerService.class);

		this.subscriber = StatusScanSubscriber.getInstance(this.context);
		this.statusScanTimer = null;

		Logger.d(logTag, "STATUS SCAN TIMER INITIALIZED TO NULL.......");
	}

    /**
     * Removes status subscribers older than 1500 ms from the given list itself and returns that
     * same list. It loops over a copy so that removing entries does not break the iteration. The
     * lock is this manager only, so other users of the shared list are not held off.
     */
    private synchronized ArrayList<ScanSubscriber> removeStaleSubscribers(ArrayList<ScanSubscriber> subscribers) {
        ArrayList<ScanSubscriber> copyList = new ArrayList<>(subscribers);

        long currentTime = System.currentTimeMillis();
        for(ScanSubscriber s : copyList) {

            if(s instanceof StatusScanSubscriber) {
                StatusScanSubscriber callState = (StatusScanSubscriber) s;

                // For example, subscribed at 10000 ms and checked at 11600 ms gives 1600 > 1500,
                // so the entry is removed. An age of exactly 1500 ms is kept.
                if(currentTime - callState.getSubscribedTime() > 1500) {
                    Logger.e(logTag, "Removed an old call back||Removed an old call back||Removed an old call back : " + callState.device.getDeviceName() + ":::::>>>" + (currentTime - callState.getSubscribedTime()));
                    subscribers.remove(callState);
                } else {
                    Logger.d(logTag, "Not removing call back||Removed an old call back||Removed an old call back : " + callState.device.getDeviceName() + ":::::>>>" + (currentTime - callState.getSubscribedTime()));
                }
            }

        }

        return subscribers;
    }


	/**
	 * Every status subscriber gets the same error code. Each call also tries to unregister the
	 * shared receiver.
	 */
	final private void onScanFailed(int errorCode) {

		ArrayList<ScanSubscriber> subscribers = this.subscriber.getSubscribers();

		for (int j = 0; j < subscribers.size(); j++) {

			ScanSubscriber scanSubscriber = subscribers.get(j);

			if (scanSubscriber instanceof StatusScanSubscriber) {

				StatusScanSubscriber s = (StatusScanSubscriber) scanSubscriber;

				notifyScanError(s, errorCode);
			}

		}
	}

	/**
	 * Any exception here is printed and the result is dropped. That includes a scan record
	 * shorter than 8 bytes, which throws on the index below. A subscriber that throws does not
	 * stop delivery to the others.
	 */
	final private void onScanResult(Intent intent) {

		try {

			int rssi = intent.getIntExtra("rssi", 0);
			String data = intent.getStringExtra("scanRecord");
			byte[] scanRecord = ByteStringCodec.toBytes(data);
			BluetoothDevice device = intent.getParcelableExtra("device");

			ArrayList<ScanSubscriber> subscribers = new ArrayList<>(this.subscriber.getSubscribers());

            // Byte 7 equal to 9 only adds a log line. Every subscriber still gets the record
            // either way.
            if(scanRecord[7] == 9) {
                Logger.e(logTag, "STATUS PACKET RECEIVED ||STATUS PACKET RECEIVED ||STATUS PACKET RECEIVED ||" + scanRecord[7] + "<===");
            }

            for (int j = 0; j < subscribers.size(); j++) {

                ScanSubscriber scanSubscriber = subscribers.get(j);

                if (scanSubscriber instanceof StatusScanSubscriber) {

                    StatusScanSubscriber s = (StatusScanSubscriber) scanSubscriber;

                    // Subscribers without a callback are skipped.
                    if (s.callback != null && (s.callback instanceof StatusScanCallback)) {
                        try {
                            onStatusPacket(scanRecord, s.device, s.callback);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                }

            }


		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * The callback is told first. The receiver is then unregistered only if scanIntent is set, which
	 * marks it registered, and an unregister failure is ignored.
	 */
	final private void notifyScanError(StatusScanSubscriber s, int errorCode) {

		if (s.callback != null && s.callback instanceof StatusScanCallback)
			s.callback.onError(s.device, errorCode);

		try {
			if (this.scanIntent != null)
				this.context.unregisterReceiver(scanResultReceiver);
		} catch (Exception e) {
		}
		this.scanIntent = null;
	}

	/**
	 * Replaces the field, so only the latest timer can be cancelled later. On expiry it reports
	 * 555 only if the subscriber was still registered. If another path already removed it, nothing
	 * is reported.
	 */
	final private void startTimeoutTimer(final WiSeMeshDevice device, final StatusScanCallback callback) {

		this.statusScanTimer = new TimeoutTimer.TimerCallback() {

			@Override
			public void onFinish() {

				Logger.e(logTag, "STATUS SCAN TIMED OUT" + "||" + "STATUS SCAN TIMED OUT" + "||" + "STATUS SCAN TIMED OUT" + "||" + "STATUS SCAN TIMED OUT" + "||" + "onTimerFinished" + "onTimerFinished");

				ScanSubscriber subscriber = StatusScanManager.this.subscriber.removeSubscriber(device, callback);

				if (subscriber != null && subscriber instanceof StatusScanSubscriber) {

					StatusScanSubscriber s = (StatusScanSubscriber) subscriber;
					notifyScanError(s, 555);
				}

			}

			@Override
			public void onTick() {

			}
		};

		TimeoutTimer.start(StatusConstants.STATUS_SCAN_TIMEOUT, this.statusScanTimer);
	}
	
	/**
	 * Prunes stale entries first, which changes the shared list, then counts status subscribers
	 * that have a callback.
	 */
	public int countActiveScans(){
		
	    int count =0 ;

        ArrayList<ScanSubscriber> removedList = removeStaleSubscribers(this.subscriber.getSubscribers());

        for(ScanSubscriber subscriber : removedList){
            if(subscriber instanceof StatusScanSubscriber){
                StatusScanSubscriber subscriber2 = (StatusScanSubscriber)subscriber;
                if(subscriber2.callback instanceof StatusScanCallback) {
                    Logger.verbose(logTag,"Checking for active scan found active status scan its an instance of:"+subscriber2.device.getDeviceName());
                    count++;
                }
            }
        }

        return count;
	}

	/**
	 * Returns 0 when the subscriber is added, 1111 when it is already present, 3003 when the
	 * device is invalid, and 106 when the context is null. The receiver is re-registered and a
	 * timer started even on 1111 or 3003.
	 */
	public int startStatusScan(WiSeMeshDevice device, StatusScanCallback callback) {

		int returnCode = 0;

		if (this.context != null) {

			returnCode = this.subscriber.addSubscriber(device, callback);

			try {
				// Unregistering first prevents a second registration of the same receiver, but
				// only when scanIntent is set, as it is while the receiver is registered.
				if (this.scanIntent != null)
					this.context.unregisterReceiver(scanResultReceiver);

				IntentFilter filter = new IntentFilter("BleScanResult");
				filter.addAction("BleScanResultFailed");
				this.context.registerReceiver(this.scanResultReceiver, filter);
				this.scanIntent = new Intent("BleScanResult");

			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

			startTimeoutTimer(device, callback);

		} else {

			Logger.e(this.logTag,
					"IMPORTANT : WiSe SDK Initialization failed because of invalid context, Context should not be null");

			returnCode = 106;
		}

		return returnCode;

	}


	/**
	 * Only a decoded status cancels the latest timeout. On success the
	 * subscriber is removed, and the current time is passed as the reference id. Any other record
	 * leaves the subscriber registered and waiting. The BLE adapter is refreshed in both cases.
	 */
	protected void onStatusPacket(byte[] data, WiSeMeshDevice device, StatusScanCallback callback) {

		WiseStatusHandler packetHandler = new WiseStatusHandler(device);
        byte[] status = packetHandler.decodeStatusSourceCheck(data);

		AdvertiseState.setState(0);

		if (status != null) {
			if (this.statusScanTimer != null)
				TimeoutTimer.cancel(this.statusScanTimer);
			this.subscriber.removeSubscriber(device, callback);
			Logger.info(this.logTag, "DEVICE OPERATED SUCCESSFULLY:+" + System.currentTimeMillis());
			if (callback != null)
				callback.onStatusReceived(device, status, System.currentTimeMillis());

		} else {
			AdvertiseState.setState(0);
		}
        BleAdapterUtil.refresh(this.context);

	}

}
