// Stand-in for the IDE platform's import progress: a message and a percentage as reactive properties, and a
// progress indicator that writes into them.
package com.intellij.ide.startup.importSettings.transfer

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.rd.util.reactive.Property

class TransferSettingsProgressIndicator {
  val progressMessage = Property<String?>(null)
  val progress = Property(0)
}

class ProgressIndicatorAdapter(private val indicator: TransferSettingsProgressIndicator) : ProgressIndicator {
  override var text: String?
    get() = indicator.progressMessage.value
    set(value) = indicator.progressMessage.set(value)

  override var fraction: Double
    get() = indicator.progress.value / 100.0
    set(value) = indicator.progress.set((value * 100).toInt())
}
