package com.zalretra.toys.neuroreson.player

/** The player's externally visible state. */
enum class PlayerStatus { IDLE, PLAYING, PAUSED }
