/*
 * Fetches plugin icons over HTTP and caches one pending result per plugin ID, so repeated or
 * concurrent requests share one download. preload starts downloads without waiting for them, and
 * loadIcon starts or joins the same download and suspends until it ends. Downloads run in the
 * service's coroutine scope, at most two at a time.
 */
package com.intellij.ide.startup.importSettings.openide.service

import com.intellij.ide.plugins.marketplace.utils.MarketplaceUrls
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.JBColor
import com.intellij.ui.svg.loadWithSizes
import com.intellij.util.io.HttpRequests
import com.intellij.util.io.URLUtil
import com.intellij.util.ui.JBImageIcon

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import javax.swing.Icon

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Downloads plugin icons from the Marketplace icon API and keeps them in memory.
 */
@Service(Service.Level.APP)
internal class PluginIconService(private val coroutineScope: CoroutineScope) {
  /**
   * An entry is never removed, so a failed or empty download stays cached as null and is not
   * retried.
   */
  private val icons = ConcurrentHashMap<String, Deferred<Icon?>>()

  private val dispatcher = Dispatchers.IO.limitedParallelism(2)

  fun preload(pluginIds: Collection<String>) {
    pluginIds.forEach(::iconAsync)
  }

  suspend fun loadIcon(pluginId: String): Icon? {
    return iconAsync(pluginId).await()
  }

  private fun iconAsync(pluginId: String): Deferred<Icon?> {
    // computeIfAbsent creates the Deferred at most once per ID, so a second caller gets the
    // running download.
    return icons.computeIfAbsent(pluginId) { coroutineScope.async(dispatcher) { download(pluginId) } }
  }

  private fun download(pluginId: String): Icon? {
    // The theme is checked when the download runs, and the cached icon keeps that theme
    // afterwards.
    val theme = if (JBColor.isBright()) "" else "&theme=DARCULA"
    val url = MarketplaceUrls.getPluginManagerUrl() + "/api/icon?pluginId=" +
              URLUtil.encodeURIComponent(pluginId) + theme
    return try {
      val data = HttpRequests
        .request(url)
        .productNameAsUserAgent()
        .readBytes(null)
      // Only ICON_SIZE is requested, so single() takes the one image that comes back.
      if (data.isEmpty()) null else JBImageIcon(loadWithSizes(listOf(ICON_SIZE), data).single())
    }
    catch (e: CancellationException) {
      // Rethrown so that cancellation is not logged and turned into a null icon.
      throw e
    }
    catch (e: Exception) {
      LOG.debug("Cannot load the icon of $pluginId", e)
      null
    }
  }

  companion object {
    private val LOG = Logger.getInstance(PluginIconService::class.java)

    const val ICON_SIZE = 64

    fun getInstance(): PluginIconService = service<PluginIconService>()
  }
}
