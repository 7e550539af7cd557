/*
 * Stand-in for an unprovisioned mesh device in pairing mode (a light, or a bridge), which can't be had.
 * On the air it advertises the commissioning record (company 0x9701, see MeshFrames) with its uuid, type id
 * and name. Over GATT it answers what WiSeSecuredPairingService asks of a peer:
 *   service 0000feb5-...: name d4d4..., model d6d6..., version d5d5... (read; 3 code bytes each);
 *   service f0f0...: command f1f1... (write) and data f2f2... (write, read, notify);
 *   service b0b0...: pairing code b1b1... (write, read).
 * A data write reads back as written (the pairing and bridge configuration frames are checked that way);
 * the bridge's closing pattern {82,83,84,86}x4 is also sent back as a notification; a settings frame
 * asking for settings version 3 (0x0B 0x08 3) gets the 0B 0C <children> notification; the SSID scan
 * pattern {16,17,18,19}x4 gets the count notification (count at [4], CRC of the list at [10],[9]) and
 * each following chunk request the next chunk ([3] = length << 1 | last, text from [4]), under the secure
 * key when one is set. The final write [50] on the command characteristic (or the bridge's closing
 * notification) provisions it: it stops advertising and joins the mesh as a light, with the mesh id it was
 * given (joinMeshAs) or else the device id of the pairing frames (PayloadEncryptor: op 0x02 / 0x12 carry the
 * network id at [3..4], the device id at [5..6] and key bytes 0-8 at [7..15]; op 0x03 / 0x13 key bytes
 * 9-15 at [7..13]), which it keeps as learned. A provisioned device is off the air and takes no connection,
 * until powerCycle(): for AWAKE_MS then it advertises its record as paired ([7] = 1) and takes a connection,
 * and a bridge reads the reconfiguration frames (mode 14) under the network key it learned.
 */
