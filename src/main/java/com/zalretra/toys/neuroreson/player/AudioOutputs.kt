/*
 * Reports whether any current output device is headphone-style by matching each AudioManager
 * output device's type against a fixed set; NeuroPlayer calls it to gate play and resume.
 */
package com.zalretra.toys.neuroreson.player

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build

/** 헤드폰류 출력 장치 유무. */
object AudioOutputs {

    /**
     * Built once when the object is initialized; the BLE headset type is added only on API 31 and
     * above, so older devices never match it.
     */
    private val HEADPHONE_TYPES = buildSet {
        add(AudioDeviceInfo.TYPE_WIRED_HEADSET)
        add(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
        add(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
        add(AudioDeviceInfo.TYPE_USB_HEADSET)
        add(AudioDeviceInfo.TYPE_HEARING_AID)
        // API 31
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            add(AudioDeviceInfo.TYPE_BLE_HEADSET)
        }
    }

    /** 출력 장치 중 헤드폰류가 하나라도 있으면 true. */
    fun hasHeadphones(context: Context): Boolean =
        context.getSystemService(AudioManager::class.java)!!
            .getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            .any { it.type in HEADPHONE_TYPES }
}
