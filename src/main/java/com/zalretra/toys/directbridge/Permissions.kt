/*
 * Chooses runtime permissions by SDK level: Android 13 (TIRAMISU) and later ask for
 * NEARBY_WIFI_DEVICES and POST_NOTIFICATIONS, earlier versions for ACCESS_FINE_LOCATION.
 */
package com.zalretra.toys.directbridge

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Runtime permissions the app requests.
 */
fun requiredPermissions(): Array<String> = buildList {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        add(Manifest.permission.NEARBY_WIFI_DEVICES)
        add(Manifest.permission.POST_NOTIFICATIONS)
    } else {
        add(Manifest.permission.ACCESS_FINE_LOCATION)
    }
}.toTypedArray()

/** The permission sharing needs. */
private fun sharingPermission(): String =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        Manifest.permission.NEARBY_WIFI_DEVICES
    } else {
        Manifest.permission.ACCESS_FINE_LOCATION
    }

/**
 * Checks only the sharing permission, so a denied notification permission does not stop sharing.
 */
fun canShare(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, sharingPermission()) == PackageManager.PERMISSION_GRANTED

/**
 * False when Wi-Fi is off or the WifiManager service is unavailable.
 */
fun wifiEnabled(context: Context): Boolean =
    context.getSystemService(WifiManager::class.java)?.isWifiEnabled == true
