// Stand-in for the assistance server the app's data layer talks to (the paths NetBuild.kt calls,
// by default under https://assistance.example). It serves HTTP on this machine (localhost, a free
// port) with the JDK's server and does the server's part: it checks each request's signature
// (sha256 of the sealed fields, its app secret and the timestamp, as app/net/RequestSigner makes
// it), opens the envelope (the AES key sealed with ECIES to its own freshly made Tink key pair),
// keeps accounts, invitations, their states and SMS codes in memory, answers in an envelope sealed
// with the request's AES key, and sends invitations to the invited account through the push
// stand-in (DataMessageCallbackService.deliver). SMS messages go to an in-memory outbox.
// start() points this process's app at it through the system properties assistance.baseUrl,
// assistance.publicKeyset and assistance.appSecret.
package stubs.assistance

import android.content.Context
import com.google.crypto.tink.BinaryKeysetWriter
import com.google.crypto.tink.CleartextKeysetHandle
import com.google.crypto.tink.HybridDecrypt
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.hybrid.HybridConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.heytap.msp.push.service.DataMessageCallbackService
import com.heytap.msp.sdk.account.AccountAgent
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Each request runs the same way: handle checks the sign header against the SHA-256 of
 * "aesKey=…&data=…" followed by appSecret and the ts header, opens the AES key with the Tink
 * private key, decrypts the parameters with AES/CTR, and finds the caller by the otoken cookie.
 * serve then sends the request to the helper for its path. Every answer goes out with HTTP status
 * 200 and carries the outcome in its code field. The data is sealed only when the reply has data
 * and the AES key was recovered; otherwise data is an empty string. An SMS code works for one
 * successful check, since it is cleared once it matches.
 */
class AssistanceServer private constructor(private val context: Context?) {

    private class Account(val userId: String, val token: String, val authCode: String, val mobile: String) {
        @Volatile var vaId = ""
        @Volatile var regId = ""
    }

    private class Invitation(
        val verifyId: String,
        val inviter: Account,
        val targetMobile: String,
        val params: Map<String, String>,
        val createdMillis: Long = System.currentTimeMillis()
    ) {
        val instructionId = newId()
        val statusInstructionId = newId()
        val roomId = newId()
        @Volatile var smsCode = ""
        @Volatile var smsMillis = 0L
    }

    private class Reply(val code: Int, val msg: String, val data: Any? = null)

    private val gson = Gson()
    private val random = SecureRandom()
    private val privateKeyset: KeysetHandle
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val publicKeyset: String
    val appSecret: String = newId()
    val baseUrl: String = "http://localhost:${http.address.port}"

    private val accounts = CopyOnWriteArrayList<Account>()
    private val invitations = ConcurrentHashMap<String, Invitation>()
    private val statuses = ConcurrentHashMap<String, Int>()
    private val outbox = ConcurrentHashMap<String, MutableList<String>>()

    init {
        HybridConfig.register()
        privateKeyset = KeysetHandle.generateNew(KeyTemplates.get("ECIES_P256_HKDF_HMAC_SHA256_AES128_GCM"))
        val out = ByteArrayOutputStream()
        CleartextKeysetHandle.write(privateKeyset.publicKeysetHandle, BinaryKeysetWriter.withOutputStream(out))
        publicKeyset = Base64.getEncoder().encodeToString(out.toByteArray())
        http.executor = Executors.newCachedThreadPool()
        http.createContext("/") { handle(it) }
        http.start()
    }

    /**
     * Signs the account with this mobile in to the account SDK stand-in, making the account first
     * if the server has none for it.
     */
    fun signIn(mobile: String): AccountAgent.SignInAccount {
        val account = accounts.firstOrNull { it.mobile == mobile }
            ?: Account(newId(), newId(), newId(), mobile).also { accounts.add(it) }
        return AccountAgent.SignInAccount(account.userId, account.token, account.authCode)
            .also { AccountAgent.setTestAccount(it) }
    }

