/*
 * Builds the session timer label: a null minute count reads as unlimited, otherwise the count
 * fills the "minutes" slot of the string.
 */
package com.zalretra.toys.neuroreson

import android.content.Context
import com.zalretra.toys.core.fill

/**
 * Rótulo do cronômetro: minutos da sessão ou ilimitado.
 */
fun timerLabel(context: Context, minutes: Int?): String =
    if (minutes == null) {
        context.getString(R.string.nr_timer_unlimited)
    } else {
        context.getString(R.string.nr_timer_minutes).fill("minutes" to minutes)
    }
