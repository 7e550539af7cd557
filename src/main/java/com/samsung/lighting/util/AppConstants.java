/*
 * Groups the app's fixed values: top-level int, long, short and String constants, nested
 * interfaces that bundle related numbers, bit masks and string keys, and two arrays of drawable
 * resource ids. Every field in an interface is implicitly public, static and final, and nested
 * interfaces are implicitly static. Callers can therefore read a value as
 * AppConstants.Masks.valueD, or unqualified by implementing AppConstants. Two values, codeT and
 * Defaults.valueB, are copied from AppConfig. The arrays are final references only, so any caller
 * can still reassign their elements at run time.
 */
package com.samsung.lighting.util;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.AppConfig;

/**
 * Class containing the Constants used in the application..
 */
public interface AppConstants {

    /**
     * Hex literals here are plain ints: for example, 0x2f is 47 and 0xFFE is 4094. Only codeE is
     * declared long, so arithmetic that mixes it with these ints widens the result to long.
     */
    public static final int codeA = 0x2f;
    public static final int codeB = 0x33;
    public static final int codeC = 0x34;
    public static final int codeD = 0x35;
    public static final long codeE = 0x20;
    public static final int codeF = 0x46;
    public static final int codeG = 0x47;
    public static final int codeH = 0x48;
    public static final int codeI = 0x4B;
    public static final int codeJ = 0x4C;
    public static final int codeK = 0x4D;
    /**
     * codeL, codeQ, codeR, codeU and codeX all equal 1, and codeM, codeO, codeV and codeW all
     * equal 0. A value compared against them cannot tell them apart, and a switch cannot list two
     * of them as case labels.
     */
    public static final int codeL = 0x1;
    public static final int codeM = 0x0;
    public static final int codeN = 0xFFE;
    public static final int codeO = 0x0;
    public static final int codeP = 0x3;
    public static final int codeQ = 0x1;
    public static final int codeR = 0x1;
    public static final int codeU = 0x1;
    public static final int codeV = 0x0;
    public static final int codeW = 0x0000;
    public static final int codeX = 0x1;
    /**
     * Taken from AppConfig.MENU_MODE, so it is a compile-time constant, usable as a switch case,
     * only if that field is itself a constant expression.
     */
    public static final int codeT = AppConfig.MENU_MODE;


    /**
     * In SimpleDateFormat pattern syntax this gives a two-digit day, a comma, the abbreviated
     * month name and a four-digit year. It then gives a 12-hour clock (hh runs 01 to 12) with
     * seconds and an AM/PM marker from 'a'. The month name and the marker follow the formatter's
     * locale.
     */
    public static final String DATE_FORMAT = "dd,MMM yyyy hh:mm:ss a";

    public static final short codeY = 0x1;
    public static final short codeZ = 0;
    public static final int valueAa = 1;
    public static final int valueAb = 2;
    public static final int valueAc = 3;
    public static final short valueAd = 2;
    /**
     * Read as milliseconds, 140000 is 140 seconds, which is twenty times longDelayMs (7000) and
     * 140 times delayMs or intervalMs (1000).
     */
    public static final int timeoutMs = 140000;
    public static final int delayMs= 1000;

    /**
     * atSign and wildcard are one-character Strings, not chars. If either is passed to
     * String.split, the argument is a regular expression, where * must be escaped to match
     * literally.
     */
    public static final String atSign = "@";
    public static final int valueAe = 0;
    public static final String wildcard = "*";

    /**
     * YES_LABEL and NO_LABEL are fixed English text rather than string resources, so they do not
     * follow the device locale.
     */
    public static final String YES_LABEL = "Yes";

    public static final String NO_LABEL = "No";

    public static final boolean enabledFlag = true;
    /**
     * invalidId is a long, so it compares with long ids without a cast. -1 cannot collide with any
     * non-negative id.
     */
    public static final long invalidId = -1;
    public static final int valueAk = 0;
    public static final int valueAl = 0;


    /**
     * valueAm through valueAr run from 1 to 6. valueAs repeats 4, the same as valueAp, and valueAt
     * to valueAx restart at 1 to 5, so these are separate sequences that overlap in value.
     */
    public static final int valueAm = 1;
    public static final int valueAn = 2;
    public static final int valueAo = 3;
    public static final int valueAp = 4;
    public static final int valueAq = 5;
    public static final int valueAr = 6;
    public static final int valueAs = 4;
    public static final int valueAt = 1;
    public static final int valueAu = 2;

    public static final int valueAv = 3;
    public static final int valueAw = 4;
    public static final int valueAx = 5;

