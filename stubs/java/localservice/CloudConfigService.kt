// Stands in for the cloud-config service the network libraries fetch configs from. It serves the
// config versions and data it was given:
// - POST /v2/checkUpdate (protobuf CheckUpdateConfigRequest) answers a CheckUpdateConfigResponse
//   listing each asked module that has a newer version, with its download URL;
// - GET /download/<productId>/<moduleId>/<version> gives the module's package: a header (length,
//   version), an ECDSA signature made with the test environment's key (TestEnv), and the gzipped
//   data;
// - GET /v2/nearx/configs?productId=..&version=.. gives a product's table configs as JSON when it
//   has a version newer than the one asked about.
package localservice

import com.heytap.baselib.cloudctrl.bean.CheckUpdateConfigRequest
import com.heytap.baselib.cloudctrl.bean.CheckUpdateConfigResponse
import com.heytap.baselib.cloudctrl.bean.UpdateConfigItem
import com.heytap.env.TestEnv
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.security.Signature
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPOutputStream

class CloudConfigService : LocalHttpService() {

    private class Module(val version: Int, val configType: Int, val data: ByteArray)

    private class TableConfig(val version: Int, val rows: List<List<String>>)

    private val modules = ConcurrentHashMap<Long, ConcurrentHashMap<Long, Module>>()
    private val productVersions = ConcurrentHashMap<String, Int>()
    private val tables = ConcurrentHashMap<String, ConcurrentHashMap<String, TableConfig>>()

    /** Where the update check is POSTed. */
    val checkUpdateUrl: String
        get() = "$baseUrl/v2/checkUpdate"

    /** Module [moduleId] of [productId] is [data] at [version]; [configType] 1 is a database, 2 a file. */
    fun publishModule(productId: Long, moduleId: Long, version: Int, configType: Int, data: ByteArray) {
        modules.getOrPut(productId) { ConcurrentHashMap() }[moduleId] = Module(version, configType, data)
        productVersions.merge(productId.toString(), 1, Int::plus)
    }

    /** Table config [code] of [productId] is [rows] at [version]. */
    fun publishConfig(productId: String, code: String, version: Int, rows: List<List<String>>) {
        tables.getOrPut(productId) { ConcurrentHashMap() }[code] = TableConfig(version, rows)
        productVersions.merge(productId, 1, Int::plus)
    }

    override fun handle(method: String, path: String, query: Map<String, String>, body: ByteArray): Pair<Int, ByteArray> {
        val parts = path.trim('/').split('/')
        return when {
            method == "POST" && path == "/v2/checkUpdate" -> 200 to checkUpdate(CheckUpdateConfigRequest.ADAPTER.decode(body))
            method == "GET" && parts.size == 4 && parts[0] == "download" ->
                download(parts[1].toLong(), parts[2].toLong(), parts[3].toInt())
            method == "GET" && path == "/v2/nearx/configs" -> tableConfigs(query["productId"].orEmpty(), query["version"]?.toIntOrNull() ?: 0)
            else -> 404 to ByteArray(0)
        }
    }

    private fun checkUpdate(request: CheckUpdateConfigRequest): ByteArray {
        val productId = request.productId ?: -1L
        val published = modules[productId].orEmpty()
        val items = request.item_list.mapNotNull { asked ->
            val module = published[asked.id] ?: return@mapNotNull null
            if (module.version <= (asked.version ?: 0)) return@mapNotNull null
            UpdateConfigItem(asked.id, module.version, "$baseUrl/download/$productId/${asked.id}/${module.version}", module.configType)
        }
        return CheckUpdateConfigResponse(
            error_code = 200,
            item_list = items,
            product_id = productId,
            product_max_version = productVersions[productId.toString()] ?: 0
        ).encode()
    }

    private fun download(productId: Long, moduleId: Long, version: Int): Pair<Int, ByteArray> {
        val module = modules[productId]?.get(moduleId)?.takeIf { it.version == version } ?: return 404 to ByteArray(0)
        val gzipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(module.data) } }.toByteArray()
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(TestEnv.signingKeyPair.private)
            update(gzipped)
            sign()
        }
        val buffer = Buffer()
            .writeInt(12 + signature.size)
            .writeLong(version.toLong())
            .writeInt(0)
            .write(signature)
            .write(gzipped)
        return 200 to buffer.readByteArray()
    }

    private fun tableConfigs(productId: String, knownVersion: Int): Pair<Int, ByteArray> {
        val version = productVersions[productId] ?: 0
        val configs = JSONArray()
        if (version > knownVersion) {
            tables[productId].orEmpty().forEach { (code, config) ->
                configs.put(JSONObject()
                    .put("code", code)
                    .put("version", config.version)
                    .put("rows", JSONArray(config.rows.map { JSONArray(it) })))
            }
        }
        return 200 to JSONObject().put("productVersion", version).put("configs", configs).toString().toByteArray()
    }
}
