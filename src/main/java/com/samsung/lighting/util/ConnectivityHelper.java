/*
 * Provides Bluetooth toggling, a device-size log, and persisted network and source identifiers
 * read from a PreferenceStore, creating and saving each identifier the first time it is missing.
 * The identifier getters are instance methods that read the static context set by getInstance, so
 * getInstance must be called with a usable context before any of them. Each call to getInstance
 * replaces that context for every holder of the single shared instance. The Bluetooth and logging
 * methods are static and need no instance.
 */
package com.samsung.lighting.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.evrabex.wiseconnect.model.ByteStringCodec;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.utils.Logger;
import com.evrabex.wiseconnect.model.TimeoutTimer;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Class containing utility methods for WiSeConnect
 */
public class ConnectivityHelper {

    /**
     * Shared by every caller of the singleton; the last context passed to getInstance wins.
     */
    private static Context context;
    private static String LOG_TAG = "WiSeConnectUtils";
    private static ConnectivityHelper INSTANCE = new ConnectivityHelper();

    private ConnectivityHelper() {
    }

    private int generateSourceId(PreferenceStore store) {
        Random r = new Random();
        // nextInt(254) + 1 gives 1 to 254, and a draw of 127 or 128 leads to another draw, so only
        // a different value is saved and returned.
        int sourceId = r.nextInt(254) + 1;
        if (sourceId == 255 || sourceId == 127 || sourceId == 128) {
            return generateSourceId(store);
        }
        store.putInt("source_id", sourceId);
        return sourceId;
    }

    public static ConnectivityHelper getInstance(Context c) {
        context = c;
        return INSTANCE;
    }

    /**
     * Acts only when Bluetooth is currently on: it turns it off, then the timer turns it back on
     * whether it finishes or is cancelled; when Bluetooth is already off nothing happens.
     */
    public static void enableBluetoothTemporarily(int duration) {
        final boolean oldState = isBluetoothEnabled();
        if (oldState) {
            setBluetoothEnabled(!oldState);
            // Durations outside 1 to 4999 ms become 3000, e.g. 8000 or 0 gives 3000 while 2000 is
            // kept.
            if (duration <= 0 || duration >= 5000) {
                duration = 3000;
            }
            // Restore the previous Bluetooth state once the timer ends
            TimeoutTimer.start(duration, new TimeoutTimer.TimerCallback() {
                @Override
                public void onFinish() {
                    setBluetoothEnabled(oldState);
                }

                @Override
                public void onCancel() {
                    setBluetoothEnabled(oldState);
                }

            });

        }
    }

    public static void setBluetoothEnabled(boolean isEnabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (isEnabled) {
            if (!adapter.isEnabled())
                adapter.enable();
        } else {
            if (adapter.isEnabled())
                adapter.disable();
        }
    }

    public static boolean isBluetoothEnabled() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public static boolean logDeviceType(Context context) {
        boolean isTablet;
        // The size bucket masked out of screenLayout counts as a tablet when it is large or
        // bigger.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            isTablet = true;
        } else {
            isTablet = false;
        }
        if (isTablet)
            Logger.debug(LOG_TAG, "TABLET ||TABLET ||TABLET ||TABLET ||TABLET ||TABLET");
        else
            Logger.debug(LOG_TAG, "PHONE ||PHONE ||PHONE ||PHONE ||PHONE ||PHONE");
        return false;
    }

    public long getNetworkId() {
        PreferenceStore store = new PreferenceStore(context);
        long id = store.getLong("network_id1");
        Logger.info(LOG_TAG, "Network Id :" + id);
        // A stored positive id is returned as is; zero or below means none has been saved yet.
        if (id > 0) return id;
        else {
            // Only a skipped login gets a generated id, which is then stored; otherwise the fixed
            // 110 is returned and nothing is saved, so later calls keep returning it.
            if (store.getBoolean("is_skipped_log_in")) {
                Random r = new Random();
                byte[] byte2 = new byte[2];
                byte2[0] = (byte) (r.nextInt(15) + 1);// 1 to 15: network ids have 12 bits (1 - 4095)
                // The second byte ranges from 1 to 125.
                byte2[1] = (byte) (r.nextInt(125) + 1);
                long networkId = (int) ByteUtils.bytesToLong(byte2);

                Logger.verbose(LOG_TAG, "networkID generated>>>first:" + byte2[0] + "second: " + byte2[1]);

                if (networkId == 255 || networkId == 127 || networkId == 128) {
                    getNetworkId();
                }
                store.putLong("network_id1",networkId);
                return networkId;
            } else {
                return 110L;
            }
        }
    }
    public byte[] getNetworkKey(){

        PreferenceStore store = new PreferenceStore(context);
        String key = store.getString("network_key");
        byte[] byte16 = null;
        // A stored key is decoded back to bytes; an empty or missing one leads to 16 fresh random
        // bytes that are encoded and saved, so later calls return the same key.
        if(!TextUtils.isEmpty(key)){
            byte16 = ByteStringCodec.decode(key);
        }else {
            SecureRandom random = new SecureRandom();
            byte16 = new byte[16];
            random.nextBytes(byte16);
            key = ByteStringCodec.encode(byte16);
            store.putString("network_key", key);
        }
        return byte16;
    }
    public int getSourceId() {
        PreferenceStore store = new PreferenceStore(context);
        int Id = store.getInt("source_id");
        Logger.info(LOG_TAG, "Source ID :" + Id);
        // Same rule as the network id: positive means already stored, otherwise a new one is
        // generated and saved.
        if (Id > 0) return Id;
        else {
            int sourceId = generateSourceId(store);
            return sourceId;
        }
    }
}
