/*
 * Timer task that re-advertises the next configuration packet for a BeaconConfigRetryCallback. It
 * builds the packet from the owner's current data, beacon type, packet index, sub-operation and
 * transmit power.
 */
package com.evrabex.wiseconnect.ble;

import com.evrabex.wiseconnect.model.Logger;

import java.util.TimerTask;

class AdvertisePacketTask extends TimerTask {
	final BeaconConfigRetryCallback owner;

	AdvertisePacketTask(BeaconConfigRetryCallback owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		byte[] beaconAdvertisePacket = owner.packetBuilder
				.buildConfigPacket(owner.data, owner.beaconType,
						owner.packetIndex, owner.subOperation,
						owner.txPowerValue);
		// Re-arms the configurator's status latch before the new packet goes on air.
		owner.configurator.scanState = -1;
		Logger.verbose(owner.configurator.logTag,
				"doConfigureBeaconOperation() : Advertising packet index ==> "
						+ owner.packetIndex);
		owner.configurator.advertiser
				.startAdvertising(beaconAdvertisePacket);
	}
}
