// Stand-in for the IDE platform's theme colour: the light colour is used, as the stand-in host has a bright theme.
package com.intellij.ui

import java.awt.Color
import javax.swing.UIManager

class JBColor(light: Color, dark: Color) : Color(light.rgb, true) {
  constructor(light: Int, dark: Int) : this(Color(light), Color(dark))

  companion object {
    @JvmStatic
    fun isBright() = true

    @JvmStatic
    fun namedColor(name: String, default: Color): Color = UIManager.getColor(name) ?: default
  }
}
