/*
 * Makes the disklrucache library's DiskLruCache available under this package name.
 */
package com.renvatec.sdk.nb_tools.lruCache

typealias DiskLruCache = com.jakewharton.disklrucache.DiskLruCache
