/*
 * Adapts one native QUIC request stream, addressed by a handle, to okio. readHeaders fetches the
 * response headers, BodySink pushes the request body through an 8 KiB direct buffer, and
 * BodySource pulls the response body through a 256 KiB one. Every native call gets the stream's
 * millisecond timeout, and QUIC failures are mapped onto OkHttp errors: shutdown becomes
 * ConnectionShutdownException, reset becomes StreamResetException, and socket, timeout or protocol
 * errors become QuicTimeoutRetryException with QUIC_TIMEOUT.
 */
package quic.bridge

import com.heytap.nearx.net.quic.QuicConnectionShutdownException
import com.heytap.nearx.net.quic.QuicHelper
import com.heytap.nearx.net.quic.QuicProtocolException
import com.heytap.nearx.net.quic.QuicSocketException
import com.heytap.nearx.net.quic.QuicSocketTimeoutException
import com.heytap.nearx.net.quic.QuicStreamResetException
import com.heytap.nearx.net.quic.RustObject
import java.io.IOException
import java.nio.ByteBuffer
import okhttp3.internal.http2.ConnectionShutdownException
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.StreamResetException
import okhttp3.internal.http3.QuicTimeoutRetryException
import okio.AsyncTimeout
import okio.Buffer
import okio.Sink
import okio.Source
import okio.Timeout

/**
 * If outFinished is true, every sink call returns without sending anything.
 */
