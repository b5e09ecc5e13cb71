package com.ril.jio.jiosdk.util;

/**
 * Stand-in for the cloud-storage SDK (not available): only the members the app calls.
 */
public class BatteryInfo {
}
