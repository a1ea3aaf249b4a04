/*
 * Stand-in for the RJSZ analytics SDK's ActionParam (com.rjsz.frame.bigdata.ums, not on Maven Central): the event
 * that PepBigDataServiceImpl fills in and hands to UmsAgent.
 */
package com.rjsz.frame.bigdata.ums

class ActionParam {
    var action_type: String? = null
    var action_title: String? = null
    var group_type: String? = null
    var passive_type: String? = null
    var request: String? = null
    var result: String? = null

    override fun toString(): String =
        "ActionParam(action_type=$action_type, action_title=$action_title, group_type=$group_type, " +
            "passive_type=$passive_type, request=$request, result=$result)"
}
