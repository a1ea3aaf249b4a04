/*
 * Stand-in for the speech-evaluation engine SDK's end-of-evaluation report (com.constraint.ResultBody),
 * not the SDK itself: only the members EvaluationManager reads. code 0 means the evaluation ended well.
 */
package com.constraint

class ResultBody(val code: Int?, val message: String?)
