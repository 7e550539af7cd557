/*
 * Drives the five-packet advertising exchange that BeaconConfigurator.configureBeacon starts, and
 * serves as the device's status subscriber. Each status success moves packetIndex one step from 1
 * towards 5 and schedules an AdvertisePacketTask after 120 ms. Success at index 5 reports a
 * WiSeMeshBeacon built from the original data. Each failure schedules a RetryPacketTask until
 * retryCount reaches StatusConstants.MAX_RETRY_COUNT. After that the subscription is removed and a
 * 555 timeout is reported. Both tasks read packetIndex and retryCount from this object, and the
 * retry task advances retryCount.
 */
package com.evrabex.wiseconnect.ble;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.beacon.ConfigurationCallback;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.ble.packet.BeaconPacketBuilder;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.StatusConstants;

import java.util.Timer;
import java.util.TimerTask;

class BeaconConfigRetryCallback<T> implements ConfigurationCallback {
	final BeaconPacketBuilder packetBuilder;
	final WiSeBeaconData data;
	final int beaconType;
	final int subOperation;
	final int txPowerValue;
	final ConfigurationCallback callback;
	final BeaconConfigurator configurator;
	/**
	 * Index of the packet awaiting confirmation, from 1 to 5, read by both tasks when they build a
	 * packet.
	 */
	int packetIndex;
	/**
	 * Failures for the current packet. onSuccess clears it, and RetryPacketTask raises it after
	 * sending.
	 */
	int retryCount;

	BeaconConfigRetryCallback(BeaconConfigurator configurator,
			BeaconPacketBuilder builder, WiSeBeaconData data,
			int beaconType, int subOperation, int txPowerValue,
			ConfigurationCallback callback) {
		this.configurator = configurator;
		this.packetBuilder = builder;
		this.data = data;
		this.beaconType = beaconType;
		this.subOperation = subOperation;
		this.txPowerValue = txPowerValue;
		this.callback = callback;
		this.packetIndex = 1;
		this.retryCount = 0;
	}

	@Override
	public void onResult(WiSeMeshDevice device, WiSeBeaconData failedData,
			AdvertiseError error) {
		if (retryCount < StatusConstants.MAX_RETRY_COUNT) {
			Logger.warn(configurator.logTag,
					"doConfigureBeaconOperation() : Operation failed..Operation failed..Operation failed.. started retrying...started retrying...");
			Logger.verbose(configurator.logTag,
					"doConfigureBeaconOperation() : Retrying information...retry count => "
							+ retryCount + ": packet index ==> " + packetIndex);
			// The delay grows with the count: the first retry runs at 0 ms, the second after 30 ms
			// and the third after 60 ms.
			int delay = retryCount * 30;
			final TimerTask task = new RetryPacketTask(this);
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						task.run();
					} finally {
						// Cancelling the one-shot Timer in finally ends its thread even if
						// building or advertising throws.
						timer.cancel();
					}
				}
			}, delay);
		} else {
			Logger.error(configurator.logTag,
					"doConfigureBeaconOperation() : Operation failed..Operation failed..Operation failed..");
			Logger.verbose(configurator.logTag,
					"doConfigureBeaconOperation() : Retrying information...retry count => "
							+ retryCount + ": packet index ==> " + packetIndex);
			// Removes this callback from the device's scan subscribers before the final failure is
			// reported. The report carries this.data, not failedData.
			configurator.removeSubscriberAfterFailure(device, (T) this);
			AdvertiseError timeoutError = new AdvertiseError();
			timeoutError.setErrorCode(555);
			timeoutError.setErrorMessage("Device status scan time out.");
			if (callback != null)
				callback.onResult(device, this.data, timeoutError);
		}
	}

	@Override
	public void onSuccess(WiSeMeshDevice device, WiSeMeshBeacon beacon) {
		retryCount = 0;
		Logger.debug(configurator.logTag,
				"doConfigureBeaconOperation() : Status received..Status received..Status received..packet index ==> "
						+ packetIndex);
		// For example, status for packet 4 raises the index to 5 and sends that packet; status for
		// packet 5 takes the else branch and reports success.
		if (packetIndex < 5) {
			// Send packet with incremented count.
			packetIndex++;
			TimerTask task = new AdvertisePacketTask(this);
			new Timer().schedule(task, 120L);
		} else {
			Logger.debug(configurator.logTag,
					"doConfigureBeaconOperation() : BEACON CONFIGURATION SUCCESS ||BEACON CONFIGURATION SUCCESS ||BEACON CONFIGURATION SUCCESS || packet index ==> "
							+ packetIndex);
			WiSeMeshBeacon beaconToReturn = null;
			beaconToReturn = new WiSeMeshBeacon(
					this.data);
			beaconToReturn.setCalibrationValue(this.data
					.getCalibrationValue());
			if (callback != null)
				callback.onSuccess(device, beaconToReturn);
		}
	}
}
