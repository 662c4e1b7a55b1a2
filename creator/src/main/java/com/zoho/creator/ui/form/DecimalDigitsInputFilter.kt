package com.zoho.creator.ui.form

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets a number field take a leading minus, at most [maxDigits] digits before the decimal point
 * and at most [maxDecimalDigits] after it; a limit below 1 (or below 0 for decimals) is no limit.
 */
open class DecimalDigitsInputFilter(private val maxDigits: Int, private val maxDecimalDigits: Int) : InputFilter {

    protected open val decimalSeparator = "."

    protected open fun digitsOf(text: String) = text

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length)
        return if (isAllowed(digitsOf(result))) null else ""
    }

    private fun isAllowed(text: String): Boolean {
        if (text.isEmpty() || text == "-") {
            return true
        }
        val unsigned = text.removePrefix("-")
        val parts = unsigned.split(decimalSeparator)
        if (parts.size > 2 || maxDecimalDigits == 0 && parts.size == 2) {
            return false
        }
        if (parts.any { part -> part.any { !it.isDigit() } }) {
            return false
        }
        if (maxDigits > 0 && parts[0].length > maxDigits) {
            return false
        }
        return !(parts.size == 2 && maxDecimalDigits > 0 && parts[1].length > maxDecimalDigits)
    }
}
