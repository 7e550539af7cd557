/*
 * Streams a firmware image to a device over GATT, one block at a time. startUpdate loads the file
 * and connects, and service discovery sends the first block. Each successful write completion then
 * sends the next block until the image is exhausted, after which completion is reported and the
 * link is closed. The image, position, stopped flag and callback live in fields shared by
 * startUpdate and the GATT callback, so the fields hold a single update's state. A failure or
 * stopUpdate sets stopped, which lets the disconnect handler tell an intended end from a dropped
 * link.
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
import com.evrabex.wiseconnect.callbacks.OtaUpdateCallback;
import com.evrabex.wiseconnect.model.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Firmware update of a controller node (controller OTA mesh ids): the image is streamed as it is,
 * from the set offset, in 16-byte writes to the OTA data characteristic of the device's GATT
 * server; each write waits for the previous one to complete.
 */
public class OtaController {

    /**
     * Each write carries at most 16 bytes, and the last one may be shorter; for example, a 40-byte
     * image sent from offset 0 goes out as 16, 16 and 8 bytes.
     */
    static final int BLOCK_SIZE = 16;

    final String logTag = "WiSe SDK : OtaController";
    Context context;
    /**
     * The starting byte offset in the image. It must be set before startUpdate, which copies it
     * into position.
     */
    int offset;
    byte[] image;
    /**
     * The index of the next unsent byte. It is advanced before the write is issued, so when a
     * write completes it already points past the block just written.
     */
    int position;
    boolean stopped;
    BluetoothGatt gatt;
    OtaUpdateCallback callback;

    public OtaController(Context context) {
        this.context = context;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                // After the last block, position has reached the image length, so a disconnect
                // following completion or stopUpdate reports onDisconnected rather than an error.
                if (stopped || position >= image.length) {
                    callback.onDisconnected();
                } else {
                    callback.onError(1013, "Bluetooth Gatt got disconnected");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Progress 0 is reported once services are found, before the first block goes out.
            callback.onProgress(0, null, "success");
            writeNextBlock(gatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Once stopped, late write completions are ignored, so no further block is sent.
            if (stopped) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                stopped = true;
                callback.onError(1014, "Firmware block write failed");
                gatt.disconnect();
                return;
            }
            // position already includes the block just written; for a 40-byte image, the second
            // completion reports 32/40 = 80%. With a non-zero offset, progress starts at
            // offset/length.
            callback.onProgress(((float) position / image.length) * 100, null, null);
            if (position >= image.length) {
                callback.onUpdateCompleted(100);
                gatt.disconnect();
            } else {
                writeNextBlock(gatt);
            }
        }
    };

    void writeNextBlock(BluetoothGatt gatt) {
        // If the service is missing, the update fails with 101 and disconnects.
        BluetoothGattService service = gatt.getService(WiSeCustomStorePushBleService.SERVICE_UUID);
        if (service == null) {
            stopped = true;
            callback.onError(101, "Ble characteristics not found");
            gatt.disconnect();
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(WiSeCustomStorePushBleService.DATA_UUID);
        // The end is clamped to the image length, so the final block holds only the remaining
        // bytes.
        int end = Math.min(position + BLOCK_SIZE, image.length);
        characteristic.setValue(Arrays.copyOfRange(image, position, end));
        position = end;
        // false means the write was not queued and no completion will come, so the update fails
        // here instead of stalling.
        if (!gatt.writeCharacteristic(characteristic)) {
            stopped = true;
            callback.onError(1014, "Firmware block write failed");
            gatt.disconnect();
        }
    }

    /**
     * Returns 0 when the connection was started, 534 for an empty image or one shorter than the
     * offset, 902 when the device has no Bluetooth address.
     */
    public int startUpdate(File file, WiSeMeshDevice meshDevice, OtaUpdateCallback callback) {
        this.callback = callback;
        // The buffer is sized to the file length, cast to int.
        image = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(image);
        } catch (IOException e) {
            Logger.error(logTag, "Firmware file could not be read: " + e);
            // On a read error the image is emptied, so the length check below returns 534.
            image = new byte[0];
        }
        // An offset at or past the end is rejected the same way; for example, offset 100 with a
        // 100-byte image returns 534.
        if (image.length == 0 || offset >= image.length) {
            return 534;
        }
        BluetoothDevice device = meshDevice.getBluetoothDevice();
        if (device == null) {
            return 902;
        }
        // A negative offset starts from byte 0.
        position = Math.max(0, offset);
        stopped = false;
        callback.onScanStarted();
        gatt = device.connectGatt(context, false, gattCallback);
        return 0;
    }

    public int stopUpdate() {
        // stopped is set before disconnecting, so the disconnect callback reports onDisconnected
        // and not an error. The method returns 0 even when no connection exists.
        stopped = true;
        if (gatt != null) {
            gatt.disconnect();
        }
        return 0;
    }
}
