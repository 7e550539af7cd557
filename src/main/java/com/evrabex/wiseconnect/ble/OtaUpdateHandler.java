/*
 * Runs a firmware update over Bluetooth LE in sessions. It scans for the target mesh device,
 * decodes a hex-text firmware image into 16-byte packets, and starts WiSeCustomStorePushBleService
 * with one header-plus-64-packets array per session. startUpdate must run first: it loads the
 * image and starts a scan, and each matching advertisement in scanCallback builds and dispatches
 * one session. Results arriving through the StorePushListener methods either finish the update or
 * ask the device for its status. statusCallback then moves to the next session or rescans to retry
 * from the session start. A separate GATT path (connectDevice, gattCallback, writeCharacteristic)
 * writes single packets and shares currentIndex with the session path.
 */
package com.evrabex.wiseconnect.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.callbacks.OtaUpdateCallback;
import com.evrabex.wiseconnect.callbacks.StorePushListener;
import com.evrabex.wiseconnect.devices.ConfigCallback;
import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.FileLogger;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.scan.DeviceScanner;
import com.evrabex.wiseconnect.scan.status.StatusRequester;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Keeps all update state in instance fields shared by the scan, GATT and status callbacks.
 * startUpdate resets the read position, retry count and image, so calling it again restarts the
 * image from its first data byte.
 */
public class OtaUpdateHandler implements StorePushListener {
    /**
     * Index of the first firmware byte that nextPacket decodes; startUpdate resets currentIndex to
     * the literal 29, which equals this value.
     */
    public final static int DEFAULT_START_INDEX = 29;
    protected Context context;
    WiSeMeshDevice meshDevice;
    OtaUpdateCallback callback;
    WiSeCustomStorePushBleService pushService;
    byte[] firmwareBytes;
    byte[] deviceIdBytes;
    File firmwareFile;
    long startTime;
    /**
     * Packets per session; with the 16-byte header this fixes the 1040-byte session array built in
     * onDeviceFound.
     */
    final int BLOCKS_PER_SESSION = 64;
    /**
     * Scan timeout in milliseconds, applied before every scan start.
     */
    final long TIMEOUT_MS = 20000;
    /**
     * Raw advertisement bytes 5 and 6 of the latest scan record; scanFlags holds the sign-extended
     * byte, so it is masked with 0xFF before comparing.
     */
    int scanState;
    int scanFlags;
    DeviceScanner scanner;
    public int byteInterval = 1;
    /**
     * Value most recently handed to writeCharacteristic; it is set when the write is scheduled,
     * before the delayed write actually runs.
     */
    public byte[] lastWritten = null;
    /**
     * Session counter placed in header bytes 1 to 3. It only advances in onStatusSuccess, so a
     * retried session reuses its number, and startUpdate does not reset it.
     */
    public long sessionId = 1;
    byte[] packetBuffer;
    public BluetoothAdapter bluetoothAdapter;
    BluetoothManager bluetoothManager;
    String deviceAddress;
    /**
     * Static, so every instance shares it. It is set only after services are discovered and
     * cleared on disconnect, and writeCharacteristic checks it before writing.
     */
    static BluetoothGatt gatt;
    int deviceIndex;
    String logTag = "WiSeDeviceOtaUpdateHandler";
    /**
     * Value of currentIndex when the current session began; retries rewind currentIndex here so
     * the whole session is rebuilt from the same bytes.
     */
    int sessionStartIndex = DEFAULT_START_INDEX;
    /**
     * Read position in firmwareBytes, advanced only by nextPacket and compared with the image
     * length to detect the end.
     */
    int currentIndex = DEFAULT_START_INDEX;
    /**
     * Count of decoded bytes since the last confirmed session; it is reset on status success and
     * at completion.
     */
    int bytesSent = 0;
    /**
     * buildHeader reuses this buffer on every call and returns it, so callers get this same array
     * each time.
     */
    byte[] header = new byte[16];
    byte[] deviceKey;

