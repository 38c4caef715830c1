// Stand-in for the IDE platform's progress indicator: a text and a fraction from 0 to 1.
package com.intellij.openapi.progress

interface ProgressIndicator {
  var text: String?
  var fraction: Double
}
