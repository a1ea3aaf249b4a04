/*
 * Alias that lets code refer to AtomicInteger as SafeAtomicInteger.
 */
package com.renvatec.sdk.nb_tools.download.utils

import java.util.concurrent.atomic.AtomicInteger

typealias SafeAtomicInteger = AtomicInteger
