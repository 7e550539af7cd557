/*
 * Stand-in for a mesh light (bulb, tube, RGB/CCT lamp, fan light), which can't be had. It keeps on/off,
 * level, colour temperature, hue/saturation and fan fields, changes them on the commands the SDK
 * advertises (op code and value bytes as BasePacketCreator.computeOperationValues / fillOperationFields
 * lay them out: values 0x80 | v), and answers with its state in the status bytes. A beacon-capable light
 * also takes the beacon configurations of BeaconConfigurator / BeaconPacketBuilder (five 0x3B packets of
 * six record bytes each) and the 0x3C operations, and acknowledges every packet. A slot configuration
 * (mode 1; record byte 20 carries the configurator's txPowerValue, which BeaconController fills with the
 * slot) keeps the slot's beacon, an iBeacon or (beacon type 4) an Eddystone-URL; the slot is on the air
 * only while enabled, by 200/21 and until 200/22 or 200/23 for that slot. A listen configuration (mode 2)
 * adds a beacon the light listens for, which it does not advertise; 201/21 and 201/22 start and stop
 * listening, 201/204 drops the listened beacons (the listener operations name no beacon). While it
 * listens to a beacon that is on the air (one of the air's beacons with its uuid, major and minor), it
 * reports it every advert interval in a status record (type 0x14, sequence 0: it answers no command)
 * whose status bytes are [0] 0x3B, [1..2] the beacon id its listen configuration carried (record bytes
 * 26-27), [3] the rssi it hears the beacon at; CommonScanManager reads it.
 *
 * A schedule comes as 1101 commands whose flag byte numbers the part (DeviceOperationHandler's schedule
 * record): the light keeps each schedule it is sent, removes one on a delete, and refuses a part it
 * can't read.
 *
 * Op codes (the low byte of the SDK's operation code, as it goes on the air): off 0, 11 (a group's), 500;
 * on 1, 10 (a group's), 501; level 14, 114, 503; level and colour temperature 16, 116, 504; colour 19,
 * 119, 507; fan 115, 505, 506. Others are acknowledged without a change.
 * Sensor settings: the PIR configuration 535/536 (values: sensitivity, mode, delay, sensor-off time in
 * 30-second steps) sets the off time, which the status read 111 answers in place of the source byte (as
 * MeshBridge answers its status); the daylight range 522 (its low byte is 10's, told apart by flag 0x10 of
 * byte [3]; values: minimum, maximum, 0xFF for the one not set) sets the range, which the read 574 answers
 * in status bytes [5] minimum and [6] maximum.
 * Status bytes: [0] op code heard, [1] 1 on / 0 off (bit 7: negative feedback), [2] 0, [3] hue low,
 * [4] hue bit 8 << 7 | saturation, [5] level, [6] colour temperature, [7] fan direction.
 */
