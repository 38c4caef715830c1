// Stand-in for the IDE platform's services and persisted state: one instance a class, state held in memory.
package com.intellij.openapi.components

import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Target(AnnotationTarget.CLASS)
annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}

enum class RoamingType { DEFAULT, DISABLED }

annotation class Storage(val value: String, val roamingType: RoamingType = RoamingType.DEFAULT)

@Target(AnnotationTarget.CLASS)
annotation class State(val name: String, val storages: Array<Storage>)

abstract class BaseState {
  protected fun stringSet(): ReadWriteProperty<Any?, MutableSet<String>> = Delegates.observable(LinkedHashSet()) { _, _, _ -> }
}

abstract class SimplePersistentStateComponent<T : BaseState>(val state: T)

private val services = ConcurrentHashMap<Class<*>, Any>()

private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

inline fun <reified T : Any> service(): T = serviceOf(T::class.java)

/** Creates the service once, handing a coroutine scope to a constructor that takes one. */
@PublishedApi
internal fun <T : Any> serviceOf(serviceClass: Class<T>): T = serviceClass.cast(services.computeIfAbsent(serviceClass) {
  val constructor = serviceClass.declaredConstructors.single { it.parameterCount <= 1 }
  constructor.isAccessible = true
  if (constructor.parameterCount == 1) constructor.newInstance(serviceScope) else constructor.newInstance()
})
