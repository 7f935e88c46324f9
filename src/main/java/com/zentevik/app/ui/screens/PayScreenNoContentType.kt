/*
 * A content-type function that returns null for every item, so no item gets a type.
 */
package com.zentevik.app.ui.screens

object PayScreenNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
