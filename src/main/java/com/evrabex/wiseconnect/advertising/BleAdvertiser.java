/*
 * Validates the network info and tag, checks that Bluetooth is on and that the BLE mode is 2, then
 * broadcasts a tag packet built from both as a BLE advertisement. Invalid input throws, while a
 * disabled adapter or an unsupported mode is reported twice: to the listener and in the returned
 * result. On a successful start, a one-shot timer stops the advertisement after 275 ms and only
 * then calls onAdvertiseStarted. The returned result therefore never signals success or a platform
 * failure; those arrive later through the listener.
 */
package com.evrabex.wiseconnect.advertising;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;

import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.ble.BleAdapterUtil;
import com.evrabex.wiseconnect.ble.BluetoothAdvertisementUtility;
import com.evrabex.wiseconnect.ble.packet.OperationPacketCreator;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.model.AdvertiseError;
import com.evrabex.wiseconnect.model.AdvertiseState;
import com.evrabex.wiseconnect.model.DeviceValidator;
import com.evrabex.wiseconnect.model.MeshIdValidator;
import com.evrabex.wiseconnect.model.OperationResult;
import com.evrabex.wiseconnect.model.VersionComparator;

import java.util.Timer;
import java.util.TimerTask;

public class BleAdvertiser implements Advertiser
{

    @Override
    public OperationResult startAdvertising(final Context context, final WiSeMeshTag tag, final WiseNetworkInfo networkInfo, final Listener listener) {

        if (!MeshIdValidator.isValid(networkInfo)) {
            //Cannot proceed with invalid data.
            throw new IllegalArgumentException("Invalid network info.. please check log for more info.");
        }
        // A validation code of 0 means the tag is valid; any other code rejects it.
        if (DeviceValidator.validate(tag).getCode() != 0) {
            //Cannot proceed with invalid device data.
            throw new IllegalArgumentException("Invalid wise mesh tag.. please check log for more info.");
        }

        final BluetoothAdvertisementUtility utility = new BluetoothAdvertisementUtility(context);
        final OperationResult result = new OperationResult();
        // The error code 1000 and its message go to the listener as an AdvertiseError and are also
        // returned.
        if (!utility.ensureEnabled()) {
            result.setErrorCode(1000);
            result.setMessage("Please enable Bluetooth, and retry performed operation.");
            if (listener != null) {
                listener.onAdvertiseFailed(tag, networkInfo, result.toAdvertiseError());
            }
            return result;
        }

        // Every mode other than 2 yields error 111 without starting any advertisement.
        if (VersionComparator.getBleMode(context) != 2) {
            result.setErrorCode(111);
            result.setMessage("Operation not supported");
            if (listener != null) {
                listener.onAdvertiseFailed(tag, networkInfo, result.toAdvertiseError());
            }
            return result;
        }

        final AdvertiseCallback callback = new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                if (listener != null) {
                    AdvertiseError error = new AdvertiseError();
                    error.setErrorCode(errorCode);
                    error.setMessage("Ble advertisement failure");
                    listener.onAdvertiseFailed(tag, networkInfo, error);
                }
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                AdvertiseState.setState(4);
                // Stop the advertisement after a short delay, then notify the listener.
                final AdvertiseCallback self = this;
               final Timer timer = new Timer();
               TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling the timer inside its only task lets the timer's thread end
                        // after this single run.
                        timer.cancel();
                        utility.setStopCallback(self);
                        utility.stopAdvertising();
                        // Both notifyEvent calls sit inside this null check, so they are skipped
                        // when no listener was given.
                        if (listener != null) {
                            listener.onAdvertiseStarted(tag, networkInfo);
                            BleAdapterUtil.notifyEvent(65);
                            BleAdapterUtil.notifyEvent(context);
                        }
                    }
                };
               timer.schedule(timerTask, 275L);

            }
        };

        // The start callback is registered before advertising begins, so onStartSuccess or
        // onStartFailure can reach it.
        utility.setStartCallback(callback);
        utility.stopAdvertising();
        OperationPacketCreator tagPacketCreator = new OperationPacketCreator(networkInfo);
        byte[] payload = tagPacketCreator.buildTagPacket(tag, networkInfo);
        utility.startAdvertising(payload);
        // On this path no error code has been set; the result is returned before either advertise
        // callback runs.
        return result;
        }
}
