/*
 * Defines a Wire protobuf message that carries an optional 64-bit id under tag 1 and a 32-bit
 * version under tag 2. Its companion adapter measures, writes, reads and redacts the message.
 * Decoding reads tag by tag: it fills the known fields and gathers any other tags as raw unknown
 * bytes. Encoding writes those bytes back after the known fields, so a decode followed by an
 * encode keeps them. Equality and copy include the unknown bytes, but the hash covers only id and
 * version.
 */
package com.heytap.baselib.cloudctrl.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.WireField
import kotlin.DeprecationLevel
import kotlin.jvm.JvmField
import okio.ByteString

class CheckUpdateConfigItem(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    val id: Long? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    val version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigItem, Nothing>(ADAPTER, unknownFields) {

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigItem> =
            object : ProtoAdapter<CheckUpdateConfigItem>(
                FieldEncoding.LENGTH_DELIMITED,
                CheckUpdateConfigItem::class
            ) {
                override fun encodedSize(value: CheckUpdateConfigItem): Int {
                    var size = 0
                    // A null field adds nothing to the size, so an item with no id, no version and
                    // no unknown bytes measures 0.
                    size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.id)
                    size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.version)
                    size += value.unknownFields.size
                    return size
                }

                override fun encode(writer: ProtoWriter, value: CheckUpdateConfigItem) {
                    ProtoAdapter.INT64.encodeWithTag(writer, 1, value.id)
                    ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version)
                    // This must come after the known fields to match the byte count that
                    // encodedSize reports.
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): CheckUpdateConfigItem {
                    var id: Long? = null
                    var version: Int? = null
                    // forEachTag returns the unknown bytes it collected, and a tag seen twice
                    // keeps its last value.
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> id = ProtoAdapter.INT64.decode(reader)
                            2 -> version = ProtoAdapter.INT32.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return CheckUpdateConfigItem(
                        id = id,
                        version = version,
                        unknownFields = unknownFields
                    )
                }

                // Only the unknown bytes are dropped; id and version pass through as they are.
                override fun redact(value: CheckUpdateConfigItem): CheckUpdateConfigItem {
                    return value.copy(
                        unknownFields = ByteString.EMPTY
                    )
                }
            }
    }

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN
    )
    /**
     * No builder exists; any call throws, and Kotlin callers cannot see this method.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigItem) return false
        return unknownFields == other.unknownFields && id == other.id && version == other.version
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        // The hash is cached in the base class, and 0 means not yet computed. For example, id 1
        // and version 2 give 1·37+2 = 39.
        if (result == 0) {
            result = id.hashCode()
            result = result * 37 + version.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Null fields are left out, so an empty item prints CheckUpdateConfigItem{}.
        if (id != null) result += """id=$id"""
        if (version != null) result += """version=$version"""
        return result.joinToString(prefix = "CheckUpdateConfigItem{", separator = ", ", postfix = "}")
    }

    /**
     * Unknown bytes carry over unless the caller replaces them.
     */
    fun copy(
        id: Long? = this.id,
        version: Int? = this.version,
        unknownFields: ByteString = this.unknownFields
    ): CheckUpdateConfigItem = CheckUpdateConfigItem(id, version, unknownFields)
}
