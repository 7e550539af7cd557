package com.evrabex.wiseconnect.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.group.GroupCallback;
import com.evrabex.wiseconnect.group.WiSeMeshGroup;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.BleConnector;
import com.evrabex.wiseconnect.model.ConnectionHolder;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.scan.BleScanner;
import com.evrabex.wiseconnect.scan.ScanCoordinator;

import java.util.List;
import java.util.UUID;

/**
 * Base of the group operations that run over a GATT connection (phones that cannot advertise):
 * find any WiSe node advertising as connectable (company 0x9701), connect, write the command code
 * (56 secured, 55 plain) to the command characteristic and the frame to the data characteristic
 * of the command service, then read the data characteristic back. The outcome goes to
 * operationCallback for currentGroup: onGroupFailed (the completion signal of group operations)
 * when the read-back is non-empty, onGroupFeedback with 102 otherwise, 1013 when the connection
 * is lost.
 */
public abstract class BleOperationBase {

    final String baseTag = "WiSe SDK : BleOperationBase";
    protected Context context;
    protected WiseNetworkInfo networkInfo;
    protected ScanCoordinator scanCoordinator;
    protected WiSeMeshDevice currentDevice;
    protected WiSeMeshGroup currentGroup;
    protected GroupCallback operationCallback;
    protected BluetoothGatt activeGatt;
    byte[] pendingFrame;

    /**
     * Scans for a connectable WiSe node; code 0 when the scan started, 1000 with Bluetooth off.
     * The first one found stops the scan; none within the scan window gives onDeviceNotFound.
     */
    protected OperationResult scanForConnectableDevice(final BleScanCallback callback) {
        final BleScanner scanner = new BleScanner(context);
        int code = scanner.startScan(new BleScanner.ScanCallback() {
            boolean found;

            @Override
            public void onScanFinished(long time) {
                if (!found)
                    callback.onDeviceNotFound();
            }

            @Override
            public void onScanFailed(int errorCode) {
                Logger.error(baseTag, "scanForConnectableDevice() : scan failed " + errorCode);
                if (!found)
                    callback.onDeviceNotFound();
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
            }

            @Override
            public void onScanStopped(long time) {
            }

            @Override
            public void onScanResult(BluetoothDevice device, boolean isConnectible, int rssi, byte[] record) {
                if (found || !isConnectible || record == null || record.length < 7 || record[5] != 0x01
                        || (record[6] & 0xFF) != 0x97)
                    return;
                found = true;
                scanner.stopScan(this);
                callback.onDeviceFound(device, rssi, System.currentTimeMillis());
            }
        });
        return new OperationResult(code, code == 0 ? "Scanning for a connectable device." : "Please enable Bluetooth, and retry performed operation.");
    }

    /**
     * Sends the frame over the open connection (this operation's or ConnectionHolder's); code
     * 105 when none is open, 101 when the command service is missing.
     */
    protected OperationResult sendToConnectedDevice(byte[] frame, boolean secured, int opCode) {
        BluetoothGatt gatt = activeGatt != null ? activeGatt : ConnectionHolder.getConnection();
        if (gatt == null) {
            Logger.error(baseTag, "sendToConnectedDevice() : no open connection");
            return new OperationResult(105, "Device not connected.");
        }
        pendingFrame = frame;
        if (!write(gatt, WiSeSecuredPairingService.writeCharacteristic, new byte[]{(byte) (secured ? 56 : 55)}))
            return new OperationResult(101, "Ble characteristics not found");
        return new OperationResult(0, "Data sent.");
    }

    /**
     * Connects to the node and sends the frame; the outcome goes to operationCallback. The
     * signature buffer the caller passes is not sent: the frame is encrypted under the network
     * key already.
     */
    protected void connectAndOperate(String macAddress, final boolean secured, final byte[] frame, byte[] signature,
                                     final int opCode) {
        BluetoothDevice device = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(macAddress);
        BleConnector.connect(context, device, new BluetoothGattCallback() {
            boolean discovered;

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt.close();
                    if (activeGatt == gatt) {
                        activeGatt = null;
                        reportFeedback(new AdvertiseError(1013, "Bluetooth Gatt got disconnected"), opCode);
                    } else if (!discovered) {
                        reportFeedback(new AdvertiseError(1013, "Bluetooth Gatt got disconnected"), opCode);
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                discovered = true;
                activeGatt = gatt;
                OperationResult result = sendToConnectedDevice(frame, secured, opCode);
                if (result.getStatusCode() != 0) {
                    activeGatt = null;
                    reportFeedback(result.getError(), opCode);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    activeGatt = null;
                    gatt.disconnect();
                    reportFeedback(new AdvertiseError(102, "Read back value not matching."), opCode);
                    return;
                }
                if (WiSeSecuredPairingService.writeCharacteristic.equals(characteristic.getUuid()))
                    write(gatt, WiSeSecuredPairingService.dataCharacteristic, pendingFrame);
                else
                    gatt.readCharacteristic(characteristic);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] reply = characteristic.getValue();
                activeGatt = null;
                gatt.disconnect();
                if (operationCallback == null)
                    return;
                if (status == BluetoothGatt.GATT_SUCCESS && reply != null && reply.length > 0)
                    operationCallback.onGroupFailed(currentGroup, opCode, System.currentTimeMillis());
                else
                    reportFeedback(new AdvertiseError(102, "Read back value not matching."), opCode);
            }
        });
    }

    boolean write(BluetoothGatt gatt, UUID uuid, byte[] value) {
        BluetoothGattService service = gatt.getService(WiSeSecuredPairingService.commandServiceUuid);
        BluetoothGattCharacteristic characteristic = service != null ? service.getCharacteristic(uuid) : null;
        if (characteristic == null) {
            gatt.disconnect();
            return false;
        }
        characteristic.setValue(value);
        return gatt.writeCharacteristic(characteristic);
    }

    void reportFeedback(AdvertiseError error, int opCode) {
        if (operationCallback != null)
            operationCallback.onGroupFeedback(currentGroup, error, opCode);
    }
}
