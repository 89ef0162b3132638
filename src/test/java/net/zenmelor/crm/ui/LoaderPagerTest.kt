/*
 * Runs Loader and Pager on runTest's virtual clock with fetch lambdas that return values or throw
 * ApiException, and checks the state each publishes and which failures reach its error callback.
 */
package net.zenmelor.crm.ui

import kotlinx.coroutines.delay
import kotlinx.coroutines.test.*
import net.zenmelor.core.common.*
import net.zenmelor.core.net.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Plain JVM, kotlinx.coroutines breaks android.os.Build for later Robolectric tests in the JVM.
@RunWith(RobolectricTestRunner::class)
class LoaderPagerTest {
    private val server = ApiError.Server(500)
    private fun fail(e: ApiError): Nothing = throw ApiException(e)

    @Test
    fun loaderKeepsHeldDataExceptOn404() = runTest {
        val errors = mutableListOf<ApiError>()
        var next: () -> String = { "a" }
        val loader = Loader(this, { errors += it }, {}) { next() }
        assertTrue(loader.state.value.loading)
        loader.load(); advanceUntilIdle()
        assertEquals(Loadable("a"), loader.state.value)

        next = { fail(server) }
        loader.load(LoadMode.Refresh)
        // During a refresh the held value stays visible with refreshing set; the failure then
        // clears the flag and is reported.
        assertEquals(Loadable("a", refreshing = true), loader.state.value)
        advanceUntilIdle()
        assertEquals(Loadable("a"), loader.state.value)
        assertEquals(listOf(server), errors)

        loader.load(LoadMode.Quiet); advanceUntilIdle()
        assertEquals(Loadable("a"), loader.state.value)

        // A 404 drops the held value, leaving only the error.
        next = { fail(ApiError.NotFound(null)) }
        loader.load(LoadMode.Refresh); advanceUntilIdle()
        assertEquals(Loadable<String>(error = ApiError.NotFound(null)), loader.state.value)
        next = { fail(server) }
        loader.load(LoadMode.Refresh); advanceUntilIdle()
        assertEquals(Loadable<String>(error = server), loader.state.value)
        // Only the refresh that failed while holding data was reported; the quiet load, the 404
        // and the failure with nothing held changed only the state.
        assertEquals(1, errors.size)
    }

    @Test
    fun newerLoadCancelsOlder() = runTest {
        val delivered = mutableListOf<String>()
        var calls = 0
        // The first call waits a second and the second answers at once, so only the newer result
        // may be delivered.
        val loader = Loader(this, {}, { delivered += it }) {
            if (++calls == 1) { delay(1_000); "old" } else "new"
        }
        loader.load(); advanceTimeBy(10)
        loader.load(); advanceUntilIdle()
        assertEquals(listOf("new"), delivered)
    }

    @Test
    fun pager() = runTest {
        val errors = mutableListOf<ApiError>()
        val asked = mutableListOf<Int>()
        var fetch: (Int) -> Page<Pair<Int, String>> = { fail(server) }
        // The key is each pair's first value: page 2's copy of key 2 is dropped and the first copy
        // kept. asked records every page number fetched.
        val pager = Pager(this, { errors += it }, { it.first }) { asked += it; fetch(it) }
        pager.reload(LoadMode.Refresh); advanceUntilIdle()
        // A failed first load only sets the state's error; nothing is reported.
        assertEquals(Paged<Pair<Int, String>>(loading = false, error = server), pager.state.value)
        assertEquals(emptyList<ApiError>(), errors)

        // PageMeta(p, 2, 6, 3) reads as page p, 2 per page, 6 in all, 3 pages, so page 1 leaves
        // more to load.
        fetch = { p -> Page(if (p == 1) listOf(1 to "a", 2 to "a") else listOf(2 to "b", 3 to "b"), PageMeta(p, 2, 6, 3)) }
        pager.reload(); advanceUntilIdle()
        assertEquals(Paged(listOf(1 to "a", 2 to "a"), loading = false, page = 1, hasMore = true, loaded = true), pager.state.value)

        pager.loadMore(); advanceUntilIdle()
        val two = Paged(listOf(1 to "a", 2 to "a", 3 to "b"), loading = false, page = 2, hasMore = true, loaded = true)
        assertEquals(two, pager.state.value)
        val failed = two.copy(moreFailed = true)
        fetch = { fail(server) }
        // A failed load-more keeps the list and sets moreFailed; a server error is not reported,
        // while an Unauthorized one is.
        pager.loadMore(); advanceUntilIdle()
        assertEquals(failed, pager.state.value)
        assertTrue(errors.isEmpty())
        fetch = { fail(ApiError.Unauthorized(null)) }
        pager.loadMore(); advanceUntilIdle()
        assertEquals(listOf(ApiError.Unauthorized(null)), errors)

        fetch = { fail(server) }
        // A refresh that fails with items held keeps them and reports the error.
        pager.reload(LoadMode.Refresh); advanceUntilIdle()
        assertEquals(failed, pager.state.value)
        assertEquals(server, errors.last())

        fetch = { p -> Page(listOf(p + 3 to "c"), PageMeta(p, 1, 2, 2)) }
        pager.reload(LoadMode.Refresh)
        pager.loadMore() // refused: the refresh owns the page count
        advanceUntilIdle()
        pager.loadMore(); advanceUntilIdle()
        // Failed load-mores ask for page 3 again because the page count advances only on success;
        // the refused call added no request.
        assertEquals(listOf(1, 1, 2, 3, 3, 1, 1, 2), asked)
        assertEquals(Paged(listOf(4 to "c", 5 to "c"), loading = false, page = 2, hasMore = false, loaded = true), pager.state.value)
        // At the last page, 2 of 2, load-more makes no request.
        pager.loadMore(); advanceUntilIdle()
        assertEquals(8, asked.size)
    }
}
