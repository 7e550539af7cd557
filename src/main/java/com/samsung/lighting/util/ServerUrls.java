/*
 * Keeps the server base address in preferences under "my_url", with setBaseUrl writing it and
 * getBaseUrl reading it back or falling back to a default.
 */
package com.samsung.lighting.util;

import android.content.Context;
import android.util.Log;

public class ServerUrls {
    private static String LOG_TAG = "WebServiceUrl" ;
    public static String LOCAL_URL = "http://192.168.10.230/wiseconnect/api/public/";
    public static String ACTDMAND_URL = "https://server01.example/actdmand/public/";
    public static String DEMO2_URL = "https://demo.example/demo2/public/";
    public static String DEMO3_URL = "https://demo.example/demo3/public/" ;

    public static String getBaseUrl(Context context){
        PreferenceStore preferenceStore = new PreferenceStore(context);
        String url =  preferenceStore.getString("my_url");
        // Only a null value falls back to the default address; any non-null stored string is
        // returned unchanged.
        if(url == null){
            url = ACTDMAND_URL;
        }
        Log.v(LOG_TAG,"BASE URL:"+url);
        return url;
    }
    public static  void setBaseUrl(Context context,String baseUrl){
        PreferenceStore preferenceStore = new PreferenceStore(context) ;
        preferenceStore.putString("my_url",baseUrl) ;
    }
}
