// Stands in for the fields a vendor fork of OkHttp adds to okhttp3.Request: the connect mode, the
// connection reuse mode and whether 0-RTT was asked for. Plain OkHttp has no such fields, so here
// they travel with the request as a RequestFields tag.
package okhttp3

class RequestFields(val connectMode: Any? = null, val reUseMode: Any? = null, val isZeroRtt: Boolean = false)

val Request.connectMode: Any? get() = tag(RequestFields::class.java)?.connectMode
val Request.reUseMode: Any? get() = tag(RequestFields::class.java)?.reUseMode
val Request.isZeroRtt: Boolean get() = tag(RequestFields::class.java)?.isZeroRtt ?: false
