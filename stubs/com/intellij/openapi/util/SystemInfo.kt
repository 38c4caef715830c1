// Stand-in for the IDE platform's system information and icon loading.
package com.intellij.openapi.util

import javax.swing.Icon
import javax.swing.ImageIcon

object SystemInfo {
  @JvmField
  val isMac = System.getProperty("os.name").startsWith("Mac")
}

object IconLoader {
  @JvmStatic
  fun getIcon(path: String, classLoader: ClassLoader): Icon = ImageIcon(classLoader.getResource(path))
}
