/*
 * Returns null as the key for every item it is given, so no item gets a key of its own.
 */
package com.zentevik.app.ui.screens

private object DefaultItemKey : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? {
    return null
  }
}
