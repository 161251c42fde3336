/*
 * Shows date input as dd.MM.yyyy, adding dots only to the displayed text; filter pairs the dotted
 * string with an offset mapping that moves cursor positions across the dots.
 */
package ru.torreza.blackgroup.greeenway.ui.main2

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/** Маска даты `dd.MM.yyyy`: `.` вставляются после 2-го и 4-го символа. */
internal object DateVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val out = StringBuilder()
        var digitsSeen = 0
        text.text.forEachIndexed { _, c ->
            if (digitsSeen == 2 || digitsSeen == 4) out.append('.')
            out.append(c)
            digitsSeen++
        }
        val transformed = out.toString()
        val mapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                val dots = (if (offset > 2) 1 else 0) + (if (offset > 4) 1 else 0)
                return offset + dots
            }

            override fun transformedToOriginal(offset: Int): Int {
                val dots = (if (offset > 2) 1 else 0) + (if (offset > 5) 1 else 0)
                // Transformed 3 or 6 lands just after a dot and maps back to 2 or 4; the clamp
                // keeps results within the raw text.
                return (offset - dots).coerceIn(0, text.text.length)
            }
        }
        return TransformedText(AnnotatedString(transformed), mapping)
    }
}