package com.evrabex.wiseconnect.stub;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.CrcCalculator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PairingDevice extends GattPeer {

    static final UUID BLE_SERVICE = UUID.fromString("0000feb5-0000-1000-8000-00805f9b34fb");
    static final UUID NAME = UUID.fromString("d4d4d4d4-d4d4-d4d4-d4d4-d4d4d4d4d4d4");
    static final UUID VERSION = UUID.fromString("d5d5d5d5-d5d5-d5d5-d5d5-d5d5d5d5d5d5");
    static final UUID MODEL = UUID.fromString("d6d6d6d6-d6d6-d6d6-d6d6-d6d6d6d6d6d6");
    static final UUID COMMAND_SERVICE = UUID.fromString("f0f0f0f0-f0f0-f0f0-f0f0-f0f0f0f0f0f0");
    static final UUID COMMAND = UUID.fromString("f1f1f1f1-f1f1-f1f1-f1f1-f1f1f1f1f1f1");
    static final UUID DATA = UUID.fromString("f2f2f2f2-f2f2-f2f2-f2f2-f2f2f2f2f2f2");
    static final UUID PAIRING_SERVICE = UUID.fromString("b0b0b0b0-b0b0-b0b0-b0b0-b0b0b0b0b0b0");
    static final UUID PAIRING_CODE = UUID.fromString("b1b1b1b1-b1b1-b1b1-b1b1-b1b1b1b1b1b1");

    static final byte[] BRIDGE_PATTERN = {82, 83, 84, 86, 82, 83, 84, 86, 82, 83, 84, 86, 82, 83, 84, 86};
    static final byte[] SSID_PATTERN = {16, 17, 18, 19, 16, 17, 18, 19, 16, 17, 18, 19, 16, 17, 18, 19};
    static final int FINISH = 50;
    static final long AWAKE_MS = 60000;

    final byte[] uuid;
    final int deviceTypeId;
    final String bleName;
    byte[] nameCode = {1, 0, 0};
    byte[] modelCode = {1, 0, 0};
    byte[] versionCode = {1, 0, 0};
    boolean secured;
    /** The key the phone secures the frames with (the device's label key); null: frames in the clear. */
    volatile byte[] secureKey;
    /** The key a bridge's configuration frames are encrypted with, when not the secure key. */
    volatile byte[] bridgeKey;
    /** Mesh id to join the mesh with once provisioned (0: stays off the mesh). */
    volatile int meshIdAfterPairing;
    volatile boolean provisioned;
    /** Until when (wall clock) a provisioned device advertises and takes connections after a power cycle. */
    volatile long awakeUntil;
    volatile int childCount;
    final List<String[]> ssids = new ArrayList<>();
    final List<Integer> commands = Collections.synchronizedList(new ArrayList<Integer>());
    final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
    volatile int rssi = -55;
    volatile int learnedNetworkId = -1;
    volatile int learnedMeshId = -1;
    final byte[] learnedKey = new byte[16];

    private byte[] ssidText;
    private int ssidOffset = -1;
    private boolean ssidChunkRequested;

    PairingDevice(DeviceStandIn air, String mac, byte[] uuid, int deviceTypeId, String bleName) {
        super(air, mac);
        this.uuid = uuid.clone();
        this.deviceTypeId = deviceTypeId;
        this.bleName = bleName;
    }

    public boolean isBridge() {
        return (deviceTypeId >= 13001 && deviceTypeId <= 13999) || deviceTypeId == 1505;
    }

    public PairingDevice setSecureKey(byte[] secureKey) {
        this.secureKey = secureKey == null ? null : secureKey.clone();
        this.secured = secureKey != null;
        return this;
    }

    public PairingDevice setBridgeKey(byte[] bridgeKey) {
        this.bridgeKey = bridgeKey == null ? null : bridgeKey.clone();
        return this;
    }

    public PairingDevice setCodes(byte[] name, byte[] model, byte[] version) {
        nameCode = name.clone();
        modelCode = model.clone();
        versionCode = version.clone();
        return this;
    }

    public PairingDevice joinMeshAs(int meshId) {
        meshIdAfterPairing = meshId;
        return this;
    }

    /** Number of child devices a bridge reports in its settings notification. */
    public PairingDevice setChildCount(int childCount) {
        this.childCount = childCount;
        return this;
    }

    /** Adds a network the bridge lists in its SSID scan. */
    public PairingDevice addSsid(String name, int level) {
        synchronized (ssids) {
            ssids.add(new String[]{name, String.valueOf(level)});
        }
        return this;
    }

    public boolean isProvisioned() {
        return provisioned;
    }

    /** Unplugged and plugged in again: a provisioned device is reachable for AWAKE_MS. */
    public void powerCycle() {
        awakeUntil = System.currentTimeMillis() + AWAKE_MS;
    }

    boolean isOnAir(long now) {
        return !provisioned || now < awakeUntil;
    }

    /** The command bytes written to f1f1, in order. */
    public List<Integer> getCommands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** The 16-byte frames written to f2f2 (pairing and configuration frames), in order. */
    public List<byte[]> getFrames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    /** The frames that pass the CRC in the clear or under the secure or bridge key, decrypted. */
    public List<byte[]> getCheckedFrames() {
        List<byte[]> checked = new ArrayList<>();
        for (byte[] frame : getFrames()) {
            byte[] open = open(frame);
            if (open != null) {
                checked.add(open);
            }
        }
        return checked;
    }

    byte[] record() {
        return MeshFrames.commissioningRecord(provisioned, secured, uuid, deviceTypeId, meshIdAfterPairing, versionCode[0],
                meshIdAfterPairing, bleName);
    }

    @Override
    protected List<BluetoothGattService> createServices() {
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(service(BLE_SERVICE, NAME, READ, nameCode, MODEL, READ, modelCode, VERSION, READ, versionCode));
        services.add(service(COMMAND_SERVICE, COMMAND, READ | WRITE, new byte[]{0}, DATA, READ | WRITE | NOTIFY,
                new byte[16]));
        services.add(service(PAIRING_SERVICE, PAIRING_CODE, READ | WRITE, new byte[]{0}));
        return services;
    }

    @Override
    protected void onConnect() {
        unreachable = !isOnAir(System.currentTimeMillis());
        ssidOffset = -1;
        ssidChunkRequested = false;
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        UUID uuid = characteristic.getUuid();
        if (COMMAND.equals(uuid)) {
            int command = value.length > 0 ? value[0] & 0xFF : -1;
            commands.add(command);
            if (ssidOffset >= 0 && (command & 0x80) != 0) {
                ssidChunkRequested = true;
            }
            if (command == FINISH) {
                provision();
            }
        } else if (DATA.equals(uuid)) {
            frames.add(value);
            if (ssidChunkRequested) {
                ssidChunkRequested = false;
                characteristic.setValue(nextSsidChunk());
            } else if (Arrays.equals(value, BRIDGE_PATTERN)) {
                notifyLater(DATA, BRIDGE_PATTERN.clone(), 15);
                provision();
            } else if (Arrays.equals(value, SSID_PATTERN)) {
                notifyLater(DATA, ssidCountNotification(), 15);
            } else {
                byte[] open = open(value);
                if (open != null) {
                    learn(open);
                    if ((open[8] & 0xFF) == 0x0B && open[9] == 0x08 && open[10] == 3) {
                        notifyLater(DATA, new byte[]{0x0B, 0x0C, (byte) childCount}, 15);
                    }
                }
            }
        }
    }

    private void learn(byte[] frame) {
        int op = frame[2] & 0xFF;
        if (op == 0x02 || op == 0x12) {
            learnedNetworkId = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
            learnedMeshId = ((frame[5] & 0xFF) << 8) | (frame[6] & 0xFF);
            System.arraycopy(frame, 7, learnedKey, 0, 9);
        } else if (op == 0x03 || op == 0x13) {
            System.arraycopy(frame, 7, learnedKey, 9, 7);
        }
    }

    /** The mesh id the pairing frames gave, or -1. */
    public int getLearnedMeshId() {
        return learnedMeshId;
    }

    /** The network id the pairing frames gave, or -1. */
    public int getLearnedNetworkId() {
        return learnedNetworkId;
    }

    /** The network key the pairing frames gave (zeros until heard). */
    public byte[] getLearnedKey() {
        return learnedKey.clone();
    }

    /** The frame in the clear when its CRC holds as sent or under the secure key, else null. */
    byte[] open(byte[] frame) {
        if (frame == null || frame.length < 16) {
            return null;
        }
        if (MeshFrames.crcHolds(frame)) {
            return frame.clone();
        }
        for (byte[] key : new byte[][]{secureKey, bridgeKey, provisioned ? learnedKey : null}) {
            if (key != null && key.length == 16) {
                byte[] decrypted = new AesDecrypter(key).decrypt(Arrays.copyOf(frame, 16));
                if (MeshFrames.crcHolds(decrypted)) {
                    return decrypted;
                }
            }
        }
        return null;
    }

    private byte[] seal(byte[] block) {
        byte[] key = secureKey;
        return key == null ? block : new AesDecrypter(key).encrypt(block);
    }

    private byte[] ssidCountNotification() {
        StringBuilder text = new StringBuilder();
        int count;
        synchronized (ssids) {
            count = ssids.size();
            for (String[] ssid : ssids) {
                text.append(ssid[0]).append('\n').append(ssid[1]).append('\n');
            }
        }
        ssidText = text.toString().getBytes(StandardCharsets.UTF_8);
        ssidOffset = count > 0 ? 0 : -1;
        byte[] crc = CrcCalculator.calculate(ssidText);
        byte[] block = new byte[16];
        block[4] = (byte) count;
        block[9] = crc[1];
        block[10] = crc[0];
        return seal(block);
    }

    private byte[] nextSsidChunk() {
        byte[] block = new byte[16];
        int length = Math.min(12, ssidText.length - ssidOffset);
        boolean last = ssidOffset + length >= ssidText.length;
        block[3] = (byte) ((length << 1) | (last ? 1 : 0));
        System.arraycopy(ssidText, ssidOffset, block, 4, length);
        ssidOffset += length;
        if (last) {
            ssidOffset = -1;
        }
        return seal(block);
    }

    private void provision() {
        if (provisioned) {
            return;
        }
        provisioned = true;
        air.onProvisioned(this);
    }
}
