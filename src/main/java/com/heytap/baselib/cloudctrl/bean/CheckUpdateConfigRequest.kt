/*
 * Models a protobuf message that holds a repeated list of config items, app, build, device and
 * region details, and a string-to-string map of extra parameters, each bound to a tag by
 * WireField. The companion ADAPTER converts instances to and from protobuf bytes: it sizes and
 * writes fields in tag order, then appends any unknown fields kept from an earlier decode. equals,
 * the cached hashCode and toString all walk the same thirteen declared fields. A new field
 * therefore has to be added to the constructor, copy, equals, hashCode, toString and every adapter
 * method together.
 */
package com.heytap.baselib.cloudctrl.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.WireField
import com.squareup.wire.internal.redactElements

import okio.ByteString

/**
 * Every field except custom_params has a default, so callers must always pass custom_params, even
 * as an empty map; unknownFields holds raw bytes for tags this class does not recognise.
 */
class CheckUpdateConfigRequest(
  @field:WireField(tag = 1, adapter = "com.heytap.baselib.cloudctrl.bean.CheckUpdateConfigItem#ADAPTER", label = WireField.Label.REPEATED)
  val item_list: List<CheckUpdateConfigItem> = emptyList(),
  @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  val package_name: String? = null,
  @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  val version_code: Int? = null,
  @field:WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  val build_number: String? = null,
  @field:WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  val channel_id: String? = null,
  @field:WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  val platform_brand: String? = null,
  @field:WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  val platform_os_version: String? = null,
  @field:WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  val platform_android_version: Int? = null,
  @field:WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  val model: String? = null,
  @field:WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#INT64")
  val productId: Long? = null,
  @field:WireField(tag = 11, adapter = "com.squareup.wire.ProtoAdapter#STRING")
  val region_code: String? = null,
  @field:WireField(tag = 12, adapter = "com.squareup.wire.ProtoAdapter#INT32")
  val adg_model: Int? = null,
  @field:WireField(tag = 13, keyAdapter = "com.squareup.wire.ProtoAdapter#STRING", adapter = "com.squareup.wire.ProtoAdapter#STRING")
  val custom_params: Map<String, String>,
  unknownFields: ByteString = ByteString. EMPTY
) : Message<CheckUpdateConfigRequest, Nothing>(ADAPTER, unknownFields){
  // Hidden from Kotlin and typed Nothing because the message has no builder; any caller that still
  // reaches it gets an AssertionError instead of a builder.
  @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
  override fun newBuilder(): Nothing {
    throw AssertionError()
    }

  // Each parameter defaults to the current value, so copy(model = "x") changes only model and
  // carries over unknownFields too; ADAPTER.redact depends on this.
  fun copy(item_list: List<CheckUpdateConfigItem> = this. item_list, package_name: String? = this. package_name, version_code: Int? = this. version_code, build_number: String? = this. build_number, channel_id: String? = this. channel_id, platform_brand: String? = this. platform_brand, platform_os_version: String? = this. platform_os_version, platform_android_version: Int? = this. platform_android_version, model: String? = this. model, productId: Long? = this. productId, region_code: String? = this. region_code, adg_model: Int? = this. adg_model, custom_params: Map<String, String> = this. custom_params, unknownFields: ByteString = this.unknownFields) = CheckUpdateConfigRequest(item_list, package_name, version_code, build_number, channel_id, platform_brand, platform_os_version, platform_android_version, model, productId, region_code, adg_model, custom_params, unknownFields)
    override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is CheckUpdateConfigRequest) return false
    // unknownFields take part in equality, so two messages with identical declared fields but
    // different unrecognised bytes are not equal.
    return unknownFields == other. unknownFields &&
            item_list == other. item_list &&
            package_name == other. package_name &&
            version_code == other. version_code &&
            build_number == other. build_number &&
            channel_id == other. channel_id &&
            platform_brand == other. platform_brand &&
            platform_os_version == other. platform_os_version &&
            platform_android_version == other. platform_android_version &&
            model == other. model &&
            productId == other. productId &&
            region_code == other. region_code &&
            adg_model == other. adg_model &&
            custom_params == other. custom_params
    }

    // The result is stored in the inherited hashCode field, and 0 means not yet computed. A
    // message whose real hash is 0 is recomputed on every call, which gives the same value each
    // time.
    override fun hashCode(): Int{
    var result = hashCode
    if (result == 0) {
      result = item_list. hashCode()
      // A null field hashes to 0 here, so with package_name null the step is item_list hash times
      // 37 plus 0; Int overflow simply wraps, and unknownFields never feed the hash.
      result = result * 37 + package_name. hashCode()
      result = result * 37 + version_code. hashCode()
      result = result * 37 + build_number. hashCode()
      result = result * 37 + channel_id. hashCode()
      result = result * 37 + platform_brand. hashCode()
      result = result * 37 + platform_os_version. hashCode()
      result = result * 37 + platform_android_version. hashCode()
      result = result * 37 + model. hashCode()
      result = result * 37 + productId. hashCode()
      result = result * 37 + region_code. hashCode()
      result = result * 37 + adg_model. hashCode()
      result = result * 37 + custom_params. hashCode()
      hashCode = result
    }
    return result
    }

    // Null fields and empty collections are skipped rather than printed as null or [], and
    // unknownFields are never shown.
    override fun toString(): String{
    val result = mutableListOf<String>()
    if (item_list. isNotEmpty()) result += """item_list=$item_list"""
    if (package_name != null) result += """package_name=$package_name"""
    if (version_code != null) result += """version_code=$version_code"""
    if (build_number != null) result += """build_number=$build_number"""
    if (channel_id != null) result += """channel_id=$channel_id"""
    if (platform_brand != null) result += """platform_brand=$platform_brand"""
    if (platform_os_version != null) result += """platform_os_version=$platform_os_version"""
    if (platform_android_version != null) result += """platform_android_version=$platform_android_version"""
    if (model != null) result += """model=$model"""
    if (productId != null) result += """productId=$productId"""
    if (region_code != null) result += """region_code=$region_code"""
    if (adg_model != null) result += """adg_model=$adg_model"""
    if (custom_params. isNotEmpty()) result += """custom_params=$custom_params"""
    // For package_name "a", version_code 3 and everything else empty, this gives
    // CheckUpdateConfigRequest{package_name=a, version_code=3}.
    return result. joinToString(prefix = "CheckUpdateConfigRequest{", separator = ", ", postfix = "}")
    }

    companion object{
    /**
     * JvmField exposes ADAPTER as a plain static field so Java code and the base Message
     * constructor can reach it directly; LENGTH_DELIMITED is how the whole message is framed when
     * it is nested in another.
     */
    @JvmField
    val ADAPTER : ProtoAdapter<CheckUpdateConfigRequest> = object : ProtoAdapter<CheckUpdateConfigRequest>(
      FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigRequest :: class) {
      // A map field goes on the wire as one tag-13 entry per key, each with a string key and
      // string value, so a single shared map adapter does both sizing and writing.
      private val custom_paramsAdapter: ProtoAdapter<Map<String, String>> = ProtoAdapter. newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)

      // Must add up exactly the bytes that encode writes. A null or empty field contributes 0, and
      // unknownFields count in full because encode writes them back unchanged.
      override fun encodedSize(value: CheckUpdateConfigRequest): Int {
        var size = value. unknownFields. size
        size += CheckUpdateConfigItem.ADAPTER. asRepeated(). encodedSizeWithTag(1, value. item_list)
        size += ProtoAdapter.STRING. encodedSizeWithTag(2, value. package_name)
        size += ProtoAdapter.INT32. encodedSizeWithTag(3, value. version_code)
        size += ProtoAdapter.STRING. encodedSizeWithTag(4, value. build_number)
        size += ProtoAdapter.STRING. encodedSizeWithTag(5, value. channel_id)
        size += ProtoAdapter.STRING. encodedSizeWithTag(6, value. platform_brand)
        size += ProtoAdapter.STRING. encodedSizeWithTag(7, value. platform_os_version)
        size += ProtoAdapter.INT32. encodedSizeWithTag(8, value. platform_android_version)
        size += ProtoAdapter.STRING. encodedSizeWithTag(9, value. model)
        size += ProtoAdapter.INT64. encodedSizeWithTag(10, value. productId)
        size += ProtoAdapter.STRING. encodedSizeWithTag(11, value. region_code)
        size += ProtoAdapter.INT32. encodedSizeWithTag(12, value. adg_model)
        size += custom_paramsAdapter. encodedSizeWithTag(13, value. custom_params)
        return size
        }

      // Fields go out in ascending tag order and null or empty fields write nothing. Keep this
      // order and the set of fields in step with encodedSize, or the length prefix of an enclosing
      // message will not match the bytes.
      override fun encode(writer: ProtoWriter, value: CheckUpdateConfigRequest) {
        CheckUpdateConfigItem.ADAPTER. asRepeated(). encodeWithTag(writer, 1, value. item_list)
        ProtoAdapter.STRING. encodeWithTag(writer, 2, value. package_name)
        ProtoAdapter.INT32. encodeWithTag(writer, 3, value. version_code)
        ProtoAdapter.STRING. encodeWithTag(writer, 4, value. build_number)
        ProtoAdapter.STRING. encodeWithTag(writer, 5, value. channel_id)
        ProtoAdapter.STRING. encodeWithTag(writer, 6, value. platform_brand)
        ProtoAdapter.STRING. encodeWithTag(writer, 7, value. platform_os_version)
        ProtoAdapter.INT32. encodeWithTag(writer, 8, value. platform_android_version)
        ProtoAdapter.STRING. encodeWithTag(writer, 9, value. model)
        ProtoAdapter.INT64. encodeWithTag(writer, 10, value. productId)
        ProtoAdapter.STRING. encodeWithTag(writer, 11, value. region_code)
        ProtoAdapter.INT32. encodeWithTag(writer, 12, value. adg_model)
        custom_paramsAdapter. encodeWithTag(writer, 13, value. custom_params)
        // Unrecognised bytes go last, so a message decoded and then re-encoded keeps fields that
        // this class does not declare.
        writer. writeBytes(value. unknownFields)
        }

      // Any tag that never appears leaves its local null, or empty for item_list and
      // custom_params. For a scalar that appears more than once, the last value read wins.
      override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
        val item_list = mutableListOf<CheckUpdateConfigItem>()
        val custom_params = mutableMapOf<String, String>()
        // The token from beginMessage marks where this message starts, and
        // endMessageAndGetUnknownFields needs it to collect the skipped bytes and close the
        // message.
        val token = reader. beginMessage()
        var package_name: String? = null
        var version_code: Int? = null
        var build_number: String? = null
        var channel_id: String? = null
        var platform_brand: String? = null
        var platform_os_version: String? = null
        var platform_android_version: Int? = null
        var model: String? = null
        var productId: Long? = null
        var region_code: String? = null
        var adg_model: Int? = null
        // nextTag returns -1 at the end of this message; until then each tag is dispatched once,
        // and decoding a tag consumes its value from the reader.
        while (true) {
          when (val tag = reader. nextTag()) {
            // Each tag-1 occurrence holds one element, so elements are appended in wire order
            // instead of replacing earlier ones.
            1 -> item_list. add(CheckUpdateConfigItem. ADAPTER. decode(reader))
            2 -> package_name = ProtoAdapter.STRING. decode(reader)
            3 -> version_code = ProtoAdapter.INT32. decode(reader)
            4 -> build_number = ProtoAdapter.STRING. decode(reader)
            5 -> channel_id = ProtoAdapter.STRING. decode(reader)
            6 -> platform_brand = ProtoAdapter.STRING. decode(reader)
            7 -> platform_os_version = ProtoAdapter.STRING. decode(reader)
            8 -> platform_android_version = ProtoAdapter.INT32. decode(reader)
            9 -> model = ProtoAdapter.STRING. decode(reader)
            10 -> productId = ProtoAdapter.INT64. decode(reader)
            11 -> region_code = ProtoAdapter.STRING. decode(reader)
            12 -> adg_model = ProtoAdapter.INT32. decode(reader)
            // Each tag-13 occurrence decodes to a one-entry map that is merged in. If a key
            // repeats, the later value overwrites the earlier one, so two entries with key "k"
            // leave only the second.
            13 -> custom_params. putAll(custom_paramsAdapter. decode(reader))
            -1 -> break
            else -> reader. readUnknownField(tag)
            }
          }
        // Unknown fields must be collected after the loop ends, because only then have all skipped
        // tags been read.
        return CheckUpdateConfigRequest(
          item_list = item_list,
          package_name = package_name,
          version_code = version_code,
          build_number = build_number,
          channel_id = channel_id,
          platform_brand = platform_brand,
          platform_os_version = platform_os_version,
          platform_android_version = platform_android_version,
          model = model,
          productId = productId,
          region_code = region_code,
          adg_model = adg_model,
          custom_params = custom_params,
          unknownFields = reader. endMessageAndGetUnknownFields(token)
        )
        }

      // Redaction keeps every scalar and custom_params unchanged, redacts each item through its
      // own adapter, and drops unknownFields because their contents cannot be inspected.
      override fun redact(value: CheckUpdateConfigRequest): CheckUpdateConfigRequest = value. copy(
        item_list = value. item_list. redactElements(CheckUpdateConfigItem. ADAPTER),
        unknownFields = ByteString. EMPTY
      )
    }
    }
  }
