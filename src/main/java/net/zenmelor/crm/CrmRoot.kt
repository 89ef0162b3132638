package net.zenmelor.crm

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import net.zenmelor.crm.contacts.ContactScreen
import net.zenmelor.crm.contacts.ContactsScreen
import net.zenmelor.crm.deal.DealScreen
import net.zenmelor.crm.pipeline.PipelineScreen
import net.zenmelor.crm.signin.SignInScreen
import net.zenmelor.crm.tasks.TasksScreen
import net.zenmelor.crm.today.TodayScreen
import net.zenmelor.crm.ui.Messenger
import net.zenmelor.crm.ui.LocalMessenger
import net.zenmelor.crm.ui.tagsAsIds

/**
 * The app shell: the navigation host with every route, the tab bar on the
 * top-level tab screens, the top bar with the account menu, and one
 * snackbar shared through the messenger local.
 *
 * [DealScreen] and [ContactScreen] render without the tab and top bars.
 */
@Composable
fun CrmRoot(app: CrmApplication) {
    val session: SessionViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                // The cast fails with an exception if the application object is not a
                // CrmApplication.
                val application = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]
                    as CrmApplication
                createSavedStateHandle()
                SessionViewModel(application)
            }
        },
    )

    val nav = rememberNavController()
    // Keyed on the controller so the wrapper is rebuilt only if a new controller is created.
    val crmNav = remember(nav) { CrmNav(nav) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Remembered so every screen reading the local shares one snackbar and one scope for the life
    // of this composition.
    val messenger = remember { Messenger(snackbar, scope) }

    // Decided once, from the token present at first composition: Today
    // when there is one, sign-in otherwise.
    val start = remember { if (app.token() != null) TodayRoute else SignInRoute }

    // Every session end arrives here. Clear the stack down to Sign In so
    // Back can't return into the old session, and explain an expired
    // session on the snackbar.
    LaunchedEffect(session) {
        // Collection lasts as long as this composition and restarts only if the view model
        // instance changes. Each exit event is handled once, in arrival order.
        session.exits.collect { exit ->
            nav.navigate(SignInRoute) {
                // Inclusive pop of the graph id removes every entry, the start destination
                // included, so Sign In becomes the only entry whatever route the session ended on.
                // launchSingleTop keeps a second Sign In from stacking when an exit arrives while
                // Sign In is already showing.
                popUpTo(nav.graph.id) { inclusive = true }
                launchSingleTop = true
            }
            // Only an expired session gets a message. Any other exit goes back to Sign In
            // silently. The snackbar host belongs to the Scaffold outside the NavHost, so the
            // message survives the navigation just before it.
            if (exit == SessionViewModel.Exit.Expired) {
                messenger.show("Your session ended. Sign in again.")
            }
        }
    }

    val backStack by nav.currentBackStackEntryAsState()
    // Null on Sign In, Deal and Contact, which hides both bars. hierarchy matches a tab even when
    // the current destination is nested inside that tab's route.
    val currentTab = Tab.entries.firstOrNull { tab ->
        backStack?.destination?.hierarchy?.any { it.hasRoute(tab.route::class) } == true
    }

    CompositionLocalProvider(LocalMessenger provides messenger) {
        Scaffold(
            modifier = Modifier.tagsAsIds(),
            topBar = { if (currentTab != null) MainTopBar(session) },
            bottomBar = {
                if (currentTab != null) {
                    NavigationBar {
                        Tab.entries.forEach { tab ->
                            NavigationBarItem(
                                selected = tab == currentTab,
                                onClick = {
                                    if (tab != currentTab) {
                                        // Re-tapping the selected tab does nothing, so its back
                                        // stack is not reset.
                                        nav.navigate(tab.route) {
                                            // Tab switch semantics: return to each tab's
                                            // own root, keep its separate back stack, and
                                            // don't duplicate when re-tapping.
                                            popUpTo(TodayRoute) { saveState = true }
                                            launchSingleTop = true
                                            restoreState = true
                                        }
                                    }
                                },
                                icon = { Icon(tab.icon, contentDescription = null) },
                                label = { Text(tab.label) },
                                modifier = Modifier.testTag(tab.tag),
                            )
                        }
                    }
                }
            },
            snackbarHost = {
                // Top-level screens sit on the tab bar, which already owns
                // the navigation-bars inset — so no second pad there.
                // Detail screens have nothing below, so the snackbar keeps
                // the inset itself.
                SnackbarHost(
                    snackbar,
                    modifier = Modifier.windowInsetsPadding(
                        if (currentTab != null) WindowInsets(0, 0, 0, 0)
                        else WindowInsets.navigationBars,
                    ),
                )
            },
            // The content padding carries only the bars, no system insets.
            contentWindowInsets = WindowInsets(0, 0, 0, 0),
        ) { padding ->
            NavHost(navController = nav, startDestination = start, modifier = Modifier.padding(padding)) {
                composable<SignInRoute> {
                    SignInScreen {
                        // Load the account snapshot once, on the auth
                        // transition, then replace the whole stack with Today.
                        session.refreshMe()
                        // refreshMe runs before navigating, so the snapshot load has already
                        // started by the time Today composes.
                        nav.navigate(TodayRoute) {
                            popUpTo(nav.graph.id) { inclusive = true }
                            launchSingleTop = true
                        }
                    }
                }
                // Screens receive the CrmNav wrapper, not the raw controller. Tab switching and
                // session exits stay the only places here that drive the controller directly.
                composable<TodayRoute> { TodayScreen(crmNav) }
                composable<PipelineRoute> { PipelineScreen(crmNav) }
                composable<ContactsRoute> { ContactsScreen(crmNav) }
                composable<TasksRoute> { TasksScreen(crmNav) }
                composable<DealRoute> { DealScreen(crmNav) }
                composable<ContactRoute> { ContactScreen(crmNav) }
            }
        }
    }
}

