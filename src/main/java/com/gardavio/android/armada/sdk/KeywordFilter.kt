/*
 * Holds a fixed list of keywords, built once inside a lazily created singleton, and answers
 * whether a given string is one of them.
 */
package com.gardavio.android.armada.sdk

import com.`fun`.pocket.games.StringFog

/**
 * 过滤关键词
 *
 */
class KeywordFilter private constructor() {
    companion object {
        /**
         * SYNCHRONIZED makes concurrent first accesses create a single instance, so the list is
         * filled once.
         */
        val instance: KeywordFilter by lazy(kotlin.LazyThreadSafetyMode.SYNCHRONIZED) {
            KeywordFilter()
        }
    }

    /**
     * Written only in init; containsKeyword only reads it.
     */
    private val keywords: ArrayList<String> = ArrayList()

    /**
     * Entries are decoded at construction time, so the first access to instance pays for all of
     * them.
     */
    init {
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
        keywords.add(StringFog.decrypt(""))
    }

    /**
     * Matches whole entries with case-sensitive equals, not substrings, so a longer text that
     * contains a keyword returns false.
     */
    fun containsKeyword(keyword: String): Boolean {
        return keywords.contains(keyword)
    }
}
