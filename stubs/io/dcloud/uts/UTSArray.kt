/* Stand-in for the uni-app runtime's UTSArray and its _uA literal: a JavaScript array is a list here. */
package io.dcloud.uts

open class UTSArray<E> : ArrayList<E>()

fun <E> _uA(vararg items: E): UTSArray<E> = UTSArray<E>().apply { addAll(items) }
