// Stand-in for the RTC service the media engines sign in to (by default rtcapi.example and the
// V2 engine's room host): on this machine (loopback, free ports) it serves
// - the V1 engine's WebSocket signalling (OrtcCloudClient: path /ws, {"cmd": join|send|bye|
//   iceservers|pong}); the first client of a room is the initiator, peer messages are relayed to
//   the other client of the room or kept for it until it joins; a room holds two clients, a third
//   one's join is refused;
// - the V2 engine's socket.io room protocol (room/SocketIoChannel, /socket.io/, Engine.IO 4 over
//   WebSocket): "ortc" requests are answered through their ack, peers hear of each other through
//   "newPeer"/"peerClosed" notifications, chat messages are relayed, and each producer is offered to
//   the other peers of the room (and to a peer that joins later, while it is open) as a
//   "newConsumer" request; a room holds two peers, a third one's join is answered with an error;
// - the V1 engine's HTTP calls check_version and bill.
// The WebSockets are served by Java-WebSocket, the HTTP by the JDK's server. start() points this
// process's engines at it through the system properties ortc.legacy.roomUrl, ortc.legacy.apiUrl,
// ortc.hostName and ortc.scheme.
package stubs.ortc

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import org.json.JSONArray
import org.json.JSONObject

class OrtcSignalServer private constructor() {

    /** A V1 room: its clients in join order and the peer messages kept for a client yet to join. */
    private class LegacyRoom {
        val clients = ArrayList<WebSocket>()
        val registered = HashSet<WebSocket>()
        val kept = ArrayList<String>()
    }

    /** A V2 peer: its connection, its join data and its receive transport. */
    private class Peer(val socket: WebSocket, val id: String, val roomId: String) {
        var info = JSONObject()
        var closed = false
        var refused = false
        val recvTransportId = newId()
        /** Its open producers, by id: what a consumer of each is made from. */
        val producers = LinkedHashMap<String, JSONObject>()
    }

    private val legacyRooms = HashMap<String, LegacyRoom>()
    private val legacyRoomOf = ConcurrentHashMap<WebSocket, String>()
    private val peers = ConcurrentHashMap<WebSocket, Peer>()
    private val seq = AtomicLong()
    private val started = CountDownLatch(1)

