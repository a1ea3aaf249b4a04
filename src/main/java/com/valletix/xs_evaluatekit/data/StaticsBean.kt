package com.valletix.xs_evaluatekit.data

/** 评测内核结果的 statics 项，未被读取 */
class StaticsBean
