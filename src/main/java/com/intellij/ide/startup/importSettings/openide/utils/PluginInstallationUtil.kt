package com.intellij.ide.startup.importSettings.openide.utils

import com.intellij.ide.plugins.marketplace.MarketplaceRequests
import com.intellij.ide.startup.importSettings.ImportSettingsBundle
import com.intellij.ide.startup.importSettings.openide.service.PluginIconService
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.ProgressIndicator
import javax.swing.Icon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object PluginInstallationUtil {
  /**
   * Installs the plugins that the marketplace offers, in the order of [ids], and hands each one's icon to
   * [onIcon] before its download.
   * @return true if an installed plugin needs a restart.
   */
  suspend fun installPlugins(ids: List<String>, indicator: ProgressIndicator, onIcon: (Icon) -> Unit): Boolean {
    val plugins = withContext(Dispatchers.IO) { MarketplaceRequests.loadPlugins(ids.map(PluginId::getId)) }
    var needRestart = false
    for ((index, plugin) in plugins.withIndex()) {
      indicator.text = ImportSettingsBundle.message("openide.plugins.wizard.installing", plugin.name)
      indicator.fraction = index.toDouble() / plugins.size
      PluginIconService.getInstance().loadIcon(plugin.pluginId.idString)?.let(onIcon)
      needRestart = withContext(Dispatchers.IO) { MarketplaceRequests.downloadAndInstall(plugin, indicator) } || needRestart
    }
    indicator.fraction = 1.0
    return needRestart
  }
}
