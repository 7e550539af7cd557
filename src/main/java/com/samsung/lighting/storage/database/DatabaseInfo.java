package com.samsung.lighting.storage.database;

/*This will hold the Database Information*/
public class DatabaseInfo {

    //holds the database version
    public final static int databaseVersion=56;

    //holds database name
    public final static String databaseName = "BridgeluxLightingApp.db";

}
