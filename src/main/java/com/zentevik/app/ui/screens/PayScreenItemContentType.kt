/*
 * Maps a list index to its item's content type through the given function.
 */
package com.zentevik.app.ui.screens

class PayScreenItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