    //Time Intervals
    public static final int intervalMs = 1000;
    public static final int longDelayMs = 7000;

    /**
     * Consecutive codes 0 to 4. Flags, Modes, Toggles and Levels below reuse the same small
     * numbers, so a raw int on its own does not show which group it belongs to.
     */
    interface StatusCodes {

        public static final int valueA = 0;
        public static final int valueB = 1;
        public static final int valueC = 2;
        public static final int valueD = 3;
        public static final int valueE = 4;


    }

    interface Flags {
        public static final int valueA = 0;
        public static final int valueB = 1;

    }

    interface Modes {
        public static final int valueA = 1;
        public static final int valueB = 2;
        public static final int valueC = 3;
    }

    /**
     * Short values with 1 listed before 0, the reverse of Flags, where valueA is 0 and valueB is
     * 1.
     */
    interface Toggles {
        public static final short valueA = 1;
        public static final short valueB = 0;
    }

    interface Levels {
        public static final int valueA = 1;
        public static final int valueB = 2;
    }

    /**
     * Mixes two small codes (10 and 1) with two five-digit ones (20041 and 20008). These are ints,
     * unlike responceCodes, whose similar-sized values are shorts.
     */
    interface ErrorTypes {
        public static final int valueA = 10;
        public static final int valueB = 20041;
        public static final int valueC = 1;
        public static final int valueD = 20008;
    }

    /**
     * These top-level valueC to valueZ are different fields from the same-named ones inside the
     * nested interfaces. An unqualified valueC here is 0, while StatusCodes.valueC is 2.
     */
    public static final int valueC = 0;
    public static final int valueD = 1;
    public static final int valueE = 0;

    /**
     * valueH to valueW rise from 11 to 35 with gaps. valueX and valueY drop back to 1 and 2, and
     * valueZ is 46. valueY and valueF are both 2, and valueX equals valueD at 1.
     */
    public static final int valueF = 2;
    public static final int valueG = 0;
    public static final int valueH = 11;
    public static final int valueI = 12;
    public static final int valueJ = 13;
    public static final int valueK = 16;
    public static final int valueL = 17;
    public static final int valueM = 18;
    public static final int valueN = 21;
    public static final int valueO = 22;
    public static final int valueP = 26;
    public static final int valueQ = 27;
    public static final int valueR = 28;
    public static final int valueS = 31;
    public static final int valueT = 32;
    public static final int valueU = 33;
    public static final int valueV = 34;
    public static final int valueW = 35;
    public static final int valueX = 1;
    public static final int valueY = 2;

    public static final int valueZ = 46;

    /**
     * Runs from 1 to 5 and then jumps to 9, so 6 to 8 match no entry here.
     */
    interface Types {
        public static final int valueA = 1;
        public static final int valueB = 2;
        public static final int valueC = 3;
        public static final int valueD = 4;
        public static final int valueE = 5;
        public static final int valueF = 9;
    }

    /**
     * These are the consecutive values 1 to 8, not single-bit flags: 3, 5, 6 and 7 each have two
     * or three bits set.
     */
    interface BitMasks {
        public static final long valueA = 0x0000000000000001L;
        public static final long valueB = 0x0000000000000002L;
        public static final long valueC = 0x0000000000000003L;
        public static final long valueD = 0x0000000000000004L;
        public static final long valueE = 0x0000000000000005L;
        public static final long valueF = 0x0000000000000006L;
        public static final long valueG = 0x0000000000000007L;
        public static final long valueH = 0x0000000000000008L;
        /**
         * Lists valueA to valueH in order, so valueI[i] == i + 1 for every i from 0 to 7.
         */
        public static final long[] valueI = { valueA, valueB, valueC, valueD, valueE, valueF, valueG, valueH };
    }

    interface MenuTitles {

        public static final String lightingControl = "Lighting Control";
        public static final String wirelessSettings = "Wireless Settings";
        public static final String deviceDetails = "Device Details";
        public static final String spaceManagement = "Space Management";
        public static final String groupManagement = "Group Management";
        public static final String sceneManagement = "Scene Management";
        public static final String scheduleManagement = "Schedule Management";
        public static final String locationManagement = "Location Management";

        /**
         * Holds the eight titles in declaration order: index 0 is Lighting Control and index 7 is
         * Location Management. Inserting a title shifts every index after it.
         */
        static String[] menuTitles = {lightingControl,wirelessSettings,deviceDetails,spaceManagement,groupManagement,sceneManagement,scheduleManagement,locationManagement};
    }

