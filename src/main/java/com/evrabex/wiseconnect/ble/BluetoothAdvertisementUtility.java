/*
 * Wraps the platform BLE advertiser and GATT server for one context. The constructor looks up the
 * adapter, and on API 21 or later it also gets the LE advertiser and the service lists. Callers
 * register start and stop callbacks first. startAdvertising then builds manufacturer-data
 * advertise data and settings from the SDK's BLE configuration and hands them to the advertiser.
 * The advertising flag blocks a second start until stopAdvertising clears it. Services added with
 * addService are held for the GATT server, which getGattServer opens on first use with the
 * registered server callback.
 */
package com.evrabex.wiseconnect.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ParcelUuid;

import com.evrabex.wiseconnect.WiseConnect;
import com.evrabex.wiseconnect.model.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BluetoothAdvertisementUtility
{

    // Request code used when asking the user to enable Bluetooth.
    private static final int defaultFlag = 0x01;

    /**
     * Static, so the static advertise-data builders below can log with it too.
     */
    static String logTag = "WiSe SDK : WiSeMeshBluetoothAdvertisementUtility";

    /**
     * Set true as soon as startAdvertising hands its request to the advertiser, before the start
     * callback reports anything. Only the second branch of stopAdvertising sets it back to false.
     */
    private boolean advertising = false;

    Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeAdvertiser leAdvertiser;
    private BluetoothManager bluetoothManager;
    private BluetoothGattServerCallback serverCallback;
    private BluetoothGattServer gattServer;
    /**
     * Created only on API 21 or later; below that it stays null, and addService and openGattServer
     * hit that inside their try blocks.
     */
    private ArrayList<BluetoothGattService> services;
    private List<ParcelUuid> serviceUuids;
    /**
     * startCallback receives the start result and is also the one passed to the advertiser when a
     * flagged advertisement is stopped. stopCallback is handed to the advertiser only when no
     * advertisement is flagged; otherwise it just decides whether stopping happens at all.
     */
    private AdvertiseCallback startCallback;
    private AdvertiseCallback stopCallback;

    /**
     * Perform setup of hardware.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothAdvertisementUtility(Context mcontext)
    {
        this.context = mcontext;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on devices without Bluetooth, which requestEnable and
        // ensureEnabled check before use.
        bluetoothAdapter = bluetoothManager.getAdapter();

        // LE advertising needs API 21; on older versions leAdvertiser and both lists stay null.
        if (Build.VERSION.SDK_INT >= 21)
        {
            // The platform returns null here when Bluetooth is off or the chip cannot advertise. A
            // later startAdvertising then throws inside its try block, logs the error and leaves
            // the flag unset.
            leAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
            services = new ArrayList<BluetoothGattService>();
            serviceUuids = new ArrayList<ParcelUuid>();
        }
    }

    @SuppressLint("NewApi")
    private static AdvertiseData buildAdvertiseData(byte[] advertisePacket)
    {
        return buildAdvertiseData(advertisePacket, WiseConnect.getDefaultManufacturerId());
    }

    @SuppressLint("NewApi")
    private static AdvertiseData buildAdvertiseData(byte[] advertisePacket, int manufctureId)
    {
            try
            {
                // Produces advertise data with the packet as its only manufacturer-specific
                // record, leaving out TX power and the device name so the packet gets the room in
                // the payload. Any exception, for example from a null packet at the length log,
                // makes the method return null.
                AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
                    Logger.info(logTag, "START ADVERTISE...3/createAdvData/:" + advertisePacket.length);

                dataBuilder.setIncludeTxPowerLevel(false);
                dataBuilder.setIncludeDeviceName(false);


                // Masks to 16 bits for the log, since manufacturer ids are 16-bit company
                // identifiers; 0x1234ABCD would log as ABCD.
                Logger.debug(logTag, "Manufacture ID : " + String.format("%04X", manufctureId & 0xFFFF));


                    dataBuilder.addManufacturerData(manufctureId, advertisePacket);

                AdvertiseData data = dataBuilder.build();
                return data;
            }
            catch (Exception e)
            {
            }

        return null;
    }

    /**
     * Shows the system enable dialog and returns at once without waiting for the user's answer.
     * The cast needs context to be an Activity; for any other context the ClassCastException is
     * swallowed and no dialog appears.
     */
    private void requestEnable()
    {
        try
        {
            if (bluetoothAdapter == null)
            {
                return;
            }

            if (!bluetoothAdapter.isEnabled())
            {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) context).startActivityForResult(intent, defaultFlag);
            }
        }
        catch (Exception e)
        {

        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void openGattServer()
    {

        try
        {
            // The server callback is bound when the server opens, so setServerCallback must be
            // called before the first getGattServer. Services added after this point are only
            // stored in the list and never added to the open server.
            gattServer = bluetoothManager.openGattServer(context, serverCallback);
            for (int i = 0; i < services.size(); i++)
                gattServer.addService(services.get(i));

        }
        catch (Exception e)
        {

        }
    }

    /**
     * Assign the gatt server callback to be used with the new Gatt server.
     *
     * @param serverCallback the GATT server callback
     */
    public void setServerCallback(BluetoothGattServerCallback serverCallback)
    {
        this.serverCallback = serverCallback;
    }

    /**
     * Add a service to the list of GATT services.
     *
     * @param service the service to add
     */

    public void addService(BluetoothGattService service)
    {
        try
        {
            // The service and its UUID are stored together; any exception, such as the null lists
            // below API 21, is dropped silently.
            services.add(service);
            serviceUuids.add(new ParcelUuid(service.getUuid()));

        }
        catch (Exception e)
        {

        }
    }

    /**
     * Set the callback to be used with the startAdvertising function
     *
     * @param advertiseCallback the callback notified when advertising starts
     */
    @SuppressLint("NewApi")
    public void setStartCallback(AdvertiseCallback advertiseCallback)
    {
        this.startCallback = advertiseCallback;
    }

    /**
     * Starts advertising the packet with the default manufacturer id.
     *
     * @param advertisePacket the packet to advertise
     */

    @SuppressLint("NewApi")
    public void startAdvertising(byte[] advertisePacket)
    {
        startAdvertising(advertisePacket, WiseConnect.getDefaultManufacturerId());
    }

    /**
     * Starts advertising the packet as manufacturer data, using the configured advertise mode, power level and
     * connectability. Does nothing while an advertisement is already running.
     */

    @SuppressLint("NewApi")
    protected void startAdvertising(byte[] advertisePacket, int mCompanyID)
    {
        try
        {
            // A second start is ignored while the flag is set, so callers must stop first to
            // re-advertise.
            if (isAdvertising())
                return;

            // The enable request does not block, so if Bluetooth is off the start below still runs
            // and fails inside the try block.
            requestEnable();

            AdvertiseData.Builder dataBuilder            = new AdvertiseData.Builder();
            AdvertiseSettings.Builder advertiseSettingsBuilder  = new AdvertiseSettings.Builder();

            dataBuilder.setIncludeTxPowerLevel(false);
            advertiseSettingsBuilder.setAdvertiseMode(WiseConnect.getBleConfigurations().getAdvertiseMode());
            advertiseSettingsBuilder.setTxPowerLevel(WiseConnect.getBleConfigurations().getTxPowerLevel());
            advertiseSettingsBuilder.setConnectable(WiseConnect.getBleConfigurations().isConnectable());
            // A timeout of 0 disables the time limit, so the advertisement runs until
            // stopAdvertising is called.
            advertiseSettingsBuilder.setTimeout(0);

            AdvertiseData data = buildAdvertiseData(advertisePacket, mCompanyID);

            // The flag is raised once the request is queued; success or failure arrives later on
            // startCallback.
            leAdvertiser.startAdvertising(advertiseSettingsBuilder.build(), data, startCallback);
            advertising = true;

            Logger.info(logTag,"START ADVERTISE.......:"+advertising);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "START ADVERTISE...:" + e);
        }
    }

    public boolean ensureEnabled()
    {
        try
        {
            if (bluetoothAdapter == null)
            {
                return false;
            }

            if (!bluetoothAdapter.isEnabled())
            {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                context.startActivity(intent);
                return false;
            }

            return true;
        }
        catch (Exception e)
        {

        }
        return false;
    }

    @SuppressLint("NewApi")
    public void setStopCallback(AdvertiseCallback stopadvertiseCallback)
    {
        this.stopCallback = stopadvertiseCallback;
    }

    /**
     * @return whether an advertisement is running
     */

    public boolean isAdvertising()
    {

        return advertising;
    }

    /**
     * Stop the advertising of Gatt Services. Also clears the service list so new services can be added.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopAdvertising()
    {
        // Three cases. If nothing is flagged and a stop callback exists, the advertiser stops that
        // callback's advertisement and the flag is left alone. If something is flagged and a stop
        // callback exists, the advertisement registered under startCallback is stopped and the
        // flag is cleared. With no stop callback, nothing happens.
        if(!isAdvertising() && stopCallback != null)
        {
            leAdvertiser.stopAdvertising(stopCallback);
            return;
        }

        try
        {
            if(stopCallback != null)
            {
                leAdvertiser.stopAdvertising(startCallback);
                // The service list is emptied on every stop, so services must be added again
                // before the GATT server is opened.
                services.clear();
                advertising = false;
                Logger.error(logTag, "ADVERTISEMENT  STOPPED || ADVERTISEMENT  STOPPED || ADVERTISEMENT  STOPPED @:" + System.currentTimeMillis());
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "ADVERTISEMENT STOP ERROR ||" + e.toString());
        }
    }

    /**
     * Opens the GATT server with the services added so far on first use.
     */
    public BluetoothGattServer getGattServer()
    {
        // Once opened, the same server is returned on every call. If opening failed before
        // gattServer was assigned, it stays null and the next call tries again.
        if (gattServer == null)
            openGattServer();
        return gattServer;
    }

}
