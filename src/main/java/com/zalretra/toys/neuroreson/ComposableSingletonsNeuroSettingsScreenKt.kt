/*
 * Keeps one reusable composable lambda that renders TermsContent for the settings screen.
 */
package com.zalretra.toys.neuroreson

import androidx.compose.runtime.Composable

internal object ComposableSingletonsNeuroSettingsScreenKt {
    internal val lambda450115367: @Composable () -> Unit = @Composable { TermsContent() }

}
