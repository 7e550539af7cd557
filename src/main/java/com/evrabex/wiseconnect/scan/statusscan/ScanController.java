/*
 * Contract for starting and stopping a status scan for a device, each returning an int code.
 */
package com.evrabex.wiseconnect.scan.statusscan;

import com.evrabex.wiseconnect.WiSeMeshDevice;

public interface ScanController {

	 int startScan(WiSeMeshDevice device, StatusScanCallback scanCallback);

	 int stopScan(WiSeMeshDevice device, StatusScanCallback scanCallback);
	
}
