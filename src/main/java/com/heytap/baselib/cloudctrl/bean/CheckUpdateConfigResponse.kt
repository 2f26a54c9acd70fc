/*
 * A protobuf message, built on the Wire runtime, for a config update check reply: an optional
 * error code, a repeated list of UpdateConfigItem entries, an optional product id and an optional
 * product max version. The companion ADAPTER writes fields 1 to 4 in tag order and then the raw
 * unknown bytes. Decoding collects every tag 2 entry into a list and keeps unrecognised tags, so
 * they survive a decode and re-encode round trip. equals, hashCode and copy cover all four fields,
 * and toString skips null or empty ones. Kotlin callers change values through copy, because there
 * is no builder.
 */
package com.heytap.baselib.cloudctrl.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.WireField
import com.squareup.wire.internal.redactElements

import kotlin.DeprecationLevel

import okio.ByteString

class CheckUpdateConfigResponse(
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    val error_code: Int? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.heytap.baselib.cloudctrl.bean.UpdateConfigItem#ADAPTER",
        label = WireField.Label.REPEATED
    )
    val item_list: List<UpdateConfigItem> = emptyList(),
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    val product_id: Long? = null,
    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    val product_max_version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * The builder type is Nothing, so this can only throw; use copy to derive a changed instance.
   */
  @Deprecated(level = DeprecationLevel.HIDDEN, message = "Shouldn't be used in Kotlin")
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is CheckUpdateConfigResponse) return false
    // unknownFields counts for equality but not for hashCode. Equal objects still get equal
    // hashes, because the hash only reads fields that equals also compares.
    return unknownFields == other.unknownFields
        && error_code == other.error_code
        && item_list == other.item_list
        && product_id == other.product_id
        && product_max_version == other.product_max_version
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed. If the
    // computed result really is 0, it is recomputed on every call.
    var result = hashCode
    if (result == 0) {
      result = error_code?.hashCode() ?: 0
      result = result * 37 + item_list.hashCode()
      result = result * 37 + (product_id?.hashCode() ?: 0)
      result = result * 37 + (product_max_version?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    if (error_code != null) result += """error_code=$error_code"""
    // An empty list is left out, so an instance with every field unset prints
    // CheckUpdateConfigResponse{}.
    if (item_list.isNotEmpty()) result += """item_list=$item_list"""
    if (product_id != null) result += """product_id=$product_id"""
    if (product_max_version != null) result += """product_max_version=$product_max_version"""
    return result.joinToString(prefix = "CheckUpdateConfigResponse{", separator = ", ", postfix =
        "}")
  }

  fun copy(
    error_code: Int? = this.error_code,
    item_list: List<UpdateConfigItem> = this.item_list,
    product_id: Long? = this.product_id,
    product_max_version: Int? = this.product_max_version,
    unknownFields: ByteString = this.unknownFields
  ): CheckUpdateConfigResponse = CheckUpdateConfigResponse(error_code, item_list, product_id,
      product_max_version, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> = object :
        ProtoAdapter<CheckUpdateConfigResponse>(
      FieldEncoding.LENGTH_DELIMITED, 
      CheckUpdateConfigResponse::class
    ) {
      // Wire sizes a null field as 0 bytes, so absent fields add nothing. This sum must match
      // exactly what encode writes, unknown bytes included.
      override fun encodedSize(value: CheckUpdateConfigResponse): Int = ProtoAdapter.INT32.encodedSizeWithTag(1, 
          value.error_code) +
          UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.item_list) +
          ProtoAdapter.INT64.encodedSizeWithTag(3, value.product_id) +
          ProtoAdapter.INT32.encodedSizeWithTag(4, value.product_max_version) +
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.error_code)
        UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.item_list)
        ProtoAdapter.INT64.encodeWithTag(writer, 3, value.product_id)
        ProtoAdapter.INT32.encodeWithTag(writer, 4, value.product_max_version)
        // Unknown fields go last, after all known tags, which keeps data from newer schemas
        // intact.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
        var error_code: Int? = null
        val item_list = mutableListOf<UpdateConfigItem>()
        var product_id: Long? = null
        var product_max_version: Int? = null
        // forEachTag gathers whatever readUnknownField consumes and returns it as the
        // unknownFields bytes.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // For the single-value tags 1, 3 and 4, a repeated occurrence overwrites the earlier
            // one, so the last value read wins.
            1 -> error_code = ProtoAdapter.INT32.decode(reader)
            // Each tag 2 occurrence appends one decoded item, so duplicates are kept and the wire
            // order is preserved.
            2 -> item_list.add(UpdateConfigItem.ADAPTER.decode(reader))
            3 -> product_id = ProtoAdapter.INT64.decode(reader)
            4 -> product_max_version = ProtoAdapter.INT32.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return CheckUpdateConfigResponse(
          error_code = error_code,
          item_list = item_list,
          product_id = product_id,
          product_max_version = product_max_version,
          unknownFields = unknownFields
        )
      }

      // Redaction keeps error_code, product_id and product_max_version unchanged. It redacts each
      // item through its own adapter and drops the unknown bytes.
      override fun redact(value: CheckUpdateConfigResponse): CheckUpdateConfigResponse = value.copy(
        item_list = value.item_list.redactElements(UpdateConfigItem.ADAPTER),
        unknownFields = ByteString.EMPTY
      )
    }
  }
}