/**
 * The top bar above every tab: the company name, the account menu with
 * sign-out, and the demo banner when the session is a demo.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MainTopBar(session: SessionViewModel) {
    // Saveable, so an open menu stays open across configuration changes such as rotation.
    var menuOpen by rememberSaveable { mutableStateOf(false) }
    // The bar and the demo banner stack as one block in the top-bar slot.
    Column {
        TopAppBar(
            title = {
                // A fallback name until the company name is known; one
                // line, ellipsized when too long.
                Text(
                    text = session.companyName ?: "Lumen CRM",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            },
            actions = {
                IconButton(onClick = { menuOpen = true }, modifier = Modifier.testTag("menu"), content = menuIcon)
                DropdownMenu(
                    expanded = menuOpen,
                    onDismissRequest = { menuOpen = false },
                    modifier = Modifier.tagsAsIds(),
                ) {
                    // With no staff name yet, the identity row is left out and the menu shows only
                    // the sign-out item.
                    session.staffName?.let { name ->
                        DropdownMenuItem(
                            text = { Text("Signed in as $name") },
                            onClick = {},
                            enabled = false,
                        )
                    }
                    // The item is disabled while a sign-out is in flight, so repeated taps can't
                    // start a second one. The menu closes before signOut is called.
                    DropdownMenuItem(
                        text = { Text(if (session.signingOut) "Signing out..." else "Sign out") },
                        onClick = {
                            menuOpen = false
                            session.signOut()
                        },
                        enabled = !session.signingOut,
                        modifier = Modifier.testTag("sign_out"),
                    )
                }
            },
        )
        // The banner sits under the bar inside the top-bar slot, so the Scaffold pads content by
        // the combined height while it shows.
        if (session.demo) {
            Surface(
                modifier = Modifier.fillMaxWidth().testTag("demo_banner"),
                color = MaterialTheme.colorScheme.secondaryContainer,
            ) {
                Text(
                    "Demo — changes won't be saved",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.labelMedium,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Held as a top-level lambda so every caller shares one composable slot value instead of building
 * a new lambda on each recomposition.
 */
private val menuIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.MoreVert, contentDescription = "Menu")
}

/**
 * The padding and onSecondaryContainer colour suit placement inside a secondary-container surface.
 */
private val demoAccountText: @Composable () -> Unit = {
    Text(
        "Demo account. Data resets every hour.",
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        style = MaterialTheme.typography.bodyMedium,
    )
}
