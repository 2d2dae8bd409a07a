// Stand-in for the host API: walks the tree a builder made, whitespace left out.
package com.intellij.psi

import com.intellij.lang.impl.PsiBuilderImpl
import com.intellij.openapi.util.TextRange
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType

class SyntaxTraverser<T> private constructor(val root: T, val api: Api<T>, private val childrenOf: (T) -> List<T>) {
  fun children(node: T): List<T> = childrenOf(node)

  interface Api<T> {
    fun typeOf(node: T): IElementType
    fun rangeOf(node: T): TextRange
  }

  companion object {
    @JvmStatic
    fun lightTraverser(builder: PsiBuilderImpl): SyntaxTraverser<TreeElement> {
      val api = object : Api<TreeElement> {
        override fun typeOf(node: TreeElement) = node.elementType
        override fun rangeOf(node: TreeElement) = TextRange(node.textOffset, node.textOffset + node.text.length)
      }
      // The platform roots at the builder's light tree root; this stub roots at the first
      // non-whitespace top-level node and drops any later top-level nodes.
      val root = builder.getTreeBuilt().first { it.elementType != TokenType.WHITE_SPACE }
      return SyntaxTraverser(root, api) { node -> node.children.filter { it.elementType != TokenType.WHITE_SPACE } }
    }
  }
}
