/*
 * Turns an index into the key of the item at that position in items.
 */
package com.zentevik.app.ui.screens

class PayScreenItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
