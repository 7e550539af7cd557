/*
 * Finds a device and carries one command to it over GATT through a chain of callbacks. Connecting
 * triggers service discovery, which stores the connection and calls sendData(). sendData() writes
 * the command code and stashes the packet in pending. The command write's completion writes
 * pending to the data characteristic, and that write's completion reads the data characteristic
 * back. The read ends the exchange by disconnecting and reporting. connectedGatt and pending are
 * instance fields shared by these callbacks, so each instance carries one exchange at a time.
 */
package com.evrabex.wiseconnect.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.BleConnector;
import com.evrabex.wiseconnect.model.ConnectionHolder;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.scan.BleScanner;
import com.evrabex.wiseconnect.scan.StatusScanner;

import java.util.List;
import java.util.Locale;

/**
 * Base of the operations that also run over a GATT connection (phones that cannot advertise):
 * find the target device advertising as connectable (company 0x9701, device uuid at record bytes
 * 9-24), connect, write the command code (56 secured, 55 plain) to the command characteristic and
 * the packet to the data characteristic of the command service, then read the data characteristic
 * back. A reply is reported to operationListener: onSuccess when it is non-empty, onFailure (102)
 * otherwise; a lost connection reports 1013 and a device not found 555.
 */
public abstract class BleDeviceOperation {

    /**
     * Log tag passed to Logger.
     */
    final String operationTag = "WiSe SDK : BleDeviceOperation";
    protected Context context;
    protected WiseNetworkInfo networkInfo;
    protected StatusScanner statusScanner;
    /**
     * Its uuid is the match key during the scan, and it is passed back in every listener call.
     */
    protected WiSeMeshDevice targetDevice;
    protected DeviceOperationCallback operationListener;
    /**
     * Set on service discovery; cleared on read-back, on a failed write and on disconnect.
     */
    BluetoothGatt connectedGatt;

    /**
     * Scans for the target device; code 0 when the scan started, 1000 with Bluetooth off.
     */
    protected OperationResult scanForDevice(final DeviceScanCallback callback) {
        // A new scanner per call; the callback stops it itself once a match is found.
        final BleScanner scanner = new BleScanner(context);
        final long startTime = System.currentTimeMillis();
        int code = scanner.startScan(new BleScanner.ScanCallback() {
            // Stops a late onScanFinished from reporting 555 after a match, and ignores results
            // that arrive after stopScan.
            boolean found;

            @Override
            public void onScanFinished(long time) {
                // Reported with operation 0 because no operation code is known at scan time.
                if (!found)
                    reportFailure(new AdvertiseError(555, "Device not found."), 0);
            }

            @Override
            public void onScanFailed(int errorCode) {
                // The scanner's own error code is passed through unchanged.
                reportFailure(new AdvertiseError(errorCode, "Scan failed."), 0);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
            }

            @Override
            public void onScanStopped(long time) {
            }

            @Override
            public void onScanResult(BluetoothDevice device, boolean isConnectible, int rssi, byte[] record) {
                // Bytes 5 and 6 (0x01, 0x97) give company 0x9701 in little-endian order. At least
                // 25 bytes are needed because the uuid runs to index 24.
                if (found || !isConnectible || record == null || record.length < 25 || record[5] != 0x01 || (record[6] & 0xFF) != 0x97)
                    return;
                StringBuilder uuid = new StringBuilder();
                // The 16 bytes become 32 lowercase hex characters (0x0A, 0xFF gives "0aff"). The
                // match uses case-sensitive equals, so a stored uuid in upper case or with dashes
                // never matches.
                for (int i = 9; i <= 24; i++)
                    uuid.append(String.format(Locale.US, "%02x", record[i] & 0xFF));
                if (targetDevice != null && uuid.toString().equals(targetDevice.getUuid())) {
                    found = true;
                    scanner.stopScan(this);
                    // rssi is passed as 0; the time is milliseconds elapsed since the scan
                    // started.
                    callback.onDeviceFound(device, 0, System.currentTimeMillis() - startTime);
                }
            }
        });
        // Any code other than 0 gets the Bluetooth message.
        return new OperationResult(code, code == 0 ? "Scanning for the device." : "Please enable Bluetooth, and retry performed operation.");
    }

