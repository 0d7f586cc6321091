/*
 * Binds one project to a click callback so it can be passed on as a parameterless function.
 */
package com.branetra.mobile.ui.screens

import com.branetra.mobile.data.Project

internal class ProjectClickAction(
    private val onProjectClick: (Project) -> Unit,
    private val project: Project
) : () -> Unit {
    override fun invoke() {
        onProjectClick(project)
    }
}