class Http3Stream(val connection: QuicConnection, @field:RustObject val streamHandle: Long, val outFinished:
Boolean, val readTimeoutMillis: Int, val writeTimeoutMillis: Int) {

    val source = BodySource()
    val sink = BodySink()
    val readTimeout = StreamTimeout()
    val writeTimeout = StreamTimeout()

    /**
     * Blocks for up to readTimeoutMillis for the headers, returned as a name-to-value map. A reset
     * here maps to REFUSED_STREAM rather than CANCEL, and the reset cause is not attached.
     */
    @Throws(IOException::class)
    fun readHeaders(): Map<String, String> {
        return try {
            QuicHelper.readResponseHeaders(streamHandle, readTimeoutMillis)
        } catch (e: QuicConnectionShutdownException) {
            throw ConnectionShutdownException().apply { initCause(e) }
        } catch (e: QuicStreamResetException) {
            throw StreamResetException(ErrorCode.REFUSED_STREAM)
        } catch (e: QuicSocketTimeoutException) {
            throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT).apply {
                initCause(e)
            }
        } catch (e: QuicProtocolException) {
            throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT).apply {
                initCause(e)
            }
        } catch (e: QuicSocketException) {
            throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT).apply {
                initCause(e)
            }
        }
    }

    /**
     * Resets the stream with the fixed code 256; failures here are not translated into OkHttp
     * exceptions.
     */
    @Throws(IOException::class)
    fun resetStream() {
        QuicHelper.rstStream(
            streamHandle,
            256L
        )
    }

    inner class BodySink : Sink {
        /**
         * Nothing in the sink changes this after it is set, so it gates write, flush and close for
         * the stream's whole lifetime.
         */
        private var finished: Boolean = outFinished
        /**
         * Between sends the buffer has position and limit 0, so flush and close send an empty
         * chunk unless write has just filled it.
         */
        private val writeBuffer = ByteBuffer.allocateDirect(8192)
        private var closed = false

        init {
            writeBuffer.rewind().flip()
        }

        /**
         * Moves byteCount bytes in chunks of at most 8192 and sends each chunk with fin false
         * before reading the next. For example, 20000 bytes go out as 8192, 8192 and 3616.
         */
        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            if (finished) return

            var buffered = byteCount
            while (buffered > 0) {
                writeBuffer.clear()
                val read = source.read(writeBuffer)
                // flip sets the limit to the number of bytes just read, and sendBuffered uses that
                // limit as the length.
                writeBuffer.flip()
                writeBuffer.rewind()
                // A non-positive read stops the loop even if byteCount has not been reached.
                if (read <= 0) break
                sendBuffered()
                buffered -= read
            }
        }

        @Throws(IOException::class)
        override fun flush() {
            if (finished) return
            sendBuffered()
        }

        override fun timeout(): Timeout {
            return writeTimeout
        }

        /**
         * Sends one empty chunk with fin true. closed is set before the send, so a second close
         * does not retry a send that failed.
         */
        @Throws(IOException::class)
        override fun close() {
            if (finished || closed) {
                return
            }
            closed = true

            writeBuffer.rewind().flip()
            try {
                QuicHelper.sendRequestBody(
                    streamHandle,
                    writeBuffer,
                    writeBuffer.limit(),
                    true,
                    writeTimeoutMillis
                )
            } catch (e: QuicConnectionShutdownException) {
                throw ConnectionShutdownException().apply { initCause(e) }
            } catch (e: QuicStreamResetException) {
                throw StreamResetException(ErrorCode.CANCEL)
            } catch (e: QuicSocketTimeoutException) {
                throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT).apply {
                    initCause(e)
                }
            } catch (e: QuicProtocolException) {
                throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT).apply {
                    initCause(e)
                }
            } catch (e: QuicSocketException) {
                throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT).apply {
                    initCause(e)
                }
            }
        }

        /**
         * Sends the bytes up to the limit without ending the stream. It throws IOException once
         * close has run, so writes after close fail.
         */
        @Throws(IOException::class)
        fun sendBuffered() {
            if (closed) {
                throw IOException("stream closed")
            }
            try {
                QuicHelper.sendRequestBody(
                    streamHandle,
                    writeBuffer,
                    writeBuffer.limit(),
                    false,
                    writeTimeoutMillis
                )
            } catch (e: QuicConnectionShutdownException) {
                throw ConnectionShutdownException().apply { initCause(e) }
            } catch (e: QuicStreamResetException) {
                throw StreamResetException(ErrorCode.CANCEL)
            } catch (e: QuicSocketTimeoutException) {
                throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT).apply {
                    initCause(e)
                }
            } catch (e: QuicProtocolException) {
                throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT).apply {
                    initCause(e)
                }
            } catch (e: QuicSocketException) {
                throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT).apply {
                    initCause(e)
                }
            }
            // The buffer returns to the empty state only after a successful send; if the send
            // throws, the chunk stays in the buffer.
            writeBuffer.rewind().flip()
        }
    }

    inner class BodySource : Source {
        private var eof = false
        /**
         * Each native read may fill up to 262144 bytes, whatever byteCount was asked for.
         */
        private val readBuffer = ByteBuffer.allocateDirect(262144)!!
        private var closed = false

        /**
         * Only marks the source closed and clears the buffer; the native stream is left untouched.
         */
        override fun close() {
            closed = true
            readBuffer.clear()
        }

        /**
         * Reads native chunks into sink until at least byteCount bytes have arrived or the body
         * ends, then returns the total. For example, a byteCount of 8192 with chunks of 5000 and
         * 6000 returns 11000.
         */
        @Throws(IOException::class)
        override fun read(sink: Buffer, byteCount: Long): Long {
            if (closed) throw IOException("stream closed")
            if (eof) return -1

            var totalRead = 0L

            var read: Int
            while (totalRead < byteCount) {
                readBuffer.clear()

                try {
                    read = QuicHelper.readResponseBody(
                        streamHandle,
                        readBuffer,
                        readTimeoutMillis
                    )
                    // Once eof is set, later calls return -1 without another native read.
                    if (read == -1) {
                        eof = true
                        break
                    }

                    totalRead += read
                    // Limits the buffer to the bytes just read and sets position 0, so sink.write
                    // copies exactly this chunk.
                    readBuffer.limit(read)
                    readBuffer.rewind()
                    sink.write(readBuffer)
                } catch (e: QuicConnectionShutdownException) {
                    throw ConnectionShutdownException().apply { initCause(e) }
                } catch (e: QuicStreamResetException) {
                    throw StreamResetException(ErrorCode.CANCEL)
                } catch (e: QuicSocketTimeoutException) {
                    throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT).apply {
                        initCause(e)
                    }
                } catch (e: QuicProtocolException) {
                    throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT).apply {
                        initCause(e)
                    }
                } catch (e: QuicSocketException) {
                    throw QuicTimeoutRetryException(ErrorCode.QUIC_TIMEOUT).apply {
                        initCause(e)
                    }
                }
            }
            return totalRead
        }

        override fun timeout(): Timeout {
            return readTimeout
        }

    }

    /**
     * timedOut is empty, so an expired okio deadline cancels nothing, and newTimeoutException only
     * wraps the cause in a plain IOException.
     */
    inner class StreamTimeout : AsyncTimeout() {
        override fun timedOut() {
            // Intentionally empty
        }

        override fun newTimeoutException(cause: IOException?): IOException {
            return IOException(cause)
        }
    }
}
