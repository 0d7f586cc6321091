/*
 * Draws the header of the projects screen: a logo beside the title, then a line counting the
 * projects held in the caller's state. The count reads projects.value during composition, so it is
 * redrawn whenever a load writes a new list into that state.
 */
package com.branetra.mobile.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.branetra.mobile.R
import com.branetra.mobile.data.Project
import com.branetra.mobile.ui.theme.interFamily

@Composable
fun ColumnScope.ProjectsColumnContent(projects: MutableState<List<Project>?>) {

    // The Spacer below adds its 24.dp to the 24.dp top padding, so the logo row starts 48.dp below
    // the column's top edge.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 24.dp)) {
        Spacer(modifier = Modifier.height(24.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Color.Unspecified as tint draws the drawable in its own colours rather than the
            // content colour, and a null contentDescription marks the logo as decorative for
            // accessibility services.
            Icon(painter = painterResource(id = R.drawable.ic_logo), contentDescription = null, modifier = Modifier.size(32.dp), tint = Color.Unspecified)
            Spacer(modifier = Modifier.width(10.dp))
            Text("Your Projects", color = MaterialTheme.colorScheme.onPrimary, fontSize = 22.sp, fontWeight = FontWeight.Black, fontFamily = interFamily)
        }
        // While no list has been stored yet, the null value falls back to 0, so the line reads "0
        // projects".
        Text("${projects.value?.size ?: 0} projects", color = MaterialTheme.colorScheme.onPrimary.copy(alpha=0.7f), fontSize = 13.sp, fontFamily = interFamily)
        Spacer(modifier = Modifier.height(8.dp))
    }
}