    private val ws = object : WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
        override fun onStart() = started.countDown()
        override fun onError(conn: WebSocket?, ex: Exception) = ex.printStackTrace()
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
            val uri = URI(handshake.resourceDescriptor)
            val query = uri.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to it.substringAfter('=') }
            if (uri.path.startsWith("/socket.io")) {
                peers[conn] = Peer(conn, query["peerId"].orEmpty(), query["roomId"].orEmpty())
                conn.send("0" + JSONObject().put("sid", newId()).put("upgrades", JSONArray())
                    .put("pingInterval", 600000).put("pingTimeout", 600000).put("maxPayload", 1000000))
            } else {
                val roomId = query["roomid"].orEmpty()
                legacyRoomOf[conn] = roomId
                synchronized(legacyRooms) { legacyRooms.getOrPut(roomId) { LegacyRoom() }.clients += conn }
            }
        }
        override fun onMessage(conn: WebSocket, message: String) {
            if (peers.containsKey(conn)) onSocketIo(conn, message) else onLegacy(conn, JSONObject(message))
        }
        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
            peers.remove(conn)?.takeIf { !it.closed }?.let { peer -> notify(others(peer), "peerClosed", JSONObject().put("peerId", peer.id)) }
            val roomId = legacyRoomOf.remove(conn) ?: return
            synchronized(legacyRooms) {
                val room = legacyRooms[roomId] ?: return
                // A client gone without "bye" is reported to the other as lost.
                if (room.clients.remove(conn) && room.registered.remove(conn)) {
                    room.clients.forEach { it.send("{\"type\":\"servernotify\",\"notify\":\"remotelost\"}") }
                }
                if (room.clients.isEmpty()) legacyRooms.remove(roomId)
            }
        }
    }

    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val roomUrl get() = "ws://localhost:${ws.port}"
    val apiUrl get() = "http://localhost:${http.address.port}"
    val hostName get() = "localhost:${ws.port}"

    init {
        ws.isReuseAddr = true
        ws.start()
        check(started.await(10, TimeUnit.SECONDS)) { "signalling server did not start" }
        http.createContext("/") { exchange ->
            val body = when (exchange.requestURI.path) {
                "/check_version" -> JSONObject().put("check_result", true).put("cur_server_version", "2.2.6")
                    .put("server_support_sdk_version", "20000-20300")
                else -> JSONObject().put("code", 0)
            }.toString().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        http.start()
    }

    // ---- V1: plain WebSocket ----

    private fun onLegacy(conn: WebSocket, json: JSONObject) {
        val roomId = legacyRoomOf[conn] ?: return
        synchronized(legacyRooms) {
            val room = legacyRooms[roomId] ?: return
            val other = room.clients.firstOrNull { it != conn }
            when (json.optString("cmd")) {
                "join" -> {
                    // A room holds two clients; a third is refused and leaves the room.
                    if (room.registered.size >= 2 && conn !in room.registered) {
                        room.clients -= conn
                        conn.send(JSONObject().put("type", "join").put("result", "ROOM_FULL").toString())
                        return
                    }
                    room.registered += conn
                    val params = JSONObject().put("is_initiator", room.clients.first() == conn)
                        .put("room_id", roomId).put("client_id", newId()).put("messages", JSONArray(room.kept))
                    room.kept.clear()
                    conn.send(JSONObject().put("type", "join").put("result", "SUCCESS")
                        .put("iceServers", iceServers()).put("params", params.toString()).toString())
                }
                "send" -> if (other != null && other in room.registered) {
                    other.send(JSONObject().put("cmd", "send").put("msg", json.optString("msg")).toString())
                } else {
                    room.kept += json.optString("msg")
                }
                "bye" -> {
                    room.registered -= conn
                    other?.send("{\"cmd\":\"bye\"}")
                }
                "iceservers" -> conn.send(JSONObject().put("type", "iceservers").put("result", "SUCCESS")
                    .put("iceServers", iceServers()).toString())
            }
        }
    }

    private fun iceServers() = JSONObject().put("urls", JSONArray())

    // ---- V2: socket.io (Engine.IO 4 packets over WebSocket) ----

    private fun onSocketIo(conn: WebSocket, message: String) {
        val peer = peers[conn] ?: return
        if (!message.startsWith("4")) return // Engine.IO pong and others
        when (message.getOrNull(1)) {
            '0' -> conn.send("40" + JSONObject().put("sid", newId()))
            '2' -> {
                val body = message.substring(2)
                val ackId = body.takeWhile { it.isDigit() }
                val args = JSONArray(body.substring(ackId.length))
                if (args.optString(0) != "ortc") return
                val request = args.getJSONObject(1)
                val response = synchronized(peers) { answer(peer, request) }
                if (ackId.isNotEmpty()) conn.send("43$ackId" + JSONArray().put(JSONObject.NULL).put(response))
                // A peer that has joined is offered what the others already produce.
                if (request.optString("method").startsWith("join") && !peer.refused) synchronized(peers) {
                    others(peer).forEach { other -> other.producers.forEach { (id, data) -> offer(other, id, data, peer) } }
                }
            }
        }
    }

    private fun answer(peer: Peer, request: JSONObject): JSONObject {
        val data = request.optJSONObject("data") ?: JSONObject()
        return when (request.optString("method")) {
            "getRouterRtpCapabilities" -> JSONObject().put("codecs", JSONArray()
                .put(JSONObject().put("kind", "audio").put("mimeType", "audio/opus").put("clockRate", 48000).put("channels", 2))
                .put(JSONObject().put("kind", "video").put("mimeType", "video/VP8").put("clockRate", 90000)))
                .put("headerExtensions", JSONArray())
            "join", "joinNew" -> {
                // A room holds two peers; a third is refused and stays out of it.
                if (others(peer).count { it.info.has("id") } >= 2) {
                    peer.refused = true
                    return JSONObject().put("errCode", "403").put("errMsg", "Room Full")
                }
                peer.info = JSONObject().put("id", peer.id).put("displayName", data.optString("displayName"))
                    .put("roler", data.optInt("roler")).put("platform", data.optString("platform"))
                notify(others(peer), "newPeer", peer.info)
                JSONObject().put("joined", false).put("oToken", newId()).put("joinSerialNumber", seq.incrementAndGet())
                    .put("peers", joined(peer))
            }
            "getPeers", "getPeersNew" -> JSONObject().put("peers", joined(peer))
            "createSendTransport", "createWebRtcTransport" -> transport(newId())
            "produce", "produceData" -> {
                val producerId = newId()
                if (request.optString("method") == "produce") {
                    peer.producers[producerId] = data
                    others(peer).forEach { other -> offer(peer, producerId, data, other) }
                }
                JSONObject().put("id", producerId)
            }
            "closeProducer" -> {
                peer.producers.remove(data.optString("producerId"))
                JSONObject()
            }
            "chatMessage" -> {
                notify(others(peer), "chatMessage", JSONObject().put("peerId", peer.id)
                    .put("chatMessage", data.optString("chatMessage")).put("to", data.optString("to")))
                JSONObject()
            }
            "closePeer" -> {
                peer.closed = true
                notify(others(peer), "peerClosed", JSONObject().put("peerId", peer.id))
                JSONObject()
            }
            "getTransportStats" -> JSONObject().put("closed", false)
            "restartIce" -> JSONObject().put("iceParameters", JSONObject())
            else -> JSONObject()
        }
    }

    /** Offers [owner]'s producer to [to] as a "newConsumer" request on [to]'s receive transport. */
    private fun offer(owner: Peer, producerId: String, data: JSONObject, to: Peer) {
        val consumer = transport(to.recvTransportId).put("transportId", to.recvTransportId)
            .put("id", newId()).put("peerId", owner.id).put("producerId", producerId)
            .put("kind", data.optString("kind")).put("rtpParameters", data.opt("rtpParameters"))
            .put("appData", data.opt("appData")).put("producerPaused", false)
        if (to.socket.isOpen) to.socket.send("42" + JSONArray().put("request").put(JSONObject().put("method", "newConsumer")
            .put("data", consumer).put("seqNumber", seq.incrementAndGet())))
    }

    private fun transport(id: String) = JSONObject().put("id", id).put("iceParameters", JSONObject())
        .put("iceCandidates", JSONArray()).put("dtlsParameters", JSONObject()).put("sctpParameters", JSONObject())

    /** The other peers of the room; two sides of one process may share a peer id, so this goes by connection. */
    private fun others(peer: Peer) = peers.values.filter { it !== peer && !it.refused && it.roomId == peer.roomId }

    private fun joined(peer: Peer) = JSONArray(others(peer).map { it.info }.filter { it.has("id") })

    private fun notify(to: List<Peer>, method: String, data: JSONObject) = to.filter { it.socket.isOpen }.forEach {
        it.socket.send("42" + JSONArray().put("notification").put(JSONObject().put("method", method).put("data", data)
            .put("seqNumber", seq.incrementAndGet())))
    }

    fun stop() {
        ws.stop(1000)
        http.stop(0)
    }

    companion object {
        private fun newId() = UUID.randomUUID().toString()

        fun start(): OrtcSignalServer = OrtcSignalServer().also {
            System.setProperty("ortc.legacy.roomUrl", it.roomUrl)
            System.setProperty("ortc.legacy.apiUrl", it.apiUrl)
            System.setProperty("ortc.hostName", it.hostName)
            System.setProperty("ortc.scheme", "http")
        }
    }
}
