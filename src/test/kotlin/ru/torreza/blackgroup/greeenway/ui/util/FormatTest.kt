/*
 * Unit tests that fix the ruble text produced by formatMoney and formatBalance, and the digit
 * placement and cursor mapping of PhoneVisualTransformation.
 */
package ru.torreza.blackgroup.greeenway.ui.util

import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.torreza.blackgroup.greeenway.ui.auth.components.PhoneVisualTransformation
import java.math.BigDecimal

class FormatTest {
    @Test
    fun moneyGroupsRublesAndKeepsTwoKopeckDigits() {
        assertEquals("1 529 ₽", formatMoney(BigDecimal("1529")))
        // The expected text drops the third fractional digit instead of rounding it up, so
        // 1529.555 becomes 55 kopecks.
        assertEquals("1 529,55 ₽", formatMoney(BigDecimal("1529.555")))
        assertEquals("-12,05 ₽", formatMoney(BigDecimal("-12.05")))
        assertEquals("-0,50 ₽", formatMoney(BigDecimal("-0.50")))
        assertEquals("1 000 000 ₽", formatBalance("1000000.00"))
        assertNull(formatBalance("not a number"))
    }

    @Test
    fun phoneMaskPlacesDigitsAndMapsCursor() {
        val shown = PhoneVisualTransformation().filter(AnnotatedString("9161234567"))
        assertEquals("(916) 123-45-67", shown.text.text)
        val partial = PhoneVisualTransformation().filter(AnnotatedString("1234"))
        assertEquals("(123) 4", partial.text.text)
        assertEquals(7, partial.offsetMapping.originalToTransformed(4))
        // In "(123) 4", transformed offset 5 comes after the closing bracket and past three
        // digits, so it maps back to 3. Input offset 4, after all four digits, maps to 7.
        assertEquals(3, partial.offsetMapping.transformedToOriginal(5))
    }
}
