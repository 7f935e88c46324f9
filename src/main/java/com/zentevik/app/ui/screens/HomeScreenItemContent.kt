/*
 * Renders the top block of the home screen inside one lazy list item: a card with the header, a
 * pay button, an optional error line, any nudges, and the "Recent activity" heading with an
 * empty-state message. Every input except onPay is a MutableState read during composition, so a
 * change to any of them recomposes this content. Transaction rows are not drawn here; only their
 * heading and the message shown when none exist.
 */
package com.zentevik.app.ui.screens

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zentevik.app.Nudge
import com.zentevik.app.RecentTxn
import com.zentevik.app.WalletView

/**
 * Holds the state objects themselves, not snapshots of their values, so writes made through these
 * same objects show up on the next recomposition.
 */
internal class HomeScreenItemContent(
  private val onPay: () -> Unit,
  private val loading: MutableState<Boolean>,
  private val wallet: MutableState<WalletView?>,
  private val error: MutableState<String?>,
  private val nudges: MutableState<List<Nudge>>,
  private val recent: MutableState<List<RecentTxn>>,
) {
  @Composable
  fun LazyItemScope.Content() {
    Card(
      modifier =
        Modifier
          .fillMaxWidth()
          .padding(horizontal = 20.dp)
          .padding(top = 20.dp),
      shape = RoundedCornerShape(20.dp),
      elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
      // The header receives the loading and wallet state holders rather than their current values.
      HomeScreenHeader(loading, wallet)
    }

    Spacer(Modifier.height(16.dp))

    Button(
      onClick = onPay,
      modifier =
        Modifier
          .fillMaxWidth()
          .padding(horizontal = 20.dp)
          .height(56.dp),
      enabled = false,
      shape = RoundedCornerShape(16.dp),
    ) {
      Text("Pay with passkey — coming next", fontWeight = FontWeight.SemiBold)
    }

    Spacer(Modifier.height(20.dp))

    // The error text and its 12dp spacer appear only when error is non-null; a null error removes
    // both, so the space closes up.
    error.value?.let {
      Text(
        it,
        modifier = Modifier.padding(horizontal = 20.dp),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
      )
      Spacer(Modifier.height(12.dp))
    }

    if (nudges.value.isNotEmpty()) {
      Text(
        "Needs attention",
        modifier = Modifier.padding(horizontal = 20.dp),
        style = MaterialTheme.typography.labelLarge,
      )
      Spacer(Modifier.height(8.dp))
      // animateContentSize animates the column's height when nudges are added or removed.
      Column(
        modifier = Modifier.fillMaxWidth().animateContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        // Every nudge, the last included, is followed by an 8dp spacer, and 12dp more come after
        // the column; two nudges give two 8dp gaps and then 12dp.
        nudges.value.forEach {
          NudgeCard(it)
          Spacer(Modifier.height(8.dp))
        }
      }
      Spacer(Modifier.height(12.dp))
    }

    Text(
      "Recent activity",
      modifier = Modifier.padding(horizontal = 20.dp),
      style = MaterialTheme.typography.labelLarge,
    )
    Spacer(Modifier.height(4.dp))

    // The empty message needs all three conditions: loading finished, no recent entries and no
    // error. An empty list with an error shows only the error text above.
    if (!loading.value && recent.value.isEmpty() && error.value == null) {
      Box(modifier = Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.Center) {
        Text(
          "No payments yet.",
          style = MaterialTheme.typography.bodyMedium,
        )
      }
    }
  }
}
