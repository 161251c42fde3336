/*
 * Renders a phone number input whose value is only the national digits, with the +7 code drawn as
 * a separate prefix that is never part of the value. The caller owns the state: it passes `digits`
 * in and gets every edit back through onDigitsChange without any filtering or length limit here.
 * PhoneVisualTransformation then draws those digits as (XXX) XXX-XX-XX and maps the cursor between
 * the raw and masked text. The numeric NumberPassword keyboard and the Done IME action route the
 * final confirmation to onDone.
 */
package ru.torreza.blackgroup.greeenway.ui.auth.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─── Поле телефона с маской (XXX) XXX-XX-XX ───────────────────────────────────

/**
 * Поле телефона, отображаемое маской (XXX) XXX-XX-XX.
 * Префикс "+7" показан отдельно (prefix).
 */
@Composable
fun PhoneField(
    digits: String,
    onDigitsChange: (String) -> Unit,
    onDone: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // A single corner shape is used for the outline. The container colour fills that same shape.
    val shape = RoundedCornerShape(18.dp)
    // This half-transparent colour is reused for the focused, unfocused and disabled placeholder.
    // The hint therefore looks the same in every state.
    val placeholderColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)

    // All four border colours, including the error one, are transparent and the container is
    // always surfaceVariant. The field reads as a filled rounded block with no visible outline.
    OutlinedTextField(
        value = digits,
        onValueChange = onDigitsChange,
        enabled = enabled,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp),
        textStyle = TextStyle(fontSize = 20.sp),
        placeholder = { Text("(000) 000-00-00") },
        leadingIcon = {
            Icon(
                imageVector = Icons.Filled.Phone,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        },
        prefix = { Text("+7", fontWeight = FontWeight.SemiBold) },
        visualTransformation = PhoneVisualTransformation(),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.NumberPassword,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        singleLine = true,
        shape = shape,
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
            focusedBorderColor = Color.Transparent,
            unfocusedBorderColor = Color.Transparent,
            disabledBorderColor = Color.Transparent,
            errorBorderColor = Color.Transparent,
            focusedPlaceholderColor = placeholderColor,
            unfocusedPlaceholderColor = placeholderColor,
            disabledPlaceholderColor = placeholderColor,
        ),
    )
}
