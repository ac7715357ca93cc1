/*
 * Stores reusable composable lambdas for the settings screens: two bar titles, one for settings
 * and one for settings order, and three lead icons showing moon, globe and bell symbols.
 */
package com.zalretra.toys.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zalretra.toys.R

object ComposableSingletonsSettingsScreensKt {
    internal val `lambda$_1994280117`: @Composable RowScope.() -> Unit = {
        BarTitle(stringResource(R.string.settings))
    }

    internal val `lambda$272644118`: @Composable () -> Unit = {
        LeadIcon(AppIcons.Moon)
    }

    internal val `lambda$_1879280869`: @Composable () -> Unit = {
        LeadIcon(AppIcons.Globe)
    }

    internal val `lambda$_2055660018`: @Composable () -> Unit = {
        LeadIcon(AppIcons.Bell)
    }

    /**
     * Like the settings title above, this title needs a RowScope receiver.
     */
    internal val `lambda$936334061`: @Composable RowScope.() -> Unit = {
        BarTitle(stringResource(R.string.settings_order))
    }
}
