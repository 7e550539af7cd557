/*
 * Stand-in for the BLE devices around the phone (mesh lights, sensors, bridges, beacons, OTA targets,
 * thermometer tags), which can't be had. It plays them on Robolectric's Bluetooth shadows, the host's radio:
 *   - hears what the SDK advertises (ShadowBluetoothLeAdvertiser.getLastAdvertisingData, watched by a
 *     radio thread every few milliseconds so that each advert of the SDK is caught while it runs), decodes
 *     it with the network key the app holds (MeshFrames, on the SDK's own AesDecrypter / CrcCalculator) and
 *     hands each command to the node of its mesh id, or group command to the nodes of the group;
 *   - puts the nodes' records on the air: ScanResults delivered, on the main thread as Android does, to
 *     every ScanCallback of an active scan of ShadowBluetoothLeScanner that their filters let through (and
 *     to legacy LeScanCallbacks). Status answers stay on the air for a while and are repeated, as a node
 *     repeats them; beacons, pairing-mode devices, OTA targets, sensor and thermometer reports and the
 *     lights' reports of the beacons they listen to and hear are advertised periodically;
 *   - answers GATT connections to pairing-mode devices and OTA targets (GattPeer);
 *   - in pump(), on the main thread, runs the SDK services the app started (Robolectric only records
 *     startService) and idles the main looper, so the broadcasts of the scan service reach their
 *     receivers.
 * install() also opens the gates the SDK checks first: Bluetooth LE feature, adapter on, multiple
 * advertisement supported, location providers on, Bluetooth and location permissions granted.
 *
 * Tests: DeviceStandIn air = DeviceStandIn.install(context, networkId, networkKey, networkType);
 *        MeshLight light = air.addLight(5); ... run the SDK job ...; air.pumpUntil(() -> light.isOn(), 3000);
 *        air.uninstall();
 * The program's start: DeviceStandIn.install(context).addDemoDevices(); without setNetwork the devices play
 * on the network the SDK is initialized with (WiseConnect.getNetworkInfo), or the first pairing gives.
 */
