// Stand-in for the IDE platform's marketplace client: a plugin is offered when its download answers 200, and an
// installed plugin is its zip unpacked into the plugins folder.
package com.intellij.ide.plugins.marketplace

import com.intellij.ide.plugins.marketplace.utils.MarketplaceUrls
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.io.HttpRequests
import com.intellij.util.io.URLUtil
import java.net.HttpURLConnection
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.ZipInputStream

class PluginNode(val pluginId: PluginId, val name: String)

object MarketplaceRequests {
  /** The plugins among [ids] that the marketplace offers, in their order, each named by its id. */
  @JvmStatic
  fun loadPlugins(ids: Collection<PluginId>): List<PluginNode> =
    ids.filter { HttpRequests.request(downloadUrl(it)).tryConnect() == HttpURLConnection.HTTP_OK }.map { PluginNode(it, it.idString) }

  /** Unpacks the plugin into `<plugins>/<ID>/`. The stand-in host loads no plugin while it runs, so each needs a restart. */
  @JvmStatic
  fun downloadAndInstall(plugin: PluginNode, indicator: ProgressIndicator?): Boolean {
    val data = HttpRequests.request(downloadUrl(plugin.pluginId)).productNameAsUserAgent().readBytes(indicator)
    val target = PathManager.getPluginsPath().resolve(plugin.pluginId.idString)
    ZipInputStream(data.inputStream()).use { zip ->
      for (entry in generateSequence { zip.nextEntry }.filterNot { it.isDirectory }) {
        val file = target.resolve(entry.name)
        Files.createDirectories(file.parent)
        Files.copy(zip, file, StandardCopyOption.REPLACE_EXISTING)
      }
    }
    return true
  }

  private fun downloadUrl(id: PluginId) =
    MarketplaceUrls.getPluginManagerUrl() + "/plugin/download?pluginId=" + URLUtil.encodeURIComponent(id.idString)
}
