/*
 * Defines the fixed set of wizard plugin items and groups them into an AI section, six language
 * sections and a tools section. Each item pairs a short id and a message key with the plugin ids
 * it stands for. The item properties are private, so callers reach items only through the sections
 * or through the flattened items list. computePluginChanges can walk that list to turn a selection
 * into plugin changes.
 */
package com.intellij.ide.startup.importSettings.openide.wizard

/**
 * Installable plugin groups offered by the wizard, grouped into sections.
 */
object OpenIdePluginCatalog {

  // --- AI ---
  private val AI_FOR_OPENIDE = OpenIdeWizardItem("ai-for-openide", "openide.plugins.wizard.plugin.ai",
                                                 arrayOf("ru.sydevex.ai-for-openide"), null, true)

  // --- Java ---
  private val JAVA_KOTLIN = OpenIdeWizardItem("java-kotlin", "openide.plugins.wizard.plugin.java.kotlin",
                                              arrayOf("com.intellij.java", "org.jetbrains.kotlin"))
  /**
   * SPRING, MAPSTRUCT and INIT_SPRING pass only three arguments, so every later constructor
   * parameter takes its default value.
   */
  private val SPRING = OpenIdeWizardItem("spring", "openide.plugins.wizard.plugin.spring",
                                         arrayOf("com.haulmont.amplicode"))
  private val MAPSTRUCT = OpenIdeWizardItem("mapstruct", "openide.plugins.wizard.plugin.mapstruct",
                                            arrayOf("org.mapstruct.intellij"))
  private val INIT_SPRING = OpenIdeWizardItem("init-spring", "openide.plugins.wizard.plugin.init.spring",
                                              arrayOf("pro.nikolaev.init-spring"))

  // --- Python ---
  private val PYTHON = OpenIdeWizardItem("python", "openide.plugins.wizard.plugin.language.support",
                                         arrayOf("PythonCore"))
  /**
   * JUPYTER references PYTHON, so it has to stay below PYTHON: object properties initialize top to
   * bottom, and an earlier declaration would read PYTHON before it is set.
   */
  private val JUPYTER = OpenIdeWizardItem("jupyter", "openide.plugins.wizard.plugin.jupyter",
                                          arrayOf("ru.sydevex.jupyter"), PYTHON, false, false, true)
  private val PYTHON_FRAMEWORKS = OpenIdeWizardItem("python-frameworks", "openide.plugins.wizard.plugin.python.frameworks",
                                                    arrayOf("ru.sydevex.pyframeworks"), PYTHON, false, false, true)
  /**
   * CSV_EDITOR sits in the Python section but passes no PYTHON argument, unlike the items around
   * it.
   */
  private val CSV_EDITOR = OpenIdeWizardItem("csv", "openide.plugins.wizard.plugin.csv",
                                             arrayOf("net.seesharpsoft.intellij.plugins.csv"))
  /**
   * PYLINT passes PYTHON as its fourth argument but leaves the trailing flags at their defaults,
   * which differs from JUPYTER and PYTHON_FRAMEWORKS.
   */
  private val PYLINT = OpenIdeWizardItem("pylint", "openide.plugins.wizard.plugin.pylint",
                                         arrayOf("com.leinardi.pycharm.pylint"), PYTHON)

  // --- JavaScript ---
  private val WEB_TOOLS = OpenIdeWizardItem("javascript", "openide.plugins.wizard.plugin.language.support.frameworks",
                                            arrayOf("com.haulmont.webtools"), null, false, true, true)

  // --- Go ---
  private val GO = OpenIdeWizardItem("go", "openide.plugins.wizard.plugin.language.support",
                                     arrayOf("com.haulmont.go"), null, false, true, true)
  private val FILE_WATCHERS = OpenIdeWizardItem("file-watchers", "openide.plugins.wizard.plugin.file.watchers",
                                                arrayOf("com.intellij.plugins.watcher"))
  private val MAKEFILE = OpenIdeWizardItem("makefile", "openide.plugins.wizard.plugin.makefile",
                                           arrayOf("name.kropp.intellij.makefile"))
  private val PROTOCOL_BUFFERS = OpenIdeWizardItem("protobuf", "openide.plugins.wizard.plugin.protobuf",
                                                   arrayOf("idea.plugin.protoeditor"))

  // --- PHP ---
  private val PHP = OpenIdeWizardItem("php", "openide.plugins.wizard.plugin.language.support.frameworks",
                                      arrayOf("ru.sydevex.openphp"), null, false, false, true)

  // --- C# ---
  private val CSHARP = OpenIdeWizardItem("csharp", "openide.plugins.wizard.plugin.language.support",
                                         arrayOf("ru.sydevex.csharp"), null, false, false, true)

  // --- Tools ---
  private val DOCKER = OpenIdeWizardItem("docker", "openide.plugins.wizard.plugin.docker",
                                         arrayOf("ru.sydevex.docker"), null, true)
  private val DB_CLIENT = OpenIdeWizardItem("db-client", "openide.plugins.wizard.plugin.db.client",
                                            arrayOf("ru.sydevex.dbclient"), null, true)
  /**
   * With an empty plugin id array, HTTP_CLIENT adds nothing to any list in computePluginChanges,
   * whether it is selected or not.
   */
  private val HTTP_CLIENT = OpenIdeWizardItem("http-client", "openide.plugins.wizard.plugin.http.client",
                                              emptyArray(), null, true)
  private val GIT = OpenIdeWizardItem("git", "openide.plugins.wizard.plugin.git",
                                      arrayOf("Git4Idea"), null, true)

  /**
   * The AI section holds one item and is placed first when items is built.
   */
  val ai = OpenIdeWizardSection("openide.plugins.wizard.section.ai", AI_FOR_OPENIDE)

  /**
   * Message keys repeat across sections (PYTHON, GO and CSHARP share one, and WEB_TOOLS and PHP
   * share another), so the distinct first strings, not the keys, tell items apart.
   */
  val languages = listOf(
    OpenIdeWizardSection("openide.plugins.wizard.section.java", JAVA_KOTLIN, SPRING, MAPSTRUCT, INIT_SPRING),
    OpenIdeWizardSection("openide.plugins.wizard.section.python", PYTHON, JUPYTER, PYTHON_FRAMEWORKS, CSV_EDITOR, PYLINT),
    OpenIdeWizardSection("openide.plugins.wizard.section.javascript", WEB_TOOLS),
    OpenIdeWizardSection("openide.plugins.wizard.section.go", GO, FILE_WATCHERS, MAKEFILE, PROTOCOL_BUFFERS),
    OpenIdeWizardSection("openide.plugins.wizard.section.php", PHP),
    OpenIdeWizardSection("openide.plugins.wizard.section.csharp", CSHARP),
  )

  /**
   * tools and the sections above must be declared before items, which reads them while the object
   * initializes; with 21 items in all, GIT ends up last.
   */
  val tools = OpenIdeWizardSection("openide.plugins.wizard.section.tools", DOCKER, DB_CLIENT, HTTP_CLIENT, GIT)

  /** Stable order: section order, then in-section position. */
  val items: List<OpenIdeWizardItem> = (listOf(ai) + languages + tools).flatMap { it.items }
}