    /**
     * Shared by the status-failure path and the disconnect path. Each retries while the count is
     * below 3, and the count is cleared by startUpdate and by a successful status.
     */
    int retryCount = 0;
    boolean useAlternateHeader = false;

    /**
     * Fixed GATT UUIDs: a completed write to dataUuid can finish the update, and a completed write
     * to statusUuid triggers a status request.
     */
    private UUID dataUuid = UUID.fromString("e1e1e1e1-e1e1-e1e1-e1e1-e1e1e1e1e1e1");
    private UUID statusUuid = UUID.fromString("e2e2e2e2-e2e2-e2e2-e2e2-e2e2e2e2e2e2");
    private UUID serviceUuid = UUID.fromString("e0e0e0e0-e0e0-e0e0-e0e0-e0e0e0e0e0e0");

    /**
     * Set to the most recently constructed handler by the Context constructor; the no-argument
     * constructor leaves it unchanged.
     */
    public static StorePushListener activeHandler;
    byte[] deviceSecret = null;

    /**
     * Leaves context and scanner null, so startUpdate and the scan-driven methods need the Context
     * constructor instead.
     */
    public OtaUpdateHandler() {
    }

    /**
     * Internal sink for update events; the single implementation below forwards each event to the
     * OtaUpdateCallback on a new thread and skips it when no callback is set.
     */
    protected interface ProgressListener {
        void onComplete();
        void onProgress(float progress);
        void onError(int errorCode, String message);
        void onMessage(String message);
    }

    /**
     * Creates the scanner for this context and registers this instance in activeHandler.
     */
    public OtaUpdateHandler(Context context){
        this.context = context;
        scanner = new DeviceScanner(this.context);
        activeHandler = this;
    }


    ArrayList<Integer> pendingIndices = new ArrayList<>();

    /**
     * Chooses how a lost GATT link is reported: false gives error 1013, true gives onDisconnected.
     * startUpdate clears it.
     */
    boolean intentionalDisconnect = false;

