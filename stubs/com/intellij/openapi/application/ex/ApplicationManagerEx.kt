// Stand-in for the IDE platform's application: a restart marks the exit and disposes every window.
package com.intellij.openapi.application.ex

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ModalityState
import java.awt.Window

object ApplicationEx : Application() {
  /** Set by [restart]; a test that requests a restart clears it again. */
  @Volatile
  var isExitInProgress = false

  fun invokeLater(runnable: Runnable, modality: ModalityState) = invokeLater(runnable)

  fun restart(exitConfirmed: Boolean) {
    isExitInProgress = true
    println("Restart requested (exit confirmed: $exitConfirmed)")
    Window.getWindows().forEach { it.dispose() }
  }
}

object ApplicationManagerEx {
  @JvmStatic
  fun getApplicationEx() = ApplicationEx
}
