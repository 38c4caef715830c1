/*
 * Drives OpenIdePluginService against a local MarketplaceStandIn and a temporary config, covering
 * the install of offered plugins with progress and icons, closing when there is nothing to do, and
 * restarting when plugin states changed. A restart shows up as ApplicationEx.isExitInProgress,
 * which is reset after each test. Checks run only after the service's coroutines, and the EDT work
 * they queued, are done.
 */
package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.icons.AllIcons
import com.intellij.ide.plugins.marketplace.MarketplaceStandIn
import com.intellij.openapi.application.ex.ApplicationEx
import com.intellij.openapi.extensions.PluginId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class OpenIdePluginServiceTest {
  @TempDir
  lateinit var dir: Path

  private var closed = false

  private fun CoroutineScope.service() = OpenIdePluginService(this) { closed = true }

  /** Waits for the install coroutine, then for what it queued on the EDT. */
  private suspend fun CoroutineScope.finish() {
    // The service is built on this scope, so the scope's children are the coroutines it launched.
    coroutineContext.job.children.toList().joinAll()
    flushEdt()
  }

  @BeforeEach
  fun setUp() {
    useConfig(dir)
    // off starts installed but disabled, so enabling it later is a real state change.
    installPlugin(dir, "off")
    disablePlugins(dir, "off")
  }

  @AfterEach
  fun clearRestart() {
    ApplicationEx.isExitInProgress = false
  }

  @Test
  fun `offered plugins are installed in order with progress and their icon, then a restart is requested`() = runBlocking {
    val marketplace = Files.createDirectories(dir.resolve("marketplace"))
    offerPlugin(marketplace, "install.one")
    offerPlugin(marketplace, "install.two")
    Files.writeString(marketplace.resolve("install.two.svg"), SVG)
    MarketplaceStandIn(marketplace).use {
      useMarketplace(it.url)
      val progress = service().install(LifetimeDefinition(), listOf("install.one", "install.two"))
      val messages = mutableListOf<String?>()
      progress.progressMessage.advise(Lifetime.Eternal) { message -> messages += message }
      assertSame(AllIcons.Plugins.PluginLogo, progress.icon.value)

      finish()

      // The leading null is the message held when advise subscribed; after it comes one message
      // per plugin, in the requested order.
      assertEquals(listOf(null, "Installing install.one\u2026", "Installing install.two\u2026"), messages)
      assertEquals(100, progress.progress.value)
      // Only install.two has an svg, so the icon now shown is its 64 px render rather than the 40
      // px default logo.
      assertEquals(64, progress.icon.value.iconWidth)
      for (id in listOf("install.one", "install.two")) {
        assertEquals(OpenIdePluginState.ENABLED, OpenIdePluginStates.get(PluginId.getId(id)))
      }
      assertTrue(ApplicationEx.isExitInProgress)
      assertFalse(closed)
    }
  }

  @Test
  fun `an id that the marketplace does not offer ends in close when nothing is pending`() = runBlocking {
    MarketplaceStandIn(dir).use {
      useMarketplace(it.url)
      // The server has no zip for this id, so nothing is installed and the service closes instead
      // of restarting.
      service().install(LifetimeDefinition(), listOf("not.offered"))
      finish()
    }
    assertTrue(closed)
    assertFalse(ApplicationEx.isExitInProgress)
  }

  @Test
  fun `a pending change restarts at once on skip, and once when scheduled by restartIfRequired`() = runBlocking {
    val service = service()
    val enableOff = OpenIdePluginChanges(emptyList(), setOf(PluginId.getId("off")), emptySet(), emptyList())
    // Nothing is pending yet, so neither skipping nor the restart that restartIfRequired schedules
    // on the EDT does anything.
    service.skipPlugins()
    service.restartIfRequired()
    flushEdt()
    assertFalse(ApplicationEx.isExitInProgress)

    service.applyEnabledState(enableOff)
    service.skipPlugins()
    assertTrue(ApplicationEx.isExitInProgress)

    ApplicationEx.isExitInProgress = false
    disablePlugins(dir, "off")
    service.applyEnabledState(enableOff)
    service.restartIfRequired()
    flushEdt()
    assertTrue(ApplicationEx.isExitInProgress)

    ApplicationEx.isExitInProgress = false
    // The pending change was used up by the scheduled restart, so a second call does nothing.
    service.restartIfRequired()
    flushEdt()
    assertFalse(ApplicationEx.isExitInProgress)
  }
}
