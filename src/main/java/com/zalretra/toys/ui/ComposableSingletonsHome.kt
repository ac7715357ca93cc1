/*
 * Stores one composable lambda that draws the all-tools section title; because its receiver is
 * AnimatedVisibilityScope, only animated visibility content can call it.
 */
package com.zalretra.toys.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zalretra.toys.R

object ComposableSingletonsHomeKt {
    internal val allToolsTitle: @Composable AnimatedVisibilityScope.() -> Unit = {
        SectionTitle(stringResource(R.string.section_all_tools))
    }
}
