// Stand-in for the IDE platform's onboarding plugin service: what the wizard asks of the plugin step.
package com.intellij.ide.startup.importSettings.data

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import javax.swing.Icon

interface WizardPlugin

interface PluginImportProgress {
  val icon: IPropertyView<Icon>
  val progressMessage: IPropertyView<String?>
  val progress: IPropertyView<Int>
}

interface PluginService {
  val plugins: List<WizardPlugin>

  fun onStepEnter()

  fun shouldShowPage(pluginIdsMarkedForInstallation: List<String>): Boolean

  fun install(lifetime: Lifetime, ids: List<String>): PluginImportProgress

  fun skipPlugins()
}
