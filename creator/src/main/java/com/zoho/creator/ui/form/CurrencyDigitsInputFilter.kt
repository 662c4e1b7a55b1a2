package com.zoho.creator.ui.form

import com.zoho.creator.framework.model.components.form.ZCField

/** A currency field's filter: the digit limits of a number field, in the field's number format. */
class CurrencyDigitsInputFilter(maxDigits: Int, maxDecimalDigits: Int, private val numberFormat: Int) :
    DecimalDigitsInputFilter(maxDigits, maxDecimalDigits) {

    override val decimalSeparator: String = ZCField.getDecimalSeparatorForFormat(numberFormat)

    override fun digitsOf(text: String): String {
        val thousands = ZCField.getThousandSeparatorForFormat(numberFormat)
        return if (thousands.isEmpty()) text else text.replace(thousands, "")
    }
}
