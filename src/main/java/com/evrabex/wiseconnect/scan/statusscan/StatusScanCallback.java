package com.evrabex.wiseconnect.scan.statusscan;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * Interface to listen for scan activity and report status to the register.
 * 
 */
public interface StatusScanCallback {

	/**
	 * Receive scan record while scan is in progress.
	 * 
	 * @param device
	 *            Bluetooth device.
	 * @param operationReferenceId
	 *            :
	 * @param operationExpiryTime
	 *            :
	 * @return Returns the scan record to use.
	 */
	public byte[] onScanRecord(BluetoothDevice device,
			long operationReferenceId, int operationExpiryTime);

	/**
	 * Callback when Status is received from origin device for the initiated
	 * operation.
	 * 
	 * @param device
	 *            named {@link WiSeMeshDevice} for your operation.
	 * @param status
	 *            Status packet for the operation you initiated.
	 * @param operationReferenceId
	 *            time at which the status was received.
	 */
	public void onStatusReceived(WiSeMeshDevice device, byte[] status,
			long operationReferenceId);

	/**
	 * Callback when there is an scan error.
	 * 
	 * @param device
	 *            named {@link WiSeMeshDevice} for your operation.
	 * @param errorCode
	 *            Scan error code
	 */
	void onError(WiSeMeshDevice device, int errorCode);
}
