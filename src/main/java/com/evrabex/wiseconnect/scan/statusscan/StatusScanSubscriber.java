/*
 * Registry of status-scan subscriptions, where the getInstance instance holds the list and each
 * entry is an instance carrying one device and one StatusScanCallback. An entry matches when its
 * callback is equal to the given one and its device type is the same. addSubscriber reports its
 * outcome as an int code: 0 for added, 1111 for a duplicate, 3003 for an invalid device.
 * removeSubscriber removes by position and then calls stopScanService2.
 */
package com.evrabex.wiseconnect.scan.statusscan;

import android.content.Context;
import android.content.Intent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.MeshIdValidator;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;

public class StatusScanSubscriber extends ScanSubscriber {

	static StatusScanSubscriber instance;
	public StatusScanCallback callback;
	final String logTag = "StatusScanSubscriber";

	public static StatusScanSubscriber getInstance(Context context) {

		// Overwritten on every call, even when the instance already exists; new entries are built
		// with the latest context.
		StatusScanSubscriber.context = context;

		if (StatusScanSubscriber.serviceIntent == null) {

			StatusScanSubscriber.serviceIntent = new Intent(StatusScanSubscriber.context,WiSeBleScannerService.class);

		}

		if (instance == null) {

			instance = new StatusScanSubscriber(context);

		}

		return instance;
	}

	private StatusScanSubscriber(Context context) {
		super(context);
		callback = null;
	}

	public StatusScanSubscriber(Context context, long timeStamp,
			WiSeMeshDevice device, StatusScanCallback callback) {
		// Entries are built with a timeout of 0.
		super(context, timeStamp, device, 0);
		this.callback = callback;
	}

	/**
	 * Returns the index of the first match, -1 when none matches, or 3003 for a null or invalid
	 * device. A null callback on either side never matches.
	 */
	private int findSubscriberIndex(WiSeMeshDevice device,
			StatusScanCallback callback) {

		if (device != null
				&& MeshIdValidator.isValid(device.getDeviceType())) {

			for (int i = 0; i < subscribers.size(); i++) {

				ScanSubscriber s = subscribers.get(i);

				if (s instanceof StatusScanSubscriber) {

					StatusScanSubscriber s1 = (StatusScanSubscriber) s;

					if (s1.callback != null && callback != null) {

						if (s1.callback.equals(callback)
								&& s.device
										.getDeviceType() == device
										.getDeviceType()) {

							return i;
						}

					}

				}

			}

		} else {

			Logger.e(logTag,"Invalid WiSe Device Mesh Id, It should be an integer  in between 1 - 4096 and any byte of that integer should not be 0,127,128 or 255");
			return 3003;
		}

		return -1;
	}

	/**
	 * Returns 0 when a subscriber is added, 1111 when a match exists and 3003 for an invalid
	 * device. A failure to start the scan is only printed, and the
	 * subscriber stays in the list.
	 */
	public int addSubscriber(final WiSeMeshDevice device,
			final StatusScanCallback callback) {

		int index = findSubscriberIndex(device, callback);

		// For an invalid device the lookup already returned 3003, which is passed back unchanged.
		if (device == null || !MeshIdValidator.isValid(device.getDeviceType()))
			return index;

		if (index == -1) {

			StatusScanSubscriber s = new StatusScanSubscriber(context,
					System.currentTimeMillis(), device, callback);

			subscribers.add(s);

			try {

				// A failure to start scanning is only printed, and the new entry stays registered.
				startScanIfNotStarted();

			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
			Logger.info(logTag,"Add status scan subscriber ....Add status scan subscriber ...Add status scan subscriber ..."+device.getDeviceName()+":::"+subscribers.size());
			return 0;

		} else {
			Logger.e(logTag,"Ble Scanner already subscribed....Ble Scanner already subscribed....Ble Scanner already subscribed...."+index);
			// The existing entry is left untouched, so its original timestamp is kept.
			return 1111;
		}

	}

	public ScanSubscriber removeSubscriber(WiSeMeshDevice device,
			StatusScanCallback callback) {

		int index = findSubscriberIndex(device, callback);

		// An invalid device yields 3003, not -1, so this device check is what stops 3003 from
		// being used as a list index.
		if (index != -1 && device != null
				&& MeshIdValidator.isValid(device.getDeviceType())) {

			// Removes by position, using the index found just above.
			ScanSubscriber removeScanSubscriber = subscribers.remove(index);

			Logger.e(logTag,"Remove status scan subscriber WiSeRemoteOperationCallBack....Remove status scan subscriber WiSeRemoteOperationCallBack..Remove status  subscriber WiSeRemoteOperationCallBack..." + device.getDeviceType());
			
			// Called after every removal, whether or not other subscribers remain.
			stopScanService2();
			return removeScanSubscriber;

		} else {

			Logger.e(logTag,"You are not started any  scan for STATUS SCAN with the call back you are provided. Please provided same call back you are used to start scan.");

			// Null covers both "no match" and a null or invalid device.
			return null;

		}

	}
}