    /**
     * Connects to the device and sends the packet; the outcome goes to operationListener.
     */
    protected int connectAndSend(String macAddress, final boolean secured, final byte[] data, Object extra,
                                 final int operation) {
        BluetoothDevice device = ((android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(macAddress);
        BleConnector.connect(context, device, new BluetoothGattCallback() {
            // Marks that the exchange ended, so the disconnect it triggers reports nothing
            // further.
            boolean done;

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt.close();
                    // connectedGatt still equal to gatt means the link dropped mid-exchange;
                    // otherwise !done means it dropped before service discovery. After a read-back
                    // or failed write, both are false, so nothing is reported twice.
                    if (connectedGatt == gatt) {
                        connectedGatt = null;
                        reportFailure(new AdvertiseError(1013, "Bluetooth Gatt got disconnected"), operation);
                    } else if (!done) {
                        reportFailure(new AdvertiseError(1013, "Bluetooth Gatt got disconnected"), operation);
                    }
                    done = true;
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Stored first so that sendData() picks this connection over ConnectionHolder's.
                connectedGatt = gatt;
                sendData(data, secured, operation);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // A failure writing either characteristic is reported as 102.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    done = true;
                    connectedGatt = null;
                    gatt.disconnect();
                    reportFailure(new AdvertiseError(102, "Read back value not matching."), operation);
                    return;
                }
                // The command-code write leads to the packet write; the packet write leads to a
                // read-back of the data characteristic.
                if (WiSeSecuredPairingService.writeCharacteristic.equals(characteristic.getUuid())) {
                    write(gatt, WiSeSecuredPairingService.dataCharacteristic, pending);
                } else {
                    gatt.readCharacteristic(characteristic);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // The value is captured before disconnecting.
                byte[] reply = characteristic.getValue();
                done = true;
                connectedGatt = null;
                gatt.disconnect();
                if (operationListener == null)
                    return;
                // Any non-empty read-back counts as success; its content is not compared with what
                // was sent.
                if (status == BluetoothGatt.GATT_SUCCESS && reply != null && reply.length > 0)
                    operationListener.onSuccess(targetDevice, operation, System.currentTimeMillis());
                else
                    operationListener.onFailure(targetDevice, new AdvertiseError(102, "Read back value not matching."), operation);
            }
        });
        // Always 0; the outcome arrives only through operationListener.
        return 0;
    }

    /**
     * Set by sendData() and consumed when the command-code write completes; each call overwrites
     * it.
     */
    byte[] pending;

    /**
     * Sends the packet over the open connection (this operation's or ConnectionHolder's); code
     * 105 when none is open.
     */
    protected OperationResult sendData(byte[] data, boolean secured, int operation) {
        BluetoothGatt gatt = connectedGatt != null ? connectedGatt : ConnectionHolder.getConnection();
        if (gatt == null) {
            Logger.error(operationTag, "sendData() : no open connection");
            return new OperationResult(105, "Device not connected.");
        }
        pending = data;
        // 56 is 0x38 and 55 is 0x37.
        if (!write(gatt, WiSeSecuredPairingService.writeCharacteristic, new byte[]{(byte) (secured ? 56 : 55)}))
            return new OperationResult(101, "Ble characteristics not found");
        return new OperationResult(0, "Data sent.");
    }

    /**
     * Looks up the command service on every call. A missing service or characteristic disconnects
     * and returns false; otherwise it returns whether writeCharacteristic accepted the write.
     */
    boolean write(BluetoothGatt gatt, java.util.UUID uuid, byte[] value) {
        BluetoothGattService service = gatt.getService(WiSeSecuredPairingService.commandServiceUuid);
        BluetoothGattCharacteristic characteristic = service != null ? service.getCharacteristic(uuid) : null;
        if (characteristic == null) {
            gatt.disconnect();
            return false;
        }
        characteristic.setValue(value);
        return gatt.writeCharacteristic(characteristic);
    }

    void reportFailure(AdvertiseError error, int operation) {
        // With no listener, the failure is dropped.
        if (operationListener != null)
            operationListener.onFailure(targetDevice, error, operation);
    }
}
