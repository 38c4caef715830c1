// Stand-in for the IDE platform's logger, over java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(private val log: java.util.logging.Logger) {
  fun debug(message: String, t: Throwable? = null) = log.log(Level.FINE, message, t)
  fun info(message: String, t: Throwable? = null) = log.log(Level.INFO, message, t)
  fun warn(message: String, t: Throwable? = null) = log.log(Level.WARNING, message, t)

  /**
   * Uses the bare class name, where the platform prefixes "#".
   */
  companion object {
    @JvmStatic
    fun getInstance(cl: Class<*>) = Logger(java.util.logging.Logger.getLogger(cl.name))
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