    /** The SMS messages sent to this mobile, oldest first. */
    fun messagesTo(mobile: String): List<String> = outbox[mobile]?.toList() ?: emptyList()

    fun stop() {
        http.stop(0)
        (http.executor as java.util.concurrent.ExecutorService).shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        var reply = Reply(CODE_PARAMS, "bad request")
        var aesKey = ""
        try {
            val envelope = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java)
            val sealedKey = envelope["aesKey"].asString
            val sealedData = envelope["data"].asString
            val ts = exchange.requestHeaders.getFirst("ts") ?: ""
            val sign = exchange.requestHeaders.getFirst("sign") ?: ""
            reply = if (sign != sha256Hex("aesKey=$sealedKey&data=$sealedData$appSecret$ts")) {
                Reply(CODE_PARAMS, "sign error")
            } else {
                aesKey = String(privateKeyset.getPrimitive(HybridDecrypt::class.java)
                    .decrypt(Base64.getMimeDecoder().decode(sealedKey), "tink_ecies".toByteArray()))
                val params: Map<String, String> = gson.fromJson(aesDecrypt(aesKey, sealedData),
                    object : TypeToken<Map<String, String>>() {}.type)
                val token = cookies(exchange)["otoken"]
                serve(exchange.requestURI.path, params, accounts.firstOrNull { it.token == token })
            }
        } catch (e: Exception) {
            reply = Reply(CODE_PARAMS, "bad request: $e")
        }
        val data = if (reply.data != null && aesKey.isNotEmpty()) aesEncrypt(aesKey, gson.toJson(reply.data)) else ""
        val bytes = gson.toJson(mapOf("code" to reply.code, "msg" to reply.msg, "data" to data)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun serve(path: String, p: Map<String, String>, caller: Account?): Reply = when (path) {
        "/assistance/login/v2" -> need(p, "vaId", "regId") ?: login(p, caller)
        "/assistance/observer/v3/apply" -> need(p, "vaId", "srcMobile", "targetMobile", "isMaster")
            ?: apply(p, caller, p.getValue("targetMobile"))
        "/assistance/gather/observer/v2/apply" -> need(p, "vaId", "observerUserId", "clientUserId", "isMaster", "packageName")
            ?: apply(p, caller, accounts.firstOrNull { it.userId == p["clientUserId"] }?.mobile ?: "")
        "/assistance/observer/getResult", "/assistance/client/getResult", "/assistance/instruction/getResult" ->
            need(p, "instructionId") ?: statuses[p["instructionId"]]?.let { Reply(0, "ok", mapOf("status" to it)) }
            ?: Reply(CODE_LINK_EXPIRED, "no such instruction")
        "/assistance/observer/uploadResult", "/assistance/client/uploadResult", "/assistance/instruction/uploadResult" ->
            need(p, "instructionId", "status") ?: upload(p)
        "/assistance/observer/sendSmsMessage" -> need(p, "vaId", "srcMobile", "targetMobile", "shortLink", "assistanceType")
            ?: caller?.let {
                send(p.getValue("targetMobile"), "${it.mobile} invites you to share screens: ${p["shortLink"]}")
                Reply(0, "ok", mapOf("sendResult" to true))
            } ?: Reply(CODE_TOKEN_INVALID, "token invalid")
        "/assistance/client/v2/mobile-verify" -> need(p, "vaId", "id") ?: invitation(p) { verifyMobile(it, caller) }
        "/assistance/client/v1/send-message-verify" -> need(p, "vaId", "id") ?: invitation(p) { sendCode(it) }
        "/assistance/client/v1/mobile-code-verify" -> need(p, "vaId", "id", "mobileCode") ?: invitation(p) {
            if (it.smsCode.isEmpty() || it.smsCode != p["mobileCode"]
                || System.currentTimeMillis() - it.smsMillis > CODE_MILLIS) {
                Reply(CODE_WRONG_CODE, "verify code error")
            } else {
                it.smsCode = ""
                Reply(0, "ok", mapOf("statusInstructionId" to it.statusInstructionId))
            }
        }
        "/rtc/token" -> need(p, "vaId", "webRtcUserId") ?: Reply(0, "ok", mapOf("token" to newId()))
        else -> Reply(404, "no such path")
    }

    private fun need(p: Map<String, String>, vararg keys: String): Reply? =
        if (keys.any { p[it].isNullOrBlank() }) Reply(CODE_PARAMS, "missing params") else null

    /** Login by the SDK's auth code, or (a blank code) by the account the token names. */
    private fun login(p: Map<String, String>, caller: Account?): Reply {
        val authCode = p["authCode"] ?: ""
        val account = if (authCode.isBlank()) caller else accounts.firstOrNull { it.authCode == authCode }
        account ?: return Reply(CODE_NO_PHONE, "no phone number for this account")
        account.vaId = p.getValue("vaId")
        account.regId = p.getValue("regId")
        return Reply(0, "ok", mapOf("mobile" to account.mobile))
    }

    private fun apply(p: Map<String, String>, caller: Account?, targetMobile: String): Reply {
        caller ?: return Reply(CODE_TOKEN_INVALID, "token invalid")
        val invitation = Invitation(newId(), caller, targetMobile, p)
        invitations[invitation.verifyId] = invitation
        statuses[invitation.instructionId] = 0
        statuses[invitation.statusInstructionId] = 0
        val target = accounts.firstOrNull { it.mobile == targetMobile && it.regId.isNotBlank() }
        if (target != null && p["onlyLinkShare"] != "true" && context != null) {
            DataMessageCallbackService.deliver(context, target.regId, gson.toJson(mapOf(
                "instructionId" to invitation.instructionId,
                "statusInstructionId" to invitation.statusInstructionId,
                "roomInfoLink" to "$baseUrl/room/${invitation.roomId}",
                "roomId" to invitation.roomId,
                "mobile" to caller.mobile,
                "resolution" to (p["resolution"] ?: ""),
                "isMaster" to (p["isMaster"]?.toIntOrNull() ?: 0),
                "pushMillis" to System.currentTimeMillis(),
                "senderApkVersion" to (p["senderApkVersion"]?.toIntOrNull() ?: 0),
                "mediaSupportCode" to (p["mediaSupportCode"]?.toIntOrNull() ?: 0)
            )))
        }
        return Reply(0, "ok", mapOf(
            "instructionId" to invitation.instructionId,
            "statusInstructionId" to invitation.statusInstructionId,
            "roomId" to invitation.roomId,
            "roomInfoLink" to "$baseUrl/room/${invitation.roomId}",
            "shortLink" to "$baseUrl/share?id=${invitation.verifyId}",
            "linkEffectiveSeconds" to LINK_SECONDS,
            "targetLogin" to (target != null)
        ))
    }

    private fun upload(p: Map<String, String>): Reply {
        val id = p.getValue("instructionId")
        val status = p.getValue("status").toIntOrNull() ?: return Reply(CODE_PARAMS, "bad status")
        statuses.computeIfPresent(id) { _, _ -> status } ?: return Reply(CODE_LINK_EXPIRED, "no such instruction")
        return Reply(0, "ok", mapOf("info" to "ok"))
    }

    private fun invitation(p: Map<String, String>, block: (Invitation) -> Reply): Reply {
        val invitation = invitations[p["id"]]
        return if (invitation == null || System.currentTimeMillis() - invitation.createdMillis > LINK_SECONDS * 1000L) {
            Reply(CODE_LINK_EXPIRED, "link expired")
        } else {
            block(invitation)
        }
    }

    private fun verifyMobile(invitation: Invitation, caller: Account?): Reply {
        // A code sent within the last minute is still to be entered: the app goes to the code page.
        val wait = (RESEND_MILLIS - (System.currentTimeMillis() - invitation.smsMillis)) / 1000
        val p = invitation.params
        return Reply(0, "ok", mapOf(
            "instructionId" to invitation.instructionId,
            "statusInstructionId" to invitation.statusInstructionId,
            "roomId" to invitation.roomId,
            "shortLink" to "$baseUrl/share?id=${invitation.verifyId}",
            "mobile" to invitation.inviter.mobile,
            "targetMobile" to invitation.targetMobile,
            "observerResolution" to (p["resolution"] ?: ""),
            "isMaster" to (p["isMaster"]?.toIntOrNull() ?: 0),
            "pushMillis" to invitation.createdMillis,
            "senderApkVersion" to (p["senderApkVersion"]?.toIntOrNull() ?: 0),
            "mediaSupportCode" to (p["mediaSupportCode"]?.toIntOrNull() ?: 0),
            "sender" to (caller === invitation.inviter),
            "mobileCodeTime" to wait.coerceAtLeast(0),
            "sendMessage" to if (invitation.smsCode.isNotEmpty() && wait > 0) SEND_MESSAGE_SENT else 0
        ))
    }

    private fun sendCode(invitation: Invitation): Reply {
        val code = (random.nextInt(900000) + 100000).toString()
        invitation.smsCode = code
        invitation.smsMillis = System.currentTimeMillis()
        send(invitation.targetMobile, "Your screen sharing verification code is $code")
        return Reply(0, "ok", mapOf("sendResult" to true))
    }

    private fun send(mobile: String, message: String) {
        outbox.getOrPut(mobile) { CopyOnWriteArrayList() }.add(message)
    }

    private fun cookies(exchange: HttpExchange): Map<String, String> =
        (exchange.requestHeaders.getFirst("Cookie") ?: "").split(';').mapNotNull {
            val pair = it.trim().split('=', limit = 2)
            if (pair.size == 2) pair[0] to pair[1] else null
        }.toMap()

    private fun aesDecrypt(key: String, sealed: String): String {
        val parts = sealed.split("%IV1%")
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(Base64.getMimeDecoder().decode(key), "AES"),
            IvParameterSpec(Base64.getMimeDecoder().decode(parts[1])))
        return String(cipher.doFinal(Base64.getMimeDecoder().decode(parts[0])), Charsets.UTF_8)
    }

