/*
 * Holds one entry of a check-update answer as a Wire protobuf message that carries its own
 * ProtoAdapter for reading and writing. The four optional fields map to tags 1 to 4. Tags it does
 * not know are kept as raw bytes in unknownFields and written back after the known fields, so a
 * decode and encode round trip keeps them. equals compares the fields together with unknownFields,
 * while hashCode covers only the four fields and is cached in the message's own hash slot. Values
 * are changed through copy, because there is no builder.
 */
package com.heytap.baselib.cloudctrl.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.WireField
import okio.ByteString

/**
 * One config of a check-update answer: its module id, version (a negative version withdraws it),
 * the download URL of its signed package, and its type (1 database, 2 file).
 */
class UpdateConfigItem(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT64")
    val id: Long? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    val version: Int? = null,
    @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    val url: String? = null,
    @field:WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    val configType: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateConfigItem, Nothing>(ADAPTER, unknownFields) {

    /**
     * The builder type is Nothing, so this always throws. Use copy to get a changed item.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is UpdateConfigItem) return false
        // unknownFields takes part, so two items with the same four fields but different unknown
        // bytes are not equal.
        return unknownFields == other.unknownFields && id == other.id && version == other.version &&
            url == other.url && configType == other.configType
    }

    override fun hashCode(): Int {
        var result = super.hashCode
        // Zero means "not yet computed". A hash that really comes out as 0 is recomputed on every
        // call.
        if (result == 0) {
            result = id.hashCode()
            // A null field adds 0. For example, id=1, version=2 and the rest null gives 1, then
            // 39, then 1443, then 53391.
            result = result * 37 + version.hashCode()
            result = result * 37 + url.hashCode()
            result = result * 37 + configType.hashCode()
            super.hashCode = result
        }
        return result
    }

    override fun toString(): String {
        // Only the non-null fields are listed, so an item with all fields null prints
        // "UpdateConfigItem{}".
        val result = mutableListOf<String>()
        if (id != null) result += "id=$id"
        if (version != null) result += "version=$version"
        if (url != null) result += "url=$url"
        if (configType != null) result += "configType=$configType"
        return result.joinToString(prefix = "UpdateConfigItem{", separator = ", ", postfix = "}")
    }

    /**
     * unknownFields is kept unless it is given, so a copy still writes the same unknown bytes.
     */
    fun copy(
        id: Long? = this.id,
        version: Int? = this.version,
        url: String? = this.url,
        configType: Int? = this.configType,
        unknownFields: ByteString = this.unknownFields
    ): UpdateConfigItem = UpdateConfigItem(id, version, url, configType, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<UpdateConfigItem> = object : ProtoAdapter<UpdateConfigItem>(
            FieldEncoding.LENGTH_DELIMITED,
            UpdateConfigItem::class
        ) {
            // A null field adds no bytes, so the size is the tagged known fields plus the raw
            // unknown bytes. It must match what encode writes.
            override fun encodedSize(value: UpdateConfigItem): Int =
                ProtoAdapter.INT64.encodedSizeWithTag(1, value.id) +
                    ProtoAdapter.INT32.encodedSizeWithTag(2, value.version) +
                    ProtoAdapter.STRING.encodedSizeWithTag(3, value.url) +
                    ProtoAdapter.INT32.encodedSizeWithTag(4, value.configType) +
                    value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: UpdateConfigItem) {
                // Null fields are skipped. The known fields are written in tag order, then the
                // unknown bytes are appended unchanged.
                ProtoAdapter.INT64.encodeWithTag(writer, 1, value.id)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.url)
                ProtoAdapter.INT32.encodeWithTag(writer, 4, value.configType)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): UpdateConfigItem {
                var id: Long? = null
                var version: Int? = null
                var url: String? = null
                var configType: Int? = null
                // forEachTag reads tags until the end of the message and returns the bytes that
                // readUnknownField collected. If a tag repeats, the last value wins, and fields
                // that are absent stay null.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> id = ProtoAdapter.INT64.decode(reader)
                        2 -> version = ProtoAdapter.INT32.decode(reader)
                        3 -> url = ProtoAdapter.STRING.decode(reader)
                        4 -> configType = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return UpdateConfigItem(id, version, url, configType, unknownFields)
            }

            // Only the unknown bytes are dropped. No field is marked as redacted, so id, version,
            // url and configType stay as they are.
            override fun redact(value: UpdateConfigItem): UpdateConfigItem = value.copy(unknownFields = ByteString.EMPTY)
        }
    }
}
