package com.evrabex.wiseconnect.ble.packet;

import android.util.Log;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.WiseNetworkInfo;
import com.evrabex.wiseconnect.devices.DeviceDescriptor;
import com.evrabex.wiseconnect.devices.WiSeCCTTube;
import com.evrabex.wiseconnect.devices.WiSeCeilingFan;
import com.evrabex.wiseconnect.devices.WiSeMeshRGBWLed;
import com.evrabex.wiseconnect.devices.WiSeMicroSensor;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiSeRGBCCTLamp;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.group.OperationData;
import com.evrabex.wiseconnect.model.AesDecrypter;
import com.evrabex.wiseconnect.model.ByteUtils;
import com.evrabex.wiseconnect.model.DeviceTypes;
import com.evrabex.wiseconnect.model.DeviceValidator;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.Pad;
import com.evrabex.wiseconnect.model.VersionComparator;
import com.evrabex.wiseconnect.schedule.WiSeScheduleOperationData;

/**
 * Builds mesh packets. The create methods overwrite meshDevice and networkInfo, and encryptPacket,
 * buildStatusPacket and createQueryPacket read them later. A packet must be built and encrypted
 * for one device before another device's packet is started.
 */
class BasePacketCreator {
    final String logTag = "BasePacketCreator";
    public WiSeMeshDevice meshDevice;

    public WiseNetworkInfo networkInfo;

    /**
     * Read only by padPacket. The create methods take a parameter of the same name and never set
     * this field, so their retry count does not affect padding.
     */
    protected int retryCount = 0;

    int maxAttempts = 5;

