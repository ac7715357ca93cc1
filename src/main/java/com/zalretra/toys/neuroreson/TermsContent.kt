/*
 * Shows the terms-of-use text from a string resource as one Panel inside ScrollPage, with 16dp
 * horizontal padding, 20dp inner padding and a fixed 14sp font on a 22sp line height.
 */
package com.zalretra.toys.neuroreson

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalretra.toys.core.LocalShellColors
import com.zalretra.toys.core.Panel

/** 이용약관 본문. */
@Composable
fun TermsContent() {
    // Colors come from the composition local, so the text takes the ink2 tone of whatever shell
    // palette is provided above this composable.
    val c = LocalShellColors.current
    ScrollPage(Modifier.padding(horizontal = 16.dp)) {
        Panel {
            Text(
                stringResource(R.string.nr_terms_body),
                modifier = Modifier.padding(20.dp),
                color = c.ink2,
                style = TextStyle(fontSize = 14.sp, lineHeight = 22.sp),
            )
        }
    }
}
