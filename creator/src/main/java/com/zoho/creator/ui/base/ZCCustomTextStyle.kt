/*
 * Ten text styles, each giving its own name string through TextStyle.getName; for example,
 * SEMI_BOLD gives "semiBold".
 */
package com.zoho.creator.ui.base

enum class ZCCustomTextStyle(private val styleName: String) : TextStyle {
    NORMAL("normal"),
    LIGHT("light"),
    BOLD("bold"),
    ITALIC("italic"),
    BLACK("black"),
    BOLD_ITALIC("boldItalic"),
    EXTRA_BOLD("extraBold"),
    LIGHT_ITALIC("lightItalic"),
    SEMI_BOLD("semiBold"),
    SEMI_BOLD_ITALIC("semiBoldItalic");

    override fun getName(): String = styleName
}
