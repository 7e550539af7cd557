/*
 * Timer task that resends the owner's current packet as a retry packet carrying owner.retryCount,
 * then advances that count.
 */
package com.evrabex.wiseconnect.ble;

import java.util.TimerTask;

class RetryPacketTask extends TimerTask {
	final BeaconConfigRetryCallback owner;

	RetryPacketTask(BeaconConfigRetryCallback owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		byte[] beaconBytes = owner.packetBuilder
				.buildConfigRetryPacket(owner.data, owner.beaconType, owner.packetIndex,
						owner.subOperation, owner.txPowerValue, owner.retryCount);
		owner.configurator.advertiser.startAdvertising(beaconBytes);
		// Incremented after sending, so the first retry packet carries count 0, as the initial
		// packet did.
		owner.retryCount++;
	}
}
