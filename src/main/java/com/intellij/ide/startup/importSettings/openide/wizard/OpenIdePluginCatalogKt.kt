/*
 * Keeps the resource bundle path as a file-private top-level value.
 */
@file:JvmName("OpenIdePluginCatalogKt")

package com.intellij.ide.startup.importSettings.openide.wizard

private val BUNDLE = "messages.ImportSettingsBundle"
