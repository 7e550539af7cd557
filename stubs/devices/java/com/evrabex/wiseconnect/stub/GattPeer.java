/*
 * Stand-in for the GATT server side of a mesh device (a light in pairing mode, a bridge, an OTA target),
 * which can't be had. It sits on Robolectric's ShadowBluetoothDevice / ShadowBluetoothGatt: when the SDK
 * calls connectGatt on the device's address, the peer puts its services on the new BluetoothGatt, wraps the
 * SDK's BluetoothGattCallback so that it sees each write before the SDK's onCharacteristicWrite (and so
 * can set what the SDK's following read gets back), and reports the connection shortly after, as a
 * device would. Reads are answered by the shadow with the characteristic's current value; notifications
 * are sent from the stand-in's radio thread.
 */
package com.evrabex.wiseconnect.stub;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class GattPeer {

    static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
    static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    final DeviceStandIn air;
    final String mac;
    BluetoothDevice device;
    volatile BluetoothGatt gatt;
    volatile BluetoothGattCallback sdkCallback;
    final Map<UUID, BluetoothGattCharacteristic> characteristics = new LinkedHashMap<>();
    final List<byte[]> writes = Collections.synchronizedList(new ArrayList<byte[]>());
    int connections;
    /** Time the peer takes to report a connection, as a device answering the connect request. */
    long connectDelayMs = 20;
    /** When set, connect requests are not answered (a device out of range). */
    boolean unreachable;

    GattPeer(DeviceStandIn air, String mac) {
        this.air = air;
        this.mac = mac;
    }

    void attach(BluetoothDevice device) {
        this.device = device;
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                onNewGatt(newGatt);
            }
        });
    }

    void detach() {
        if (device != null) {
            ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
            shadowDevice.setGattConnectionInterceptor(null);
        }
    }

    /** The services of one connection, with fresh characteristic values. */
    protected abstract List<BluetoothGattService> createServices();

    /** A write of the SDK, seen before the SDK's onCharacteristicWrite. */
    protected abstract void onWrite(BluetoothGattCharacteristic characteristic, byte[] value);

    /** Called when a new connection is set up, before it is reported. */
    protected void onConnect() {
    }

    static BluetoothGattService service(UUID uuid, Object... characteristicsAndProperties) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i + 2 < characteristicsAndProperties.length; i += 3) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                    (UUID) characteristicsAndProperties[i], (Integer) characteristicsAndProperties[i + 1],
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.setValue((byte[]) characteristicsAndProperties[i + 2]);
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    void onNewGatt(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        sdkCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Relay());
        characteristics.clear();
        for (BluetoothGattService service : createServices()) {
            shadowGatt.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                characteristics.put(characteristic.getUuid(), characteristic);
                if ((characteristic.getProperties() & NOTIFY) != 0) {
                    shadowGatt.allowCharacteristicNotification(characteristic);
                }
            }
        }
        gatt = newGatt;
        connections++;
        onConnect();
        if (unreachable) {
            return;
        }
        air.later(connectDelayMs, new Runnable() {
            @Override
            public void run() {
                if (gatt == newGatt && !shadowGatt.isClosed() && !shadowGatt.isConnected()) {
                    shadowGatt.notifyConnection(mac);
                }
            }
        });
    }

    BluetoothGattCharacteristic characteristic(UUID uuid) {
        return characteristics.get(uuid);
    }

    /** Sets what the SDK's next read of the characteristic gets back. */
    void setValue(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristics.get(uuid);
        if (characteristic != null) {
            characteristic.setValue(value);
        }
    }

    /** Sends a notification of the characteristic with the value, from the radio thread. */
    void notifyLater(final UUID uuid, final byte[] value, long delayMs) {
        final BluetoothGatt current = gatt;
        air.later(delayMs, new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic characteristic = characteristics.get(uuid);
                BluetoothGattCallback callback = sdkCallback;
                if (characteristic == null || callback == null || current != gatt) {
                    return;
                }
                ShadowBluetoothGatt shadowGatt = Shadow.extract(current);
                if (shadowGatt.isClosed() || !shadowGatt.isConnected()) {
                    return;
                }
                characteristic.setValue(value);
                callback.onCharacteristicChanged(current, characteristic, value);
            }
        });
    }

    /** Drops the link from the device side. */
    public void disconnect() {
        BluetoothGatt current = gatt;
        if (current != null) {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(current);
            if (shadowGatt.isConnected()) {
                shadowGatt.notifyDisconnection(mac);
            }
        }
    }

    /** Every value the SDK wrote to this device, in order (characteristic uuid is not kept). */
    public List<byte[]> getWrites() {
        synchronized (writes) {
            return new ArrayList<>(writes);
        }
    }

    public int getConnectionCount() {
        return connections;
    }

    public String getAddress() {
        return mac;
    }

    /** Hands every event of the connection on to the SDK's callback; writes go past the peer first. */
    final class Relay extends BluetoothGattCallback {
        boolean disconnected;

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // The shadow calls back inside disconnect(); a second disconnect from the SDK's handler is not passed on.
            if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED) {
                if (disconnected) {
                    return;
                }
                disconnected = true;
            }
            sdkCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            sdkCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            if (value != null) {
                writes.add(value.clone());
                try {
                    onWrite(characteristic, value.clone());
                } catch (RuntimeException e) {
                    air.log("peer " + mac + " failed on a write: " + e);
                }
            }
            sdkCallback.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            sdkCallback.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            sdkCallback.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            sdkCallback.onCharacteristicChanged(g, characteristic, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            sdkCallback.onCharacteristicChanged(g, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            sdkCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            sdkCallback.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            sdkCallback.onReadRemoteRssi(g, rssi, status);
        }
    }
}
