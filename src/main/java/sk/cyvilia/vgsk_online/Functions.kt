/*
 * Helpers for class-name log tags and turning empty strings into null.
 */
package sk.cyvilia.vgsk_online

inline fun <reified T> tag(): String = T::class.java.simpleName

fun String?.nullIfEmpty(): String? = if (this.isNullOrEmpty()) null else this
