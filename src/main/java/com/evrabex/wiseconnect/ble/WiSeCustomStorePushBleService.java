/*
 * An Android service that performs one store-and-push transfer per start. onStartCommand reads the
 * intent extras and connects, and service discovery resets the block index and starts the write
 * chain. Each data write completion sends the next block, the status write completion triggers a
 * read of the same characteristic, and the read result is handed on before disconnecting. The
 * listener is fetched from OtaUpdateHandler.activeHandler at each event, so when no handler is
 * set, the events are dropped.
 */
package com.evrabex.wiseconnect.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evrabex.wiseconnect.callbacks.StorePushListener;
import com.evrabex.wiseconnect.model.Logger;

import java.util.Arrays;
import java.util.UUID;

/**
 * One store-and-push OTA session (started by OtaUpdateHandler): connects to "macAddress", writes
 * "dataArray" (16-byte session header, then 64 blocks of 16 bytes) block by block to the OTA data
 * characteristic, then writes the status request (last-session flag from "lastChunkWrite") and
 * reads the device's status reply. Events go to OtaUpdateHandler.activeHandler.
 */
public class WiSeCustomStorePushBleService extends Service {

    /**
     * OtaController also uses SERVICE_UUID and DATA_UUID for its block writes.
     */
    static final UUID SERVICE_UUID = UUID.fromString("e0e0e0e0-e0e0-e0e0-e0e0-e0e0e0e0e0e0");
    static final UUID DATA_UUID = UUID.fromString("e1e1e1e1-e1e1-e1e1-e1e1-e1e1e1e1e1e1");
    static final UUID STATUS_UUID = UUID.fromString("e2e2e2e2-e2e2-e2e2-e2e2-e2e2e2e2e2e2");
    static final int BLOCK_SIZE = 16;

    final String logTag = "WiSe SDK : WiSeCustomStorePushBleService";
    byte[] dataArray;
    boolean lastChunkWrite;
    /**
     * Counts the data blocks sent. It is reset on service discovery, so it always starts at the
     * first block.
     */
    int blockIndex;
    /**
     * Set only when the status reply has been read. This lets the disconnect handler tell a
     * completed session from one cut short.
     */
    boolean finished;
    BluetoothGatt gatt;

    final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            StorePushListener listener = OtaUpdateHandler.activeHandler;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (listener != null)
                    listener.onGattConnected(gatt);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                if (listener != null) {
                    // onDeviceDisconnected is sent only when no status reply arrived; onGattClosed
                    // is sent on every disconnect.
                    if (!finished)
                        listener.onDeviceDisconnected();
                    listener.onGattClosed(gatt);
                }
                // The service stops itself after every disconnect, so each start handles exactly
                // one connection.
                stopSelf();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            blockIndex = 0;
            writeNextBlock(gatt);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed data or status write ends the session. Because finished is still false, the
            // listener then gets onDeviceDisconnected.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Logger.error(logTag, "OTA block write failed with status " + status);
                gatt.disconnect();
            } else if (DATA_UUID.equals(characteristic.getUuid())) {
                writeNextBlock(gatt);
            } else if (STATUS_UUID.equals(characteristic.getUuid())) {
                // The status reply is read from the same characteristic the request was written
                // to.
                gatt.readCharacteristic(characteristic);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (STATUS_UUID.equals(characteristic.getUuid())) {
                finished = true;
                StorePushListener listener = OtaUpdateHandler.activeHandler;
                if (listener != null)
                    listener.onStatusReceived(characteristic.getValue());
                gatt.disconnect();
            }
        }
    };

    /** Writes the next block, or the status request once every block is written. */
    void writeNextBlock(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service == null) {
            Logger.error(logTag, "OTA service not found");
            gatt.disconnect();
            return;
        }
        BluetoothGattCharacteristic characteristic;
        // Data blocks are written while any bytes remain, then the status request follows. For
        // example, a 1040-byte array (a 16-byte header plus 64 blocks) takes 65 data writes; at
        // blockIndex 65, 65*16 = 1040 is no longer below the length, so the status request is
        // sent.
        if (blockIndex * BLOCK_SIZE < dataArray.length) {
            characteristic = service.getCharacteristic(DATA_UUID);
            int from = blockIndex * BLOCK_SIZE;
            characteristic.setValue(Arrays.copyOfRange(dataArray, from, Math.min(from + BLOCK_SIZE, dataArray.length)));
            blockIndex++;
        } else {
            characteristic = service.getCharacteristic(STATUS_UUID);
            // The status request is 0x01 followed by 1 when this is the last session and 0
            // otherwise.
            characteristic.setValue(new byte[]{0x01, (byte) (lastChunkWrite ? 1 : 0)});
        }
        // false means nothing was queued and no completion will follow, so the session is ended
        // here.
        if (!gatt.writeCharacteristic(characteristic)) {
            Logger.error(logTag, "OTA write could not be started");
            gatt.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without the payload and address extras there is nothing to send, so the service stops at
        // once.
        if (intent == null || intent.getByteArrayExtra("dataArray") == null || intent.getStringExtra("macAddress") == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        dataArray = intent.getByteArrayExtra("dataArray");
        lastChunkWrite = intent.getBooleanExtra("lastChunkWrite", false);
        // finished is reset because a service instance can receive a new start.
        finished = false;
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(intent.getStringExtra("macAddress"));
        gatt = device.connectGatt(this, false, gattCallback);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }
}
