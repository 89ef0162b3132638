package net.zenmelor.crm.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

// Trailing footer for paged lists: asks for the next page once it enters the
// composition, and shows the progress footer while that page is loading.
@Composable
internal fun ReachLoadMoreFooter(loadingMore: Boolean, onLoadMore: () -> Unit) {
    // Keyed on Unit, so it fires once per footer entering the composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { onLoadMore() }
    if (loadingMore) PagingFooter()
}
