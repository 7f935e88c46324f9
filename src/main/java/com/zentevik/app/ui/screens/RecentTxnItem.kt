/*
 * Draws one recent transaction row per lazy list index, each followed by a divider in the theme's
 * outline variant color.
 */
package com.zentevik.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.zentevik.app.RecentTxn

internal class RecentTxnItem(private val items: List<RecentTxn>) {
  @Composable
  fun LazyItemScope.Content(index: Int) {
    // The index must be within the list this class was given.
    RecentTxnRow(items[index])
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
  }
}
