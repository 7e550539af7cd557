/*
 * Builds DeviceProfile objects from a JSON document bundled as a raw resource named "element".
 * Each public method rereads and reparses that resource through readElementJson, then walks its
 * "DeviceMappings" array. Each mapping's "Lights" and "Sensors" entries are joined by controlType
 * against the top-level "DeviceTypes" and "SensorTypes" catalogues, giving one ProfileEntry per
 * catalogue match; that entry combines the mapping's mask with the catalogue row's controlElement
 * and name. findDeviceMapping selects by deviceType, findDeviceByCapability selects by
 * deviceCapability, and loadDeviceMappings converts every mapping; nothing is cached between
 * calls.
 */
package com.samsung.lighting.loader;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.samsung.lighting.domain.model.DeviceProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMappingLoader {
    private static final String tag;
    /**
     * Used only to resolve and open the raw resource, and held for the loader's whole lifetime.
     */
    private Context context;

    static {
        tag = "com.samsung.lighting.c.g";
    }

    public DeviceMappingLoader(Context context) {
        this.context = context;
    }

    // Reads the bundled raw "element" resource into a JSON object.
    private JSONObject readElementJson() {
        // The resource id is looked up by name at runtime with getIdentifier, which returns 0 when
        // no "element" resource exists; openRawResource then throws Resources.NotFoundException,
        // which this method does not catch.
        InputStream rd = this.context.getResources().openRawResource(this.context.getResources().getIdentifier("element", "raw", this.context.getPackageName()));
        StringBuilder builder = new StringBuilder();
        InputStreamReader inputReader = new InputStreamReader(rd);
        try {
            BufferedReader in = new BufferedReader(inputReader);
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    break;
                }
                // Lines are joined without separators; this is harmless for JSON, where line
                // breaks between tokens are only whitespace.
                builder.append(line);
            }
            in.close();
            return new JSONObject(builder.toString());
        } catch (IOException e) {
            return null;
        } catch (JSONException e2) {
            ThrowableExtension.printStackTrace(e2);
            return null;
        }
    }

    /**
     * Scans every mapping instead of stopping at the first match, so when several mappings share a
     * deviceType the last one wins, and the result is null when none matches. Example: mappings
     * with deviceType 3, 5, 3 queried with 3 return a profile built from the third mapping.
     */
    public DeviceProfile findDeviceMapping(int deviceType) {
        DeviceProfile resultDeviceProfile = null;
        JSONObject jsonObject = readElementJson();
        // optJSONArray returns null for a missing or non-array key; the loop conditions below test
        // for that, so a resource without DeviceMappings just yields null.
        JSONArray deviceProfiles = jsonObject.optJSONArray("DeviceMappings");
        JSONArray deviceTypes = jsonObject.optJSONArray("DeviceTypes");
        JSONArray sensorTypes = jsonObject.optJSONArray("SensorTypes");
        for (int i = 0; deviceProfiles != null && i < deviceProfiles.length(); i++) {
            JSONObject deviceProfile = deviceProfiles.optJSONObject(i);
            // optInt defaults to 0 when deviceType is absent or not numeric, so a query for 0 also
            // matches mappings that lack the key.
            if (deviceProfile.optInt("deviceType") == deviceType) {
                // A fresh profile replaces any earlier match, and only its deviceType is set here;
                // deviceCapability is not filled in by this method.
                resultDeviceProfile = new DeviceProfile();
                resultDeviceProfile.setDeviceType(deviceType);
                ArrayList<DeviceProfile.ProfileEntry> lightCtrlList = new ArrayList();
                ArrayList<DeviceProfile.ProfileEntry> sensorList = new ArrayList();
                JSONArray lightCapabilities = deviceProfile.optJSONArray("Lights");
                JSONArray sensorCapabilities = deviceProfile.optJSONArray("Sensors");
                for (int j = 0; lightCapabilities != null && j < lightCapabilities.length(); j++) {
                    JSONObject lightElement = lightCapabilities.optJSONObject(j);
                    int controlType = lightElement.optInt("controlType");
                    int deviceFlags = lightElement.optInt("mask");
                    // This is an inner join on controlType: a light entry yields one ProfileEntry
                    // per DeviceTypes row with the same controlType, so no match drops the entry
                    // and duplicate rows duplicate it. Example: a light with controlType 2 and
                    // mask 7, against two catalogue rows of controlType 2, adds two entries that
                    // both carry mask 7.
                    for (int k = 0; deviceTypes != null && k < deviceTypes.length(); k++) {
                        JSONObject deviceTypeElement = deviceTypes.optJSONObject(k);
                        if (deviceTypeElement != null && deviceTypeElement.optInt("controlType") == controlType) {
                            DeviceProfile.ProfileEntry e = new DeviceProfile.ProfileEntry();
                            int controlElement = deviceTypeElement.optInt("controlElement");
                            String capabilityName = deviceTypeElement.optString("name");
                            e.setControlType(controlType);
                            // The mask comes from the mapping's own entry, while controlElement
                            // and name come from the catalogue row, so one catalogue row serves
                            // devices with different masks.
                            e.setMask(deviceFlags);
                            e.setControlElement(controlElement);
                            e.setName(capabilityName);
                            lightCtrlList.add(e);
                        }
                    }
                }
                resultDeviceProfile.setLights(lightCtrlList);
                // Sensor entries go through the same controlType join, against SensorTypes instead
                // of DeviceTypes; entries that are not JSON objects are skipped.
                for (int k = 0; sensorCapabilities != null && k < sensorCapabilities.length(); k++) {
                    JSONObject sensorElement = sensorCapabilities.optJSONObject(k);
                    if (sensorElement != null) {
                        int controlType = sensorElement.optInt("controlType");
                        int deviceFlags = sensorElement.optInt("mask");
                        for (int l = 0; sensorTypes != null && l < sensorTypes.length(); l++) {
                            JSONObject sensorElement2 = sensorTypes.optJSONObject(l);
                            // A sensor entry, like a light, can produce several ProfileEntry
                            // objects or none, depending on how many catalogue rows share its
                            // controlType.
                            if (sensorElement2.optInt("controlType") == controlType) {
                                DeviceProfile.ProfileEntry e2 = new DeviceProfile.ProfileEntry();
                                int controlElement = sensorElement2.optInt("controlElement");
                                String capabilityName = sensorElement2.optString("name");
                                e2.setControlType(controlType);
                                e2.setMask(deviceFlags);
                                e2.setControlElement(controlElement);
                                e2.setName(capabilityName);
                                sensorList.add(e2);
                            }
                        }
                    }
                }
                // On a matched profile both lists are set, and either may be empty.
                resultDeviceProfile.setSensors(sensorList);
            }
        }
        return resultDeviceProfile;
    }

    /**
     * Converts every mapping, in resource order, into its own DeviceProfile using the same joins
     * as findDeviceMapping. The list is created on the first mapping, so an empty DeviceMappings
     * array returns null rather than an empty list. The arrays here are used without null checks,
     * so the resource has to contain DeviceMappings, DeviceTypes and SensorTypes, and every
     * mapping needs Lights and Sensors arrays.
     */
    public ArrayList<DeviceProfile> loadDeviceMappings() {
        int i = 0;
        JSONObject jsonObject = readElementJson();
        JSONArray deviceProfiles = jsonObject.optJSONArray("DeviceMappings");
        JSONArray deviceTypes = jsonObject.optJSONArray("DeviceTypes");
        JSONArray sensorTypes = jsonObject.optJSONArray("SensorTypes");
        ArrayList<DeviceProfile> devicemapList = null;
        // The loop runs on a manual counter and leaves only through the length check, which
        // returns the list.
        while (true) {
            int i2 = i;
            if (i2 >= deviceProfiles.length()) {
                return devicemapList;
            }
            DeviceProfile captypeList = new DeviceProfile();
            JSONObject deviceProfile = deviceProfiles.optJSONObject(i2);
            int deviceType = deviceProfile.optInt("deviceType");
            // Only deviceType is copied into each profile; deviceCapability is left unset.
            captypeList.setDeviceType(deviceType);
            ArrayList<DeviceProfile.ProfileEntry> lightCtrlList = new ArrayList();
            ArrayList<DeviceProfile.ProfileEntry> sensorList = new ArrayList();
            JSONArray lightCapabilities = deviceProfile.optJSONArray("Lights");
            JSONArray sensorCapabilities = deviceProfile.optJSONArray("Sensors");
            for (int j = 0; j < lightCapabilities.length(); j++) {
                JSONObject lightElement = lightCapabilities.optJSONObject(j);
                int controlType = lightElement.optInt("controlType");
                int deviceFlags = lightElement.optInt("mask");
                for (int k = 0; k < deviceTypes.length(); k++) {
                    JSONObject deviceTypeElement = deviceTypes.optJSONObject(k);
                    if (deviceTypeElement.optInt("controlType") == controlType) {
                        int controlElement = deviceTypeElement.optInt("controlElement");
                        String capabilityName = deviceTypeElement.optString("name");
                        DeviceProfile.ProfileEntry e = new DeviceProfile.ProfileEntry();
                        e.setControlType(controlType);
                        e.setMask(deviceFlags);
                        e.setControlElement(controlElement);
                        e.setName(capabilityName);
                        lightCtrlList.add(e);
                    }
                }
            }
            captypeList.setLights(lightCtrlList);
            for (int k = 0; k < sensorCapabilities.length(); k++) {
                JSONObject sensorElement = sensorCapabilities.optJSONObject(k);
                int controlType = sensorElement.optInt("controlType");
                int deviceFlags = sensorElement.optInt("mask");
                for (int l = 0; l < sensorTypes.length(); l++) {
                    JSONObject sensorTypeElement = sensorTypes.optJSONObject(l);
                    if (sensorTypeElement.optInt("controlType") == controlType) {
                        int controlElement = sensorTypeElement.optInt("controlElement");
                        String capabilityName = sensorTypeElement.optString("name");
                        DeviceProfile.ProfileEntry e2 = new DeviceProfile.ProfileEntry();
                        e2.setControlType(controlType);
                        e2.setMask(deviceFlags);
                        e2.setControlElement(controlElement);
                        e2.setName(capabilityName);
                        sensorList.add(e2);
                    }
                }
            }
            captypeList.setSensors(sensorList);
            if (devicemapList == null) {
                devicemapList = new ArrayList<>();
            }
            devicemapList.add(captypeList);
            i = i2 + 1;
        }
    }

    /**
     * Same selection and joins as findDeviceMapping, but keyed on each mapping's deviceCapability
     * field, and the result carries only deviceCapability, not deviceType; the last match wins and
     * null means no match.
     */
    public DeviceProfile findDeviceByCapability(int deviceCapability) {
        DeviceProfile resultDeviceProfile = null;
        JSONObject jsonObject = readElementJson();
        JSONArray deviceProfiles = jsonObject.optJSONArray("DeviceMappings");
        JSONArray deviceTypes = jsonObject.optJSONArray("DeviceTypes");
        JSONArray sensorTypes = jsonObject.optJSONArray("SensorTypes");
        for (int i = 0; deviceProfiles != null && i < deviceProfiles.length(); i++) {
            JSONObject deviceProfile = deviceProfiles.optJSONObject(i);
            // A mapping without a deviceCapability key reads as 0 here.
            if (deviceProfile.optInt("deviceCapability") == deviceCapability) {
                resultDeviceProfile = new DeviceProfile();
                resultDeviceProfile.setDeviceCapability(deviceCapability);
                ArrayList<DeviceProfile.ProfileEntry> lightCtrlList = new ArrayList();
                ArrayList<DeviceProfile.ProfileEntry> sensorList = new ArrayList();
                JSONArray lightCapabilities = deviceProfile.optJSONArray("Lights");
                JSONArray sensorCapabilities = deviceProfile.optJSONArray("Sensors");
                for (int j = 0; lightCapabilities != null && j < lightCapabilities.length(); j++) {
                    JSONObject lightElement = lightCapabilities.optJSONObject(j);
                    int controlType = lightElement.optInt("controlType");
                    int deviceFlags = lightElement.optInt("mask");
                    for (int k = 0; deviceTypes != null && k < deviceTypes.length(); k++) {
                        JSONObject deviceTypeElement = deviceTypes.optJSONObject(k);
                        if (deviceTypeElement != null && deviceTypeElement.optInt("controlType") == controlType) {
                            DeviceProfile.ProfileEntry e = new DeviceProfile.ProfileEntry();
                            int controlElement = deviceTypeElement.optInt("controlElement");
                            String capabilityName = deviceTypeElement.optString("name");
                            e.setControlType(controlType);
                            e.setMask(deviceFlags);
                            e.setControlElement(controlElement);
                            e.setName(capabilityName);
                            lightCtrlList.add(e);
                        }
                    }
                }
                resultDeviceProfile.setLights(lightCtrlList);
                for (int k = 0; sensorCapabilities != null && k < sensorCapabilities.length(); k++) {
                    JSONObject sensorElement = sensorCapabilities.optJSONObject(k);
                    if (sensorElement != null) {
                        int controlType = sensorElement.optInt("controlType");
                        int deviceFlags = sensorElement.optInt("mask");
                        for (int l = 0; sensorTypes != null && l < sensorTypes.length(); l++) {
                            JSONObject sensorElement2 = sensorTypes.optJSONObject(l);
                            if (sensorElement2.optInt("controlType") == controlType) {
                                DeviceProfile.ProfileEntry e2 = new DeviceProfile.ProfileEntry();
                                int controlElement = sensorElement2.optInt("controlElement");
                                String capabilityName = sensorElement2.optString("name");
                                e2.setControlType(controlType);
                                e2.setMask(deviceFlags);
                                e2.setControlElement(controlElement);
                                e2.setName(capabilityName);
                                sensorList.add(e2);
                            }
                        }
                    }
                }
                resultDeviceProfile.setSensors(sensorList);
            }
        }
        return resultDeviceProfile;
    }
}
