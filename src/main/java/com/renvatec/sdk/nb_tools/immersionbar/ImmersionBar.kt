/*
 * Aliases that let callers use the immersion bar library through this package.
 */
package com.renvatec.sdk.nb_tools.immersionbar

typealias ImmersionBar = com.gyf.immersionbar.ImmersionBar

typealias BarHide = com.gyf.immersionbar.BarHide
