/*
 * Maps a lazy list index to the content type of the item at that index.
 */
package com.zentevik.app.ui.screens

private class ItemContentTypeByIndex(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * Out-of-range indexes throw from the list lookup.
   */
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
