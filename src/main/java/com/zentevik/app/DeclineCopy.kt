package com.zentevik.app

/**
 * Title and message for a decline, both required and non-null.
 */
data class DeclineCopy(val title: String, val message: String)
