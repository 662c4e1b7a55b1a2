/*
 * Hands a fetched HTML result to the model's parser, empty when null.
 */
package com.zoho.creator.ui.page.viewmodel

internal class ParsedHtmlResultLambda(private val model: HTMLPageViewModel,private val result: String?) {

    fun invokeSuspend() {
        this.model.parseHtmlData(this.result ?: "")
    }

}
