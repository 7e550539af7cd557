/*
 * Settings contract: an int id maps to a String value.
 */
package com.samsung.lighting.storage.repository;

public interface WiSeSettingDao {
    public String getSetting(int id);
    public long putSetting(int setting, String settingValue);
}
