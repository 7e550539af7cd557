package com.samsung.lighting.dali;

import android.content.Context;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.samsung.lighting.domain.model.WiSeDevice;

/**
 * Builds the local record of one DALI device behind a freshly paired DALI gateway. The child
 * shares the gateway's mesh id, keys and location; it points to the gateway record through its
 * created-time field (the parent's device id), as child devices are read back.
 */
public class DaliDeviceFactory {

    /**
     * Null when there is no DALI device.
     */
    public static WiSeDevice createDaliDevice(WiSeMeshDevice gateway, WiSeMeshDevice dali, WiSeDevice root, Context context) {
        if (dali == null) {
            return null;
        }
        WiSeDevice device = new WiSeDevice();
        device.setName(dali.getName());
        device.setModelName(dali.getModel() != null ? dali.getModel() : root.getModelName());
        device.setCategoryId(gateway.getMeshId());
        device.setDeviceType(dali.getDeviceTypeId());
        // Unique negative id below the gateway's own: gateway -37 with DALI address 5 gives -3705.
        device.setDeviceId2(root.getDeviceId() * 100 - dali.getMeshId());
        device.setCreatedTime(root.getDeviceId());
        device.setFirmwareVersion(dali.getDeviceName());
        device.setProductName(gateway.getProductName());
        device.setNetworkKey(root.getNetworkKey());
        device.setOwnerId(root.getOwnerId());
        device.setSecCode(root.getSecCode());
        device.setUuid(root.getUuid());
        device.setMaxLevel(100);
        device.setMinLevel(1);
        device.setBrightness(50);
        device.setPriority(0);
        device.setFlags(26);
        return device;
    }
}
