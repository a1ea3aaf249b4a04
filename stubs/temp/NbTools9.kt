// TEMP placeholders of nb_tools types (their real versions come with "Merge nb"); removed at that merge.
@file:Suppress("unused")

package com.renvatec.sdk.nb_tools.download.utils

typealias SafeAtomicInteger = java.util.concurrent.atomic.AtomicInteger
