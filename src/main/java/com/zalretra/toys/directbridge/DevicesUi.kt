/*
 * Renders a card that lists connected devices, each row showing a kind icon, a display name, a
 * usage line and an action that either asks for a name or shows an edit pencil. DevicesCard
 * receives the devices plus two maps keyed by device key: names supplies the text shown, while
 * aliases and each device's autoName decide whether the row counts as named. DeviceRow turns one
 * device into a clickable row and reports clicks back through the card's onOpen callback. Changes
 * to the count, kind, name and named state crossfade through Motion.fadeThrough.
 */
package com.zalretra.toys.directbridge

import android.text.format.Formatter
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalretra.toys.core.FoldColumn
import com.zalretra.toys.core.Motion
import com.zalretra.toys.core.SmallIcon
import com.zalretra.toys.core.fill

/**
 * The when covers every DeviceKind, so adding a kind makes this stop compiling until an icon is
 * chosen; OTHER shares the generic nearby icon.
 */
fun DeviceKind.icon(): ImageVector =
    when (this) {
        DeviceKind.COMPUTER -> BridgeIcons.laptop
        DeviceKind.TABLET -> BridgeIcons.tablet
        DeviceKind.PHONE -> BridgeIcons.phone
        DeviceKind.OTHER -> BridgeIcons.nearby
    }

/**
 * The connected-devices card: one row per device. Each row carries an accessible
 * edit label and opens the device via [onOpen].
 */
@Composable
fun DevicesCard(
    devices: List<ConnectedDevice>,
    names: Map<String, String>,
    aliases: Map<String, String>,
    onOpen: (ConnectedDevice) -> Unit,
) {
    val colors = LocalBridgeColors.current
    BridgeCard {
        // Heading and the device count.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.db_devices_title),
                modifier = Modifier.weight(1f),
                color = colors.sub,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            // Keyed on the list size, so the pill (RoundedCornerShape(50) is 50 percent, a full
            // capsule) fades to the new number only when devices are added or removed, not when a
            // device's fields change.
            AnimatedContent(
                targetState = devices.size,
                transitionSpec = Motion.fadeThrough(),
                label = "deviceCount",
            ) { n ->
                Text(
                    n.toString(),
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(50))
                            .background(colors.tint)
                            .padding(horizontal = 9.dp, vertical = 2.dp),
                    color = colors.onTint,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // One row per device, keyed by the device key, with dividers between rows.
        FoldColumn(devices, keyOf = { it.key }) { device, first ->
            Column {
                // The divider's 76.dp start inset equals the row's 20.dp start padding plus the
                // 42.dp icon box plus 14.dp spacing, so it lines up with the name column.
                if (!first) RowDivider(start = 76.dp)
                // A device missing from names still renders, with an empty name, rather than
                // failing.
                val name = names[device.key].orEmpty()
                // Named status ignores the names map: a device counts as named only with an alias
                // or an autoName, so a row can show a name yet still offer the name action.
                DeviceRow(device, name, named = aliases[device.key] != null || device.autoName != null) {
                    onOpen(device)
                }
            }
        }
    }
}

@Composable
private fun DeviceRow(
    device: ConnectedDevice,
    name: String,
    named: Boolean,
    onClick: () -> Unit,
) {
    val colors = LocalBridgeColors.current
    val context = LocalContext.current
    // A null byte count shows the unknown-usage string; otherwise the size slot is filled with the
    // platform's short file size text, such as a few hundred KB or a value in MB.
    val usage =
        device.bytes
            ?.let { stringResource(R.string.db_devices_usage).fill("size" to Formatter.formatShortFileSize(context, it)) }
            ?: stringResource(R.string.db_devices_usage_unknown)
    // The edit label reuses the same display name, so an unnamed device's label carries whatever
    // names held for it.
    val editLabel = stringResource(R.string.db_devices_edit).fill("name" to name)

    // The content description is set on the whole clickable row, so accessibility services
    // announce the edit label for the row's single click target.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .semantics { contentDescription = editLabel }
                .padding(start = 20.dp, top = 10.dp, end = 14.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Box(
            modifier = Modifier.size(42.dp).clip(RoundedCornerShape(13.dp)).background(colors.tint),
            contentAlignment = Alignment.Center,
        ) {
            // Fades between icons only when the device's kind changes between recompositions.
            AnimatedContent(
                targetState = device.kind,
                transitionSpec = Motion.fadeThrough(),
                label = "deviceKind",
            ) { kind ->
                SmallIcon(kind.icon(), colors.onTint, 22.dp)
            }
        }
        // Weight 1f lets the text column take the space left after the fixed icon box and the
        // action, and single-line ellipsis keeps long names from pushing the action off the row.
        Column(Modifier.weight(1f)) {
            AnimatedContent(
                targetState = name,
                transitionSpec = Motion.fadeThrough(),
                label = "deviceName",
            ) { shown ->
                Text(
                    shown,
                    color = colors.text,
                    fontSize = 15.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Text(
                usage,
                color = colors.sub,
                fontSize = 12.5.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Switching between the pill and the pencil crossfades whenever the named flag flips, for
        // example after an alias is saved.
        AnimatedContent(
            targetState = named,
            transitionSpec = Motion.fadeThrough(),
            label = "deviceAction",
        ) { hasName ->
            // Unnamed: the row asks for a name. Named: an edit pencil.
            if (hasName) {
                // Padding of 6.dp around the 18.dp icon gives a 30.dp box, keeping the pencil's
                // footprint near the pill's height.
                Box(Modifier.padding(6.dp), contentAlignment = Alignment.TopStart) {
                    SmallIcon(BridgeIcons.pencil, colors.sub, 18.dp)
                }
            } else {
                Text(
                    stringResource(R.string.db_devices_name_action),
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(50))
                            .background(colors.tint)
                            .padding(horizontal = 11.dp, vertical = 6.dp),
                    color = colors.onTint,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
