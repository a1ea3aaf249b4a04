/*
 * A nullable, Moshi-mapped record made of four text fields, a highlight icon and an action object,
 * where every field defaults to null so that any JSON key may be absent.
 */
package com.renvatec.sdk.data

import com.renvatec.sdk.nb_tools.moshi.JsonJSONObject
import com.squareup.moshi.JsonClass
import org.json.JSONObject

/**
 * With generateAdapter = true, Moshi serializes this class through PrintNoteJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class PrintNote(
    var title: String? = null,
    var name: String? = null,
    var tips: String? = null,
    var icon: String? = null,
    var highlighticon: String? = null,

    @JsonJSONObject
    var action: JSONObject? = null) {
    /**
     * Each string field is wrapped in single quotes, so a null field prints as 'null'; action is
     * printed through JSONObject's own toString.
     */
    override fun toString(): String {
        return "PrintNote{" +
                "title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", tips='" + tips + '\'' +
                ", icon='" + icon + '\'' +
                ", action=" + action +
                '}'
    }
}
