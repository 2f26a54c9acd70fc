package app.account

import org.json.JSONException

/**
 * JSON处理器接口。
 */
interface JsonCallback {

    /**
     * 处理提供的JSON字符串。
     *
     * @param jsonString 要解析的JSON字符串。
     */
    @Throws(JSONException::class)
    fun parseJson(jsonString: String)

    /**
     * parseJson may throw JSONException on input it cannot parse.
     */
    fun reset()
}
