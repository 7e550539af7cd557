package com.evrabex.wiseconnect.beacon;

import java.io.ByteArrayOutputStream;

/**
 * Eddystone-URL slot. The URL is encoded as Eddystone-URL does it: one byte for the scheme, the
 * text, and one byte for each known ending (".com/", ".org" ...). The encoded URL (at most 17
 * bytes) goes out in the uuid field and, past 16 bytes, in the major field.
 */
public class WiSeEddystoneUrlBeacon extends WiSeMeshBeacon {

    static final String[] SCHEMES = {"http://www.", "https://www.", "http://", "https://"};
    static final String[] EXPANSIONS = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/",
            ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};

    byte[] encodedUrl = new byte[0];

    public WiSeEddystoneUrlBeacon() {
        mode = 4;
    }

    public void setUrl(String url) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int index = 0;
        for (int i = 0; i < SCHEMES.length; i++) {
            if (url.startsWith(SCHEMES[i])) {
                out.write(i);
                index = SCHEMES[i].length();
                break;
            }
        }
        while (index < url.length()) {
            int code = -1;
            for (int i = 0; i < EXPANSIONS.length && code < 0; i++) {
                if (url.startsWith(EXPANSIONS[i], index)) {
                    code = i;
                }
            }
            if (code >= 0) {
                out.write(code);
                index += EXPANSIONS[code].length();
            } else {
                out.write(url.charAt(index++));
            }
        }
        encodedUrl = out.toByteArray();
        uuid = new byte[16];
        System.arraycopy(encodedUrl, 0, uuid, 0, Math.min(16, encodedUrl.length));
        if (encodedUrl.length > 16) {
            major = new byte[]{encodedUrl[16], 0};
        } else {
            major = new byte[]{0, 0};
        }
    }

    public byte[] getEncodedUrl() {
        return encodedUrl;
    }

    public void setReservedForFutureUse(byte[] reserved) {
        minor = reserved;
    }

    public void setCalibrateValue(int calibrateValue) {
        setCalibration(calibrateValue);
    }
}
