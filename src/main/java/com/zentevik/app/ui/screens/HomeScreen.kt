/*
 * Loads and shows the signed-in holder's home: the balance, unread nudges and recent payments. A
 * LaunchedEffect fetches the three in order into remembered MutableState holders. It then clears
 * the shared loading flag and sets the error text on failure. The holders themselves, not their
 * values, go to HomeScreenItemContent and the list rows, so a finished load recomposes them. Each
 * recent-payment row keeps its own receipt state, reads a picked image off the main thread and
 * posts it through Net.attachReceipt. Log out calls Net.logout and then onLogout whatever that
 * call does.
 */
package com.zentevik.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zentevik.app.ApiException
import com.zentevik.app.Net
import com.zentevik.app.Nudge
import com.zentevik.app.ReasonCodes
import com.zentevik.app.RecentTxn
import com.zentevik.app.SessionStore
import com.zentevik.app.WalletView
import com.zentevik.app.fmtPaise
import com.zentevik.app.ui.components.ChipContent
import com.zentevik.app.ui.components.ZentevikWordmark
import com.zentevik.app.ui.theme.ZentevikMintLight
import com.zentevik.app.ui.theme.ZentevikSubText
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fallback for failures that are not an ApiException, such as no network. It is shared by Home and
 * sign-in, and the receipt row uses its own line instead.
 */
internal const val OFFLINE = "Couldn't reach the server. Check your connection and try again."

// Wallet header, nudges and recent payments; loaded once per entry into this composition.
@Composable
fun HomeScreen(onPay: () -> Unit, onLogout: () -> Unit) {
    // Tied to this composition, so a logout coroutine launched from it is cancelled if Home leaves
    // the composition first.
    val scope = rememberCoroutineScope()
    // Starts true so the header shows a spinner, not a dash, until the first load settles.
    val loading = remember { mutableStateOf(true) }
    val wallet = remember { mutableStateOf<WalletView?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val nudges = remember { mutableStateOf<List<Nudge>>(emptyList()) }
    val recent = remember { mutableStateOf<List<RecentTxn>>(emptyList()) }

    // Keyed on Unit, so it runs once per entry and is cancelled on leaving. The calls run in
    // sequence, so a failed wallet call skips nudges and recent, which stay empty lists.
    LaunchedEffect(Unit) {
        try {
            wallet.value = Net.walletView(SessionStore.walletId.orEmpty())
            nudges.value = Net.nudgesUnread()
            recent.value = Net.recentForHolder()
        } catch (e: Exception) {
            // An ApiException carries the server's text (RulesTest: the body's "error" field, else
            // "Request failed (HTTP n)"). A null message or any other exception becomes OFFLINE.
            error.value = (e as? ApiException)?.message ?: OFFLINE
        } finally {
            // Runs on success and failure alike. With the wallet still null, the header then drops
            // the spinner for a dash.
            loading.value = false
        }
    }

    Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            ZentevikWordmark(Modifier.weight(1f), fontSize = 20.sp)
            // The session ends on this device even when the server can't be told.
            TextButton(onClick = { scope.launch { runCatching { Net.logout() }; onLogout() } }) { Text("Log out") }
        }
        // Rebuilt on each recomposition but holds the same state objects, so reads inside it track
        // the live values.
        val content = HomeScreenItemContent(onPay, loading, wallet, error, nudges, recent)
        // weight(1f) gives the list the space between the top bar and the Pay button, keeping the
        // button pinned below however long the list grows.
        LazyColumn(Modifier.weight(1f)) {
            item { with(content) { Content() } }
            // Each row reads the list when it composes, so it never sees an older, shorter one.
            items(recent.value.size) { i -> with(RecentTxnItem(recent.value)) { Content(i) } }
        }
        // Outside the LazyColumn, so it stays visible without scrolling.
        Button(
            onClick = onPay,
            modifier = Modifier.fillMaxWidth().padding(20.dp).height(56.dp),
            shape = RoundedCornerShape(16.dp)
        ) {
            Text("Pay", style = MaterialTheme.typography.titleMedium)
        }
    }
}

