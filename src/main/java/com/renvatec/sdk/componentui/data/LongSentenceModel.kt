package com.renvatec.sdk.componentui.data

import com.valletix.xs_evaluatekit.data.EvaluationData

/**
 * One row of the long-sentence recitation list.
 * @param type the row's view type
 */
data class LongSentenceModel(
    val type: Int,
    val evaluation: EvaluationData?,
    var isSelected: Boolean = false
)