package com.evrabex.wiseconnect.stub;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public final class DeviceStandIn {

    private static volatile DeviceStandIn current;

    final Application context;
    final BluetoothAdapter adapter;
    volatile int networkId;
    volatile byte[] networkKey;
    volatile int networkType;

    final Map<Integer, MeshNode> nodes = Collections.synchronizedMap(new LinkedHashMap<Integer, MeshNode>());
    final List<Beacon> beacons = new CopyOnWriteArrayList<>();
    final List<PairingDevice> pairingDevices = new CopyOnWriteArrayList<>();
    final List<OtaTarget> otaTargets = new CopyOnWriteArrayList<>();
    final List<Thermometer> thermometers = new CopyOnWriteArrayList<>();
    final Map<Object, Long> lastAdvertised = Collections.synchronizedMap(new IdentityHashMap<Object, Long>());
    final List<OnAir> onAir = new ArrayList<>();
    final List<Timed> timed = new ArrayList<>();
    final List<byte[]> heardAdverts = Collections.synchronizedList(new ArrayList<byte[]>());
    final List<MeshFrames.Command> heardCommands = Collections.synchronizedList(new ArrayList<MeshFrames.Command>());
    final Object cycleLock = new Object();
    /** Records waiting for the main thread, where Android delivers scan results; a newer one of a source wins. */
    private final LinkedHashMap<Object, OnAir> outbox = new LinkedHashMap<>();
    private boolean drainPosted;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable drain = new Runnable() {
        @Override
        public void run() {
            List<OnAir> batch;
            synchronized (outbox) {
                batch = new ArrayList<>(outbox.values());
                outbox.clear();
                drainPosted = false;
            }
            send(batch);
        }
    };
    private AdvertiseData lastSeen;
    private long lastNetworkLookup;
    private int statusCounter;
    private int nextAddress = 1;

    /** How long a status answer stays on the air, and how often it is repeated meanwhile. */
    volatile long statusAirTimeMs = 2000;
    volatile long statusRepeatMs = 100;
    /** Interval of the periodic adverts (beacons, pairing-mode devices, OTA targets). */
    volatile long advertIntervalMs = 200;
    volatile boolean runServices = true;
    /** When set, a command for a mesh id no node has makes a light of that id (the app's stored devices). */
    volatile boolean adoptUnknownNodes;
    volatile boolean verbose = Boolean.getBoolean("devices.verbose");

    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final IdentityHashMap<Intent, Integer> startsHandled = new IdentityHashMap<>();
    private int startId;

    private volatile boolean running;
    private Thread radio;

    private DeviceStandIn(Application context) {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Installs the devices on the current Robolectric environment, with no network yet (see setNetwork). */
    public static synchronized DeviceStandIn install(Context context) {
        if (current != null) {
            current.uninstall();
        }
        Application application = (Application) context.getApplicationContext();
        openGates(application);
        DeviceStandIn standIn = new DeviceStandIn(application);
        current = standIn;
        standIn.start();
        return standIn;
    }

    /** Installs the devices on the network the app holds: its id, 16-byte key and network type (phone id). */
    public static DeviceStandIn install(Context context, long networkId, byte[] networkKey, int networkType) {
        DeviceStandIn standIn = install(context);
        standIn.setNetwork(networkId, networkKey, networkType);
        return standIn;
    }

    /** The installed stand-in, or null. */
    public static DeviceStandIn get() {
        return current;
    }

    /** The network to play on; a networkType of -1 is taken from the first command heard. */
    public void setNetwork(long networkId, byte[] networkKey, int networkType) {
        if (networkKey == null || networkKey.length != 16) {
            throw new IllegalArgumentException("network key must be 16 bytes");
        }
        this.networkId = (int) networkId;
        this.networkKey = networkKey.clone();
        this.networkType = networkType;
    }

    private static void openGates(Application application) {
        ShadowPackageManager packageManager = Shadow.extract(application.getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        packageManager.setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        shadowAdapter.setEnabled(true);
        shadowAdapter.setIsMultipleAdvertisementSupported(true);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            ShadowLocationManager shadowLocation = Shadow.extract(locationManager);
            if (!locationManager.isLocationEnabled()) {
                shadowLocation.setLocationEnabled(true);
            }
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider)) {
                    shadowLocation.setProviderEnabled(provider, true);
                }
            }
        }
        ShadowApplication shadowApplication = Shadow.extract(application);
        shadowApplication.grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void start() {
        running = true;
        radio = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    // A new Robolectric environment (next test) has a new default adapter: this one is gone.
                    if (BluetoothAdapter.getDefaultAdapter() != adapter) {
                        running = false;
                        break;
                    }
                    try {
                        cycle();
                    } catch (Throwable t) {
                        log("radio cycle failed: " + t);
                    }
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, "device stand-in radio");
        radio.setDaemon(true);
        radio.start();
    }

    /** Stops the radio and takes every device off the air. */
    public synchronized void uninstall() {
        running = false;
        Thread thread = radio;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (PairingDevice device : pairingDevices) {
            device.detach();
        }
        for (OtaTarget target : otaTargets) {
            target.detach();
        }
        synchronized (onAir) {
            onAir.clear();
        }
        synchronized (outbox) {
            outbox.clear();
        }
        mainHandler.removeCallbacks(drain);
        synchronized (timed) {
            timed.clear();
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                log("service destroy failed: " + e);
            }
        }
        services.clear();
        synchronized (DeviceStandIn.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    // ---------------------------------------------------------------- devices

    String newAddress(int prefix) {
        int n;
        synchronized (this) {
            n = nextAddress++;
        }
        return String.format("C0:DE:%02X:00:%02X:%02X", prefix & 0xFF, (n >> 8) & 0xFF, n & 0xFF);
    }

    BluetoothDevice bluetoothDevice(String mac, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        if (name != null) {
            ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
            shadowDevice.setName(name);
        }
        return device;
    }

    /** A provisioned light with the mesh id, answering on the mesh. */
    public MeshLight addLight(int meshId) {
        return addLight(meshId, String.format("C0:DE:01:00:%02X:%02X", (meshId >> 8) & 0xFF, meshId & 0xFF));
    }

    public MeshLight addLight(int meshId, String mac) {
        MeshLight light = new MeshLight(this, meshId, mac);
        nodes.put(meshId, light);
        return light;
    }

    /** A provisioned sensor with the mesh id: acknowledges commands and reports its data bytes. */
    public MeshSensor addSensor(int meshId) {
        MeshSensor sensor = new MeshSensor(this, meshId,
                String.format("C0:DE:02:00:%02X:%02X", (meshId >> 8) & 0xFF, meshId & 0xFF));
        nodes.put(meshId, sensor);
        return sensor;
    }

    /** A provisioned bridge with the mesh id: acknowledges commands and answers the status read with its state. */
    public MeshBridge addMeshBridge(int meshId) {
        MeshBridge bridge = new MeshBridge(this, meshId,
                String.format("C0:DE:06:00:%02X:%02X", (meshId >> 8) & 0xFF, meshId & 0xFF));
        nodes.put(meshId, bridge);
        return bridge;
    }

    public MeshNode node(int meshId) {
        return nodes.get(meshId);
    }

    public MeshLight light(int meshId) {
        MeshNode node = nodes.get(meshId);
        return node instanceof MeshLight ? (MeshLight) node : null;
    }

    public void removeNode(int meshId) {
        nodes.remove(meshId);
    }

    /** A stand-alone iBeacon (uuid as 32 hex digits, dashes allowed). */
    public Beacon addBeacon(String uuidHex, int major, int minor, int txPower) {
        Beacon beacon = new Beacon(this, newAddress(3), MeshFrames.hexToBytes(uuidHex), major, minor, txPower);
        putBeacon(beacon);
        return beacon;
    }

    void putBeacon(Beacon beacon) {
        if (beacon != null && !beacons.contains(beacon)) {
            beacons.add(beacon);
        }
    }

    public void removeBeacon(Beacon beacon) {
        if (beacon != null) {
            beacons.remove(beacon);
        }
    }

    /** A thermometer tag advertising its payload bytes. */
    public Thermometer addThermometer() {
        Thermometer thermometer = new Thermometer(newAddress(5));
        thermometers.add(thermometer);
        return thermometer;
    }

    /**
     * A light in pairing mode: advertises the commissioning record and answers the pairing service.
     * uuidHex is its 16-byte uuid as 32 hex digits; name is its BLE name.
     */
    public PairingDevice addUnprovisionedLight(String uuidHex, int deviceTypeId, String name) {
        String mac = newAddress(4);
        PairingDevice device = new PairingDevice(this, mac, MeshFrames.hexToBytes(uuidHex), deviceTypeId, name);
        device.attach(bluetoothDevice(mac, name));
        pairingDevices.add(device);
        return device;
    }

    /** A bridge in pairing mode (type ids 13001-13999 or 1505): also answers the configuration chunks. */
    public PairingDevice addBridge(String uuidHex, int deviceTypeId, String name) {
        return addUnprovisionedLight(uuidHex, deviceTypeId, name);
    }

    /** The provisioned light of the mesh id (added when missing) waiting for an update under the uuid. */
    public OtaTarget addOtaTarget(int meshId, String uuidHex, int deviceTypeId) {
        MeshLight light = light(meshId);
        if (light == null) {
            light = addLight(meshId);
        }
        OtaTarget target = new OtaTarget(this, light.mac, MeshFrames.hexToBytes(uuidHex), meshId, deviceTypeId);
        target.attach(bluetoothDevice(light.mac, null));
        otaTargets.add(target);
        return target;
    }

    void onProvisioned(PairingDevice device) {
        log("provisioned " + device.mac);
        // On the start host the app makes its network at run time: the first pairing tells it.
        if (networkKey == null && device.learnedNetworkId > 0) {
            setNetwork(device.learnedNetworkId, device.learnedKey, -1);
        }
        int meshId = device.meshIdAfterPairing > 0 ? device.meshIdAfterPairing : device.learnedMeshId;
        if (meshId > 0 && !nodes.containsKey(meshId)) {
            addLight(meshId, device.mac);
        }
    }

    /**
     * The devices the program's start finds around it: two lights and a bridge waiting to be paired,
     * and a stand-alone beacon. Paired devices join the mesh with the id the app gives them, and the
     * devices the app already knows answer as lights of their mesh ids.
     */
    public DeviceStandIn addDemoDevices() {
        adoptUnknownNodes = true;
        addUnprovisionedLight("5e1f0000000000000000000000000001", 1015, "Mesh Bulb");
        addUnprovisionedLight("5e1f0000000000000000000000000002", 1005, "Mesh Tube");
        addBridge("5e1f0000000000000000000000000003", 13001, "Mesh Bridge").addSsid("office", 70).addSsid("lab", 45);
        addBeacon("5e1f00000000000000000000000000b1", 1, 1, -59);
        return this;
    }

    // ---------------------------------------------------------------- what was heard

    /** The manufacturer data (0x0197 payloads and any other) of every advert the SDK made, oldest first. */
    public List<byte[]> getHeardAdverts() {
        synchronized (heardAdverts) {
            return new ArrayList<>(heardAdverts);
        }
    }

    /** The decrypted 16-byte blocks of every command heard on the network, oldest first. */
    public List<byte[]> getHeardBlocks() {
        List<byte[]> blocks = new ArrayList<>();
        synchronized (heardCommands) {
            for (MeshFrames.Command command : heardCommands) {
                blocks.add(command.block.clone());
            }
        }
        return blocks;
    }

    public int getHeardCommandCount() {
        return heardCommands.size();
    }

    // ---------------------------------------------------------------- settings

    public void setStatusAirTime(long airTimeMs, long repeatMs) {
        statusAirTimeMs = airTimeMs;
        statusRepeatMs = repeatMs;
    }

    public void setAdvertInterval(long intervalMs) {
        advertIntervalMs = intervalMs;
    }

    /** Whether a command for an unknown mesh id makes a light of that id (off by default). */
    public void setAdoptUnknownNodes(boolean adoptUnknownNodes) {
        this.adoptUnknownNodes = adoptUnknownNodes;
    }

    /** Whether pump() runs the SDK services the app started (on by default). */
    public void setRunServices(boolean runServices) {
        this.runServices = runServices;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    // ---------------------------------------------------------------- pumping

    /**
     * Processes what is pending now: adverts of the SDK not yet heard, answers and adverts due, GATT
     * events due. On the main thread it also runs the SDK services started since, and idles the main
     * looper. The radio thread does the same on its own every few milliseconds, but for the services and
     * the looper. Returns the number of commands heard so far.
     */
    public int pump() {
        cycle();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (runServices) {
                runStartedServices();
            }
            ShadowLooper.idleMainLooper();
        }
        return heardCommands.size();
    }

    /** Pumps for the time, letting the main looper's clock follow the real one. */
    public void pumpFor(long millis) {
        pumpUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return false;
            }
        }, millis);
    }

    /** Pumps until the condition holds or the time is up; returns whether it holds. */
    public boolean pumpUntil(BooleanSupplier condition, long timeoutMs) {
        long start = System.currentTimeMillis();
        long last = start;
        boolean main = Looper.myLooper() == Looper.getMainLooper();
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            long now = System.currentTimeMillis();
            if (now - start >= timeoutMs) {
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
            if (main) {
                long elapsed = System.currentTimeMillis() - last;
                last += elapsed;
                ShadowLooper.idleMainLooper(elapsed, TimeUnit.MILLISECONDS);
            }
        }
    }

    void cycle() {
        synchronized (cycleLock) {
            long now = System.currentTimeMillis();
            if (networkKey == null && now - lastNetworkLookup > 500) {
                lastNetworkLookup = now;
                adoptSdkNetwork();
            }
            hearAdvert();
            runTimed(now);
            deliver(due(now));
        }
    }

    /**
     * Without a network of its own, the stand-in plays on the one the SDK was initialized with
     * (WiseConnect.getNetworkInfo), the network the app holds. Looked up by name, as the SDK's entry class
     * may not be built yet.
     */
    private void adoptSdkNetwork() {
        try {
            Object info = Class.forName("com.evrabex.wiseconnect.WiseConnect").getMethod("getNetworkInfo").invoke(null);
            if (info == null) {
                return;
            }
            long id = ((Number) info.getClass().getMethod("getNetworkId").invoke(info)).longValue();
            byte[] key = (byte[]) info.getClass().getMethod("getNetworkKey").invoke(info);
            int type = ((Number) info.getClass().getMethod("getNetworkType").invoke(info)).intValue();
            if (key != null && key.length == 16) {
                setNetwork(id, key, type);
                log("playing on the SDK's network " + id);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // not built or not initialized yet
        }
    }

    private void hearAdvert() {
        BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            return;
        }
        ShadowBluetoothLeAdvertiser shadowAdvertiser = Shadow.extract(advertiser);
        AdvertiseData data = shadowAdvertiser.getLastAdvertisingData();
        if (data == null || data == lastSeen) {
            return;
        }
        lastSeen = data;
        SparseArray<byte[]> manufacturerData = data.getManufacturerSpecificData();
        for (int i = 0; manufacturerData != null && i < manufacturerData.size(); i++) {
            byte[] payload = manufacturerData.valueAt(i);
            if (payload == null) {
                continue;
            }
            heardAdverts.add(payload.clone());
            byte[] key = networkKey;
            if (key == null) {
                continue;
            }
            MeshFrames.Command command = MeshFrames.decode(payload, networkId, key);
            log("heard " + MeshFrames.hex(payload) + (command == null ? " (not for this network)" : " " + command));
            if (command != null) {
                if (networkType < 0) {
                    networkType = command.networkType;
                }
                heardCommands.add(command);
                route(command);
            }
        }
    }

    private void route(MeshFrames.Command command) {
        List<MeshNode> all;
        synchronized (nodes) {
            all = new ArrayList<>(nodes.values());
        }
        if (command.isBroadcast()) {
            int group = command.groupId();
            for (MeshNode node : all) {
                // Group 127, the mesh's broadcast id that no group takes (GroupPresenter skips it), is every node.
                if (group == 0xFFFF || group == MeshFrames.BROADCAST_ID || node.isInGroup(group)) {
                    node.onGroupCommand(command);
                }
            }
            return;
        }
        MeshNode node = nodes.get(command.target);
        if (node == null && adoptUnknownNodes && command.target > 0) {
            node = addLight(command.target);
        }
        if (node != null) {
            node.onCommand(command);
        }
    }

    /** Puts the node's answer to the command on the air, in place of its earlier answer. */
    void sendStatus(MeshNode node, MeshFrames.Command command, byte[] status) {
        sendStatus(MeshFrames.TYPE_STATUS, node.meshId, node.mac, command.source, command.sequence, status);
    }

    /** Puts a status-layout record of the type from the mesh id on the air, in place of its earlier one. */
    void sendStatus(int type, int meshId, String mac, int source, int sequence, byte[] status) {
        byte[] key = networkKey;
        if (key == null) {
            return;
        }
        int counter;
        synchronized (this) {
            counter = statusCounter = (statusCounter + 1) & 0xFF;
        }
        byte[] record = MeshFrames.statusRecord(type, networkId, networkType, key, meshId, source, sequence, counter,
                status);
        putOnAir("status:" + meshId, record, bluetoothDevice(mac, null), false, -50, statusAirTimeMs, statusRepeatMs);
    }

    /** A record the devices put on the air for a while (key: a newer record of the same key replaces it). */
    void putOnAir(String key, byte[] record, BluetoothDevice device, boolean connectable, int rssi, long airTimeMs,
                  long repeatMs) {
        OnAir entry = new OnAir();
        entry.source = key;
        entry.key = key;
        entry.record = record;
        entry.device = device;
        entry.connectable = connectable;
        entry.rssi = rssi;
        entry.until = System.currentTimeMillis() + airTimeMs;
        entry.repeatMs = repeatMs;
        synchronized (onAir) {
            for (int i = onAir.size() - 1; i >= 0; i--) {
                if (onAir.get(i).key.equals(key)) {
                    onAir.remove(i);
                }
            }
            onAir.add(entry);
        }
    }

    /** Runs the task on the radio thread (or the next pump) after the delay. */
    void later(long delayMs, Runnable task) {
        Timed entry = new Timed();
        entry.at = System.currentTimeMillis() + delayMs;
        entry.task = task;
        synchronized (timed) {
            timed.add(entry);
        }
    }

    private void runTimed(long now) {
        List<Runnable> due = new ArrayList<>();
        synchronized (timed) {
            for (int i = 0; i < timed.size(); ) {
                if (timed.get(i).at <= now) {
                    due.add(timed.remove(i).task);
                } else {
                    i++;
                }
            }
        }
        for (Runnable task : due) {
            try {
                task.run();
            } catch (RuntimeException e) {
                log("device task failed: " + e);
            }
        }
    }

    private boolean periodic(Object source, long now, long interval) {
        Long last = lastAdvertised.get(source);
        if (last != null && now - last < interval) {
            return false;
        }
        lastAdvertised.put(source, now);
        return true;
    }

    /** The records to send in this cycle. */
    private List<OnAir> due(long now) {
        List<OnAir> out = new ArrayList<>();
        synchronized (onAir) {
            for (int i = onAir.size() - 1; i >= 0; i--) {
                if (onAir.get(i).until < now) {
                    onAir.remove(i);
                }
            }
            for (OnAir entry : onAir) {
                if (entry.lastSent == 0 || now - entry.lastSent >= entry.repeatMs) {
                    entry.lastSent = now;
                    out.add(entry);
                }
            }
        }
        long interval = advertIntervalMs;
        for (Beacon beacon : beacons) {
            if (periodic(beacon, now, interval)) {
                out.add(OnAir.of(beacon, beacon.record(), bluetoothDevice(beacon.mac, null), false, beacon.rssi));
            }
        }
        for (PairingDevice device : pairingDevices) {
            if (device.isOnAir(now) && periodic(device, now, interval)) {
                out.add(OnAir.of(device, device.record(), device.device, true, device.rssi));
            }
        }
        for (OtaTarget target : otaTargets) {
            if (target.advertising && periodic(target, now, interval)) {
                out.add(OnAir.of(target, target.record(), target.device, true, target.rssi));
            }
        }
        for (Thermometer thermometer : thermometers) {
            byte[] report = thermometer.dueReport(now);
            if (report != null) {
                out.add(OnAir.of(thermometer, report, bluetoothDevice(thermometer.mac, null), false, thermometer.rssi));
            }
        }
        byte[] key = networkKey;
        if (key != null) {
            List<MeshNode> all;
            synchronized (nodes) {
                all = new ArrayList<>(nodes.values());
            }
            for (MeshNode node : all) {
                if (node instanceof MeshSensor) {
                    byte[] report = ((MeshSensor) node).dueReport(now, networkId, networkType, key);
                    if (report != null) {
                        out.add(OnAir.of(node, report, bluetoothDevice(node.mac, null), false, -50));
                    }
                }
                if (node instanceof MeshLight && !node.silent) {
                    for (Map.Entry<Beacon, byte[]> report : ((MeshLight) node).beaconReports().entrySet()) {
                        if (periodic(report.getKey(), now, interval)) {
                            out.add(OnAir.of(report.getKey(), MeshFrames.statusRecord(MeshFrames.TYPE_STATUS, networkId,
                                    networkType, key, node.meshId, networkType, 0, 0, report.getValue()),
                                    bluetoothDevice(node.mac, null), false, -50));
                        }
                    }
                }
            }
        }
        return out;
    }

    /** Sends the records now on the main thread, else queues them for it. */
    private void deliver(List<OnAir> records) {
        if (records.isEmpty()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            send(records);
            return;
        }
        synchronized (outbox) {
            for (OnAir entry : records) {
                outbox.put(entry.source, entry);
            }
            if (drainPosted) {
                return;
            }
            drainPosted = true;
        }
        mainHandler.post(drain);
    }

    private void send(List<OnAir> records) {
        if (records.isEmpty()) {
            return;
        }
        List<ScanCallback> callbacks = new ArrayList<>();
        List<List<ScanFilter>> filters = new ArrayList<>();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
            List<ShadowBluetoothLeScanner.ScanParams> scans;
            try {
                scans = new ArrayList<>(shadowScanner.getActiveScans());
            } catch (RuntimeException e) {
                // The SDK started or stopped a scan meanwhile; the records go out in the next cycle.
                scans = new ArrayList<>();
            }
            for (ShadowBluetoothLeScanner.ScanParams params : scans) {
                if (params != null && params.scanCallback() != null) {
                    callbacks.add(params.scanCallback());
                    filters.add(params.scanFilters());
                }
            }
        }
        List<BluetoothAdapter.LeScanCallback> leCallbacks = new ArrayList<>();
        try {
            ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
            leCallbacks.addAll(shadowAdapter.getLeScanCallbacks());
        } catch (RuntimeException e) {
            // as above
        }
        if (callbacks.isEmpty() && leCallbacks.isEmpty()) {
            return;
        }
        for (OnAir entry : records) {
            ScanResult result = new ScanResult(entry.device, (entry.connectable ? 0x01 : 0) | 0x10, 1, 0, 255, 127,
                    entry.rssi, 0, ScanRecord.parseFromBytes(entry.record), SystemClock.elapsedRealtimeNanos());
            for (int i = 0; i < callbacks.size(); i++) {
                if (passes(filters.get(i), result)) {
                    callbacks.get(i).onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            for (BluetoothAdapter.LeScanCallback leCallback : leCallbacks) {
                leCallback.onLeScan(entry.device, entry.rssi, entry.record.clone());
            }
        }
    }

    private static boolean passes(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter == null || filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** Runs each SDK service start that Robolectric recorded and nobody ran yet (main thread only). */
    private void runStartedServices() {
        // A service that stopped itself is destroyed at once, as Android does.
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            if (((ShadowService) Shadow.extract(controller.get())).isStoppedBySelf()) {
                controller.destroy();
                it.remove();
            }
        }
        ShadowApplication shadowApplication = Shadow.extract(context);
        List<Intent> started = shadowApplication.getAllStartedServices();
        IdentityHashMap<Intent, Integer> seen = new IdentityHashMap<>();
        for (Intent intent : started) {
            int count = seen.containsKey(intent) ? seen.get(intent) + 1 : 1;
            seen.put(intent, count);
            Integer handled = startsHandled.get(intent);
            if (handled != null && handled >= count) {
                continue;
            }
            startsHandled.put(intent, count);
            ComponentName component = intent.getComponent();
            if (component == null || !component.getClassName().startsWith("com.evrabex.wiseconnect.")) {
                continue;
            }
            startService(component.getClassName(), intent);
        }
        startsHandled.keySet().retainAll(seen.keySet());
        for (Map.Entry<Intent, Integer> entry : startsHandled.entrySet()) {
            entry.setValue(Math.min(entry.getValue(), seen.get(entry.getKey())));
        }
    }

    private void startService(String className, Intent intent) {
        Class<? extends Service> type;
        try {
            type = Class.forName(className, true, context.getClassLoader()).asSubclass(Service.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            log("no service " + className);
            return;
        }
        ServiceController<? extends Service> controller = services.get(type);
        try {
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            log("ran service " + className);
        } catch (RuntimeException e) {
            log("service " + className + " failed: " + e);
        }
    }

    void log(String message) {
        if (verbose) {
            System.out.println("[devices] " + message);
        }
    }

    static final class OnAir {
        Object source;
        String key;
        byte[] record;
        BluetoothDevice device;
        boolean connectable;
        int rssi;
        long until;
        long repeatMs;
        long lastSent;

        static OnAir of(Object source, byte[] record, BluetoothDevice device, boolean connectable, int rssi) {
            OnAir entry = new OnAir();
            entry.source = source;
            entry.key = "";
            entry.record = record;
            entry.device = device;
            entry.connectable = connectable;
            entry.rssi = rssi;
            return entry;
        }
    }

    static final class Timed {
        long at;
        Runnable task;
    }
}
