/*
 * Builds three modal bottom sheets: a permission explainer, a credentials editor and a per-device
 * rename form. All three render inside one private Sheet shell that opens fully expanded and
 * scrolls. Each editing sheet keeps its field text in remembered state and re-validates it on
 * every recomposition. Its Save pill is enabled only when the input is valid and differs from the
 * values the sheet was opened with. Results leave only through callbacks, and every sheet sends
 * both swipe-away and Cancel to the same onDismiss; colors come from LocalBridgeColors throughout.
 */
package com.zalretra.toys.directbridge

import android.text.format.Formatter
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalretra.toys.core.PillButton
import com.zalretra.toys.core.SmallIcon
import com.zalretra.toys.core.fill

/**
 * The bottom sheets: edit the credentials, pre-permission why-we-need-it
 * explainer, per-device rename detail. One shared modal shell.
 */

// ── Shared sheet shell ───────────────────────────────────────────────────
@Composable
private fun Sheet(
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    val c = LocalBridgeColors.current
    // skipPartiallyExpanded = true stops the sheet from settling at a half-height state, so a tall
    // form like the credentials editor shows its fields without a drag.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = state,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        containerColor = c.card,
    ) {
        // The scroll keeps content reachable when it is taller than the space left, for example
        // while the keyboard is open; only the sides and bottom get padding.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(start = 22.dp, end = 22.dp, bottom = 16.dp),
        ) { content() }
    }
}

/**
 * Bold 20sp heading with a fixed 18dp gap below it, shared by the permission and edit sheets.
 */
