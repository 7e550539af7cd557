/*
 * Callback contract for advanced operations on mesh devices. It delivers results one at a time or
 * as an array, along with error and update notices, and onScanRecord asks the implementer for a
 * byte array for a scanned Bluetooth device.
 */
package com.evrabex.wiseconnect.scan.status;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.model.AdvertiseError;

public interface AdvancedOperationCallback {

	public void onAdvancedResult(WiSeMeshDevice device, WiSeAdvancedOperationResult result, long operationReferenceId);

	/**
	 * Unlike the single-result callbacks, the batch form carries no operation reference id.
	 */
	public void onAdvancedResults(WiSeMeshDevice device, WiSeAdvancedOperationResult[] results);

	public byte[] onScanRecord(BluetoothDevice device, long operationReferenceId, int operationExpiryTime);

	public void onDeviceResult(WiSeMeshDevice device, AdvertiseError advertiseError, long operationReferenceId);

    public void onAdvancedUpdate(WiSeMeshDevice device, WiSeAdvancedOperationResult result, long operationReferenceId);

}
