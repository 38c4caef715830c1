package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.openapi.extensions.PluginId

/**
 * Plugin changes for the wizard selection: install new selected plugins, enable already-installed ones, disable unselected ones.
 * [deferred] holds the Pro-gated plugins that are not installed when no Pro key is present.
 */
internal class OpenIdePluginChanges(
  val toInstall: List<PluginId>,
  val toEnable: Set<PluginId>,
  val toDisable: Set<PluginId>,
  val deferred: List<PluginId>,
)
