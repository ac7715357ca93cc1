/*
 * Declares the bands in a fixed order, so their ordinals and entries follow this declaration
 * order.
 */
package com.zalretra.toys.neuroreson

/**
 * One of the five standard EEG oscillation bands, each with its display label.
 */
enum class Band(val label: String) {
    DELTA("Delta"),
    THETA("Theta"),
    ALPHA("Alpha"),
    BETA("Beta"),
    GAMMA("Gamma"),
}
