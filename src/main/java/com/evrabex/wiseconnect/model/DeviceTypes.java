/*
 * Classifies integer device type codes and builds the device model object for a code. Most
 * predicates test either exact codes or open ranges whose bounds are excluded, e.g. 13000 is not a
 * bridge-range code but 13001 is. createDevice runs the predicates in a fixed order and hands the
 * sensor, plug and bridge ranges to private helpers that pick a subclass, and any code it does not
 * match becomes WiSeRGBCCTLamp. The remaining predicates answer other questions about a code, such
 * as which commissioning steps apply.
 */
package com.evrabex.wiseconnect.model;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.devices.DimmerSwitchDualTone;
import com.evrabex.wiseconnect.devices.WiSeACTReceiver;
import com.evrabex.wiseconnect.devices.WiSeCCTTube;
import com.evrabex.wiseconnect.devices.WiSeCeilingFan;
import com.evrabex.wiseconnect.devices.WiSeDCDDualChannelDimmer;
import com.evrabex.wiseconnect.devices.WiSeDimmableBulb;
import com.evrabex.wiseconnect.devices.WiSeMeshBridge;
import com.evrabex.wiseconnect.devices.WiSeMeshBulb;
import com.evrabex.wiseconnect.devices.WiSeMeshCooler;
import com.evrabex.wiseconnect.devices.WiSeMeshMotherTag;
import com.evrabex.wiseconnect.devices.WiSeMeshOsramLight;
import com.evrabex.wiseconnect.devices.WiSeMeshPMD;
import com.evrabex.wiseconnect.devices.WiSeMeshPlug;
import com.evrabex.wiseconnect.devices.WiSeMeshRGB;
import com.evrabex.wiseconnect.devices.WiSeMeshRGBWLed;
import com.evrabex.wiseconnect.devices.WiSeMeshRemote;
import com.evrabex.wiseconnect.devices.WiSeMeshSBC;
import com.evrabex.wiseconnect.devices.WiSeMeshShutter;
import com.evrabex.wiseconnect.devices.WiSeMeshT5Tube;
import com.evrabex.wiseconnect.devices.WiSeMeshTag;
import com.evrabex.wiseconnect.devices.WiSeMeshWindSensor;
import com.evrabex.wiseconnect.devices.WiSeMicroSensor;
import com.evrabex.wiseconnect.devices.WiSeRGBCCTLamp;
import com.evrabex.wiseconnect.devices.WiSeVendorDevice;
import com.evrabex.wiseconnect.devices.WiseDimmerSwitch;
import com.evrabex.wiseconnect.devices.WiseMeshFan;
import com.evrabex.wiseconnect.devices.WiseMeshMixer;
import com.evrabex.wiseconnect.devices.WiseMeshShutterLDR;
import com.evrabex.wiseconnect.devices.WiseMeshTwoToneBulb;
import com.evrabex.wiseconnect.sensors.WiSeMeshMultiSensor;
import com.evrabex.wiseconnect.sensors.WiSeMeshPIRTimer;
import com.evrabex.wiseconnect.sensors.WiSeMeshSensor;

/**
 * Maps numeric device type codes to their device model classes.
 */
public class DeviceTypes {

    public static boolean isRelayType(int typeCode) {
        // Both codes fall in the sensor range, and createSensorDevice has no special case for
        // them, so createDevice builds them as a plain WiSeMeshSensor.
        return typeCode == 2001 || typeCode == 2006;
    }

    public static boolean isPirTimerType(int typeCode) {
        return typeCode == 2017;
    }

    public static boolean isMultiSensorType(int typeCode) {
        return typeCode == 2009;
    }

    public static boolean isT5TubeType(int typeCode) {
        // 1013 is also a member of isTypeGroup1007To1014, and createDevice turns it into a
        // WiSeMeshT5Tube.
        return typeCode == 1005 || typeCode == 1013 || typeCode == 1024;
    }

    public static boolean isTypeCode1019(int typeCode) {
        return typeCode == 1019;
    }

    public static boolean isTypeCode1020(int typeCode) {
        return typeCode == 1020;
    }

    public static boolean isTypeCode2012(int typeCode) {
        return typeCode == 2012;
    }

    public static boolean isTypeCode2003Or2007(int typeCode) {
        return typeCode == 2003 || typeCode == 2007;
    }

    public static boolean isTypeGroup2010To2013(int typeCode) {
        // Exactly the four codes 2010 to 2013; all are sensor-range codes that createSensorDevice
        // builds as a plain WiSeMeshSensor.
        return typeCode == 2010 || typeCode == 2013 || typeCode == 2012 || typeCode == 2011;
    }

