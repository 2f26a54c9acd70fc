package okio

import okio.ByteString.Companion.encodeUtf8

val BASE64 =
  "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".encodeUtf8().toByteArray()
/**
 * This is the URL-safe alphabet, differing from BASE64 only at 62 and 63.
 */
val BASE64_URL_SAFE =
  "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".encodeUtf8().toByteArray()

/**
 * @receiver the input bytes
 *
 * @param map the desired Base64 alphabet
 *
 * @return the encoded string
 */
fun ByteArray.encodeBase64(map: ByteArray = BASE64) =
  // output length is (((size + 2) / 3) * 4)
  ByteArray((this.size + 2) / 3 * 4).let { out ->
    var i = 0
    var index = 0

    // This is the end of the whole 3-byte groups. For 5 input bytes it is 3, leaving 2 for the
    // tail, and the output size is (5+2)/3*4 = 8.
    val fast = this.size - this.size % 3

    while (i < fast) {
      val b0 = this[i++].toInt()
      val b1 = this[i++].toInt()
      val b2 = this[i++].toInt()

      // toInt sign-extends negative bytes, so masking with 0xff keeps the shifted bits within the
      // 6-bit index range.
      out[index++] = map[(b0 and 0xff shr 2)]
      out[index++] = map[(b0 and 0x03 shl 4) or (b1 and 0xff shr 4)]
      out[index++] = map[(b1 and 0x0f shl 2) or (b2 and 0xff shr 6)]
      out[index++] = map[(b2 and 0x3f)]
    }

    when (this.size - fast) {
      0 -> out
      // One leftover byte yields two characters plus two '=' pads, while two leftover bytes yield
      // three characters plus one pad.
      1 -> {
        val b0 = this[i].toInt()
        out[index++] = map[(b0 and 0xff shr 2)]
        out[index++] = map[(b0 and 0x03 shl 4)]
        out[index++] = '='.code.toByte()
        out[index] = '='.code.toByte()

        out
      }
      2 -> {
        val b0 = this[i++].toInt()
        val b1 = this[i].toInt()

        out[index++] = map[(b0 and 0xff shr 2)]
        out[index++] = map[(b0 and 0x03 shl 4) or (b1 and 0xff shr 4)]
        out[index++] = map[(b1 and 0x0f shl 2)]
        out[index] = '='.code.toByte()

        out
      }
      else -> throw IllegalStateException("Impossible")
    }.let { bytes -> bytes.decodeToString() }
  }

/**
 * @receiver the input string; line breaks, spaces and tabs are skipped
 *
 * @return the decoded byte array, or null if the input is malformed
 */
fun String.decodeBase64ToArray(): ByteArray? {
  // omit trailing '=' and whitespace.
  var inLength = length
  // Trailing '=' and whitespace are trimmed here; whitespace elsewhere is skipped in the loop but
  // still counted in inLength.
  while (inLength > 0) {
    val c = this[inLength - 1]
    if (c != '=' && c != '\n' && c != '\r' && c != ' ' && c != '\t') {
      break
    }
    inLength--
  }

  // If we have only 2 bytes that means we have 12 bits of input.
  // The 4 lower bits are not used and should not matter - even if they do not equal zero.
  val outCount = inLength * 6L / 8L

  // The size comes from the trimmed length, so "QUJD" (4 chars) gives 3 bytes. Inner whitespace
  // makes it too large, which is why a final copy may follow.
  val out = ByteArray(outCount.toInt())

  var inByteCount = 0
  var outByteCount = 0
  var outBuffer = 0

  for (i in 0 until inLength) {
    var w = 0
    val c = this[i].code
    // Both alphabets decode here: '+' or '-' map to 62, and '/' or '_' map to 63.
    when {
      c in ('A'.code) until ('Z'.code + 1) -> w = c - 'A'.code
      c in ('a'.code) until ('z'.code + 1) -> w = c - 'a'.code + 26
      c in ('0'.code) until ('9'.code + 1) -> w = c - '0'.code + 52
      (c == '+'.code) || (c == '-'.code) -> w = 62
      (c == '/'.code) || (c == '_'.code) -> w = 63
      (c == '\n'.code) || (c == '\r'.code) || (c == ' '.code) || (c == '\t'.code) -> {
        // skip whitespace
        continue
      }
      else -> {
        // Any other character makes the whole input malformed.
        return null
      }
    }

    // append the next 6 bit word of input to the bit queue
    outBuffer = (outBuffer shl 6) or w

    // outBuffer keeps shifting left past 32 bits, but only its low 24 bits matter because every
    // output byte is taken with toByte after a shift.
    inByteCount++

    when (inByteCount % 4) {
      0 -> {
        // we have read 4 words of input that is 24 bits. read that
        // as 3 8-bit bytes
        out[outByteCount++] = (outBuffer shr 16).toByte()
        out[outByteCount++] = (outBuffer shr 8).toByte()
        out[outByteCount++] = (outBuffer).toByte()
      }
      else -> Unit
    }
  }

  when (inByteCount % 4) {
    // A lone trailing word holds only 6 bits, too few for a byte, so the input is rejected.
    1 -> {
      // The read of 6-bits in the begin does not hold enough information for any output byte
      return null
    }
    // For example "QQ" gives words 16 and 16, which is 12 bits; shl 12 shr 16 keeps the top 8
    // bits, byte 0x41.
    2 -> {
      // we have 12 bits of input less the last 4 bits are not used.
      out[outByteCount++] = (outBuffer shl 12 shr 16).toByte()
    }
    3 -> {
      // we have 18 bits of input less the last 2 bits are not used.
      out[outByteCount++] = (outBuffer shl 6 shr 16).toByte()
      out[outByteCount++] = (outBuffer shl 6 shr 8).toByte()
    }
  }

  // if we trimmed at least one single byte then we have to copy the output array
  if (outByteCount == out.size) {
    // This is returned as is only when no inner whitespace inflated the estimate.
    return out
  }

  return out.copyOf(outByteCount)
}
