// TEMP placeholders of nb_tools types (their real versions come with "Merge nb"); removed at that merge.
@file:Suppress("unused")

package com.renvatec.sdk.nb_tools.service

interface IBigDataService {
    fun onErrorReporting(function: String, message: String?)
    fun onUmsLogUpload(text: String)
}
