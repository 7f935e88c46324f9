/*
 * Renders one merchant chip for the item at index, marked selected when its vpa matches the
 * selected merchant's vpa.
 */
package com.zentevik.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zentevik.app.Merchant

@Composable
internal fun LazyItemScope.PayScreenMerchantItem(index: Int, items: List<Merchant>, selectedMerchant: MutableState<Merchant?>, manualVpa: MutableState<String>, error: MutableState<String?>) {
    val merchant = items[index]
    // A tap toggles the selection by vpa, and every tap also clears the manual VPA and any error.
    MerchantChip(merchant = merchant, selected = selectedMerchant.value?.vpa == merchant.vpa, onClick = { selectedMerchant.value = if (selectedMerchant.value?.vpa == merchant.vpa) null else merchant; manualVpa.value = ""; error.value = null })
}
