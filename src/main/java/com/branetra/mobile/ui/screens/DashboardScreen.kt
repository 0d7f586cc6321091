/*
 * Loads a token's projects and shows them as a list under a colored header card, with a floating
 * button for starting a new project. DashboardScreen keeps three state holders (the list, a
 * loading flag and an error message) and passes the holders themselves to the loading functions.
 * Loading runs when the screen first composes and again whenever the token or refreshKey changes.
 * The body shows exactly one of four views: a spinner, an error with retry and logout, an empty
 * message, or one ProjectRow per project. Each row's badge color comes from frameworkColor, which
 * maps the project's framework string to a theme color.
 */
package com.branetra.mobile.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.branetra.mobile.data.Project
import com.branetra.mobile.ui.theme.accentSuccess
import com.branetra.mobile.ui.theme.frameworkAndroid
import com.branetra.mobile.ui.theme.frameworkDefault
import com.branetra.mobile.ui.theme.frameworkDotNet
import com.branetra.mobile.ui.theme.frameworkNextJs
import com.branetra.mobile.ui.theme.frameworkReact
import com.branetra.mobile.ui.theme.frameworkSvelte
import com.branetra.mobile.ui.theme.frameworkVue
import com.branetra.mobile.ui.theme.interFamily

import kotlinx.coroutines.launch

@Composable
fun DashboardScreen(
    token: String,
    onProjectClick: (Project) -> Unit,
    onLogout: () -> Unit,
    onNewProject: () -> Unit = {},
    onAccount: () -> Unit = {},
    refreshKey: Int = 0,
) {
    val scope = rememberCoroutineScope()
    // These are remembered MutableState holders rather than bare delegated vars so the same
    // objects can be handed to the loaders; the delegates below read and write those same values.
    val projectsState = remember { mutableStateOf<List<Project>?>(null) }
    val loadingState = remember { mutableStateOf(true) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val projects by projectsState
    var loading by loadingState
    var error by errorState

    // The keys restart this effect whenever the token or refreshKey changes, so a caller can force
    // a reload by bumping refreshKey (for example 0 to 1). The load itself runs in the remembered
    // screen scope rather than in the effect's own coroutine.
    LaunchedEffect(token, refreshKey) {
        scope.launch { loadProjects(token, projectsState, errorState, loadingState) }
    }

    Scaffold(
        floatingActionButton = {
            FloatingActionButton(
                onClick = onNewProject,
                shape = RoundedCornerShape(16.dp),
                containerColor = MaterialTheme.colorScheme.primaryContainer,
                contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
            ) {
                // The icon and label are split into their own composable to keep the Scaffold call
                // short.
                newProjectFabContent()
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Dashboard card
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(0.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primary
                )
            ) {
                // The header card gets the list holder itself, not the unwrapped list, and it
                // stays visible whichever of the states below is shown.
                ProjectsColumnContent(projectsState)
            }

            when {
                // The order of the branches sets priority. Loading hides any error, and an error
                // hides the list. For example, loading false, error null and an empty list falls
                // through to "No projects yet".
                loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                }
                error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(error!!, color = MaterialTheme.colorScheme.error,
                            fontSize = 14.sp, fontFamily = interFamily)
                        Spacer(Modifier.height(16.dp))
                        Text("Tap to retry", modifier = Modifier.clickable {
                            // Setting loading and clearing the error before launching switches the
                            // view to the spinner at once, without waiting for the retry to start.
                            loading = true; error = null
                            scope.launch { retryLoad(token, projectsState, errorState, loadingState) }
                        }, color = MaterialTheme.colorScheme.primary, fontSize = 14.sp,
                            fontFamily = interFamily)
                        Spacer(Modifier.height(24.dp))
                        Text("Log out", modifier = Modifier.clickable { onLogout() },
                            color = MaterialTheme.colorScheme.outline, fontSize = 13.sp,
                            fontFamily = interFamily)
                    }
                }
                // A null list and an empty list both show the empty message, so the list branch
                // below only ever sees a non-null list with at least one item.
                projects.isNullOrEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No projects yet", color = MaterialTheme.colorScheme.outline, fontSize = 16.sp,
                        fontFamily = interFamily)
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 8.dp),
                ) {
                    // The branch above has already caught a null list, so the non-null assertion
                    // here holds.
                    items(projects!!) { project ->
                        ProjectRow(
                            project = project,
                            onClick = ProjectClickAction(onProjectClick, project),
                        )
                    }
                }
            }
        }
    }
}

/** The FAB's icon with its word. */
@Composable
private fun newProjectFabContent() {
    Row(modifier = Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        // The visible "New project" text next to the icon labels the button, so the icon itself
        // carries no description.
        Icon(Icons.Filled.Add, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("New project", fontFamily = interFamily, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun ProjectRow(project: Project, onClick: () -> Unit) {
    // A null framework goes through frameworkColor's default branch, so every row gets a badge
    // color.
    val fwColor = frameworkColor(project.framework)
    // For a name such as "alpha" the badge shows "A", while an empty name shows "?".
    val initial = project.name.firstOrNull()?.uppercase() ?: "?"

    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(44.dp).clip(CircleShape).background(fwColor),
            contentAlignment = Alignment.Center,
        ) {
            Text(initial, color = Color.White, fontSize = 18.sp,
                fontWeight = FontWeight.Bold, fontFamily = interFamily)
        }
        Spacer(Modifier.size(12.dp))
        // Giving the text column weight 1 lets it take the width left over after the badge. This
        // keeps the status dot at the row's right edge and lets a long name shorten with an
        // ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            // Only the first character is changed, so "my app" is shown as "My app" and a name
            // that already starts with a capital stays as it is.
            Text(
                text = project.name.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = interFamily,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // When the framework is null, the label shows "unknown" while the badge uses the
            // default color.
            Text(
                text = project.framework ?: "unknown",
                color = MaterialTheme.colorScheme.outline,
                fontSize = 12.sp,
                fontFamily = interFamily,
            )
        }
        // The dot is always accentSuccess, whatever the project's data.
        Box(
            modifier = Modifier.size(8.dp).clip(CircleShape)
                .background(accentSuccess)
        )
    }
}

/**
 * Matching happens after lowercasing, so "React" and "react" both give frameworkReact. Several
 * spellings map to one color (for example "vite_vue" and "vue"), and null or any unlisted value
 * gives frameworkDefault.
 */
private fun frameworkColor(fw: String?): Color = when (fw?.lowercase()) {
    "dotnet", "react-dotnet" -> frameworkDotNet
    "nextjs", "next.js" -> frameworkNextJs
    "vite_react", "react" -> frameworkReact
    "android" -> frameworkAndroid
    "vite_vue", "vue" -> frameworkVue
    "vite_svelte", "svelte" -> frameworkSvelte
    else -> frameworkDefault
}