    public static boolean isTypeGroup1007To1014(int typeCode) {
        // Seven codes, one of them 7001 from the fan range; createDevice builds them as different
        // classes, e.g. 1012 a WiSeMeshBulb, 1013 a WiSeMeshT5Tube, 1011 a WiSeRGBCCTLamp and 7001
        // a WiseMeshFan.
        return 1013 == typeCode || 7001 == typeCode || 1010 == typeCode || 1007 == typeCode || 1014 == typeCode || 1011 == typeCode || 1012 == typeCode;
    }

    public static boolean isSensorOrRelayType(int typeCode) {
        // True for exactly 2009, 2003, 2007, 2001 and 2006.
        return isMultiSensorType(typeCode) || isTypeCode2003Or2007(typeCode) || isRelayType(typeCode);
    }

    public static boolean isBridgeRangeType(int typeCode) {
        // Both ends are excluded: 13001 to 13999 match, 13000 and 14000 do not.
        return typeCode > 13000 && typeCode < 14000;
    }

    public static boolean isTypeCode5005(int typeCode) {
        return typeCode == 5005;
    }

    public static boolean isRange12000(int typeCode) {
        // createDevice has no branch for this range, so a code such as 12001 reaches its final
        // fallback.
        return typeCode > 12000 && typeCode < 13000;
    }

    public static boolean isActRangeType(int typeCode) {
        // Codes 14001 to 14999 become WiSeACTReceiver in createDevice.
        return typeCode > 14000 && typeCode < 15000;
    }

    /**
     * Tag (8001–8003) and mother tag (8004) codes return early. Every other code built here
     * defaults to WiSeMeshSensor, including 8005–8999.
     */
    private static WiSeMeshDevice createSensorDevice(int typeCode) {
        // The plain sensor is made up front and returned whenever no later test matches, e.g. for
        // 2001 or 2010, while 2018 gives WiSeVendorDevice.
        WiSeMeshSensor device = new WiSeMeshSensor();
        if (isTagType(typeCode)) {
            return new WiSeMeshTag();
        }
        if (isMotherTagType(typeCode)) {
            return new WiSeMeshMotherTag();
        }
        if (isMultiSensorType(typeCode)) {
            device = new WiSeMeshMultiSensor();
        } else if (isShutterLdrType(typeCode)) {
            device = new WiseMeshShutterLDR();
        } else if (isWindSensorType(typeCode)) {
            device = new WiSeMeshWindSensor();
        } else if (isPirTimerType(typeCode)) {
            device = new WiSeMeshPIRTimer();
        } else if (typeCode == 2018) {
            device = new WiSeVendorDevice();
        }
        return device;
    }

    private static WiSeMeshDevice createPlugDevice(int typeCode) {
        // Only 3005 and 3006 give WiSeMeshPMD; every other code from 3001 to 3999 gives
        // WiSeMeshPlug.
        WiSeMeshDevice meshDevice;
        switch (typeCode) {
            case 3005:
            case 3006: {
                meshDevice = new WiSeMeshPMD();
                break;
            }
            default: {
                meshDevice = new WiSeMeshPlug();
                break;
            }
        }
        return meshDevice;
    }

    private static WiSeMeshDevice createBridgeDevice(int typeCode) {
        // 13002 and 13003 give WiSeMeshSBC; the rest of 13001 to 13999 give WiSeMeshBridge.
        WiSeMeshDevice meshDevice;
        switch (typeCode) {
            case 13002:
            case 13003: {
                meshDevice = new WiSeMeshSBC();
                break;
            }
            default: {
                meshDevice = new WiSeMeshBridge();
                break;
            }
        }
        return meshDevice;
    }

