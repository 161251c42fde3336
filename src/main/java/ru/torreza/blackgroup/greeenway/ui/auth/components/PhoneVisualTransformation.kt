/*
 * Draws raw phone digits through a fixed mask and supplies cursor mapping between the raw and
 * masked text. filter keeps only digits, and format lays them into the template. The OffsetMapping
 * walks that formatted string, counting digits, to convert positions both ways.
 */
package ru.torreza.blackgroup.greeenway.ui.auth.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Маска (XXX) XXX-XX-XX. Из текста берутся только цифры, они раскладываются по слотам '#';
 * символы шаблона выводятся только перед очередной цифрой.
 */
class PhoneVisualTransformation : VisualTransformation {
    /**
     * Each '#' takes one digit. Because there are ten slots, any digits beyond the tenth are not
     * shown.
     */
    private val template = "(###) ###-##-##"

    override fun filter(text: AnnotatedString): TransformedText {
        val digits = text.text.filter(Char::isDigit)
        val formatted = format(digits)

        val mapping = object : OffsetMapping {
            // The original offset is read as a digit count. For "(916) 1", offset 4 reaches the
            // fourth digit at index 6 and returns 7. Offsets past the last digit clamp to the end.
            override fun originalToTransformed(offset: Int): Int {
                if (offset <= 0) return 0
                var t = 0                 // позиция в format() после `offset` цифр
                var seenDigits = 0
                while (t < formatted.length) {
                    if (formatted[t].isDigit()) {
                        seenDigits++
                        if (seenDigits == offset) return t + 1
                    }
                    t++
                }
                return formatted.length
            }

            // For "(916) 1", offset 5 covers three digits and returns 3.
            override fun transformedToOriginal(offset: Int): Int {
                // Сколько цифр стоит до позиции `offset` в отформатированной строке.
                val limit = offset.coerceAtMost(formatted.length)
                var count = 0
                for (i in 0 until limit) if (formatted[i].isDigit()) count++
                return count
            }
        }

        return TransformedText(AnnotatedString(formatted), mapping)
    }

    /**
     * A literal is appended only while a digit remains. So "916" gives "(916" and "9161" gives
     * "(916) 1", and no dangling ")" appears.
     */
    private fun format(digits: String): String {
        val sb = StringBuilder()
        var i = 0
        for (ch in template) {
            if (ch == '#') {
                if (i >= digits.length) break
                sb.append(digits[i]); i++
            } else {
                if (i >= digits.length) break
                sb.append(ch)
            }
        }
        return sb.toString()
    }
}
