/*
 * Keeps one reusable composable lambda that renders TermsContent for the settings screen.
 */
package com.zalretra.toys.neuroreson

import androidx.compose.runtime.Composable

internal object ComposableSingletonsNeuroSettingsScreenKt {
    internal val termsContent: @Composable () -> Unit = @Composable { TermsContent() }

}