    ProgressListener progressListener = new ProgressListener() {

        @Override
        public void onComplete() {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(callback!=null)
                        callback.onUpdateCompleted(100);
                }
            };
            runAsync(runnable);
        }

        @Override
        public void onProgress(float progress) {
            // Values of 100 or more are dropped here, so the final report comes from onComplete
            // with 100.
            if(progress<100){
                String timeElapsed = "00:00:00";

                // Elapsed time is measured from startTime, which onDeviceFound resets at the start
                // of each session.
                long millis = System.currentTimeMillis() - startTime;
                int seconds = (int) (millis / 1000);

                long hr = TimeUnit.MILLISECONDS.toHours(millis);
                millis -= TimeUnit.HOURS.toMillis(hr);
                long min = TimeUnit.MILLISECONDS.toMinutes(millis);
                millis -= TimeUnit.MINUTES.toMillis(min);
                long sec = TimeUnit.MILLISECONDS.toSeconds(millis);

                // Each part is padded to two digits; 3,725,000 ms splits into 1 h, 2 min and 5 s
                // and prints as 01:02:05.
                NumberFormat formatter = new DecimalFormat("00");
                timeElapsed = formatter.format(hr)+":"+formatter.format(min)+":"+formatter.format(sec);
                final String finalTime = timeElapsed;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null)
                            callback.onProgress(progress, finalTime,null);
                    }
                };
                runAsync(runnable);
            }
        }

        @Override
        public void onError(final int errorCode, final String message) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(callback!=null)
                        callback.onError(errorCode, message);
                }
            };
            runAsync(runnable);
        }

        @Override
        public void onMessage(String msg){
            Logger.info(logTag,"PROGRESS MESSAGE "+msg);

           final String finalMsg = msg;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(callback!=null)
                        callback.onProgress(0, null,finalMsg);
                }
            };
            runAsync(runnable);
        }

    };

    /**
     * Starts a fresh thread per call, so callbacks never run on the thread that raised the event,
     * and two notifications have no fixed order between them.
     */
    private void runAsync(Runnable runnable){
        new Thread(runnable).start();
    }

    /**
     * Calls BluetoothDevice.removeBond through reflection and logs its result; any exception is
     * swallowed, and the method returns false in every case.
     */
    private boolean unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            String msg = m.invoke(device, (Object[]) null).toString();
            Logger.info("hello", "UNPAIRING:" + msg);
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Set once the target advertisement matches. onScanTimeout reports error 903 only while it is
     * still false, and every scan start clears it first.
     */
    boolean found = false;
    DeviceScanner.ScanCallback scanCallback = new DeviceScanner.ScanCallback() {
        @Override
        public void onScanTimeout(long callBackSetTime) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(!found){
                        progressListener.onError(903, "Unable to connect to device. Please put the device in pairing mode.");
                    }
                    if(callback!=null)
                        callback.onScanTimeout();
                }
            };
            runAsync(runnable);
        }

        @Override
        public void onNormalScanFinished(long normalScanDuration) {

        }

        @Override
        public void onScanFailed(int len) {

        }

        @Override
        public void onDeviceFound(BluetoothDevice device, boolean filtered, int rssi, byte[] scanRecord) {
            // Bytes 5 to 7 of the raw advertisement act as a filter: byte 5 must be 1, byte 6 read
            // unsigned must be 151, and byte 7 must be 0 or 1.
            scanState = scanRecord[5];
            scanFlags = scanRecord[6];
            Logger.verbose(logTag,"OTA update scan call back...."+scanState + ":"+ scanRecord[7]+"   deviceID:::"+ scanRecord[28]);
            if (scanState == 1
                    && (scanFlags & 0x000000FF) == 151 && (scanRecord[7] == 0
                    || scanRecord[7] == 1)) {
                        byte deviceId = scanRecord[30];
                        for (int i = 0; i < scanRecord.length; i++) {
                            Logger.debug(logTag, "OTA scanResult:" + i + ":" + scanRecord[i]);
                        }
                    // The 16 bytes at offsets 9 to 24 become a 32-character lowercase hex string,
                    // which must equal the mesh device's UUID string exactly, case included.
                    String deviceKey = extractDeviceKey(scanRecord);
                    if(meshDevice.getUuid().equals(deviceKey))
                    {
                        deviceAddress =device.getAddress();
                        found = true;
                        // Scanning stops once the device matches; the next scan starts only from
                        // the status or disconnect handlers.
                        scanner.stopScan(scanCallback);
                        startTime = System.currentTimeMillis();
                        // The service object is used only to name its class in the Intent;
                        // startService lets the platform create the running service.
                        pushService = new WiSeCustomStorePushBleService();
                        Intent sendDataIntent = new Intent(context,pushService.getClass());
                        Logger.info(logTag, "STORE N PUSH : Session Started with Session ID >> "+sessionId);
                        // Remembers where this session begins so a failed session can be rebuilt
                        // from the same bytes.
                        sessionStartIndex = currentIndex;
                        // 16-byte header followed by 64 blocks of 16 data bytes
                        byte[] dataArray = new byte[1040];
                        int finalCounter = 0;

                        FileLogger.append("Store N push OTA Write.txt", "SESSION ID :"+sessionId+" CURRENT INDEX : "+currentIndex);

                        // The header comes first, then 64 packets of 16 bytes each; 16 + 64 * 16 =
                        // 1040 fills dataArray exactly.
                        byte[] mHeader = buildHeader();

                        for(int j = 0; j < 16 ;j++){
                            dataArray[finalCounter] = mHeader[j];
                            finalCounter++;
                        }
                        for(int j = 0; j < BLOCKS_PER_SESSION ; j++){
                            byte[] nextPacket = nextPacket();
                            // A null packet means decoding failed and the error was already
                            // reported, so no session is sent. A short final packet still has 16
                            // slots, with the unused ones left as zeros.
                            if(nextPacket == null)
                                return;
                            for(int i = 0; i < 16 ; i++){
                                dataArray[finalCounter++] = nextPacket[i];
                            }
                        }

                        sendDataIntent.putExtra("dataArray",dataArray);
                        // lastChunkWrite is true when this session read the image to its end.
                        sendDataIntent.putExtra("lastChunkWrite",currentIndex >= firmwareBytes.length);
                        sendDataIntent.putExtra("macAddress",device.getAddress());

                        // Progress is the read position divided by the image length. A full
                        // session advances the position by 64 * 128 = 8192 bytes, so starting from
                        // 29 on a 20000-byte image it reports 8221 / 20000, about 41.1 percent.
                        float progress = (((float) currentIndex / firmwareBytes.length) * 100);
                        progressListener.onProgress(progress);
                        context.startService(sendDataIntent);

                    }
                }
            }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {

        }
    };



    /**
     * Resets the position to the first data byte, loads the image and starts scanning. It returns
     * 534 without scanning if the file is empty or unreadable; otherwise it returns 0 once the
     * scan has started. deviceKey must hold at least 8 bytes, because buildHeader copies its first
     * eight.
     */
    public int startUpdate(File firmware, WiSeMeshDevice wiSeMeshDevice, OtaUpdateCallback callback, byte[] deviceKey) {
        currentIndex = 29;
        retryCount = 0;
        intentionalDisconnect = false;
        meshDevice = wiSeMeshDevice;
        this.callback = callback;
        this.firmwareFile = firmware;
        firmwareBytes = readFirmware(this.firmwareFile);
        this.deviceKey = deviceKey;
        deviceSecret =  meshDevice.getPairingKey();
        if(firmwareBytes.length ==0){
            Logger.error(logTag,"IMPORTANT : File for Ota update should not be null");
            return 534;
        }
        // deviceIndex and deviceIdBytes both take the device type.
        deviceIndex = meshDevice.getDeviceType();
        deviceIdBytes = new byte[]{(byte) meshDevice.getDeviceType()};
        scanner.setScanTimeout(TIMEOUT_MS);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(OtaUpdateHandler.this.callback!=null)
                    OtaUpdateHandler.this.callback.onScanStarted();
            }
        };
        runAsync(runnable);
        // found is cleared before every scan, so onScanTimeout judges only this scan.
        found = false;
        scanner.startScan(scanCallback);
        return 0;
    }


    /**
     * Sets the value at once but performs the GATT write 20 ms later on a new Timer thread. If no
     * connection is stored, it reports error 1013 unless the disconnect was intentional. The
     * stored connection must expose serviceId with charUuid.
     */
    protected void writeCharacteristic(UUID serviceId, UUID charUuid, byte[] bytes) {

        if(gatt!=null){
            BluetoothGattService service = gatt.getService(serviceId);
            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUuid);
            characteristic.setValue(bytes);
            Timer timer = new Timer();

            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    gatt.writeCharacteristic(characteristic);

                }
            };

            timer.schedule(task,20);

            Logger.debug(logTag,"writing......writing");
            lastWritten = bytes;
        }else{
            if(!intentionalDisconnect){
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null)
                            callback.onError(1013, "Bluetooth Gatt got disconnected");
                    }
                };
                runAsync(runnable);
            }
        }

    }

    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, final int newState) {
            if(newState == BluetoothAdapter.STATE_CONNECTED){
                // On connect, services are discovered first; the first packet is written only from
                // onServicesDiscovered.
                gatt.discoverServices();

            }else if (newState == BluetoothAdapter.STATE_DISCONNECTED){
                // The static connection is cleared before closing, so writeCharacteristic sees no
                // connection from here on.
                OtaUpdateHandler.gatt = null;

                if (gatt != null) {
                    gatt.close();
                    gatt=null;
                }


                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(!intentionalDisconnect){
                            if(callback!=null)
                                callback.onError(1013, "Bluetooth Gatt got disconnected");
                        }else{
                            if(callback!=null)
                                callback.onDisconnected();
                        }
                    }
                };
                runAsync(runnable);
            }
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            if(status== BluetoothGatt.GATT_SUCCESS){
                // The connection is stored only once its services are known, and that stored
                // connection is what writeCharacteristic checks.
                OtaUpdateHandler.gatt = gatt;
                byte[] dataToWrite = nextPacket();
                if(dataToWrite == null)
                    return;
                progressListener.onMessage("success");
                for (int i = 0; i < dataToWrite.length; i++) {
                    Logger.debug(logTag, "bytes to write OTA" +  dataToWrite [i]) ;
                }
                writeCharacteristic(serviceUuid,dataUuid,dataToWrite);
            }



            super.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if(characteristic.getUuid().equals(dataUuid)){
                    // A data write completes the update only once the read position has passed the
                    // end of the image; no further packet is written from here.
                    if(currentIndex >= firmwareBytes.length){
                        progressListener.onComplete();
                    }
                }
                else if(characteristic.getUuid().equals(statusUuid)){
                    // After a status write, the scan and push service are stopped, and the device
                    // is asked for its status over the mesh; the answer arrives in statusCallback.
                    onGattDisconnected();
                    StatusRequester statusRequester = new StatusRequester(context);
                    statusRequester.requestStatus(meshDevice,statusCallback,0);
                }
            super.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    ConfigCallback statusCallback = new ConfigCallback() {
        @Override
        public void onConfigCompleted(WiSeMeshDevice device, int status) {
            // onConfigCompleted is handled as a failed session. Up to three retries rewind to
            // sessionStartIndex with the same session ID and rescan; after that, the status value
            // is reported as the error code.
            if(retryCount<3){
                float progress = (((float) currentIndex / firmwareBytes.length) * 100);
                progressListener.onProgress(progress);
                Logger.error(logTag, "STORE N PUSH : Session Failed of Session ID >> "+sessionId);
                retryCount++;
                scanner.setScanTimeout(TIMEOUT_MS);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(callback!=null)
                            callback.onScanStarted();
                    }
                };
                runAsync(runnable);
                byteInterval = 1;
                currentIndex = sessionStartIndex;
                found = false;
                scanner.startScan(scanCallback);

            }else{
                Logger.error(logTag, "WRITE STATUS FAIL....WRITE STATUS FAIL....WRITE STATUS FAIL....");
                progressListener.onError(status, "Device did not confirm the firmware update.");
            }
        }

        @Override
        public byte[] onScanRecord(BluetoothDevice device, long operation, int index) {
            // Returns an empty array for every scan record.
            return new byte[0];
        }

        @Override
        public void onStatusSuccess(WiSeMeshDevice meshDevice, long sixteenBit) {
            float progress = (((float) currentIndex / firmwareBytes.length) * 100);
            progressListener.onProgress(progress);
            Logger.debug(logTag,"STORE N PUSH : Session Success of Session ID >> "+sessionId);
            sessionId++;
            bytesSent = 0;
            retryCount = 0;
            scanner.setScanTimeout(TIMEOUT_MS);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(callback!=null)
                        callback.onScanStarted();
                }
            };
            runAsync(runnable);


            found = false;
            scanner.startScan(scanCallback);
        }
    };

    /**
     * Fills the shared 16-byte header: byte 0 is 1, bytes 1 to 3 carry the low 24 bits of
     * sessionId, bytes 4 to 7 are fixed values, and bytes 8 to 15 are the first eight bytes of
     * deviceKey. A hex dump is also appended to the log file.
     */
    protected byte[] buildHeader() {
        byte[] header2 = new byte[] {0x01,0x01};
        if(useAlternateHeader)
            header2 = new byte[] {0x01,0x03};

        header[0x00] = 0x01;
        byte[] sessionIdBytes = toThreeBytes(sessionId);
        header[0x01] = sessionIdBytes[0];
        header[0x02] = sessionIdBytes[1];
        header[0x03] = sessionIdBytes[2];
        header[0x04] = 0x01;
        header[0x05] = 0x02;
        header[0x06] = 0x00;
        header[0x07] = 0x0A;
        header[0x08] = deviceKey[0];
        header[0x09] = deviceKey[1];
        header[0x0A] = deviceKey[2];
        header[0x0B] = deviceKey[3];
        header[0x0C] = deviceKey[4];
        header[0x0D] = deviceKey[5];
        header[0x0E] = deviceKey[6];
        header[0x0F] = deviceKey[7];
        Logger.info(logTag, "HEADER DATA ATTACHED :-) :-) :-) :-) ");
        String dataSendToDataBase = "Header data :";
        for (int i = 0; i < header.length; i++) {
            dataSendToDataBase += " " + String.format("%02X", header[i]);
            Logger.info(logTag, "HEADER DATA >>>>> : " + i + ":" + header.length+":::"+header[i]+":"+Integer.toHexString(header[i]));
        }
        FileLogger.append("Store N push OTA Write.txt", dataSendToDataBase);
        Logger.debug(logTag, "sessionID >>> :"+sessionId);

        return header;
    }



    /**
     * Keeps the low 24 bits of v, ordered by the platform's native byte order. On little-endian
     * hardware the most significant byte comes first, so 258 gives 00 01 02; on big-endian
     * hardware the same value gives 02 01 00.
     */
    private static byte[] toThreeBytes(long v) {
        byte[] ret = new byte[3];
        if (ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN)) {
            for (int x = 0; x < 3; x++) {
                ret[x] = (byte)(v % 256);
                v /= 256;
            }
        }
        else {
            for (int x = 2; x >= 0; x--) {
                ret[x] = (byte)(v % 256);
                v /= 256;
            }
        }
        return ret;
    }



    /**
     * Sizes the buffer from the file length cast to int and fills it with one read call. An
     * IOException gives an empty array, which startUpdate rejects with 534.
     */
    protected byte[] readFirmware(File firmware){
        int size = (int) firmware.length();
        byte[] bytes = new byte[size];
        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(firmware))) {
            buf.read(bytes, 0, bytes.length);
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return new byte[0];
        }
        return bytes;
    }




    /**
     * Maps a signed byte to 0..255, for example -1 to 255.
     */
    public static int toUnsignedInt(byte value) {
        return value & 0xFF;
    }

    /**
     * Joins the unpadded lowercase hex of each byte with dots, so {0x0A, 0xFF, 0x01} gives a.ff.1;
     * an empty array gives an empty string.
     */
    protected String bytesToDottedHex(byte[] bytes){
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            builder.append(Integer.toHexString(toUnsignedInt(bytes[i])));
            if(i!=bytes.length-1)
                builder.append(".");
            }

        return builder.toString();
        }


    /**
     * Resolves the address through the system Bluetooth adapter and reports error 902 when the
     * scan recorded no deviceAddress. Otherwise it starts connectGatt 20 ms later on a Timer
     * thread, passing false for auto-connect. A true result only means the attempt was scheduled;
     * its outcome arrives in gattCallback.
     */
    protected boolean connectDevice(String address, boolean isAutoConnect) {

        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        final BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(address);

        if (deviceAddress == null) {
           progressListener.onError(902, "Unable to connect to device. Connectible device not found.");
            Logger.error(logTag,"Unable to connect to device. Connectible device not found.");
            return false;
        }

        if (bluetoothAdapter == null) {
            Logger.error(logTag,"Bluetoooth Adapter is not initialised.");
            return false;
        }

        if (deviceAddress == null) {
            Logger.error(logTag,"Unspecified device address or not valid address.");
            return false;
        }



        Timer timer = new Timer();

        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                remoteDevice.connectGatt(context, false, gattCallback);
            }
        };

        timer.schedule(task,20);
        return true;
    }


    /**
     * Checks that context is set and that key and data are each 16 bytes, then delegates to
     * encryptPacket; a failed check or an exception yields null.
     */
    public byte[] encryptPacketWithPadding(byte[] pktDt, byte[] key) {
        byte[] encryptedValue = null;
        if ((context == null) || (key.length != 16) ) {
            Logger.error(logTag,"Context or network info is null....");
            return encryptedValue;
        }
        else {
            try {
                if( pktDt != null && pktDt.length == 16 )
                    encryptedValue = encryptPacket( pktDt , key ) ;
                else {
                    Logger.error(logTag,"Invalid data @getEncryptedPacketWithPadding() ....");
                    encryptedValue = null;
                }
            } catch (Exception e) {
                Logger.error(logTag,"Something went wrong in AES encryption..." + e);
            }
            return encryptedValue;
        }
    }

    /**
     * Runs the 16-byte block through AesDecrypter.decrypt with the given key and returns that
     * result. A bad context, key or block length, or an exception inside the cipher, gives null.
     */
    public byte[] encryptPacket( byte[] pktDt, byte[] Key ) {
        byte[] decryptedValue = null;
        if ((context == null ) || (Key.length != 16) ) {
            Logger.error(logTag,"Context or network info is null....");
            return decryptedValue;
        }
        if( pktDt != null && pktDt.length == 16 ) {
            try {
                AesDecrypter aes = new AesDecrypter(Key);
                decryptedValue = aes.decrypt(pktDt);

                Logger.debug(logTag, "un encrypted data length:"+decryptedValue.length);
            } catch (Exception e) {
                Logger.error(logTag,"Something went wrong in AES encryption..." + e);
            }
        }
        else
            Logger.error(logTag,"Invalid data @getEncryptedPacket() ....");

        return decryptedValue;
    }

    /**
     * Stops the current scan and the push service; a failure to stop the service is ignored, and
     * the result is always 0.
     */
    public int onGattDisconnected() {
        Logger.verbose(logTag," GATT DISCONNECTED || GATT DISCONNECTED::::::");
        if (scanner != null&&scanCallback!=null) {
            Logger.verbose(logTag," GATT DISCONNECTED || GATT DISCONNECTED::::::"+scanner);
                scanner.stopScan(scanCallback);
        }
        try {
            context.stopService(new Intent(context, WiSeCustomStorePushBleService.class));
        }catch (Exception e){

        }
        return 0;
    }


    /**
     * If the pushed data reached the end of the image, the update completes. Otherwise the device
     * is asked for its status, and statusCallback decides whether the next session or a retry
     * follows.
     */
    @Override
    public void onStatusReceived(byte[] statusResponse) {
        if (currentIndex >= firmwareBytes.length) {
            byteInterval = 1;
            bytesSent = 0;
            progressListener.onComplete();
            return;
        }
        Logger.error(logTag, "BYTE INTERVAL ?D? >>>> "+byteInterval+"::"+bytesSent+":");
        byteInterval = 1;
        StatusRequester statusRequester = new StatusRequester(context);
        statusRequester.requestStatus(meshDevice,statusCallback,0);

    }
    @Override
    public void onDeviceDisconnected() {
        if(retryCount<3){
            retryCount++;
            scanner.setScanTimeout(TIMEOUT_MS);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(callback!=null)
                        callback.onScanStarted();
                }
            };
            runAsync(runnable);
            byteInterval = 1;
            currentIndex = sessionStartIndex;
            found = false;
            scanner.startScan(scanCallback);
        }else{
            Logger.error(logTag, "DEVICE UNEXPECTEDLY DISCONNECTED....DEVICE UNEXPECTEDLY DISCONNECTED....DEVICE UNEXPECTEDLY DISCONNECTED....");
            progressListener.onError(1013, "Bluetooth Gatt got disconnected");
        }
    }

    @Override
    public void onGattClosed(BluetoothGatt newGatt) {

    }

    @Override
    public void onGattConnected(BluetoothGatt newGatt) {

    }

    // Each output byte is decoded from two ASCII hex characters of the image;
    // after every second decoded byte the next 12 input bytes are skipped.
    // An image that fails decoding is reported to the caller and gives null.
    protected byte[] nextPacket() {
        // Each call allocates a new 16-byte buffer, so a packet returned earlier is not
        // overwritten. The loop stops early at the end of the image and leaves the rest zero. A
        // full packet consumes 128 input bytes, so starting from index 29 it ends at 157.
        packetBuffer = new byte[16];
        int j = 0;
        for (int i = 0; i < 16 && currentIndex < firmwareBytes.length; i+=1) {
                // Integer.toHexString followed by parseInt gives back the byte's value when it is
                // 0 to 127. A byte with the high bit set becomes eight hex digits, which overflow
                // parseInt and fall into the catch.
                String valString = Integer.toHexString(firmwareBytes[currentIndex]);
                byte byteValue;
                try {
                    int fineIntValue = Integer.parseInt(valString, 16);
                    // Turns the character code into a digit: up to '9' it subtracts '0', above
                    // that it subtracts 'A' - 10, so 'F' (70) gives 15 and '3' gives 3.
                    if (fineIntValue <= 9 + '0')
                        fineIntValue -= '0';
                    else
                        fineIntValue -= ('A' - 10);

                    fineIntValue = (fineIntValue << 4) & 0xF0;


                    // Reading currentIndex + 1 throws when the image ends one byte after
                    // currentIndex, and that case is also reported as a corrupted file.
                    valString = Integer.toHexString(firmwareBytes[currentIndex + 1]);
                    int fineIntValue1 = Integer.parseInt(valString , 16);
                    if (fineIntValue1 <= 9 + '0')
                        fineIntValue1 -= '0';
                    else
                        fineIntValue1 -= ('A' - 10);

                    // The first character forms the high nibble and the second the low one; '3'
                    // then 'F' gives 0x30 | 0x0F = 0x3F.
                    fineIntValue = fineIntValue | (fineIntValue1 & 0x0F);
                    byteValue = (byte) (fineIntValue);
                    currentIndex += 2;
                    bytesSent++;
                    packetBuffer[i] = byteValue;
                    j++;
                    if (j == 2) {
                        currentIndex += 12;
                        j = 0;
                    }
                }
                catch (Exception e){
                    Logger.error(logTag,"Ota file is corrupted. Please select a valid image file.");
                    // A decoding failure stops the scan and push service before reporting error
                    // 534 and returning null; both callers stop when they see null.
                    onGattDisconnected();
                    progressListener.onError(534, "Ota file is corrupted. Please select a valid image file.");
                    return null;
                }

        }
        // The hex string serves only the verbose log; each byte is padded to two digits.
        String packetString = "";
        for(int i = 0; i < packetBuffer.length ; i++){
            StringBuilder s = new StringBuilder();
            s.append(Integer.toHexString(((packetBuffer[i]) & 0xff)));
            if(s.length() < 2)
                s.insert(0,'0');
            packetString+=s.toString();
        }

        Logger.verbose(logTag," DATA BYTES || DATA BYTES || DATA BYTES "+packetString);

        return packetBuffer;
    }

    /**
     * Reads offsets 9 to 24 inclusive, so the record must be at least 25 bytes long; each byte is
     * printed as two lowercase hex digits.
     */
    private String extractDeviceKey(byte[] data){
        int index = 9;
        StringBuilder deviceKeyBuilder = new StringBuilder();

        for (int j = index; j <= 24; j++) {
            deviceKeyBuilder.append(String.format("%02x", (data[j]&0xff)));
        }

        return deviceKeyBuilder.toString();
    }

}
