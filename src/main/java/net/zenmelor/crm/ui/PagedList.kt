package net.zenmelor.crm.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import net.zenmelor.core.ui.RefreshableBox

/**
 * A paged list: the first load's spinner or error, then the rows with pull to refresh, a footer
 * that asks for the next page, and a retry when a further page failed.
 */
@Composable
fun <T : Any> PagedList(
    state: Paged<T>,
    key: (T) -> Any,
    empty: String,
    onRetry: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    modifier: Modifier = Modifier,
    row: @Composable (T) -> Unit,
) {
    val held = Loadable(value = state.items.takeIf { state.loaded }, error = state.error)
    LoadableContent(held, onRetry) { items ->
        RefreshableBox(refreshing = state.refreshing, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
            LazyColumn(modifier.fillMaxSize()) {
                if (items.isEmpty()) item("empty") { InfoRow("", empty) }
                items(items, key = key) { row(it) }
                if (state.moreFailed) {
                    item("more_failed") { TextButton(onClick = onLoadMore) { Text("Couldn't load more. Retry") } }
                } else if (state.hasMore) {
                    item("more") { ReachLoadMoreFooter(state.loadingMore, onLoadMore) }
                }
            }
        }
    }
}
