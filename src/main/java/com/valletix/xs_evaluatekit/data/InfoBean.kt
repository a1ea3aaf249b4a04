package com.valletix.xs_evaluatekit.data

/** 评测内核结果的 info 项，未被读取 */
class InfoBean
