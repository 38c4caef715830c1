// Stand-in for the IDE's start and onboarding wizard: opens the plugin wizard page in a window and does the host's
// part around it. Arguments: <config-dir> [<marketplace-dir>].
package com.intellij.platform.ide.bootstrap

import com.intellij.ide.plugins.marketplace.MarketplaceStandIn
import com.intellij.ide.startup.importSettings.chooser.ui.BaseController
import com.intellij.ide.startup.importSettings.chooser.ui.WizardLifetime
import com.intellij.ide.startup.importSettings.data.PluginImportProgress
import com.intellij.ide.startup.importSettings.openide.wizard.OpenIdeDeferredProPluginsInstaller
import com.intellij.ide.startup.importSettings.openide.wizard.OpenIdePluginService
import com.intellij.ide.startup.importSettings.openide.wizard.OpenIdePluginWizardPage
import com.intellij.ui.components.panels.VerticalLayout
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.EventQueue
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import javax.swing.BorderFactory
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JProgressBar
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

fun main(args: Array<String>) {
  require(args.isNotEmpty()) { "Arguments: <config-dir> [<marketplace-dir>]" }
  System.setProperty("idea.config.path", Path.of(args[0]).toAbsolutePath().toString())
  val marketplace = args.getOrNull(1)?.let { MarketplaceStandIn(Path.of(it)) }
  marketplace?.let { System.setProperty("idea.plugins.host", it.url) }
  OpenIdeDeferredProPluginsInstaller().appStarted()

  val closed = CountDownLatch(1)
  EventQueue.invokeLater { openWizard(closed) }
  closed.await()
  marketplace?.close()
  exitProcess(0)
}

private fun openWizard(closed: CountDownLatch) {
  val frame = JFrame("Plugins")
  val lifetime = LifetimeDefinition()
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  val service = OpenIdePluginService(scope) { frame.dispose() }
  val leave = {
    service.restartIfRequired()
    frame.dispose()
  }
  val page = OpenIdePluginWizardPage(BaseController(WizardLifetime(scope)), service, leave) { ids ->
    if (ids.isEmpty()) {
      service.skipPlugins()
      frame.dispose()
    }
    else {
      showProgress(frame, service.install(lifetime, ids), lifetime)
    }
  }
  frame.defaultCloseOperation = JFrame.DO_NOTHING_ON_CLOSE
  frame.addWindowListener(object : WindowAdapter() {
    override fun windowClosing(e: WindowEvent) = leave()

    override fun windowClosed(e: WindowEvent) {
      lifetime.terminate()
      closed.countDown()
    }
  })
  frame.contentPane = page.content
  page.content.preferredSize = page.contentSize
  frame.pack()
  frame.setLocationRelativeTo(null)
  frame.isVisible = true
}

private fun showProgress(frame: JFrame, progress: PluginImportProgress, lifetime: LifetimeDefinition) {
  val icon = JLabel()
  val message = JLabel(" ")
  val bar = JProgressBar(0, 100)
  progress.icon.advise(lifetime) { EventQueue.invokeLater { icon.icon = it } }
  progress.progressMessage.advise(lifetime) { EventQueue.invokeLater { message.text = it } }
  progress.progress.advise(lifetime) { EventQueue.invokeLater { bar.value = it } }
  frame.contentPane = JPanel(VerticalLayout(8)).apply {
    border = BorderFactory.createEmptyBorder(24, 24, 24, 24)
    add(icon)
    add(message)
    add(bar)
  }
  frame.revalidate()
}
