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
    internal val settingsTitle: @Composable RowScope.() -> Unit = {
        BarTitle(stringResource(R.string.settings))
    }

    internal val moonIcon: @Composable () -> Unit = {
        LeadIcon(AppIcons.Moon)
    }

    internal val globeIcon: @Composable () -> Unit = {
        LeadIcon(AppIcons.Globe)
    }

    internal val bellIcon: @Composable () -> Unit = {
        LeadIcon(AppIcons.Bell)
    }

    /**
     * Like the settings title above, this title needs a RowScope receiver.
     */
    internal val homeOrderTitle: @Composable RowScope.() -> Unit = {
        BarTitle(stringResource(R.string.settings_order))
    }
}