    interface Indices {
        public static final long valueA = 0;
        public static final long valueB = 1;
        public static final long valueC = 2;
        public static final long valueD = 3;
        public static final long valueE = 4;
        public static final long valueF = 5;
        public static final long valueG = 6;
        public static final long valueH = 7;
        public static final long valueI = 8;

        /**
         * Nine entries from 0 to 8, so CATEGORY_ORDER[i] == i.
         */
        public static final long[] CATEGORY_ORDER = { valueA, valueB, valueC, valueD, valueE, valueF, valueG, valueH, valueI };
    }

    interface Masks {
        /**
         * valueA has all 64 bits set, which as a signed long is -1. valueB keeps bits 0 to 56 and
         * valueC is 0, so x & valueB clears the top seven bits and x & valueC is always 0.
         */
        public static final long valueA = 0xffffffffffffffffL;
        public static final long valueB = 0x01ffffffffffffffL;
        public static final long valueC = 0x0000000000000000L;
        /**
         * Bit ranges: valueD covers bits 49 to 56, valueE bit 14, valueF bits 15, 17 and 18,
         * valueG bits 44 to 46, valueH bits 9, 10, 12 and 13, valueI bit 61, valueJ bits 0 and 1,
         * and valueK bits 2 to 5.
         */
        public static final long valueD = 0x01fe000000000000L;
        public static final long valueE = 0x0000000000004000L;
        public static final long valueF = 0x0000000000068000L;
        public static final long valueG = 0x0000700000000000L;
        public static final long valueH = 0x0000000000003600L;
        public static final long valueI = 0x2000000000000000L;
        public static final long valueJ = 0x3L;
        public static final long valueK = 0x3cL;

        /**
         * Gathers valueD through valueK in order. No two of these eight masks share a bit, so
         * OR-ing any of them never merges fields. valueI, at bit 61, lies outside valueB.
         */
        public static final long[] valueL = { valueD, valueE, valueF, valueG, valueH, valueI, valueJ, valueK };
    }

    interface Ids {

        public static final int valueA = 0x01;
        public static final int valueB = 0x02;
        public static final int valueC = 0x03;
        public static final int valueD = 0x04;
        public static final int valueE = 0x05;
        public static final int valueF = 0x06;
        public static final int valueG = 0x07;
        public static final int valueH = 0x08;
        public static final int valueI = 0x09;

    }

    interface Options {
        public static final int valueA = 1;
        public static final int valueB = 2;
        public static final int valueC = 3;
        public static final int valueD = 4;
        public static final int valueE = 5;
    }

    interface Defaults {
        public static final int valueA = -1;
        public static final int valueB = AppConfig.MAX_ITEMS;
    }

    /**
     * Declared short. 20038, 20005 and 20003 fit because a short holds up to 32767; a literal
     * above that would not compile here.
     */
    interface responceCodes {
        public static final short valueA = 20038;
        public static final short valueB = 20005;
        public static final short valueC = 20003;
    }

    /**
     * Keys and action names match only as exact, case-sensitive strings, so the code that stores a
     * value and the code that reads it must use the same constant.
     */
    interface extraKeys {

        public static final String deviceMeshIdKey = "DEVICE_MESH_ID";
        public static final String deviceUuidKey="DEVICE_UUID";
        public static final String groupMeshIdKey="GROUP_MESH_ID";
        public static final String orgCloudIdKey="ORGANIZATION_CLOUD_ID";
        public static final String wiseDeviceExtra = "EXTRA_WISE_DEVICE";
        public static final String scheduleMeshIdKey = "SCHEDULE_MESH_ID";
        public static final String actionUiUpdate  = "ACTION_UI_UPDATE";
        public static final String operationIdExtra  = "EXTRA_OPERATION_ID";
        public static final String errorCodeExtra  = "EXTRA_ERROR_CODE";
        public static final String errorMessageExtra = "EXTRA_ERROR_MESSAGE";
        public static final String errorSyncTypeExtra = "EXTRA_ERROR_SYNC_TYPE";
        public static final String deviceCloudIdKey = "DEVICE_CLOUD_ID";
        public static final String parentDeviceCloudIdKey = "PARENT_DEVICE_CLOUD_ID";

        public static final String actionInvalidAuth = "ACTION_INVALID_AUTH";

    }

