package com.samsung.lighting.util;

/**
 * Marks a screen that holds app settings; it declares no members.
 */
public interface AppSettings {
}