/**
 * Shows the stored display name and the spendable balance. It reads both states inside its body,
 * so it recomposes when the load fills them; a missing display name renders as an empty line.
 */
@Composable
fun HomeScreenHeader(loading: MutableState<Boolean>, wallet: MutableState<WalletView?>) {
    Column(Modifier.padding(20.dp)) {
        Text(SessionStore.displayName.orEmpty(), style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        Text("Available to spend", color = ZentevikSubText, style = MaterialTheme.typography.labelMedium)
        val w = wallet.value
        // A loaded wallet wins, so the amount shows even if nudges or recent failed afterwards.
        // The spinner shows only while loading without a wallet, and the dash shows after a failed
        // wallet call.
        when {
            w != null -> Text(fmtPaise(w.availablePaise), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            loading.value -> CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
            else -> Text("—", style = MaterialTheme.typography.headlineMedium)
        }
    }
}

/**
 * The title line appears only for kinds with their own copy. For other codes forCode would give
 * the generic "Payment couldn't proceed" copy, so only the nudge's message shows.
 */
@Composable
fun NudgeCard(nudge: Nudge) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        colors = CardDefaults.cardColors(containerColor = ZentevikMintLight),
    ) {
        Column(Modifier.padding(16.dp)) {
            if (ReasonCodes.hasExplicitCopy(nudge.kind)) {
                Text(ReasonCodes.forCode(nudge.kind).title, fontWeight = FontWeight.SemiBold)
            }
            Text(nudge.message, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

// A row without a receipt offers to attach one: an image from the picker, sent base64-encoded.
@Composable
fun RecentTxnRow(t: RecentTxn) {
    // Captured during composition because the picker callback runs outside it and needs the
    // content resolver.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on t, so a different transaction in this slot starts again from its own hasReceipt
    // flag.
    var receipt by remember(t) { mutableStateOf<ReceiptUiState>(if (t.hasReceipt) ReceiptUiState.Attached else ReceiptUiState.Idle) }
    // GetContent hands back null when the holder backs out of the picker, and then nothing
    // changes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri ?: return@rememberLauncherForActivityResult
        // Set before the coroutine starts, so the button turns into a spinner at once and can't
        // launch a second upload.
        receipt = ReceiptUiState.Attaching
        scope.launch {
            receipt = try {
                val resolver = context.contentResolver
                // The file is read on Dispatchers.IO. A null stream throws here and lands in the
                // catch below.
                val bytes = withContext(Dispatchers.IO) { resolver.openInputStream(uri)!!.use { it.readBytes() } }
                // The resolver's MIME type is sent when it reports one, otherwise "image/jpeg".
                // The rrn names the payment the receipt belongs to.
                Net.attachReceipt(t.npciRrn, Base64.getEncoder().encodeToString(bytes), resolver.getType(uri) ?: "image/jpeg")
                ReceiptUiState.Attached
            } catch (e: Exception) {
                // The server's text shows in the row, e.g. "The image is empty" for a zero-byte
                // file in JobsTest; other failures get this line.
                ReceiptUiState.Error((e as? ApiException)?.message ?: "Couldn't attach the receipt. Try again.")
            }
        }
    }
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(t.merchantName, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
            Text(t.state, color = ZentevikSubText, style = MaterialTheme.typography.labelSmall)
            (receipt as? ReceiptUiState.Error)?.let {
                Text(it.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(fmtPaise(t.amountPaise), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            // Error falls to the else branch like Idle, so the button stays for a retry while the
            // message shows under the state.
            when (receipt) {
                ReceiptUiState.Attached -> Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = ZentevikMintLight,
                    content = ChipContent.receiptAttached,
                )
                ReceiptUiState.Attaching -> CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                else -> TextButton(onClick = { picker.launch("image/*") }) { Text("Attach receipt") }
            }
        }
    }
}
