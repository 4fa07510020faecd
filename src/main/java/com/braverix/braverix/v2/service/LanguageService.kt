/*
 * Builds the language list once, on first access to languages, from a raw JSON array of objects
 * with "name" and "code". Each entry becomes a descriptor keyed by its code, with a display name
 * and flag looked up as resources named after the language name. The JSON is read through the
 * application instance's resources, while those lookups use the constructor's context.
 */
package com.braverix.braverix.v2.service

import android.content.Context

import com.braverix.braverix.v2.IdmApplication
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.api.LanguageDescriptor

import org.json.JSONArray

class LanguageService(private val context: Context) {
    val languages: List<LanguageDescriptor> by lazy {
        IdmApplication.instance.resources
                .openRawResource(R.raw.languages).use {

                    // available() is taken as the full length of the raw resource, which is then
                    // read in a single call.
                    val buffer = ByteArray(it.available())
                    it.read(buffer)

                    val json = JSONArray(String(buffer, charset("UTF-8")))
                    val list = arrayListOf<LanguageDescriptor>()

                    for (i in 0 until json.length()) {
                        val obj = json.getJSONObject(i)
                        val language = obj.optString("name")
                        val languageCode = obj.optString("code")
                        list += buildDescriptor(language, languageCode)
                    }
                    list
                }


    }

    private fun buildDescriptor(name: String, code: String): LanguageDescriptor {
        return LanguageDescriptor(
                code = code,
                localizedName = localizedName(name),
                flag = flagResourceId(name),
                key = code
        )
    }

    private fun flagResourceId(name: String): Int {
        // "Old Norse" becomes flag_old_norse; getIdentifier returns 0 when no such drawable
        // exists.
        val id = "flag_${name.toLowerCase().replace(" ".toRegex(), "_")}"
        return context.resources.getIdentifier(id, "drawable", context.packageName)
    }

    private fun localizedName(name: String): String {
        // Case is kept here, so "Old Norse" becomes language_Old_Norse; an unknown name yields id
        // 0, and getString then throws.
        val id = "language_${name.replace(" ".toRegex(), "_")}"

        val resId = context.resources.getIdentifier(id, "string", context.packageName)

        return context.resources.getString(resId)
    }

    fun findByKey(key: String): LanguageDescriptor? {
        // Spaces become underscores and case is ignored, so "pt BR" matches a code of "PT_BR".
        val finalKey = key.replace(" ".toRegex(), "_").toLowerCase()
        return languages.find {
            it.key.toLowerCase() == finalKey
        }
    }

}
