/*
 * Looks up contacts in the Android contacts provider by phone number or contact URI, and builds
 * display names, letter avatars and photo bitmaps. getContactInfo, both queryContactByNumber
 * methods and queryContactByUri query with the same three-column projection and share
 * parseContact, which reads only the first row. parseContact returns null for a row that has no
 * phone number. splitPhoneNumbers and formatPhoneNumber produce the number variants that
 * getContactInfo matches against. Each query method closes its cursor in a finally block and logs
 * query errors, returning null instead of throwing.
 */
package com.coloros.sharescreen.common.utils

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils

import androidx.annotation.VisibleForTesting

import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.extensions.isPermissionGranted
import com.coloros.sharescreen.common.extensions.trimAll

import avatar.LetterDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import stats.Contact

/**
 * 通讯录 Util 类
 */
object ContactsUtil {

    private const val TAG = "ContactsUtil"

    /**
     * 从游标中解析联系人信息
     * @param cursor 包含联系人数据的游标
     * @return 解析得到的联系人对象，如果未找到或解析失败则返回null
     */
    @JvmStatic
    private fun parseContact(cursor: Cursor?): Contact? {
        // A null or empty cursor leaves the result null. A column missing from the projection
        // gives index -1, and its fields are skipped.
        var contact: Contact? = null
        if (cursor != null && cursor.moveToFirst()) {
            contact = Contact()
            // 获取列索引和值
            val phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            val nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
            val photoColumn = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)
            if (phoneColumn >= 0) {
                val phoneNumber: String = cursor.getString(phoneColumn)
                contact.phoneNumber = phoneNumber
                // inDialBook is set only when the number column is in the projection.
                contact.inDialBook = true
            }
            if (nameColumn >= 0) {
                val contactName: String = cursor.getString(nameColumn)
                contact.contactName = contactName
            }
            // 设置联系人ID
            if (photoColumn >= 0) {
                val contactId: Long = cursor.getLong(photoColumn)
                // The photo URI is the contact's own URI with the ID appended, so ID 42 gives the
                // Contacts content URI ending in /42. getContactPhoto later reads PHOTO_URI from
                // that URI.
                val photoUri =
                    ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, contactId)
                contact.photoUri = photoUri
                contact.contactId = contactId
            }
            // A row without a usable phone number counts as no match, even when the name and ID
            // were read.
            if (contact.phoneNumber.isNullOrBlank()) contact = null
        }
        return contact
    }

    /**
     * Shows the name when it has non-blank text. Otherwise it shows the number with trimAll
     * applied. When both are null or blank, it shows the strange_number string.
     */
    fun getDisplayName(context: Context, name: String?, phoneNo: String?): String {
        return if (name.isNullOrBlank()) {
            if (phoneNo.isNullOrBlank()) {
                context.getString(R.string.strange_number)
            } else {
                phoneNo.trimAll()
            }
        } else name
    }

    /**
     * 创建字母头像Drawable
     * @param context 应用上下文
     * @param displayName 显示的名字(用于头像显示)
     * @param identifier 联系人标识(用于确定头像颜色)
     * @return LetterDrawable对象
     */
    @JvmStatic
    fun createLetterDrawable(context: Context, displayName: String, identifier: String): Drawable {
        val drawable = LetterDrawable(context.resources)
        drawable.setDisplayName(displayName, identifier)
        return drawable
    }

    /**
     * 获取联系人信息
     * @param context 应用上下文
     * @param phoneNo 电话号码
     * @return 联系人对象，如果未找到则返回null
     */
    suspend fun getContactInfo(context: Context, phoneNo: String): Contact? {
        return withContext(Dispatchers.IO) {
            val logMsg = StringBuilder().apply {
                // The number is masked before it is written to the log.
                append("getContactInfo = ").append(LogUtil.maskMobile(phoneNo))
                append(" ")
            }
            LogUtil.debug(TAG, logMsg.toString())
            var cursor: Cursor? = null
            val projection = arrayOf(
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Data.CONTACT_ID
            )

            try {
                // 分割号码以处理不同格式
                val splitNumbers = splitPhoneNumbers(phoneNo)

                // Matches NUMBER exactly against the four variants from splitPhoneNumbers, one per
                // placeholder. A contact stored as "12345678901", "+8612345678901", "+86 123 4567
                // 8901" or "123 4567 8901" is found. The block's value is either parseContact's
                // result or null from the catch, and the cursor is closed after that value is
                // produced.
                cursor = context.contentResolver?.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    "${ContactsContract.CommonDataKinds.Phone.NUMBER} = ? OR " +
                            "${ContactsContract.CommonDataKinds.Phone.NUMBER} = ? OR " +
                            "${ContactsContract.CommonDataKinds.Phone.NUMBER} = ? OR " +
                            "${ContactsContract.CommonDataKinds.Phone.NUMBER} = ? ",
                    splitNumbers, null
                )

                // 使用统一的解析逻辑
                parseContact(cursor)
            } catch (e: Exception) {
                LogUtil.error(TAG, "getContactInfo() Exception: $e")
                null
            } finally {
                cursor?.close()
            }
        }
    }

    /**
     * 分割电话号码，处理不同的电话号码格式
     * @param phoneNo 原始电话号码
     * @return 包含不同格式电话号码的数组
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun splitPhoneNumbers(phoneNo: String): Array<String?> {
        // An empty number still yields four entries, so the four-placeholder selection in
        // getContactInfo gets all of its arguments.
        if (phoneNo.isEmpty()) {
            return arrayOf("", "", "", "")
        }
        var originNo: String = phoneNo
        var noWithPrefix: String = phoneNo
        // Adds the +86 prefix or strips it, so both forms are available whichever one the caller
        // passed.
        if (!phoneNo.startsWith("+86")) {
            noWithPrefix = "+86$phoneNo"
        } else {
            originNo = phoneNo.substring(3)
        }
        val no86 = originNo.replace(" ", "")
        val no86Space: String = noWithPrefix.replace(" ", "")
        val noOspace: String = formatPhoneNumber(no86)
        // A non-empty result from formatPhoneNumber begins with "+86 ", so dropping four
        // characters leaves the spaced local form. For example, "12345678901" gives "12345678901",
        // "+8612345678901", "+86 123 4567 8901" and "123 4567 8901".
        val lastNo = noOspace.substring(4)
        return arrayOf(no86, no86Space, noOspace, lastNo)
    }

    /**
     * 格式化电话号码为标准格式: +86 xxx xxxx xxxx
     * @param phoneNo 原始电话号码
     * @return 格式化后的电话号码
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun formatPhoneNumber(phoneNo: String): String {
        if (phoneNo.isEmpty()) {
            return ""
        }
        // Spaces are removed first, so input that is already spaced gets regrouped the same way.
        var workingPhoneNo: String = phoneNo.replace(" ", "")
        var result: String = workingPhoneNo
        if (workingPhoneNo.startsWith("+86")) {
            workingPhoneNo = workingPhoneNo.substring(3)
        } else {
            result = "+86 $workingPhoneNo"
        }
        // Only an 11-digit local part is grouped 3-4-4. Other lengths keep the digits unspaced:
        // "12345" becomes "+86 12345", while "+8612345" stays "+8612345".
        if (workingPhoneNo.length == 11) {
            val areaCode = workingPhoneNo.substring(0, 3)
            val middlePart = workingPhoneNo.substring(3, 7)
            val endPart = workingPhoneNo.substring(7)
            result = "+86 $areaCode $middlePart $endPart"
        }
        return result
    }

    /**
     * Blank or non-digit input returns null without any query. Any exception from the lookup is
     * logged and returned as null.
     */
    fun getContactByNumber(context: Context, numbers: String): Contact? {
        // isDigitsOnly rejects "+", spaces and dashes. The digits are looked up as given, so
        // leading zeros are kept.
        return if (numbers.isBlank() || !TextUtils.isDigitsOnly(numbers)) {
            LogUtil.info(TAG, "empty number or not numeric!")
            null
        } else try {
            queryContactByNumber(context, numbers)
        } catch (e: Exception) {
            LogUtil.info(TAG, "getContactByNumberInner() Exception: $e")
            null
        }
    }

    /**
     * Converting the Long to text drops leading zeros, so a stored number that begins with 0 is
     * not matched through this overload.
     */
    fun queryContactByNumber(context: Context, number: Long): Contact? =
        queryContactByNumber(context, number.toString())

    private fun queryContactByNumber(context: Context, number: String): Contact? {
        var contactId: Contact? = null
        // Without READ_CONTACTS the method returns null before any query is made.
        val hasPermission = context.isPermissionGranted(Manifest.permission.READ_CONTACTS)
        if (!hasPermission) {
            LogUtil.info(TAG, "no permission to read contact!")
            return contactId
        }
        var cursor: Cursor? = null
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Data.CONTACT_ID
        )
        try {
            // Unlike getContactInfo, this matches the number exactly as given, with no +86 or
            // spacing variants.
            cursor = context.contentResolver?.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                "${ContactsContract.CommonDataKinds.Phone.NUMBER}=?",
                arrayOf(
                    number.toString()
                ), null
            )
            contactId = parseContact(cursor)
        } catch (e: Exception) {
            LogUtil.error(TAG, "getContactByNumberInner() Exception: $e")
        } finally {
            cursor?.close()
        }
        return contactId
    }

    /**
     * Passing checkPermission = false skips the READ_CONTACTS check, for callers that handle it
     * themselves. A null uri, an empty result or a null PHOTO_URI all give null.
     */
    fun getContactPhoto(context: Context, uri: Uri?, checkPermission: Boolean = true): Bitmap? {
        if (checkPermission) {
            val hasPermission = context.isPermissionGranted(Manifest.permission.READ_CONTACTS)
            if (!hasPermission) {
                LogUtil.info(TAG, "get contact photo, contactUri is null!")
                return null
            }
        }
        var cursor: Cursor? = null
        var bitmap: Bitmap? = null
        try {
            cursor = uri?.let {
                // A null projection requests all columns, so PHOTO_URI can be read from the row.
                context.contentResolver?.query(it, null, null, null, null)
            }
            if (cursor?.moveToFirst() == true) {
                val photoColumn = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)
                if (cursor.getString(photoColumn) != null) {
                    val photoUri = Uri.parse(cursor.getString(photoColumn))
                    // use closes the stream once decoding ends. The bitmap stays null if
                    // decodeStream returns null.
                    context.contentResolver?.openInputStream(photoUri)?.use { inputStream ->
                        bitmap = BitmapFactory.decodeStream(inputStream)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.error(TAG, "getContactByNumberInner() Exception: $e")
        } finally {
            cursor?.close()
        }
        return bitmap
    }

    /**
     * 根据URI查询联系人
     * @param context 应用上下文
     * @param contactUri 联系人URI
     * @return 联系人对象，如果未找到则返回null
     */
    suspend fun queryContactByUri(context: Context, contactUri: Uri): Contact? {
        // Runs the query on the IO dispatcher. The uri must yield rows that carry a phone number,
        // because parseContact returns null otherwise.
        return withContext(Dispatchers.IO) {
            var cursor: Cursor? = null
            val contactInfoProjection = arrayOf(
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Data.CONTACT_ID
            )

            try {
                cursor = context.contentResolver?.query(
                    contactUri,
                    contactInfoProjection,
                    null,
                    null,
                    null
                )

                // 使用统一的解析逻辑
                parseContact(cursor)
            } catch (e: Exception) {
                LogUtil.logException(TAG, e)
                null
            } finally {
                cursor?.close()
            }
        }
    }
}
