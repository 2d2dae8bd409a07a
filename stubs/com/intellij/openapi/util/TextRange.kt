// Stand-in for the host API: a range of offsets in a text.
package com.intellij.openapi.util

/**
 * Offsets are not checked here, unlike the platform's TextRange, which asserts the range is
 * proper.
 */
data class TextRange(val startOffset: Int, val endOffset: Int)
