// Stand-in for the host API: element types and sets of them.
package com.intellij.psi.tree

open class IElementType(private val debugName: String) {
  override fun toString() = debugName
}

class TokenSet private constructor(private val types: Set<IElementType>) {
  fun contains(type: IElementType?): Boolean = type in types

  companion object {
    @JvmStatic
    fun create(vararg types: IElementType): TokenSet = TokenSet(types.toSet())
  }
}