@Composable
private fun SheetTitle(text: String) {
    val c = LocalBridgeColors.current
    Text(
        text,
        modifier = Modifier.padding(bottom = 18.dp),
        color = c.text,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun CancelButton(onClick: () -> Unit) {
    // Full-width text button placed last in every sheet; each caller passes its onDismiss, so
    // tapping Cancel behaves the same as swiping the sheet away.
    TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(top = 6.dp)) {
        Text(
            stringResource(R.string.db_edit_cancel),
            color = LocalBridgeColors.current.onTint,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

// ── Pre-permission explainer ─────────────────────────────────────────────
@Composable
fun PermissionSheet(
    onContinue: () -> Unit,
    onDismiss: () -> Unit,
) {
    val c = LocalBridgeColors.current
    // The sheet only explains; it requests nothing itself and leaves that to onContinue.
    Sheet(onDismiss) {
        SheetTitle(stringResource(R.string.db_perm_title))
        // One row per item explained, each with the same icon tile, bold name and wrapped body
        // layout.
        PermRow(
            BridgeIcons.nearby,
            stringResource(R.string.db_perm_nearby_name),
            stringResource(R.string.db_perm_nearby_body),
        )
        PermRow(
            BridgeIcons.bell,
            stringResource(R.string.db_perm_notify_name),
            stringResource(R.string.db_perm_notify_body),
        )
        Spacer(Modifier.height(4.dp))
        PillButton(
            stringResource(R.string.db_perm_continue),
            c.b2,
            Color.White,
            onClick = onContinue,
        )
        CancelButton(onDismiss)
    }
}

@Composable
private fun PermRow(icon: ImageVector, name: String, body: String) {
    val c = LocalBridgeColors.current
    Row(
        modifier = Modifier.padding(bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A 40dp rounded tile in the tint color with the icon centred on it.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(c.tint),
            contentAlignment = Alignment.Center,
        ) {
            SmallIcon(icon, c.onTint, 22.dp)
        }
        Column {
            Text(name, color = c.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // Body text in the secondary color with a 20sp line height, so multi-line explanations
            // stay readable.
            Text(body, color = c.sub, fontSize = 13.5.sp, lineHeight = 20.sp)
        }
    }
}

// ── Edit-credentials form ────────────────────────────────────────────────
@Composable
fun EditSheet(
    name: String,
    password: String,
    onDismiss: () -> Unit,
    onSave: (name: String, password: String) -> Unit,
) {
    val c = LocalBridgeColors.current

    // The field edits only the suffix; the fixed "DIRECT-" prefix is added
    // back when the name is rebuilt.
    var suffix by remember { mutableStateOf(name.removePrefix(BridgeConfig.PREFIX)) }
    var pass by remember { mutableStateOf(password) }
    var showPass by remember { mutableStateOf(false) }
    // True only while the visible value is an auto-generated one — picks the
    // helper text. Cleared the moment the user types.
    var justGenerated by remember { mutableStateOf(false) }

    // Both checks run on every recomposition; null means no problem, and the result drives error
    // styling, helper text and canSave together.
    val ssidProblem = BridgeConfig.checkSuffix(suffix)
    val passProblem = BridgeConfig.checkPassword(pass)
    val nextName = BridgeConfig.PREFIX + suffix
    // dirty compares the rebuilt name, not the suffix, with the original; typing the original
    // value back makes the form clean again.
    val dirty = nextName != name || pass != password

    // One color set shared by both text fields, with the fixed prefix drawn in the secondary
    // color.
    val fields = OutlinedTextFieldDefaults.colors(
        focusedTextColor = c.text,
        unfocusedTextColor = c.text,
        cursorColor = c.b2,
        focusedBorderColor = c.b2,
        focusedPrefixColor = c.sub,
        unfocusedPrefixColor = c.sub,
    )

    Sheet(onDismiss) {
        SheetTitle(stringResource(R.string.db_edit_title))

        FieldLabel(stringResource(R.string.db_edit_ssid))
        OutlinedTextField(
            value = suffix,
            onValueChange = { v -> suffix = v.replace("\n", "") },
            modifier = Modifier.fillMaxWidth(),
            // Shown as a fixed prefix, not part of the field value, so it can
            // never be selected or typed over.
            prefix = { Text(BridgeConfig.PREFIX) },
            supportingText = {
                Text(
                    richText(
                        when (ssidProblem) {
                            // The when covers null and both SsidProblem values, so each state of
                            // the check has its own helper or error string.
                            null -> stringResource(R.string.db_edit_ssid_help)
                            SsidProblem.BAD_START -> stringResource(R.string.db_edit_ssid_error)
                            SsidProblem.TOO_LONG -> stringResource(R.string.db_edit_ssid_toolong)
                        },
                    ),
                    lineHeight = 17.sp,
                )
            },
            isError = ssidProblem != null,
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrectEnabled = false,
            ),
            colors = fields,
        )

        Spacer(Modifier.height(8.dp))
        FieldLabel(stringResource(R.string.db_edit_password))
        OutlinedTextField(
            value = pass,
            // Wi-Fi passphrases are at most 63 characters, so longer input is
            // dropped rather than flagged as too long.
            onValueChange = { v ->
                if (v.length <= BridgeConfig.MAX_PASSWORD) {
                    // An edit longer than 63 characters is discarded as a whole and pass keeps its
                    // previous value; any accepted edit clears justGenerated, which switches the
                    // helper text back.
                    pass = v.replace("\n", "")
                    justGenerated = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            visualTransformation = if (showPass) VisualTransformation.None
            else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Password,
            ),
            trailingIcon = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The toggle changes only the visual transformation, never the stored
                    // password.
                    IconButton(onClick = { showPass = !showPass }) {
                        Icon(
                            if (showPass) BridgeIcons.eyeOff else BridgeIcons.eye,
                            contentDescription = stringResource(
                                if (showPass) R.string.db_edit_password_hide
                                else R.string.db_edit_password_show
                            ),
                            modifier = Modifier.size(22.dp),
                            tint = c.sub,
                        )
                    }
                    // The generated passphrase is assigned directly, so it skips onValueChange and
                    // its 63-character cap; checkPassword still validates it, and justGenerated is
                    // set so the helper text can mention it.
                    TextButton(onClick = {
                        pass = BridgeConfig.newPassphrase()
                        justGenerated = true
                    }) {
                        Text(
                            stringResource(R.string.db_edit_generate),
                            color = c.onTint,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            },
            supportingText = {
                Text(
                    when {
                        // Errors are checked first, so a short generated password still shows the
                        // error; fill supplies the current length as n, so a 5-character entry
                        // reports 5.
                        passProblem == PasswordProblem.TOO_SHORT ->
                            stringResource(R.string.db_edit_password_error).fill("n" to pass.length)
                        passProblem == PasswordProblem.NOT_ASCII ->
                            stringResource(R.string.db_edit_password_ascii)
                        // The generated-value note appears only while the password is hidden; once
                        // revealed, the plain help text returns.
                        justGenerated && !showPass ->
                            stringResource(R.string.db_edit_password_generated)
                        else -> stringResource(R.string.db_edit_password_help)
                    },
                    lineHeight = 17.sp,
                )
            },
            isError = passProblem != null,
            shape = RoundedCornerShape(14.dp),
            colors = fields,
        )

        // This warning box is always shown in the error colors, whatever the field state.
        NoteBox(
            richText(stringResource(R.string.db_edit_warn)),
            bg = c.errBg,
            fg = c.errBody,
            modifier = Modifier.padding(top = 8.dp, bottom = 14.dp),
        )

        // Save needs both checks to pass and a real change; onSave receives the full name with the
        // DIRECT- prefix restored.
        val canSave = ssidProblem == null && passProblem == null && dirty
        PillButton(
            stringResource(R.string.db_edit_save),
            if (canSave) c.b2 else c.disabled,
            if (canSave) Color.White else c.onDisabled,
            enabled = canSave,
            onClick = { onSave(nextName, pass) },
        )
        CancelButton(onDismiss)
    }
}

@Composable
private fun FieldLabel(text: String) {
    val c = LocalBridgeColors.current
    Text(
        text,
        modifier = Modifier.padding(bottom = 6.dp),
        color = c.sub,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}

// ── Per-device rename ────────────────────────────────────────────────────
@Composable
fun DeviceSheet(
    device: ConnectedDevice,
    title: String,
    alias: String?,
    onDismiss: () -> Unit,
    onSave: (String?) -> Unit,
) {
    val c = LocalBridgeColors.current
    val context = LocalContext.current
    // A null alias opens as an empty field.
    var text by remember { mutableStateOf(alias ?: "") }
    // The trimmed text is compared with the alias, with null treated as empty. Alias "TV" and text
    // " TV " gives no change, and null with empty text also stays disabled. Clearing an existing
    // alias enables Save.
    val canSave = text.trim() != (alias ?: "")

    // Resolved once and reused as the fallback for both the IP and the address rows.
    val unknown = stringResource(R.string.db_device_unknown)

    val fields = OutlinedTextFieldDefaults.colors(
        focusedTextColor = c.text,
        unfocusedTextColor = c.text,
        cursorColor = c.b2,
        focusedBorderColor = c.b2,
        focusedPlaceholderColor = c.sub,
        unfocusedPlaceholderColor = c.sub,
    )

    Sheet(onDismiss) {
        Row(
            modifier = Modifier.padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(c.tint),
                contentAlignment = Alignment.Center,
            ) {
                // The header tile's icon is chosen from device.kind.
                SmallIcon(device.kind.icon(), c.onTint, 24.dp)
            }
            Text(title, color = c.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }

        // Read-only details: auto-assigned name, IP, hardware address and
        // data usage.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(c.noteBg)
                .padding(horizontal = 14.dp, vertical = 6.dp),
        ) {
            // A missing auto-assigned name shows its own "none" string instead of the generic
            // unknown text.
            DetailRow(
                stringResource(R.string.db_device_auto),
                device.autoName ?: stringResource(R.string.db_device_auto_none),
            )
            DetailRow(stringResource(R.string.db_device_ip), device.ip ?: unknown)
            // A private (randomized) address is labelled as such.
            DetailRow(
                stringResource(R.string.db_device_address),
                device.address?.let {
                    if (device.privateAddress) {
                        // fill puts the address into the private-address string as its address
                        // argument.
                        stringResource(R.string.db_device_address_private).fill("address" to it)
                    } else {
                        it
                    }
                } ?: unknown,
            )
            DetailRow(
                stringResource(R.string.db_device_usage),
                device.bytes?.let { Formatter.formatShortFileSize(context, it) }
                    ?: stringResource(R.string.db_device_usage_none),
            )
        }

        Spacer(Modifier.height(18.dp))
        FieldLabel(stringResource(R.string.db_device_name))
        // Newlines are stripped here as well, and the keyboard capitalizes each word, which suits
        // device names.
        OutlinedTextField(
            value = text,
            onValueChange = { v -> text = v.replace("\n", "") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = {
                // The auto-assigned name as a prompt, still replaceable.
                Text(device.autoName ?: stringResource(R.string.db_device_name_placeholder))
            },
            supportingText = {
                Text(stringResource(R.string.db_device_name_help))
            },
            shape = RoundedCornerShape(14.dp),
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
            colors = fields,
        )

        // At most one note: an unstable key takes precedence over a private
        // address.
        val note: Int? = when {
            // The when checks stableKey first, so a device lacking a stable key gets only the
            // unstable note even if its address is also private.
            !device.stableKey -> R.string.db_device_unstable_note
            device.privateAddress -> R.string.db_device_private_note
            else -> null
        }
        // The note box is composed only when one of the two cases applies.
        note?.let {
            NoteBox(richText(stringResource(it)), bg = c.noteBg, fg = c.sub,
                modifier = Modifier.padding(top = 8.dp))
        }

        Spacer(Modifier.height(14.dp))
        // Save sends the trimmed text, or null when trimming leaves nothing, so clearing the field
        // hands back null rather than an empty alias.
        PillButton(
            stringResource(R.string.db_device_save),
            if (canSave) c.b2 else c.disabled,
            if (canSave) Color.White else c.onDisabled,
            enabled = canSave,
            onClick = {
                val trimmed = text.trim()
                onSave(trimmed.ifEmpty { null })
            },
        )
        // Same dismiss path as swiping the sheet away.
        CancelButton(onDismiss)
    }
}

/** One `label … value` row in the device sheet's read-out card. */
@Composable
private fun DetailRow(label: String, value: String) {
    // The label takes its natural width and the value fills the remaining space, right-aligned,
    // wrapping under its own column when long.
    val c = LocalBridgeColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = c.sub, fontSize = 13.sp)
        // Top alignment keeps the label level with the first line of a wrapped value.
        Text(
            value,
            modifier = Modifier.weight(1f),
            color = c.text,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
        )
    }
}
