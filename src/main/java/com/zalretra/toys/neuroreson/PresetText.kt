/*
 * Turns a preset into localized title and description text by looking up its id in a private table
 * of string resource ids and reading them through a Context, while bandText builds its label
 * without resources. Every id in PRESETS needs an entry here.
 */
package com.zalretra.toys.neuroreson

import android.content.Context
import androidx.annotation.StringRes

/**
 * Pairs the title and subtitle string resource ids of one preset.
 */
private class PresetRes(@StringRes val title: Int, @StringRes val sub: Int)

// Per-preset UI string resources, keyed by preset id.
private val PRESET_RES =
    mapOf(
        "binaural-delta-3" to
            PresetRes(R.string.nr_preset_delta_3_title, R.string.nr_preset_delta_3_sub),
        "binaural-theta-6" to
            PresetRes(R.string.nr_preset_theta_6_title, R.string.nr_preset_theta_6_sub),
        "binaural-alpha-8" to
            PresetRes(R.string.nr_preset_alpha_8_title, R.string.nr_preset_alpha_8_sub),
        "binaural-alpha-10" to
            PresetRes(R.string.nr_preset_alpha_10_title, R.string.nr_preset_alpha_10_sub),
        "binaural-beta-18" to
            PresetRes(R.string.nr_preset_beta_18_title, R.string.nr_preset_beta_18_sub),
        "binaural-gamma-40" to
            PresetRes(R.string.nr_preset_gamma_40_title, R.string.nr_preset_gamma_40_sub),
    )

/**
 * error throws IllegalStateException, so title and description fail for any preset id missing from
 * the table.
 */
private fun Preset.res() = PRESET_RES[id] ?: error("no strings for preset $id")

fun Preset.title(context: Context): String = context.getString(res().title)

fun Preset.description(context: Context): String = context.getString(res().sub)

/** Label combining the band label and beat frequency. */
fun Preset.bandText(): String = "${band.label} ${beatHz}Hz"
