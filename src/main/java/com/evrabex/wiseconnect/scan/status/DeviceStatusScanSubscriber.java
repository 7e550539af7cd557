/*
 * Keeps a registry of status-scan subscriptions, where the instance from getInstance holds the
 * list and each entry is its own instance holding one device and one callback. An entry matches
 * when its callback is equal to the given one and its device type is the same. addSubscriber
 * creates an entry and starts scanning on a first subscription, or restarts the scan for an
 * existing one. removeSubscriber drops the match and asks for a delayed scan stop. The generic
 * callback is sorted into one typed field by the constructor.
 */
package com.evrabex.wiseconnect.scan.status;

import android.content.Context;
import android.content.Intent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseListener;
import com.evrabex.wiseconnect.devices.ConfigCallback;
import com.evrabex.wiseconnect.devices.DeviceCallback;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.devices.VendorListener;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.MeshIdValidator;
import com.evrabex.wiseconnect.scan.ScanSubscriber;
import com.evrabex.wiseconnect.scan.WiSeBleScannerService;

public class DeviceStatusScanSubscriber<T> extends ScanSubscriber {

	/**
	 * Registry instance, created on the first getInstance call and returned by every later call.
	 */
	static DeviceStatusScanSubscriber instance;
	/**
	 * Typed views of callback; the constructor sets at most one of these, and the registry
	 * instance leaves all of them null.
	 */
	public DeviceOperationCallback groupCallback;
	public ConfigCallback operationCallback;
	public DeviceCallback deviceCallback;
	public WiseListener meshCallback;
	public VendorListener vendorCallback;
	public T callback;
	public AdvancedOperationCallback advancedCallback;

	final String logTag = "StatusScanSubscriber";

	public static DeviceStatusScanSubscriber getInstance(Context context) {

		// Overwritten on every call, even when the instance already exists, so later addSubscriber
		// calls build entries with the latest context.
		DeviceStatusScanSubscriber.context = context;

		if (DeviceStatusScanSubscriber.serviceIntent == null) {

			// Built only once, bound to the context given on the first call.
			DeviceStatusScanSubscriber.serviceIntent = new Intent(
					DeviceStatusScanSubscriber.context,
					WiSeBleScannerService.class);

		}

		if (instance == null) {

			instance = new DeviceStatusScanSubscriber(context);

		}

		return instance;
	}

	private DeviceStatusScanSubscriber(Context context) {
		super(context);
		operationCallback = null;
		deviceCallback = null;
		meshCallback = null;
		vendorCallback = null;
		advancedCallback = null;
		callback = null;
	}

	/**
	 * Per-subscription constructor; addSubscriber stamps timeStamp with the current time.
	 */
	public DeviceStatusScanSubscriber(Context context, long timeStamp,
			WiSeMeshDevice device, T callback, int timeOut) {
		super(context, timeStamp, device, timeOut);

		this.setSubscriber(callback);

		this.callback = callback;
		// Only the first matching type in this order is set, so a callback that implements both
		// DeviceCallback and VendorListener fills deviceCallback alone.
		if (callback instanceof DeviceOperationCallback) {
			groupCallback = (DeviceOperationCallback) callback;
		} else if (callback instanceof DeviceCallback) {
			deviceCallback = (DeviceCallback) callback;
		} else if (callback instanceof WiseListener) {
			meshCallback = (WiseListener) callback;
		} else if (callback instanceof VendorListener) {
			vendorCallback = (VendorListener) callback;
		} else if (callback instanceof AdvancedOperationCallback) {
			advancedCallback = (AdvancedOperationCallback) callback;
		}

	}

	/**
	 * Linear scan returning the first equal-callback, same-device-type entry, or null; a null or
	 * invalid device logs an error and yields null without scanning.
	 */
	private ScanSubscriber findSubscriber(WiSeMeshDevice device, T callback) {

		if (device != null && MeshIdValidator.isValid(device.getDeviceType())) {

			for (int i = 0; i < subscribers.size(); i++) {

				ScanSubscriber s = subscribers.get(i);

				if (s != null && s instanceof DeviceStatusScanSubscriber) {

					DeviceStatusScanSubscriber s1 = (DeviceStatusScanSubscriber) s;

					// A null callback never matches, since equals(null) is false by the Object
					// contract.
					if (s1.callback != null && s1.callback.equals(callback)) {
						// The same callback with a different device type counts as a separate
						// subscription.
						if (s.device.getDeviceType() == device.getDeviceType()) {

							return s;

						}

					}

				}

			}

		} else {

			Logger.e(logTag,
							"Invalid WiSe Device Mesh Id, It should be an integer  in between 1 - 4096 and any byte of that integer should not be 0,127,128 or 255");

		}

		return null;

	}

	/**
	 * Returns the new or existing subscriber, or null when the device is null or has an invalid
	 * mesh id. For an existing one the scan is restarted, while its
	 * timestamp and timeout stay as first given and the new timeOut is ignored.
	 */
	public ScanSubscriber addSubscriber(final WiSeMeshDevice device,
			final T callback, int timeOut) {

		// The lookup runs before the validity check, so an invalid device logs its error here and
		// then returns null below.
		ScanSubscriber subscriber = findSubscriber(device, callback);

		if (device == null || !MeshIdValidator.isValid(device.getDeviceType())) {
			return null;
		}

		if (subscriber == null) {

			subscriber = new DeviceStatusScanSubscriber(context,
					System.currentTimeMillis(), device, callback, timeOut);

			subscribers.add(subscriber);

			try {

				// A failure to start scanning is only printed; the new entry stays in the list and
				// is still returned.
				startScanIfNotStarted();

			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
			
			Logger.info(logTag,
                    "addToSubscriber(): "
                    + "Added new status scan subscriber device named==>"
                    + device.getDeviceName());

			return subscriber;

		} else {

                 // An existing match restarts the scan and keeps its entry unchanged.
                 restartScan();

			if (subscriber.device != null)
				Logger.e(
					logTag,
					"addToSubscriber():"
						+ "Ble Scanner already subscribed for the device ==>"
						+ subscriber.device.getDeviceName() + ": Has scanning expired ? "
						+ isTimerStopped());

			return subscriber;
		}

	}

	public ScanSubscriber removeSubscriber(WiSeMeshDevice device, T callback) {

		// A null return from the lookup covers both "no match" and a null or invalid device.
		ScanSubscriber subscriber = findSubscriber(device, callback);

		if (subscriber != null) {

			subscribers.remove(subscriber);

			// device is non-null here, because the lookup returns an entry only for a valid,
			// non-null device.
			Logger.e(
					logTag,
					"removeFromSubscribers() "
							+ ": Remove status scan subscriber WiSeDeviceOperationCallBack...."
							+ "Remove status scan subscriber WiSeDeviceOperationCallBack.."
							+ "Remove status  subscriber WiSeDeviceOperationCallBack..."
							+ device.getDeviceName());

            // Requested after every removal, whether or not other subscribers remain.
            stopScanAfterDelay(true);

			return subscriber;

		} else {

			Logger.e(
					logTag,
					"removeFromSubscribers() "
							+ ": You are not started any  scan for STATUS SCAN with the call back you are provided. Please provided same call back you are used to start scan.");

			return null;

		}

	}

	/**
	 * Pure lookup with no side effect beyond the error log for an invalid device.
	 */
	public ScanSubscriber getSubscriber(WiSeMeshDevice device, T callback) {

		ScanSubscriber subscriber = findSubscriber(device, callback);

		return subscriber;

	}
	
}
