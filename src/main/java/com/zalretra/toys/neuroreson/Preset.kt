/*
 * Left ear plays the fixed carrier, right ear carrier plus beatHz.
 */
package com.zalretra.toys.neuroreson

data class Preset(val id: String, val band: Band, val beatHz: Int) {
    val leftHz: Double get() = CARRIER_HZ
    val rightHz: Double get() = CARRIER_HZ + beatHz
}
