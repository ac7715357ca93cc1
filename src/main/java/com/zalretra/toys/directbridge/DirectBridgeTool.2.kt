/*
 * Maps each BridgeError value to the string resource for its title. The when has no else branch,
 * so every enum constant needs its own branch or the code won't compile.
 */
package com.zalretra.toys.directbridge

/** The title string resource for this [BridgeError]. */
val BridgeError.titleRes: Int get() = when (this) {
    BridgeError.WIFI_OFF -> R.string.db_err_wifi_off_title
    BridgeError.BUSY -> R.string.db_err_busy_title
    BridgeError.UNSUPPORTED -> R.string.db_err_unsupported_title
    BridgeError.FAILED -> R.string.db_err_failed_title
    BridgeError.LOST -> R.string.db_err_lost_title
    BridgeError.PORT -> R.string.db_err_port_title
    BridgeError.PERMISSION -> R.string.db_err_permission_title
}
