/*
 * Runs the plugin step of the import wizard: it applies enable/disable changes, installs the
 * selected plugins in a coroutine and then restarts the application or closes the wizard. A
 * pending-restart flag raised by applyEnabledState is read and cleared by install, skipPlugins and
 * restartIfRequired, so only the first of these to check it acts on it. install returns its
 * progress at once while the work continues in the given scope.
 */
package com.intellij.ide.startup.importSettings.openide.wizard

import com.intellij.icons.AllIcons
import com.intellij.ide.startup.importSettings.data.PluginImportProgress
import com.intellij.ide.startup.importSettings.data.PluginService
import com.intellij.ide.startup.importSettings.data.WizardPlugin
import com.intellij.ide.startup.importSettings.openide.service.PluginIconService
import com.intellij.ide.startup.importSettings.openide.utils.PluginInstallationUtil
import com.intellij.ide.startup.importSettings.transfer.ProgressIndicatorAdapter
import com.intellij.ide.startup.importSettings.transfer.TransferSettingsProgressIndicator
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.IconUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class OpenIdePluginService(
  private val coroutineScope: CoroutineScope,
  private val close: () -> Unit,
) : PluginService {

  /**
   * Raised only by applyEnabledState and cleared only by takeRestartRequired.
   */
  private var restartRequired: Boolean = false

  override val plugins: List<WizardPlugin> = emptyList()

  override fun onStepEnter() {
  }

  override fun shouldShowPage(pluginIdsMarkedForInstallation: List<String>): Boolean = true

  fun applyEnabledState(changes: OpenIdePluginChanges) {
    // The flag is only ever raised here, so a later call that changes nothing does not hide an
    // earlier change.
    if (OpenIdePluginStates.enableAndDisable(changes)) {
      restartRequired = true
    }
  }

  override fun install(lifetime: Lifetime, ids: List<String>): PluginImportProgress {
    val progressIndicator = TransferSettingsProgressIndicator()
    val progressAdapter = ProgressIndicatorAdapter(progressIndicator)
    // Starts as the generic plugin logo, and the installer callback replaces it with each plugin's
    // icon resized to ICON_SIZE.
    val iconProperty = Property(AllIcons.Plugins.PluginLogo)
    coroutineScope.launch {
      var needRestart = false
      try {
        needRestart = PluginInstallationUtil.installPlugins(ids, progressAdapter) { icon ->
          iconProperty.set(IconUtil.resizeSquared(icon, PluginIconService.ICON_SIZE))
        }
      }
      catch (e: CancellationException) {
        // Rethrown so that cancellation propagates, and the finally block still runs.
        throw e
      }
      catch (e: Exception) {
        // Installation failures are logged; the wizard is closed or restarted regardless.
        logger<OpenIdePluginService>().warn("Cannot install the selected plugins", e)
      }
      finally {
        // NonCancellable lets the close or restart run after cancellation, and the EDT with any
        // modality lets it run while a modal dialog is open.
        withContext(NonCancellable + Dispatchers.EDT + ModalityState.any().asContextElement()) {
          // takeRestartRequired is evaluated first, so the flag is always cleared; for example,
          // enable changes plus an install returning false still restart.
          if (takeRestartRequired() || needRestart) {
            scheduleRestart()
          }
          else {
            close()
          }
        }
      }
    }
    return object : PluginImportProgress {
      override val icon = iconProperty
      override val progressMessage = progressIndicator.progressMessage
      override val progress = progressIndicator.progress
    }
  }

  override fun skipPlugins() {
    if (takeRestartRequired()) {
      // Restarts directly here instead of going through scheduleRestart.
      ApplicationManagerEx.getApplicationEx().restart(true)
    }
  }

  fun restartIfRequired() {
    if (takeRestartRequired()) {
      scheduleRestart()
    }
  }

  /**
   * Restarts later on the EDT in any modality; the isExitInProgress guard makes sure
   * that restart is initiated only once.
   */
  private fun scheduleRestart() {
    val application = ApplicationManagerEx.getApplicationEx()
    application.invokeLater(
      {
        if (!application.isExitInProgress) {
          application.restart(true)
        }
      },
      ModalityState.any()
    )
  }

  /**
   * Read-and-reset, so a pending restart is acted on at most once.
   */
  private fun takeRestartRequired(): Boolean {
    val result = restartRequired
    restartRequired = false
    return result
  }
}
