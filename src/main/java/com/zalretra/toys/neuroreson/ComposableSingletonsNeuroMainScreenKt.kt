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
    internal val disclaimerItem: @Composable LazyItemScope.() -> Unit = @Composable { Disclaimer() }
    internal val confirmText: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.nr_confirm)) }

    internal val timerUnitText: @Composable () -> Unit = @Composable { Text(stringResource(R.string.nr_timer_unit)) }

    internal val cancelText: @Composable RowScope.() -> Unit = @Composable { Text(stringResource(R.string.nr_cancel)) }

    internal val customTitleText: @Composable () -> Unit = @Composable { Text(stringResource(R.string.nr_custom_title)) }

    internal val customHintText: @Composable () -> Unit = @Composable { Text(stringResource(R.string.nr_custom_hint)) }

}
