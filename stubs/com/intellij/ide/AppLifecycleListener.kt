// Stand-in for the IDE platform's application start listener and its tooltip helper.
package com.intellij.ide

import com.intellij.openapi.util.text.HtmlChunk
import javax.swing.JComponent

interface AppLifecycleListener {
  fun appStarted() {}
}

fun JComponent.setToolTipText(text: HtmlChunk?) {
  toolTipText = text?.let { HtmlChunk.html().child(it).toString() }
}