package com.evrabex.wiseconnect.stub;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class MeshLight extends MeshNode {

    volatile boolean on;
    volatile int level = 100;
    volatile int colorTemperature;
    volatile int hue;
    volatile int saturation;
    volatile int fanDirection;
    volatile int fanLightLevel;
    volatile int sensorOffTime;
    volatile int daylightMin = 0xFF;
    volatile int daylightMax = 0xFF;

    boolean beaconCapable = true;
    final byte[] beaconRecord = new byte[30];
    int beaconPartsReceived;
    final Map<Integer, Beacon> slots = new TreeMap<>();
    final Set<Integer> enabledSlots = new TreeSet<>();
    final Map<Beacon, Boolean> listened = new LinkedHashMap<>();
    final Map<Integer, Schedule> schedules = new TreeMap<>();
    final byte[] scheduleRecord = new byte[16];
    int scheduleParts;

    MeshLight(DeviceStandIn air, int meshId, String mac) {
        super(air, meshId, mac);
    }

    public boolean isOn() {
        return on;
    }

    public int getLevel() {
        return level;
    }

    public int getColorTemperature() {
        return colorTemperature;
    }

    public int getHue() {
        return hue;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getFanDirection() {
        return fanDirection;
    }

    public int getFanLightLevel() {
        return fanLightLevel;
    }

    public MeshLight setOn(boolean on) {
        this.on = on;
        return this;
    }

    public MeshLight setLevel(int level) {
        this.level = level;
        return this;
    }

    public void setBeaconCapable(boolean beaconCapable) {
        this.beaconCapable = beaconCapable;
    }

    /** The beacon configured in a slot, or null. */
    public synchronized Beacon getSlot(int slot) {
        return slots.get(slot);
    }

    /** Whether the slot's beacon is on the air. */
    public boolean isAdvertising(int slot) {
        return air.beacons.contains(getSlot(slot));
    }

    /** The beacons the light listens for, each with whether it is listening. */
    public synchronized Map<Beacon, Boolean> getListenedBeacons() {
        return new LinkedHashMap<>(listened);
    }

    /** Status bytes of its reports, by the listened beacon, of the listened beacons on the air. */
    synchronized Map<Beacon, byte[]> beaconReports() {
        Map<Beacon, byte[]> reports = new LinkedHashMap<>();
        for (Map.Entry<Beacon, Boolean> entry : listened.entrySet()) {
            Beacon wanted = entry.getKey();
            for (Beacon beacon : air.beacons) {
                if (entry.getValue() && Arrays.equals(beacon.uuid, wanted.uuid) && beacon.major == wanted.major
                        && beacon.minor == wanted.minor) {
                    reports.put(wanted, new byte[]{MeshFrames.OP_BEACON_CONFIG, (byte) (wanted.id >> 8), (byte) wanted.id,
                            (byte) beacon.rssi, 0, 0, 0, 0});
                }
            }
        }
        return reports;
    }

    /** The schedules the light keeps, by schedule id. */
    public synchronized Map<Integer, Schedule> getSchedules() {
        return new TreeMap<>(schedules);
    }

    @Override
    protected byte[] handle(MeshFrames.Command command) {
        if (command.opCode() == (1101 & 0xFF) && (command.cmd(3) & 0x0F) != 0) {
            byte[] status = acknowledgement(command);
            if (!takeSchedulePart(command)) {
                status[1] |= (byte) 0x80;
            }
            return status;
        }
        if (command.isBeaconConfig() || command.isBeaconOperation()) {
            if (!beaconCapable) {
                return null;
            }
            if (command.isBeaconConfig()) {
                takeBeaconPart(command);
            } else {
                takeBeaconOperation(command);
            }
            byte[] status = acknowledgement(command);
            status[0] = (byte) command.cmd(0);
            status[2] = (byte) command.cmd(1);
            return status;
        }
        if (command.opCode() == 111) {
            air.sendStatus(MeshFrames.TYPE_STATUS, meshId, mac, (command.source & 0xF00) | (sensorOffTime & 0xFF),
                    command.sequence, acknowledgement(command));
            return null;
        }
        if (command.opCode() == (522 & 0xFF) && (command.cmd(3) & 0x10) != 0) {
            daylightMin = command.cmd(4) == 0xFF ? daylightMin : command.cmd(4);
            daylightMax = command.cmd(5) == 0xFF ? daylightMax : command.cmd(5);
            return acknowledgement(command);
        }
        byte[] status = super.handle(command);
        if (command.opCode() == (574 & 0xFF)) {
            status[5] = (byte) daylightMin;
            status[6] = (byte) daylightMax;
        }
        return status;
    }

    @Override
    protected void apply(MeshFrames.Command command) {
        int[] values = {command.cmd(4), command.cmd(5), command.cmd(6), command.cmd(7)};
        switch (command.opCode()) {
            case 0:
            case 11:
            case 500 & 0xFF:
                on = false;
                break;
            case 1:
            case 10:
            case 501 & 0xFF:
                on = true;
                break;
            case 14:
            case 114:
            case 503 & 0xFF:
                if ((values[2] & 0x80) != 0) {
                    level = values[2] & 0x7F;
                    on = level > 0;
                }
                break;
            case 16:
            case 116:
            case 504 & 0xFF:
                if ((values[2] & 0x80) != 0) {
                    level = values[2] & 0x7F;
                    on = level > 0;
                }
                if ((values[3] & 0x80) != 0) {
                    colorTemperature = values[3] & 0x7F;
                }
                break;
            case 19:
            case 119:
            case 507 & 0xFF:
                hue = ((values[1] & 0x80) << 1) | values[0];
                saturation = values[1] & 0x7F;
                if ((values[2] & 0x80) != 0) {
                    level = values[2] & 0x7F;
                }
                on = true;
                break;
            case 535 & 0xFF:
            case 536 & 0xFF:
                sensorOffTime = values[3];
                break;
            case 115:
            case 505 & 0xFF:
            case 506 & 0xFF:
                if ((values[2] & 0x80) != 0) {
                    fanDirection = values[2] & 0x7F;
                }
                if ((values[3] & 0x80) != 0) {
                    fanLightLevel = values[3] & 0x7F;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected byte[] acknowledgement(MeshFrames.Command command) {
        byte[] status = super.acknowledgement(command);
        status[1] = (byte) (on ? 1 : 0);
        status[3] = (byte) hue;
        status[4] = (byte) (((hue >> 8) & 0x01) << 7 | (saturation & 0x7F));
        status[5] = (byte) level;
        status[6] = (byte) colorTemperature;
        status[7] = (byte) fanDirection;
        return status;
    }

    /** Packet n (1-5) of BeaconPacketBuilder carries record bytes 6(n-1)..6n-1; packet 5 completes it. */
    private synchronized void takeBeaconPart(MeshFrames.Command command) {
        int counter = (command.cmd(1) >> 4) & 0x0F;
        if (counter < 1 || counter > 5) {
            return;
        }
        System.arraycopy(command.block, 10, beaconRecord, 6 * (counter - 1), 6);
        beaconPartsReceived |= 1 << counter;
        if (counter == 5) {
            byte[] uuid = Arrays.copyOfRange(beaconRecord, 0, 16);
            int major = ((beaconRecord[16] & 0xFF) << 8) | (beaconRecord[17] & 0xFF);
            int minor = ((beaconRecord[18] & 0xFF) << 8) | (beaconRecord[19] & 0xFF);
            // The beacon carries the measured power (record byte 21); byte 20 is the slot.
            Beacon beacon = new Beacon(air, mac, uuid, major, minor, beaconRecord[21]);
            beacon.type = beaconRecord[24];
            if ((command.cmd(1) & 0x0F) == 2) {
                beacon.id = ((beaconRecord[26] & 0xFF) << 8) | (beaconRecord[27] & 0xFF);
                listened.keySet().removeIf(b -> Arrays.equals(b.uuid, uuid) && b.major == major && b.minor == minor);
                listened.put(beacon, true);
            } else {
                air.removeBeacon(slots.put(beaconRecord[20] & 0xFF, beacon));
                advertise(beaconRecord[20] & 0xFF);
            }
        }
    }

    /** 0x3C: [1] 200 slot or 201 listener operation, [2] 21 enable, 22 or 23 disable, 204 delete, [3] slot. */
    private synchronized void takeBeaconOperation(MeshFrames.Command command) {
        int operation = command.cmd(2);
        if (command.cmd(1) == 201) {
            if (operation == 204) {
                listened.clear();
            } else if (operation == 21 || operation == 22) {
                listened.replaceAll((beacon, listening) -> operation == 21);
            }
        } else if (command.cmd(1) == 200 && operation >= 21 && operation <= 23) {
            if (operation == 21) {
                enabledSlots.add(command.cmd(3));
            } else {
                enabledSlots.remove(command.cmd(3));
            }
            advertise(command.cmd(3));
        }
    }

    private void advertise(int slot) {
        if (enabledSlots.contains(slot)) {
            air.putBeacon(slots.get(slot));
        } else {
            air.removeBeacon(slots.get(slot));
        }
    }

    /**
     * Part n of a schedule record carries record bytes 4(n-1)..4n-1. Part 1 starts a record: a
     * DELETE (18, id) removes that schedule at once; a TIME record (16) is kept when part 4 has come.
     * A part out of order or another record type is refused (a repeat of the last part is taken again).
     */
    private synchronized boolean takeSchedulePart(MeshFrames.Command command) {
        int part = command.cmd(3) & 0x0F;
        if (part != 1 && part != scheduleParts && part != scheduleParts + 1) {
            return false;
        }
        System.arraycopy(command.block, 12, scheduleRecord, 4 * (part - 1), 4);
        scheduleParts = part;
        int id = ((scheduleRecord[1] & 0xFF) << 8) | (scheduleRecord[2] & 0xFF);
        if (scheduleRecord[0] == 18 && part == 1) {
            schedules.remove(id);
            return true;
        }
        if (scheduleRecord[0] != 16) {
            return false;
        }
        if (part == 4) {
            schedules.put(id, new Schedule(scheduleRecord));
        }
        return true;
    }

    /** A schedule the light keeps: start and end in device seconds, days, enabled, repeat mode, operation. */
    public static final class Schedule {
        public final long start;
        public final long end;
        public final int days;
        public final int type;
        public final int state;
        public final int operation;

        Schedule(byte[] record) {
            start = number(record, 3, 4);
            end = number(record, 7, 4);
            days = record[11] & 0xFF;
            type = record[12] & 0xFF;
            state = record[13] & 0xFF;
            operation = (int) number(record, 14, 2);
        }

        private static long number(byte[] bytes, int from, int length) {
            long value = 0;
            for (int i = from; i < from + length; i++) {
                value = (value << 8) | (bytes[i] & 0xFF);
            }
            return value;
        }
    }
}
