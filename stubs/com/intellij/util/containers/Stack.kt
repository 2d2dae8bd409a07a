// Stand-in for the host API: a list used as a stack, top at the end.
package com.intellij.util.containers

class Stack<T>(vararg items: T) : ArrayList<T>(items.asList()) {
  /**
   * Popping an empty stack throws IndexOutOfBoundsException here, not the host's
   * EmptyStackException.
   */
  fun pop(): T = removeAt(lastIndex)
  fun peek(): T = last()
  fun empty(): Boolean = isEmpty()
}
