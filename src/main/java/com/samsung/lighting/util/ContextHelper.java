/*
 * Static helpers for looking up resource ids, parsing and comparing dotted version strings, and
 * building device names of at most 15 characters that the device repository does not already hold.
 * The name and count methods build their repository from the static appContext. That field is set
 * only by the constructor, so an instance must be created first.
 */
package com.samsung.lighting.util;

import android.content.Context;
import com.samsung.lighting.storage.repository.WiSeDeviceDao;
import com.samsung.lighting.storage.database2.DeviceRepositoryImpl;
import com.evrabex.wiseconnect.model.Logger;
import com.evrabex.wiseconnect.model.VersionComparator;

public class ContextHelper {

    static String TAG = "com.samsung.lighting.util.h";
    static Context appContext;
    static AppSettings storage;

    public ContextHelper(Context context) {
        appContext=context;

    }


    /*
     * Get the drawable or R.id from the Resource Name
     * type : eg: drawable, color or drawable. resName: name of the drawable or color
     * */
    public static int getResourceId(Context context, String type, String resName) {
        // getIdentifier returns 0 when the app package has no resource with that name and type.
        return context.getResources().getIdentifier(resName, type, context.getPackageName());
    }


    public static int compareVersions(String a, String b) {

        int value1 = parseVersion(a);
        int value2 = parseVersion(b);
        int result = value1 - value2;
        // VersionComparator decides only when both strings parse to positive values; otherwise the
        // raw difference decides. For example, -1 against 1000 gives -1001, and signum then
        // reduces it to -1.
        if (value1 > 0 && value2 > 0) {
            result = VersionComparator.compare(a, b);
        }
        result = Integer.signum(result);
        return result;

    }

    /**
     * Weights the first three dot-separated parts by 1000, 100 and 1, so 1.2.3 gives 1203. Fewer
     * than three parts gives 0, and a non-numeric part or null input gives -1. Parts above 9
     * overlap: 1.10.0 and 2.0.0 both give 2000.
     */
    public static int parseVersion(String versionString){
        int version = 0;

        try {
            String[] array = versionString.split("\\.");
            int length = array.length;
            if (length > 2) {
                version+=(Integer.parseInt(array[0]) * 1000);
                version += (Integer.parseInt(array[1]) * 100);
                version += (Integer.parseInt(array[2]) * 1);
            }

            Logger.debug(TAG, "FIRMWRAE CHECK>>>" + version + ":" + array.length);
            return version;

        }catch (Exception e){
            return -1;
        }
    }

    public static String generateUniqueDeviceName(String name) {
        WiSeDeviceDao deviceDao = new DeviceRepositoryImpl(appContext);

        String uniqueName = "";
        int suffix = 0;
        int maxCharAllowed = 15;
        do{

            suffix++;
            uniqueName = name+"-"+suffix;
            // Keeps name, dash and suffix within 15 characters. A 16-character name with suffix 1
            // is cut to 15-1-1 = 13 characters, and "-1" brings it back to 15.
            if(uniqueName.length() > maxCharAllowed){
                uniqueName = name.substring(0,maxCharAllowed-String.valueOf(suffix).length()-1)+"-"+suffix;
            }
        } while (deviceDao.hasDeviceWithAddress(uniqueName));


        int suffixLength = String.valueOf(suffix).length();
        if(uniqueName.length() > maxCharAllowed){
            uniqueName = name.substring(0,name.length()-suffixLength);
            uniqueName = uniqueName+"-"+suffix;
            Logger.info(TAG,"Device name after truncating exes space" + uniqueName);
        }

        return uniqueName;
    }

    public static String generateTruncatedName(String name) {
        WiSeDeviceDao deviceDao = new DeviceRepositoryImpl(appContext);

        String uniqueName;
        int suffix = 0;
        int maxCharAllowed = 15;
        do{

            suffix++;
            uniqueName = name+"-"+suffix;
            int suffixLength = String.valueOf(suffix).length();
            // Applies the same 15-character cap computed another way. A 14-character name with
            // suffix 1 gives 14+1+1 = 16, so the name is cut to 15-2 = 13 characters before "-1"
            // is added.
            if( name.length()+suffixLength+1 > maxCharAllowed){
                suffixLength+=1;
                uniqueName = name.substring(0,maxCharAllowed -suffixLength);
                uniqueName = uniqueName+"-"+suffix;
            }

        } while (deviceDao.hasDeviceWithAddress(uniqueName));

        return uniqueName;
    }

    public double roundTo(double value, int decimalPlaces) {
        if (decimalPlaces < 0) throw new IllegalArgumentException();

        // Scales, rounds half up with Math.round, then scales back: 3.14159 with 2 places becomes
        // 314.159, then 314, then 3.14.
        long factor = (long) Math.pow(10, decimalPlaces);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public long getDeviceCount(Context context) {

        DeviceRepositoryImpl deviceDao = new DeviceRepositoryImpl(appContext);

        long deviceCount = deviceDao.countActiveDevices();

        return deviceCount;
    }
}
