package com.evrabex.wiseconnect.devices;

/**
 * Listener type a status scan subscriber accepts for a device; callers only hold and test it.
 */
public interface VendorListener {
}
