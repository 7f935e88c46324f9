/*
 * Builds the payment form, where the payee comes from a tapped directory merchant, a scanned QR
 * code or a typed VPA, and the amount is typed in rupees. The merchant directory loads once when
 * the screen enters composition. The chosen merchant always wins over the typed VPA: scanning or
 * typing a non-blank VPA clears the choice, and the VPA field is disabled while a merchant is
 * chosen. Payee, category code and paise are derived again on every recomposition. Continue hands
 * a snapshot of them, plus the error and submitting state holders, to payScreenPayment in a
 * coroutine.
 */
package com.zentevik.app.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.zentevik.app.Merchant
import com.zentevik.app.Net
import com.zentevik.app.SessionStore
import com.zentevik.app.rupeesToPaise
import com.zentevik.app.ui.components.BackIconButton
import com.zentevik.app.ui.components.scannerBrackets
import com.zentevik.app.ui.theme.ZentevikGreen
import com.zentevik.app.ui.theme.ZentevikLine
import com.zentevik.app.ui.theme.ZentevikSubText
import kotlinx.coroutines.launch

// Merchant picker / QR scan / manual VPA entry + amount in rupees, then submits the payment.
// Declines are reported through onDeclined; approval-required hands off through onAwaitingApproval.
@Composable
fun PayScreen(
    onBack: () -> Unit,
    onDeclined: (String) -> Unit,
    onAwaitingApproval: (rrn: String, payee: String, amountPaise: Long) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var merchants by remember { mutableStateOf<List<Merchant>>(emptyList()) }
    var directoryError by remember { mutableStateOf<String?>(null) }
    // The MutableState holder is kept next to its delegated var because the holder itself is
    // handed to PayScreenMerchantItem. A write made there changes the same state this screen
    // reads. The same holds for the VPA, submitting and form-error holders below.
    val selectedMerchantState = remember { mutableStateOf<Merchant?>(null) }
    var selectedMerchant by selectedMerchantState
    val manualVpaState = remember { mutableStateOf("") }
    var manualVpa by manualVpaState
    var amountText by remember { mutableStateOf("") }
    val submittingState = remember { mutableStateOf(false) }
    var submitting by submittingState
    val formErrorState = remember { mutableStateOf<String?>(null) }
    var formError by formErrorState

    // Keyed on Unit, so it runs once for as long as the screen stays in composition. On failure
    // the list stays empty, so the row renders no chips, and only the message is shown.
    LaunchedEffect(Unit) {
        try {
            merchants = Net.directory().merchants
        } catch (e: Exception) {
            directoryError = "Couldn't load merchants. You can still enter a VPA manually."
        }
    }

    // A null result, such as a cancelled scan, returns before any state changes. Otherwise the
    // merchant choice is cleared first so the scanned payee is the one derived below.
    val scanLauncher = rememberLauncherForActivityResult(ScanContract()) { result ->
        val contents = result.contents ?: return@rememberLauncherForActivityResult
        selectedMerchant = null
        formError = null
        if (contents.startsWith("upi://", ignoreCase = true) || contents.startsWith("upi:", ignoreCase = true)) {
            // Parsing is wrapped so a malformed QR string yields a null uri and an empty VPA
            // instead of throwing inside the result callback. The bare "upi:pay?…" form would parse
            // as an opaque URI, whose query can't be read, so it is read as "upi://pay?…".
            val uri = runCatching { Uri.parse(contents.replaceFirst(Regex("^upi:(?!//)", RegexOption.IGNORE_CASE), "upi://")) }.getOrNull()
            // If parsing failed or there is no pa parameter, the VPA becomes empty, which keeps
            // Continue disabled until the user types one.
            manualVpa = uri?.getQueryParameter("pa")?.trim().orEmpty()
            // The am value is taken only if it passes the same at-most-two-decimals pattern as the
            // amount field. For example, am=120.50 fills the amount with 120.50, while am=12.345
            // leaves any typed amount unchanged.
            uri?.getQueryParameter("am")?.let { am ->
                if (am.matches(Regex("^\\d*\\.?\\d{0,2}$"))) amountText = am
            }
        } else {
            // Any non-UPI scan is treated as a plain VPA, trimmed of surrounding whitespace.
            manualVpa = contents.trim()
        }
    }

    // A chosen merchant wins even if VPA text is present. The typed text is trimmed, so a VPA of
    // only spaces counts as blank.
    val vpa = selectedMerchant?.vpa ?: manualVpa.trim()
    val merchantName = selectedMerchant?.name ?: manualVpa.trim()
    // Scanned or typed payees carry category code 0, since only directory merchants have one.
    val mcc = selectedMerchant?.mcc ?: 0
    val amountPaise = rupeesToPaise(amountText)
    // Continue is enabled only when no payment is in flight, a non-blank payee exists and
    // rupeesToPaise returned a non-null value for the amount text.
    val canSubmit = !submitting && vpa.isNotBlank() && amountPaise != null

    Column(
        modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            BackIconButton(onBack)
            Text("Pay", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(start = 4.dp))
        }
        Column(
            modifier = Modifier.fillMaxSize().imePadding().verticalScroll(rememberScrollState())
        ) {
            Column(Modifier.padding(horizontal = 20.dp).fillMaxWidth()) {
                Text("Merchant", style = MaterialTheme.typography.labelLarge)
            }
            Spacer(Modifier.height(12.dp))

            directoryError?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 20.dp)
                )
                Spacer(Modifier.height(12.dp))
            }

            LazyRow(
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The whole merchants list and the item index go to the key, content-type and item
                // helpers rather than a single Merchant.
                items(
                    merchants.size,
                    key = PayScreenItemKey({ (it as Merchant).vpa }, merchants),
                    contentType = PayScreenItemContentType(PayScreenNoContentType, merchants)
                ) { i ->
                    PayScreenMerchantItem(i, merchants, selectedMerchantState, manualVpaState, formErrorState)
                }
            }

            Spacer(Modifier.height(28.dp))

            Column(Modifier.padding(horizontal = 20.dp).fillMaxWidth()) {
                Button(
                    onClick = {
                        scanLauncher.launch(
                            ScanOptions()
                                .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                                .setPrompt("Scan a merchant QR code")
                                .setBeepEnabled(false)
                        )
                    },
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Text("Scan to pay", style = MaterialTheme.typography.titleMedium)
                }

                Spacer(Modifier.height(20.dp))

                // Blank input leaves any chosen merchant in place. Every edit clears a shown form
                // error.
                OutlinedTextField(
                    value = manualVpa,
                    onValueChange = {
                        manualVpa = it
                        if (it.isNotBlank()) selectedMerchant = null
                        formError = null
                    },
                    enabled = selectedMerchant == null,
                    label = { Text("Merchant VPA") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp)
                )

                Spacer(Modifier.height(20.dp))

                Text("Amount", style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = amountText,
                    onValueChange = { t ->
                        if (t.isEmpty() || t.matches(Regex("^\\d*\\.?\\d{0,2}$"))) amountText = t
                        formError = null
                    },
                    singleLine = true,
                    textStyle = MaterialTheme.typography.headlineSmall,
                    placeholder = { Text("0.00") },
                    prefix = { Text("₹") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth().scannerBrackets(ZentevikGreen, strokeWidth = 4.dp),
                    shape = RoundedCornerShape(16.dp)
                )

                Spacer(Modifier.height(16.dp))

                formError?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(12.dp))
                }

                // If there is no wallet id, the click does nothing and shows no message. The
                // amount and payee checks repeat what canSubmit already enforces. submitting is
                // set before the coroutine starts, so the button disables and shows the spinner
                // straight away.
                Button(
                    onClick = {
                        val wid = SessionStore.walletId ?: return@Button
                        val paise = amountPaise ?: return@Button
                        if (vpa.isBlank()) return@Button
                        submitting = true
                        formError = null
                        scope.launch {
                            // The wallet id, paise, category code, VPA and name are values
                            // captured in this composition. Edits made while the payment runs do
                            // not change what is sent. This call receives the submitting and error
                            // holders, and it is the only place they are passed on once submitting
                            // is true.
                            payScreenPayment(
                                walletId = wid,
                                amount = paise,
                                payeeMcc = mcc,
                                payeeVpa = vpa,
                                onDeclined = onDeclined,
                                onAwaitingApproval = onAwaitingApproval,
                                payeeName = merchantName,
                                error = formErrorState,
                                context = context,
                                submitting = submittingState
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    enabled = canSubmit,
                    shape = RoundedCornerShape(16.dp)
                ) {
                    // The label is swapped for a 20dp spinner while submitting is true.
                    if (submitting) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    } else {
                        Text("Continue", style = MaterialTheme.typography.titleMedium)
                    }
                }
                Spacer(Modifier.height(20.dp))
            }
        }
    }
}

/**
 * Renders one directory merchant as a clickable card showing its name and VPA. When selected it
 * uses the primary colour with no border, bold name and slightly faded VPA text. Otherwise it uses
 * the surface colour with a 1dp line-coloured border. The 48dp minimum height keeps the tap target
 * usable.
 */
@Composable
internal fun MerchantChip(merchant: Merchant, selected: Boolean, onClick: () -> Unit) {
    val container = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surface
    val border = if (selected) null else BorderStroke(1.dp, ZentevikLine)
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(14.dp),
        color = container,
        border = border,
        modifier = Modifier.heightIn(min = 48.dp)
    ) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalArrangement = Arrangement.Center) {
            Text(
                merchant.name,
                color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
            )
            Text(
                merchant.vpa,
                color = if (selected) MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.85f) else ZentevikSubText,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
