package com.zentevik.app

/**
 * Title and body for a decline, both required and non-null.
 */
data class DeclineCopy(val title: String, val body: String)