    /**
     * Apart from the hex entries, values ascend from 1 to 110. valueUpperA is 0x73 (115), while
     * valueX, valueY and valueZ are 0x76 (118), 0x74 (116) and 0x75 (117), so those three are not
     * in ascending order.
     */
    interface Values {
        public static final int valueUpperA = 0x73;
        public static final int valueA = 1;
        public static final int valueB = 4;
        public static final int valueC = 5;
        public static final int valueD = 10;
        public static final int valueE = 15;
        public static final int valueF = 20;
        public static final int valueG = 30;
        public static final int valueH = 35;
        public static final int valueI = 36;
        public static final int valueJ = 40;
        public static final int valueK = 45;
        public static final int valueL = 50;
        public static final int valueM = 60;
        public static final int valueN = 65;
        public static final int valueO = 70;
        public static final int valueP = 75;
        public static final int valueQ = 80;
        public static final int valueR = 85;
        public static final int valueS = 90;

        public static final int valueT = 95;
        public static final int valueU = 100;
        public static final int valueV = 105;
        public static final int valueW = 110;
        public static final int valueX = 0x76;
        public static final int valueY = 0x74;
        public static final int valueZ = 0x75;

    }

    /**
     * The negative values -1 and -2 come first, then decimals ascending from 101 to 290. The hex
     * entries are 0x125 = 293, 0x126 = 294, 0x131 = 305, 0x136 = 310, 0x127 = 295, 0x12c = 300 and
     * 0x12d = 301, which are not in declaration order.
     */
    interface Thresholds {
        public static final int valueA = -1;
        public static final int valueB = -2;
        public static final int valueC = 101;
        public static final int valueD = 105;
        public static final int valueE = 110;
        public static final int valueF = 120;
        public static final int valueG = 130;
        public static final int valueH = 140;
        public static final int valueI = 150;
        public static final int valueJ = 160;
        public static final int valueK = 170;
        public static final int valueL = 180;
        public static final int valueM = 190;
        public static final int valueN = 200;
        public static final int valueO = 205;
        public static final int valueP = 210;
        public static final int valueQ = 220;
        public static final int valueR = 230;
        public static final int valueS = 240;
        public static final int valueT = 250;
        public static final int valueU = 260;

        public static final int valueV = 270;
        public static final int valueW = 270;
        public static final int valueX = 280;
        public static final int valueY = 290;
        public static final int valueZ = 0x125;

        public static final int valueUpperA = 0x126;
        public static final int valueUpperB = 0x131;
        public static final int valueUpperC = 0x136;
        public static final int valueUpperD = 0x127;
        public static final int valueUpperE = 0x12c;
        public static final int valueUpperF = 0x12d;
    }

    interface PirSettings {
        public static final String valueA ="pir_trigger_settings";
    }

    /**
     * In decimal these are -20, -30, -35, -40, -50 and -60, declared in descending order.
     */
    interface ErrorOffsets {
        public static final int valueA = -0x14;
        public static final int valueB = -0x1e;
        public static final int valueC = -0x23;
        public static final int valueD = -0x28;
        public static final int valueE = -0x32;
        public static final int valueF = -0x3c;
    }

    interface Tokens {
        public static final int valueA = 0;
        public static final int valueB = 7;
        public static final String valueC = "ID";
        public static final String valueD = "OOB";
    }

    interface Marker {
        public static final int valueA = 1;
    }

    /**
     * Sixteen boxed drawable ids whose order does not follow the numbers in their names. Indices
     * 7, 10 and 11 hold group_11, group_12 and group_8, so an index maps to whatever sits there,
     * not to group_(index+1).
     */
    Integer[] groupIconIds={
            R.drawable.group_1,R.drawable.group_2,
            R.drawable.group_3,R.drawable.group_4,
            R.drawable.group_5,R.drawable.group_6,
            R.drawable.group_7,R.drawable.group_11,
            R.drawable.group_9,R.drawable.group_10,
            R.drawable.group_12,R.drawable.group_8,
            R.drawable.group_13,R.drawable.group_14,
            R.drawable.group_15,R.drawable.group_16};

    /**
     * scene_1 to scene_16 in order, so index i holds scene_(i+1). Like groupIconIds it is an
     * Integer[], so each element unboxes when used as an int.
     */
    Integer[] sceneIconIds={
            R.drawable.scene_1,R.drawable.scene_2,
            R.drawable.scene_3,R.drawable.scene_4,
            R.drawable.scene_5,R.drawable.scene_6,
            R.drawable.scene_7,R.drawable.scene_8,
            R.drawable.scene_9,R.drawable.scene_10,
            R.drawable.scene_11,R.drawable.scene_12,
            R.drawable.scene_13,R.drawable.scene_14,
            R.drawable.scene_15,R.drawable.scene_16};


}
