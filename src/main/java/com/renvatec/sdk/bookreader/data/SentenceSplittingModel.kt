package com.renvatec.sdk.bookreader.data

/**
 * Wraps an Evaluation with a mutable startDuration and completion and selection flags.
 */
data class SentenceSplittingModel(val evaluation: Evaluation, var startDuration: Long = 0L,
                                  var isCompletion: Boolean = false, var isSelected: Boolean = false)