    private fun aesEncrypt(key: String, content: String): String {
        val iv = ByteArray(16).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(Base64.getMimeDecoder().decode(key), "AES"), IvParameterSpec(iv))
        val encoder = Base64.getEncoder()
        return encoder.encodeToString(cipher.doFinal(content.toByteArray(Charsets.UTF_8))) + "%IV1%" + encoder.encodeToString(iv)
    }

    companion object {
        private const val CODE_NO_PHONE = 1002001
        private const val CODE_TOKEN_INVALID = 1003001
        private const val CODE_PARAMS = 1004001
        private const val CODE_LINK_EXPIRED = 1005008
        private const val CODE_WRONG_CODE = 1005011
        private const val SEND_MESSAGE_SENT = 3
        private const val LINK_SECONDS = 1800
        private const val RESEND_MILLIS = 60_000L
        private const val CODE_MILLIS = 5 * 60_000L

        private fun newId() = UUID.randomUUID().toString().replace("-", "")

        private fun sha256Hex(content: String) =
            MessageDigest.getInstance("SHA-256").digest(content.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

        /**
         * Starts a server on a free local port and points this process's app at it. context is
         * the app's, for push delivery; without one, invitations are not pushed.
         */
        @JvmStatic
        fun start(context: Context?): AssistanceServer = AssistanceServer(context).also {
            System.setProperty("assistance.baseUrl", it.baseUrl)
            System.setProperty("assistance.publicKeyset", it.publicKeyset)
            System.setProperty("assistance.appSecret", it.appSecret)
        }
    }
}
