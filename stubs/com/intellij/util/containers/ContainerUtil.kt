// Stand-in for the host API: collection helpers.
package com.intellij.util.containers

class JBIterable<E : Any> private constructor(private val sequence: Sequence<E>) : Iterable<E> by sequence.asIterable() {
  fun find(condition: (E) -> Boolean): E? = sequence.firstOrNull(condition)

  companion object {
    @JvmStatic
    fun <E : Any> generate(first: E?, generator: (E) -> E?): JBIterable<E> = JBIterable(generateSequence(first, generator))
  }
}

object ContainerUtil {
  @JvmStatic
  fun <T, V : Any> mapNotNull(array: Array<T>, mapping: (T) -> V?): List<V> = array.mapNotNull(mapping)
}
