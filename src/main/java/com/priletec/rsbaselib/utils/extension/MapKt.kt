@file:JvmName("MapKt")

package com.priletec.rsbaselib.utils.extension

//map扩展函数
public fun <K, V> Map<K, V>.toVarargArray(): Array<Pair<K, V>> = map({ Pair(it.key, it.value) }).toTypedArray()