    /**
     * The first matching branch wins, so order matters. 1024 is both a T5 and a dimmable code and
     * yields WiSeMeshT5Tube. Codes 5001–5999 other than 5005 are also sensor-range codes, but
     * build WiSeMeshRemote.
     */
    public static WiSeMeshDevice createDevice(int typeCode) {
        WiSeMeshDevice device;
        // The sensor test runs first, so 2009 goes to createSensorDevice and comes back as
        // WiSeMeshMultiSensor, and 8002 comes back as WiSeMeshTag.
        if (isSensorRangeType(typeCode) && !isRemoteRangeType(typeCode)) {
            device = createSensorDevice(typeCode);
        } else if (isBulbType(typeCode)) {
            device = new WiSeMeshBulb();
        } else if (isPmdRangeType(typeCode)) {
            device = createPlugDevice(typeCode);
        } else if (isT5TubeType(typeCode)) {
            device = new WiSeMeshT5Tube();
        } else if (isDimmableBulbType(typeCode)) {
            device = new WiSeDimmableBulb();
        } else if (isTwoToneBulbType(typeCode)) {
            device = new WiseMeshTwoToneBulb();
        } else if (isFanRangeType(typeCode)) {
            device = new WiseMeshFan();
        } else if (isTypeCode1019(typeCode) || isTypeCode5005(typeCode)) {
            device = new WiseDimmerSwitch();
        } else if (isRgbType(typeCode)) {
            device = new WiSeMeshRGB();
        } else if (isMixerRangeType(typeCode)) {
            device = new WiseMeshMixer();
        } else if (isShutterRangeType(typeCode)) {
            device = new WiSeMeshShutter();
        } else if (isRemoteRangeType(typeCode)) {
            device = new WiSeMeshRemote();
        } else if (isCoolerRangeType(typeCode)) {
            device = new WiSeMeshCooler();
        } else if (isOsramType(typeCode)) {
            device = new WiSeMeshOsramLight();
        } else if (isRgbwLedType(typeCode)) {
            device = new WiSeMeshRGBWLed();
        } else if (isActRangeType(typeCode)) {
            device = new WiSeACTReceiver();
        } else if (isTypeCode1020(typeCode)) {
            device = new DimmerSwitchDualTone();
        } else if (isBridgeRangeType(typeCode)) {
            device = createBridgeDevice(typeCode);
        } else if (typeCode == 1022 || typeCode == 1031 || typeCode == 1504) {
            device = new WiSeCCTTube();
        } else if (typeCode == 1501) {
            device = new WiSeCeilingFan();
        } else if (typeCode == 1021) {
            device = new WiSeRGBCCTLamp();
        } else if (typeCode == 1023 || typeCode == 1030 || typeCode == 1505 || typeCode == 1029 || typeCode == 1032) {
            device = new WiSeDCDDualChannelDimmer();
        } else if (typeCode == 1502 || typeCode == 1502 || typeCode == 1503) {
            device = new WiSeMicroSensor();
        } else{
            device = new WiSeRGBCCTLamp();
        }
        return device;
    }

    public static WiSeMeshDevice createDevice(WiSeMeshDevice meshDevice) {
        // Builds a fresh instance from the device's type code; a null device throws
        // NullPointerException.
        return createDevice(meshDevice.getDeviceType());
    }

    public static boolean isTypeCode5003(int typeCode) {
        return typeCode == 5003;
    }

    public static boolean isNotBulbOrPlug(WiSeMeshDevice meshDevice) {
        // Decided by runtime class rather than type code, so an instance of any subclass of either
        // class also gives false.
        return !(meshDevice instanceof WiSeMeshBulb) && !(meshDevice instanceof WiSeMeshPlug);
    }

    public static boolean isTypeCode1502(int typeCode) {
        return typeCode == 1502;
    }

    public static boolean isTypeCode1503(int typeCode) {
        return typeCode == 1503;
    }

    public static boolean isSensorRangeType(int typeCode) {
        // Covers 2001 to 2999, 8001 to 8999 and the remote codes 5001 to 5999 except 5005; 2000,
        // 3000, 8000 and 9000 are excluded.
        return (typeCode > 2000 && typeCode < 3000) || (typeCode > 8000 && typeCode < 9000) || isRemoteRangeType(typeCode);
    }

    public static boolean isCoolerRangeType(int typeCode) {
        return typeCode > 10000 && typeCode < 11000;
    }

    public static boolean isOsramType(int typeCode) {
        return typeCode == 1017;
    }

    public static boolean isTagType(int typeCode) {
        // Matches 8001, 8002 and 8003 only.
        return typeCode > 8000 && typeCode < 8004;
    }

    public static boolean isMotherTagType(int typeCode) {
        return typeCode == 8004;
    }

    public static boolean isRange11000(int typeCode) {
        // createDevice has no branch for this range, so codes 11001 to 11999 reach its fallback.
        return typeCode > 11000 && typeCode < 12000;
    }

    public static boolean isRange6000(int typeCode) {
        // Likewise unused by createDevice, so 6001 to 6999 reach its fallback.
        return typeCode > 6000 && typeCode < 7000;
    }

