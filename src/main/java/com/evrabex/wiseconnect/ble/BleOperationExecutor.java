/*
 * Builds one encrypted 16-byte operation block up front, then opens a GATT connection and lets the
 * connection callbacks drive the exchange: service discovery starts the command-code write, and
 * that write's completion starts the frame write. The frame write's completion reports the result
 * and disconnects. The anonymous callback's done flag makes sure the caller hears at most one
 * result per execute call, whether the session ends by a completed write or by a disconnect. The
 * static activeGatt is shared by every executor instance.
 */
package com.evrabex.wiseconnect.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.packet.OperationPacketCreator;
import com.evrabex.wiseconnect.devices.DeviceOperationCallback;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.BleConnector;
import com.evrabex.wiseconnect.model.CrcCalculator;
import com.evrabex.wiseconnect.model.OperationResult;

import java.util.Arrays;

/**
 * Runs one device operation over a GATT connection instead of an advert (phones without LE
 * advertising, and the device mode switches). The 16-byte frame is CRC(2) + the operation frame
 * of OperationPacketCreator, AES-encrypted under the network key. The executor connects, writes
 * the secured command code 56 to the command characteristic and then the frame to the data
 * characteristic of the command service, reports onSuccess(device, mode, time) after the frame is
 * written and disconnects. A failed connection reports onFailure with 1013. The open connection is kept in
 * {@link #activeGatt} while the operation runs.
 */
public class BleOperationExecutor<T extends WiSeMeshDevice> {

    /**
     * Static, so it is shared by all executors. It is set when the connection is started and again
     * on connect. On disconnect it is cleared only if it still holds that same connection, so a
     * newer connection stored by another executor is not wiped.
     */
    public static BluetoothGatt activeGatt;

    final Context context;
    final WiseNetworkInfo networkInfo;

    public BleOperationExecutor(Context context, WiseNetworkInfo networkInfo) {
        this.context = context;
        this.networkInfo = networkInfo;
    }

    public OperationResult execute(BluetoothDevice target, final T device, final int mode,
                                   final DeviceOperationCallback callback) {
        // An explicitly passed target, such as a device found by a scan, takes precedence over the
        // device's own BluetoothDevice.
        final BluetoothDevice remote = target != null ? target : device.getBluetoothDevice();
        // This is returned synchronously, and the callback is not invoked on this path.
        if (remote == null || networkInfo == null) {
            return new OperationResult(502, "Could not find the device.");
        }
        byte[] frame = new OperationPacketCreator(networkInfo).buildOperationFrame(null, mode);
        final byte[] block = new byte[16];
        // The frame's first 14 bytes fill bytes 2..15, leaving bytes 0..1 free for the CRC.
        System.arraycopy(frame, 0, block, 2, 14);
        // The CRC covers only bytes 2..15. It has to be computed and stored before encryption,
        // because the CRC bytes travel inside the encrypted block.
        byte[] crc = CrcCalculator.calculate(Arrays.copyOfRange(block, 2, 16));
        block[0] = crc[0];
        block[1] = crc[1];
        final byte[] encrypted = new AesDecrypter(networkInfo.getNetworkKey()).encrypt(block);

        BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            // This flag is per callback instance, so every execute call tracks its own session.
            boolean done = false;

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    activeGatt = gatt;
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt.close();
                    if (activeGatt == gatt) {
                        activeGatt = null;
                    }
                    // A disconnect before the frame write completes reports 1013. That covers a
                    // dropped link and also a missing service or characteristic, since write()
                    // then disconnects.
                    if (!done && callback != null) {
                        done = true;
                        callback.onFailure(device, new AdvertiseError(1013, "Bluetooth Gatt got disconnected"), mode);
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // The discovery status is not examined here; if the command service is absent,
                // write() disconnects instead.
                write(gatt, WiSeSecuredPairingService.writeCharacteristic, new byte[]{56});
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                              int status) {
                // Completions are told apart by UUID. The command-code write leads on to the frame
                // write, and any other completion is treated as the frame write and ends the
                // session.
                if (WiSeSecuredPairingService.writeCharacteristic.equals(characteristic.getUuid())) {
                    write(gatt, WiSeSecuredPairingService.dataCharacteristic, encrypted);
                } else if (!done) {
                    done = true;
                    if (callback != null) {
                        if (status == BluetoothGatt.GATT_SUCCESS)
                            callback.onSuccess(device, mode, System.currentTimeMillis());
                        else
                            callback.onFailure(device, new AdvertiseError(status, "Write failed : " + status), mode);
                    }
                    // done is already set at this point, so the disconnect callback that follows
                    // closes the connection without reporting a second result.
                    gatt.disconnect();
                }
            }

            // The service and characteristic are looked up again on every write. If either is
            // missing, the helper disconnects, which ends in the 1013 failure.
            private void write(BluetoothGatt gatt, java.util.UUID uuid, byte[] value) {
                BluetoothGattService service = gatt.getService(WiSeSecuredPairingService.commandServiceUuid);
                BluetoothGattCharacteristic characteristic = service != null ? service.getCharacteristic(uuid) : null;
                if (characteristic == null) {
                    gatt.disconnect();
                    return;
                }
                characteristic.setValue(value);
                gatt.writeCharacteristic(characteristic);
            }
        };
        // The connection is stored at once, so other code can reach it before the connect callback
        // has run.
        activeGatt = BleConnector.connect(context, remote, gattCallback);
        // Code 0 only means the connection attempt started; the outcome arrives later through the
        // callback.
        return new OperationResult(0, "Operation started.");
    }
}
