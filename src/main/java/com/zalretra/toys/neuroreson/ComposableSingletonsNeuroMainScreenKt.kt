/*
 * Holds the main screen's composable lambdas as singleton values. They are a disclaimer list item
 * and text labels for confirm, cancel, timer unit, custom title and custom hint, each read from
 * string resources.
 */
package com.zalretra.toys.neuroreson

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal object ComposableSingletonsNeuroMainScreenKt {
    /**
     * The receiver types differ: LazyItemScope for a list item, RowScope for Row-scoped content
     * slots, and none for plain text slots.
     */
    internal val lambda364510376: @Composable LazyItemScope.() -> Unit = @Composable { Disclaimer() }
    internal val lambda237404490: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.nr_confirm)) }

    internal val lambda679323098: @Composable () -> Unit = @Composable { Text(stringResource(R.string.nr_timer_unit)) }

    internal val lambda709633396: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.nr_cancel)) }

    internal val lambda1953920561: @Composable () -> Unit = @Composable { Text(stringResource(R.string.nr_custom_title)) }

    internal val lambda502091669: @Composable () -> Unit = @Composable { Text(stringResource(R.string.nr_custom_hint)) }

}