    public static boolean isFanRangeType(int typeCode) {
        // Codes 7001 to 7999 become WiseMeshFan, including 7001 from isTypeGroup1007To1014.
        return typeCode > 7000 && typeCode < 8000;
    }

    public static boolean isShutterRangeType(int typeCode) {
        return typeCode > 4000 && typeCode < 5000;
    }

    public static boolean isTypeCode1016(int typeCode) {
        return typeCode == 1016;
    }

    public static boolean isRemoteRangeType(int typeCode) {
        // Codes 5001 to 5999 without 5005, which createDevice treats as a switch instead.
        return typeCode > 5000 && typeCode < 6000 && typeCode != 5005;
    }

    public static boolean isWindSensorType(int typeCode) {
        return typeCode == 2016;
    }

    public static boolean isTypeCode5002(int typeCode) {
        return typeCode == 5002;
    }

    public static boolean isShutterLdrType(int typeCode) {
        return typeCode == 2014 || typeCode == 2015;
    }

    public static boolean isPmdRangeType(int typeCode) {
        // Codes 3001 to 3999, split further by createPlugDevice.
        return typeCode > 3000 && typeCode < 4000;
    }

    public static boolean isDimmableBulbType(int typeCode) {
        // Because createDevice tests the T5 codes first, only 1015 reaches WiSeDimmableBulb.
        return typeCode == 1015 || typeCode == 1024;
    }

    public static boolean isRange1000(int typeCode) {
        // Not used by createDevice; matches 1001 to 1999.
        return typeCode > 1000 && typeCode < 2000;
    }

    public static boolean isBulbType(int typeCode) {
        // Tested before the T5 and RGB checks, so 1012 becomes a bulb even though it is in
        // isTypeGroup1007To1014.
        return typeCode == 1001 || typeCode == 1012 || typeCode == 1026 || typeCode == 1025;
    }

    public static boolean isRgbwLedType(int typeCode) {
        return typeCode == 1018 || typeCode == 1027;
    }

    public static boolean isRgbType(int typeCode) {
        // Only 1007 and 1014 become WiSeMeshRGB.
        return typeCode == 1007 || typeCode == 1014;
    }

    public static boolean isMixerRangeType(int typeCode) {
        // Codes 9001 to 9999 become WiseMeshMixer.
        return typeCode > 9000 && typeCode < 10000;
    }

    public static boolean isTwoToneBulbType(int typeCode) {
        return typeCode == 1008 || typeCode == 1010;
    }

    /** Wall switches: the codes createDevice builds as WiseDimmerSwitch (1019, 5005) and DimmerSwitchDualTone (1020). */
    public static boolean isSwitchType(int typeCode) {
        return isTypeCode1019(typeCode) || isTypeCode5005(typeCode) || isTypeCode1020(typeCode);
    }

    /**
     * Bridges as commissioning treats them: the bridge range and 1505, which pairWiSeDevice
     * also sends through bridge setup.
     */
    public static boolean isBridge(int typeCode) {
        // For 1505 createDevice builds a WiSeDCDDualChannelDimmer, so a bridge by this test need
        // not be a bridge-class object.
        return isBridgeRangeType(typeCode) || typeCode == 1505;
    }

    /** Mesh network nodes (13002 and 13003, the SBC codes) get the mesh name and passkey frames. */
    public static boolean isMeshNetworkDevice(int typeCode) {
        // Both codes are also in the bridge range and createDevice builds them as WiSeMeshSBC.
        return typeCode == 13002 || typeCode == 13003;
    }

    /** Remotes get the list of mesh addresses they control. */
    public static boolean hasMeshAddressList(int typeCode) {
        // Same codes as isRemoteRangeType: 5001 to 5999 without 5005.
        return isRemoteRangeType(typeCode);
    }

    /** PIR timer devices keep a time setting. */
    public static boolean supportsTimeSettings(int typeCode) {
        return isPirTimerType(typeCode);
    }

    /** 1023 reports attached (DALI) child devices; commissioning ends by asking their count. */
    public static boolean supportsStatusQuery(int typeCode) {
        return typeCode == 1023;
    }

    /**
     * Types whose command packets take header 0x24 on firmware 2.2.2 or newer. Neither this set
     * nor the alternate one is named by any type group or caller of the SDK, so no type is in it.
     */
    public static boolean usesExtendedCommand(int typeCode) {
        return false;
    }

    /** Types whose command packets take header 0x50; as with usesExtendedCommand, none is named. */
    public static boolean usesAlternateCommand(int typeCode) {
        return false;
    }
}
