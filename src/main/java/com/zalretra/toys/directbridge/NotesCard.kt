/*
 * Things worth knowing about sharing this way, as a titled list of short notes.
 */
package com.zalretra.toys.directbridge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun NotesCard() {
    val c = LocalBridgeColors.current
    BridgeCard {
        SectionHeader(stringResource(R.string.db_notes_title))
        Column(
            Modifier.padding(start = 20.dp, end = 20.dp, bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            listOf(R.string.db_notes_1, R.string.db_notes_2, R.string.db_notes_3, R.string.db_notes_4).forEach {
                Text(richText("• " + stringResource(it)), color = c.sub, fontSize = 13.5.sp, lineHeight = 20.sp)
            }
        }
    }
}
