/*
 * Installation and enablement state of a plugin.
 */
package com.intellij.ide.startup.importSettings.openide.wizard

internal enum class OpenIdePluginState {
  NOT_INSTALLED,
  ENABLED,
  DISABLED
}