    public byte getDeviceFlags(WiSeMeshDevice device) {
        if (device != null && device.getDeviceAddress() != null) {
            WiSeMeshDevice wiSeMeshDevice = device;
            // Mesh id bits 0 to 5 move to bits 1 to 6, and bits 0 and 7 are always zero. Mesh id 5
            // gives 0x0A; mesh id 64 gives 0x00, the same as no device.
            return (byte) ((wiSeMeshDevice.getMeshId() << 1) & (0x7E));
        }
        return 0x00;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    /**
     * Create status packet
     *
     * @return 6 bytes packet if device is valid and {@code null} otherwise.
     */
    protected byte[] createStatusPacket() {
        return buildStatusPacket(false);
    }

    /**
     * Create network packet with parameters
     *
     * @param retryCount Retry count for packet
     * @return 24 bytes packet
     */
    public byte[] createNetworkPacket(byte networkCommandType, byte[] payload, int retryCount) {
        // networkInfo must already be set; this method does not take it from a device. A null
        // payload throws, and one longer than 19 bytes overruns the 24-byte array. Unused tail
        // bytes stay zero.
        byte reserved = (byte) 0x13;
        byte[] tempPacket = new byte[24];
        tempPacket[0] = reserved;
        Logger.info(logTag, "Network Id :" + networkInfo.getNetworkId());
        byte[] bytesNetworkId = ByteUtils.toBytes(networkInfo.getNetworkId(), 2);
        Logger.info(logTag, "Network Id :" + bytesNetworkId[0] + ":" + bytesNetworkId[1] + "retry" + retryCount);
        // The retry count goes into bits 5 to 7 of the first network id byte, so that byte must
        // only use bits 0 to 4. Retry 2 adds 0x40. Counts of 8 or more lose their high bits in the
        // byte cast, so retry 9 is sent as 1.
        bytesNetworkId[0] = (byte) ((byte) (retryCount << 5) | bytesNetworkId[0]);

        tempPacket[1] = bytesNetworkId[0];
        tempPacket[2] = bytesNetworkId[1];
        tempPacket[3] = (byte) (networkInfo.getNetworkType() & (0x7f));
        int index = 5;
        tempPacket[4] = networkCommandType;
        for (byte element :
                payload) {
            tempPacket[index] = element;
            index++;
        }
        return tempPacket;
    }

    /**
     * Create device command packet
     *
     * @param meshDevice Device for which command is to be sent
     * @param payload    Payload to be appended in packet
     * @param retryCount Retry count for packet
     * @return {@code null} if the device is invalid, otherwise 24 bytes packet
     */
    public byte[] createDeviceCommandPacket(WiSeMeshDevice meshDevice, byte[] payload,
                                            int retryCount) {
        if (DeviceValidator.validateDevice(meshDevice).getErrorCode() == 0) {
            int reserved = 0x13;
            // Extended-command types on firmware 2.2.2 or newer get header 0x24. Otherwise
            // alternate-command types get 0x50, so an extended type on older firmware still
            // reaches that test. Everything else gets 0x13.
            if (DeviceTypes.usesExtendedCommand(meshDevice.getDeviceType())
                    && VersionComparator.compare(meshDevice.getFirmwareVersion(), "2.2.2") >= 0)
                reserved = 0x24;
            else if (DeviceTypes.usesAlternateCommand(meshDevice.getDeviceType()))
                reserved = 0x50;

            byte[] packet = new byte[24];
            // Storing the device and its network info here lets a later encryptPacket or
            // buildStatusPacket call work on this device without passing it again. It also
            // replaces whatever device was stored before.
            this.meshDevice = meshDevice;
            networkInfo = this.meshDevice.getNetworkInfo();
            packet[0] = (byte) reserved;
            Logger.info(logTag, "Network Id :" + networkInfo.getNetworkId());
            byte[] bytesNetworkId = ByteUtils.toBytes(networkInfo.getNetworkId(), 2);
            Logger.info(logTag, "Network Id :" + bytesNetworkId[0] + ":" + bytesNetworkId[1]
                    + "retry" + retryCount);
            retryCount = (retryCount & 0xfc) << 3;
            bytesNetworkId[0] = (byte) ((byte) retryCount | bytesNetworkId[0]);
            packet[1] = bytesNetworkId[0];
            packet[2] = bytesNetworkId[1];
            packet[3] = (byte) ((byte) networkInfo.getNetworkType() & (0x7f));
            // Only 7 bits of the mesh id fit, so mesh id 130 is sent as 2.
            packet[4] = (byte) (this.meshDevice.getMeshId() & (0x7f));
            int index = 5;
            for (byte element : payload) {
                packet[index] = element;
                index++;
            }
            return packet;
        }
        return null;
    }

    /**
     * Create device type based packet with desired packet type (command)
     *
     * @param meshDevice Device for whose type packet is to be created
     * @param payload    Payload to be used inside packet
     * @param retryCount Retry count for packet
     * @param packetType Type of packet to be used in packet creation
     * @return {@code null} if there is any wrong parameter and 24 bytes packet otherwise.
     */
    public byte[] createDeviceTypedPacket(WiSeMeshDevice meshDevice, byte[] payload,
                                          int retryCount, int packetType) {
        if (DeviceValidator.checkDevice(meshDevice) == 0) {
            // Only the low 8 bits of packetType survive the cast, so 0x114 becomes 0x14.
            byte b = (byte) packetType;

            byte[] packet = new byte[24];
            this.meshDevice = meshDevice;
            networkInfo = this.meshDevice.getNetworkInfo();
            packet[0] = b;
            Logger.info(logTag, "Network Id :" + networkInfo.getNetworkId());
            byte[] bytesNetworkId = ByteUtils.toBytes(networkInfo.getNetworkId(), 2);
            Logger.info(logTag, "Network Id :" + bytesNetworkId[0] + ":" + bytesNetworkId[1]
                    + "retry" + retryCount);
            // Same layout as createNetworkPacket: retry count in bits 5 to 7 of byte 1, network id
            // below it.
            bytesNetworkId[0] = (byte) ((byte) (retryCount << 5) | bytesNetworkId[0]);
            packet[1] = bytesNetworkId[0];
            packet[2] = bytesNetworkId[1];
            packet[3] = (byte) ((byte) networkInfo.getNetworkType() & (0x7f));
            packet[4] = (byte) (this.meshDevice.getMeshId() & (0x7f));
            int index = 5;
            for (byte element : payload) {
                packet[index] = element;
                index++;
            }
            return packet;
        }
        return null;
    }

    /**
     * Check for device and generate status command for
     * same
     *
     * @return 6 bytes packet if device is valid and {@code null} otherwise.
     */
    protected byte[] buildStatusPacket(boolean excludeValidation) {
        //Get details of network
        byte[] data = new byte[6];
        if (meshDevice == null) {
            return null;
        }
        // networkInfo is replaced from the device before validation, so the field changes even
        // when null is returned below.
        networkInfo = meshDevice.getNetworkInfo();
        // excludeValidation skips only the validator. A null device or null network info still
        // gives null.
        if ((DeviceValidator.validateDevice(meshDevice).getErrorCode() != 0) && !excludeValidation) {
            return null;
        }
        if (networkInfo == null) {
            return null;
        }

        //Set always 0x01 in start
        data[0] = 0x01;

        //calculate network type
        byte[] networkType = ByteUtils.toBytes(networkInfo.getNetworkType(), 2);
        //mesh id of device
        byte[] newByteArr = ByteUtils.toBytes(meshDevice.getMeshId(), 2);

        //0bXXXXXXXX merge byte => mesh id (MSB 4 bits) + network type
        byte deviceNetworkType = (byte) (((networkType[0] << 4) & 0xf0) | (newByteArr[0] & 0x0f));

        //Add network type and merged byte to data array
        data[1] = networkType[1];
        // The high nibble is the low four bits of the first network type byte, and the low nibble
        // is the low four bits of the first mesh id byte. Higher bits of either are dropped, so
        // first bytes 0x01 and 0x04 give 0x14.
        data[2] = deviceNetworkType;

        //Add low byte of mesh id to data array
        data[3] = newByteArr[1];

        //Add sequence number in data array
        newByteArr = ByteUtils.toBytes(meshDevice.getSequenceNumber(), 2);
        // The sequence number fills bytes 4 and 5, where createQueryPacket puts its ordinal.
        data[4] = newByteArr[0];
        data[5] = newByteArr[1];

        return data;
    }

    /**
     * Encrypt data with default max attempts count as 5
     *
     * @param data Data which is variable to be encrypted
     * @return same data encrypted with context and network info
     */
    protected byte[] encryptPacketDefault(byte[] data) {
        // The count is kept in the field, so it stays 5 for later encryptPacket calls until
        // changed again.
        setMaxAttempts(5);
        return encryptPacket(data);
    }

    /**
     * Encrypt data with the given max attempts count
     *
     * @param data Data which is variable to be encrypted
     * @return same data encrypted with context and network info
     */
    protected byte[] encryptPacketWithAttempts(byte[] data, int attempts) {
        setMaxAttempts(attempts);
        return encryptPacket(data);
    }

    /**
     * Apply above computed operation values to byte array
     *
     * @param <T>         represents given parameter can be generic type
     * @param operateData OperationData
     * @param tempPacket  byte array to be used
     * @return tempPacket
     */
    public <T> byte[] applyOperationValues(T operateData, byte[] tempPacket) {

        // fillOperationFields returns null, without touching tempPacket, for anything but
        // DeviceDescriptor input with type 510 or higher. Only then is computeOperationValues
        // used, so the byte 3 flags are never applied twice.
        byte[] infillFieldsPacket = fillOperationFields(operateData, tempPacket);

        if (infillFieldsPacket != null)
            return infillFieldsPacket;

        // Returns null only for null input, in which case tempPacket comes back unchanged.
        byte[] operatePacket = computeOperationValues(operateData, tempPacket);

        //Add the operation values to existing tempPacket from index 4
        if (operatePacket != null) {
            // The four value bytes overwrite indexes 4 to 7, so tempPacket needs at least 8 bytes.
            // Zero bytes in the result overwrite too.
            int index = 4;
            for (byte anOperatePacket : operatePacket) {
                tempPacket[index] = anOperatePacket;
                index = index + 1;
            }
        }
        return tempPacket;
    }

    /**
     * Create network query with operation (ordinal)
     *
     * @param ordinal Provided ordinal number to be converted in bytes
     * @return 6 bytes packet
     */
    protected byte[] createQueryPacket(int ordinal) {
        // Same layout as buildStatusPacket, with 127 in place of a mesh id. networkInfo is not
        // checked here and must already be set.
        byte[] data = new byte[6];

        //Insert first byte as 0x01
        data[0] = 0x01;

        //calculate network type
        byte[] networkType = ByteUtils.toBytes(networkInfo.getNetworkType(), 2);

        //0bXXXXXXXX merge byte => network type & device bits (127)
        byte[] temp = ByteUtils.toBytes(127, 2);
        byte networkTypeDeviceType = (byte) (((networkType[0] << 4) & 0xf0) | (temp[0] & 0x0f));

        //Add network type and merged byte
        data[1] = networkType[1];
        data[2] = networkTypeDeviceType;

        //Add low byte of device bits
        data[3] = temp[1];

        //Add ordinal
        temp = ByteUtils.toBytes(ordinal, 2);
        data[4] = temp[0];
        data[5] = temp[1];

        return data;
    }

    /**
     * Create device settings based packet from provided devices and payload
     *
     * @param meshDevice Device for which settings packet is to be created
     * @param payload    Payload to be used in packet creation
     * @param retryCount Retry count for packet
     * @return 24 bytes packet
     */
    public byte[] createDeviceSettingPacket(WiSeMeshDevice meshDevice, byte[] payload,
                                            int retryCount) {
        if (DeviceValidator.checkDevice(meshDevice) == 0) {
            int reserved = 0x14;

            byte[] packet = new byte[24];
            this.meshDevice = meshDevice;
            networkInfo = this.meshDevice.getNetworkInfo();
            packet[0] = (byte) reserved;
            Logger.info(logTag, "Network Id :" + networkInfo.getNetworkId());
            byte[] bytesNetworkId = ByteUtils.toBytes(networkInfo.getNetworkId(), 2);
            Logger.info(logTag, "Network Id :" + bytesNetworkId[0] + ":" + bytesNetworkId[1]
                    + "retry" + retryCount);
            bytesNetworkId[0] = (byte) ((byte) (retryCount << 5) | bytesNetworkId[0]);
            packet[1] = bytesNetworkId[0];
            packet[2] = bytesNetworkId[1];
            packet[3] = (byte) ((byte) networkInfo.getNetworkType() & (0x7f));
            packet[4] = (byte) (this.meshDevice.getMeshId() & (0x7f));
            int index = 5;
            for (byte element : payload) {
                packet[index] = element;
                index++;
            }
            return packet;
        }
        return null;
    }

    /**
     * Encrypts data array with context and network info
     *
     * @param data Data which is variable to be encrypted
     * @return same byte array encrypted with {@link AesDecrypter} class
     */
    protected byte[] encryptPacket(byte[] data) {
        if ((networkInfo == null)
                || networkInfo.getNetworkKey() == null
                || networkInfo.getNetworkKey().length != 16) {
            Logger.e(logTag, "Context or network info is null....");
            return null;
        }
        try {
            // Both the key and the data must be exactly 16 bytes, one AES block, or the result is
            // null. Encryption runs before padding. A null from encryptAes makes padPacket return
            // null as well.
            if ((data == null) || (data.length != 16)) {
                Logger.e(logTag, "Invalid data @getEncryptedPacketWithPadding() ....");
                return null;
            }
            data = encryptAes(data);
            byte[] packet = padPacket(data);
            return packet;
        } catch (Exception ex) {
            Logger.e(logTag, "Something went wrong in AES encryption..."
                    + ex);
        }

        return null;
    }

    /**
     * Create a device state related packet.
     *
     * @param meshDevice Device for which state packet is to be created
     * @param payload    Payload to be used in packet creation
     * @param retryCount Retry count for packet
     * @return 24 bytes packet in provided device and payload parameters.
     */
    public byte[] createDeviceStatePacket(WiSeMeshDevice meshDevice, byte[] payload,
                                          int retryCount) {
        if (DeviceValidator.checkDevice(meshDevice) == 0) {
            int reserved = 0x08;

            byte[] packet = new byte[24];
            this.meshDevice = meshDevice;
            networkInfo = this.meshDevice.getNetworkInfo();
            packet[0] = (byte) reserved;
            Logger.info(logTag, "Network Id :" + networkInfo.getNetworkId());
            byte[] bytesNetworkId = ByteUtils.toBytes(networkInfo.getNetworkId(), 2);
            Logger.info(logTag, "Network Id :" + bytesNetworkId[0] + ":" + bytesNetworkId[1]
                    + "retry" + retryCount);
            bytesNetworkId[0] = (byte) ((byte) (retryCount << 5) | bytesNetworkId[0]);
            packet[1] = bytesNetworkId[0];
            packet[2] = bytesNetworkId[1];
            packet[3] = (byte) ((byte) networkInfo.getNetworkType() & (0x7f));
            packet[4] = (byte) (this.meshDevice.getMeshId() & (0x7f));
            int index = 5;
            for (byte element : payload) {
                packet[index] = element;
                index++;
            }
            return packet;

        }
        return null;
    }

    /**
     * Add operation data details and calculate needed packets values in tempPacket byte array
     *
     * @param <T>         represents given parameter can be generic type
     * @param operateData OperationData
     * @param tempPacket  byte array to be used
     * @return tempPacket with all updated values
     */
    protected <T> byte[] fillOperationFields(T operateData, byte[] tempPacket) {
        byte[] operatePacket = new byte[4];

        byte[] operateArray = null;
        int type = -1;
        DeviceDescriptor deviceDescriptor = null;
        if (operateData instanceof DeviceDescriptor) {
            deviceDescriptor = (DeviceDescriptor) operateData;
            if (deviceDescriptor != null) {
                type = deviceDescriptor.getOperationType();
            }
        }
        if (operateData == null || deviceDescriptor == null) {
            return null;
        }

        // Descriptor types below 510 return before byte 3 is touched, leaving them to
        // computeOperationValues.
        if (type < 510) {
            return null;
        }
        // Every type reaching this point sets bit 0x10 of byte 3 except 511, 515, 517, 523 and
        // 526. The else branches write byte 3 back unchanged.
        if (type != 523 && type != 500) {
            if (type != 500 && type != 523 && type != 511 && type != 517 && type != 526
                    && type != 515 && type != 523 && type != 500) {
                int value = tempPacket[3];
                value = value | 0x10;
                tempPacket[3] = (byte) value;
            } else {
                int value = tempPacket[3];
                tempPacket[3] = (byte) value;
            }
        } else {
            int value = tempPacket[3];
            tempPacket[3] = (byte) value;
        }
        switch (type) {
            case 510:
                if (deviceDescriptor != null
                        && deviceDescriptor.getOperationValues() != null) {
                    int intensity = deviceDescriptor.getOperationValues().getIntensity();
                    int colorTemp = deviceDescriptor.getOperationValues().getColorTemperature();
                    // A negative colour temperature selects hue and saturation instead. Colour
                    // temperature 0 still counts as present.
                    if (colorTemp >= 0) {
                        operatePacket[3] = (byte) ((colorTemp & 0x7F) | 0x80);
                    } else {
                        // Without a colour temperature, hue and saturation are sent
                        tempPacket[3] |= 0x01;
                        byte[] b = ByteUtils.toBytes((long) deviceDescriptor.getOperationValues().getHue(), 2);

                        operatePacket[0] = b[1];

                        // The second hue byte goes whole into value byte 0. Only bit 0 of the
                        // first hue byte survives, moved to bit 7 of value byte 1 above the 7-bit
                        // saturation. With that bit set and saturation 50, byte 1 is 0xB2.
                        b[0] = (byte) (b[0] << 7);
                        operatePacket[1] = (byte) ((b[0] & 0xFF)
                                | ((int) deviceDescriptor.getOperationValues().getSaturation() & 0x7F));
                    }
                    // Each level is cut to 7 bits and sent with bit 7 set, so intensity 50 goes
                    // out as 0xB2 and 200 wraps to 72, sent as 0xC8.
                    operatePacket[2] = (byte) ((intensity & 0x7F) | 0x80);
                }
                break;

            case 512:
                if (deviceDescriptor != null
                        && deviceDescriptor.getOperationValues() != null) {
                    // Mode 1 adds bit 0x02 to byte 3; any other mode leaves it as it was.
                    tempPacket[3] = (byte) ((deviceDescriptor.getOperationValues().getMode() == 1 ? 2 : 0)
                            | tempPacket[3]);
                    operatePacket[2] = (byte) (
                            (deviceDescriptor.getOperationValues().getIntensity() & (0x7f)) | 0x80);
                }
                break;

            case 513:
                if (deviceDescriptor != null
                        && deviceDescriptor.getOperationValues() != null) {
                    int value = deviceDescriptor.getOperationValues().getIntensity();
                    int colorTemp = deviceDescriptor.getOperationValues().getColorTemperature();
                    operatePacket[2] = (byte) ((value & 0x7F) | 0x80);
                    operatePacket[3] = (byte) ((colorTemp & 0x7F) | 0x80);
                }
                break;

            case 514:
                if (deviceDescriptor != null
                        && deviceDescriptor.getOperationValues() != null) {
                    tempPacket[3] |= 0x02;
                    // Direction is ORed in without masking, so it must fit in 7 bits to stay apart
                    // from bit 7.
                    operatePacket[2] = (byte) (deviceDescriptor.getOperationValues().getFanDirection() | 0x80);

                    operatePacket[3] = (byte) (
                            (deviceDescriptor.getOperationValues().getFanLightLevel() & (0x7f)) | 0x80);
                }
                break;

            case 515:
                if (deviceDescriptor != null
                        && deviceDescriptor.getOperationValues() != null) {
                    tempPacket[3] |= 0x02;
                    operatePacket[2] = (byte) (deviceDescriptor.getOperationValues().getFanDirection() | 0x80);
                }
                break;

            case 516:
            // 516 and 517 build the same value bytes. They differ only in the 0x10 flag above,
            // which 517 leaves clear.
            case 517:
                if (deviceDescriptor != null
                        && deviceDescriptor.getOperationValues() != null) {
                    tempPacket[3] |= 0x01;
                    byte[] b = ByteUtils.toBytes((long) deviceDescriptor.getOperationValues().getHue(), 2);

                    operatePacket[0] = b[1];

                    b[0] = (byte) (b[0] << 7);
                    operatePacket[1] = (byte) ((b[0] & 0xFF)
                            | ((int) deviceDescriptor.getOperationValues().getSaturation() & 0x7F));

                    operatePacket[2] = (byte) (
                            0x00 | (deviceDescriptor.getOperationValues().getIntensity() & (0x7f)) | 0x80);
                }
                break;

            case 525:
            case 526:
                if (deviceDescriptor != null
                        && deviceDescriptor.getOperationValues() != null) {
                    tempPacket[3] |= 0x02;
                }
                // 525 and 526 send no value bytes. They differ only in 0x10, which 526 leaves
                // clear.
                break;

            default:
                break;
        }

        //Add the operation values to existing tempPacket from index 4
        if (operatePacket != null) {
            int index = 4;
            for (byte anOperatePacket : operatePacket) {
                tempPacket[index] = anOperatePacket;
                index = index + 1;
            }
        }

        // The array passed in is modified in place and returned.
        operateArray = tempPacket;
        return operateArray;
    }

    /**
     * Encrypt data with bytes created from provided packet and in given context and network info
     *
     * @param data Data byte array
     * @return Encrypted byte array
     */
    protected byte[] encryptAes(byte[] data) {
        if ((networkInfo == null)
                || networkInfo.getNetworkKey() == null
                || networkInfo.getNetworkKey().length != 16) {
            Logger.e(logTag, "Context or network info is null....");
            return null;
        }
        try {
            if ((data == null) || (data.length != 16)) {
                Logger.e(logTag, "Invalid data @getEncryptedPacket() ....");
                return null;
            }
            // Encrypting
            AesDecrypter cipher = new AesDecrypter(networkInfo.getNetworkKey());
            data = cipher.encrypt(data);
        } catch (Exception ex) {
            Logger.e(logTag, "Something went wrong in AES encryption..."
                    + ex);
            return null;
        }
        return data;
    }

    /**
     * Add padding to provided packet byte array
     *
     * @param packet packet byte array
     * @return padded byte array with the retry count in the first byte, or {@code null} on failure
     */
    protected byte[] padPacket(byte[] packet) {

        if ((packet == null) || (packet.length != 16)) {
            Logger.e(logTag, "Invalid data @ getPacketAfterPadding() ....");
            return null;
        } else {
            try {
                // Pad receives the attempt count through a static call right before pad(), so it
                // is passed again on every padding.
                Pad.setMaxAttempts(maxAttempts);
                packet = Pad.pad(packet);
                if (packet != null) {
                    // Clears the top three bits of the padded first byte so the retry bits below
                    // replace them instead of mixing with them.
                    packet[0] = (byte) (packet[0] & 0X1F);
                    // Only the low two bits of the retryCount field reach the packet, in bits 5
                    // and 6. Bit 7 stays cleared and bits 0 to 4 keep what Pad produced. A field
                    // value of 3 ORs in 0x60, and a value of 4 adds nothing.
                    packet[0] = (byte) ((byte) (retryCount & 0X03) << 5 | packet[0]);
                }
                Logger.d(logTag, "RETRY COUNT....RETRY COUNT....RETRY COUNT....RETRY COUNT.... >>>"
                        + retryCount);

            } catch (Exception ex) {
                Logger.e(logTag, "Something went wrong in bytes padding..."
                        + ex);
                return null;
            }
        }
        return packet;
    }


    /**
     * Create byte array (operation values) based on the information provided in operation data/ device/ scheduler.
     * Must run this fn to get operation values for changing a device state.
     *
     * @param input       Object which can be OperationData / DeviceDescriptor / WiSeScheduleOperationData
     * @param tempPacket  Current byte array to be modified based on operation data
     * @param <T>         T represents the type of object to be used.
     * @return Final byte array which can be used to change of a devices values
     */
    public <T> byte[] computeOperationValues(T input, byte[] tempPacket) {

        int type = -1;
        DeviceDescriptor deviceDescriptor = null;
        WiSeMeshDevice wiSeMeshDevice = null;
        OperationData operationData = null;
        if (input instanceof OperationData) {
            operationData = (OperationData) input;
            type = operationData.getOperationType();
        } else if (input instanceof DeviceDescriptor) {
            deviceDescriptor = (DeviceDescriptor) input;
            type = deviceDescriptor.getOperationType();
            // 554 defers to the descriptor's device operation type
            if (type == 554)
                type = deviceDescriptor.getDeviceOperationType();
            wiSeMeshDevice = deviceDescriptor.getDevice();
        } else if (input instanceof WiSeScheduleOperationData) {
            WiSeScheduleOperationData scheduleData = (WiSeScheduleOperationData) input;
            type = scheduleData.getOperationType();
            wiSeMeshDevice = scheduleData.getDevice();
        }

        // Null input fails every instanceof test above, so this check still catches it. Any other
        // unknown input keeps type -1, which sets bit 0x10 and returns four zero bytes.
        if (input == null) {
            return null;
        }

        // Unlike fillOperationFields, this rule also covers types below 510. Only 500, 511, 515,
        // 517, 523 and 526 leave bit 0x10 of byte 3 clear. Only byte 3 of tempPacket changes here;
        // the value bytes are returned for the caller to place.
        if (type == 500
                || type == 523
                || type == 511
                || type == 517
                || type == 526
                || type == 515
                || type == 523
                || type == 500) {
            int value = Integer.valueOf(tempPacket[3]);
            value = Integer.valueOf(value);
            tempPacket[3] = (byte) value;
        } else {
            int value = Integer.valueOf(tempPacket[3]);
            value = value | 0x10;
            value = Integer.valueOf(value);
            tempPacket[3] = (byte) value;
        }

        byte[] operatePacket = new byte[4];

        switch (type) {
            // Hue, saturation and intensity
            case 19:
            case 507:
                // Only OperationData input fills this branch. Descriptor and schedule input use
                // the device, and only a WiSeMeshRGBWLed gets values. Otherwise the four bytes
                // stay zero and 0x01 is not set.
                if (operationData != null
                        && operationData.getOperationValues() != null) {
                    int value = Integer.valueOf(operationData.getOperationValues().getIntensity() & (0x7f));
                    value = (byte) (value | 0x80);
                    operatePacket[2] = (byte) value;

                    tempPacket[3] |= 0x01;

                    int hue = (int) operationData.getOperationValues().getHue();
                    byte[] b = ByteUtils.toBytes(hue, 2);

                    operatePacket[0] = b[1];

                    b[0] = (byte) (b[0] << 7);
                    int saturation = (int) operationData.getOperationValues().getSaturation() & (0x7f);
                    value = (b[0] & 0xFF) | saturation;
                    operatePacket[1] = (byte) value;

                    Logger.d(logTag, "RGB operation values: " + hue + ":" + saturation);
                    Logger.info(logTag, "RGB operation values: " + operatePacket[0] + ":" + value);

                } else if (wiSeMeshDevice != null
                        && wiSeMeshDevice instanceof WiSeMeshRGBWLed) {
                    tempPacket[3] |= 0x01;

                    WiSeMeshRGBWLed rgbwLed = (WiSeMeshRGBWLed) wiSeMeshDevice;
                    int hue = (int) rgbwLed.getHue();
                    byte[] b = ByteUtils.toBytes(hue, 2);

                    operatePacket[0] = b[1];

                    b[0] = (byte) (b[0] << 7);
                    int saturation = (int) rgbwLed.getSaturation() & (0x7f);
                    int value = (b[0] & 0xFF) | saturation;
                    operatePacket[1] = (byte) value;

                    Logger.d(logTag, "RGB operation values: " + hue + ":" + saturation);
                    Logger.info(logTag, "RGB operation values: " + operatePacket[0] + ":" + value);

                    // A negative brightness is sent as 100
                    int brightness = rgbwLed.getBrightness();
                    brightness = (brightness < 0 ? 100 : brightness) & (0x7f);
                    // The default brightness of 100 goes out as 0xE4.
                    operatePacket[2] = (byte) (0x80 | brightness);

                    Log.e("HSV", " H " + hue + " S " + saturation + " B " + brightness);
                }
                break;

            // Fan direction and light level
            case 505:
            case 506:
                // Bit 0x02 and a bare 0x80 direction byte are set before the branches, so they
                // stay even when neither branch applies.
                tempPacket[3] |= 0x02;
                operatePacket[2] = (byte) 0x80;

                if (operationData != null) {
                    int direction = operationData.getOperationValues().getFanDirection();
                    int value = 0x80 | direction;
                    operatePacket[2] = (byte) value;

                    int lightLevel = operationData.getOperationValues().getFanLightLevel();
                    Logger.d(logTag, "Fan operation values: " + lightLevel + ":" + direction);
                    int second = (lightLevel & 0x7F) | 0x80;
                    operatePacket[3] = (byte) second;
                    Logger.info(logTag, "Fan operation values: " + value + ":" + second);
                } else if (wiSeMeshDevice != null
                        && wiSeMeshDevice instanceof WiSeCeilingFan) {
                    tempPacket[3] |= 0x02;
                    WiSeCeilingFan ceilingFan = (WiSeCeilingFan) wiSeMeshDevice;
                    operatePacket[2] = (byte) (ceilingFan.getDirection() | 0x80);
                    operatePacket[3] = (byte) ((ceilingFan.getLightLevel() & 0x7F) | 0x80);
                }
                break;

            // Toggle light intensity
            case 503:
                operatePacket[2] = (byte) 0x80;
                if (operationData != null
                        && operationData.getOperationValues() != null) {
                    // & binds tighter than |, so only the intensity is masked. Intensity 10 gives
                    // 0x8A.
                    operatePacket[2] = (byte) (0x80 | operationData.getOperationValues().getIntensity() & (0x7f));
                } else if (wiSeMeshDevice instanceof WiSeRGBCCTLamp
                        || wiSeMeshDevice instanceof WiSeCeilingFan
                        || wiSeMeshDevice instanceof WiseMeshTwoToneBulb
                        || wiSeMeshDevice instanceof WiSeCCTTube
                        || wiSeMeshDevice instanceof WiSeMeshT5Tube) {
                    int intensityValue = 0;
                    int colorTemp = 0;
                    if (wiSeMeshDevice instanceof WiSeCeilingFan) {
                        WiSeCeilingFan ceilingFan = (WiSeCeilingFan) wiSeMeshDevice;
                        // For a ceiling fan, fan speed fills the intensity slot and light
                        // intensity fills the colour temperature slot.
                        intensityValue = ceilingFan.getFanSpeed();
                        colorTemp = ceilingFan.getLightIntensity();
                    } else if (wiSeMeshDevice instanceof WiSeRGBCCTLamp) {
                        WiSeRGBCCTLamp rgbwLamp = (WiSeRGBCCTLamp) wiSeMeshDevice;
                        intensityValue = rgbwLamp.getIntensity();
                        colorTemp = rgbwLamp.getColorTemperature();
                    } else if (wiSeMeshDevice instanceof WiSeCCTTube) {
                        WiSeCCTTube cctTube = (WiSeCCTTube) wiSeMeshDevice;
                        intensityValue = cctTube.getIntensity();
                        colorTemp = cctTube.getColorTemperature();
                    } else if (wiSeMeshDevice instanceof WiseMeshTwoToneBulb) {
                        WiseMeshTwoToneBulb twoToneBulb = (WiseMeshTwoToneBulb) wiSeMeshDevice;
                        intensityValue = twoToneBulb.getIntensity();
                        colorTemp = twoToneBulb.getColorTemperature();
                    } else if (wiSeMeshDevice instanceof WiSeMeshT5Tube) {
                        WiSeMeshT5Tube t5Tube = (WiSeMeshT5Tube) wiSeMeshDevice;
                        intensityValue = t5Tube.getIntensity();
                    }

                    int value = intensityValue;
                    value = (byte) (value & 0x7F);
                    value = Integer.valueOf((byte) (value | 0x80));
                    operatePacket[2] = (byte) value;

                    // Only schedule input sends the colour temperature byte; descriptor input
                    // leaves it zero. A WiSeMeshT5Tube has colorTemp 0, which goes out as 0x80.
                    if (input instanceof WiSeScheduleOperationData) {
                        value = colorTemp;
                        value = (byte) (value & 0x7F);
                        value = Integer.valueOf((byte) (value | 0x80));
                        operatePacket[3] = (byte) value;
                    }
                }
                break;

            // Toggle light color and intensity
            case 16:
            case 504:
                // When neither branch applies, byte 2 is a bare 0x80 and byte 3 stays zero.
                operatePacket[2] = (byte) 0x80;
                if (operationData != null
                        && operationData.getOperationValues() != null) {
                    int value = operationData.getOperationValues().getIntensity();
                    value = (byte) (value & 0x7F);
                    value = Integer.valueOf((byte) (value | 0x80));
                    operatePacket[2] = (byte) value;

                    value = operationData.getOperationValues().getColorTemperature();
                    value = (byte) (value & 0x7F);
                    value = Integer.valueOf((byte) (value | 0x80));
                    operatePacket[3] = (byte) value;
                } else if (wiSeMeshDevice instanceof WiSeRGBCCTLamp
                        || wiSeMeshDevice instanceof WiseMeshTwoToneBulb
                        || wiSeMeshDevice instanceof WiSeMicroSensor
                        || wiSeMeshDevice instanceof WiSeMeshRGBWLed
                        || wiSeMeshDevice instanceof WiSeCeilingFan) {
                    int intensityValue = 0;
                    int colorTemp = 0;

                    if (wiSeMeshDevice instanceof WiSeRGBCCTLamp) {
                        WiSeRGBCCTLamp rgbwLamp = (WiSeRGBCCTLamp) wiSeMeshDevice;
                        intensityValue = rgbwLamp.getIntensity();
                        colorTemp = rgbwLamp.getColorTemperature();
                    } else if (wiSeMeshDevice instanceof WiSeCCTTube) {
                        WiSeCCTTube cctTube = (WiSeCCTTube) wiSeMeshDevice;
                        intensityValue = cctTube.getIntensity();
                        colorTemp = cctTube.getColorTemperature();
                    } else if (wiSeMeshDevice instanceof WiseMeshTwoToneBulb) {
                        WiseMeshTwoToneBulb twoToneBulb = (WiseMeshTwoToneBulb) wiSeMeshDevice;
                        intensityValue = twoToneBulb.getIntensity();
                        colorTemp = twoToneBulb.getColorTemperature();
                    } else if (wiSeMeshDevice instanceof WiSeMicroSensor) {
                        intensityValue = ((WiSeMicroSensor) wiSeMeshDevice).getIntensity();
                        colorTemp = ((WiSeMicroSensor) wiSeMeshDevice).getColorTemperature();
                    } else if (wiSeMeshDevice instanceof WiSeMeshRGBWLed) {
                        intensityValue = ((WiSeMeshRGBWLed) wiSeMeshDevice).getIntensity();
                        colorTemp = ((WiSeMeshRGBWLed) wiSeMeshDevice).getWhiteLevel();
                    } else if (wiSeMeshDevice instanceof WiSeCeilingFan) {
                        WiSeCeilingFan ceilingFan = (WiSeCeilingFan) wiSeMeshDevice;
                        // Same slot mapping as case 503: fan speed as intensity, light intensity
                        // as colour temperature.
                        intensityValue = ceilingFan.getFanSpeed();
                        colorTemp = ceilingFan.getLightIntensity();
                    }

                    int value = intensityValue;
                    value = (byte) (value & 0x7F);
                    value = Integer.valueOf((byte) (value | 0x80));
                    operatePacket[2] = (byte) value;

                    value = colorTemp;
                    value = (byte) (value & 0x7F);
                    value = Integer.valueOf((byte) (value | 0x80));
                    operatePacket[3] = (byte) value;
                }
                break;

            case 523:
            case 524:
                // 523 and 524 only add flag 0x02 and send zero value bytes. 523 keeps 0x10 clear
                // and 524 sets it.
                tempPacket[3] |= 0x02;
                break;

            default:
                break;
        }

        return operatePacket;
    }


}
