/*
 * Adapts a string iterable into a Grouping keyed by each string itself, so identical strings share
 * one group.
 */
package com.lordador.app.reader

import kotlin.collections.Grouping

private class StringGrouping(private val source: Iterable<String>) : Grouping<String, String> {
    override fun keyOf(element: String) = element
    override fun sourceIterator(): Iterator<String> = source.iterator()
}
