/*
 * Formats phone numbers for input and display. groupWithSpaces drops a leading +86 and rebuilds
 * the text with spaces at fixed result lengths. The other helpers remove spaces before formatting
 * or stripping. isValidFormat checks spaced input against a fixed pattern.
 */
package com.coloros.sharescreen.common.utils

import android.telephony.PhoneNumberUtils
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

/**
 * tool to format phone number
 */
object PhoneNumberFormatter {
    /**
     * Positions are measured on the built result, including spaces already inserted, which gives
     * 3-4-rest grouping.
     */
    private val groupSizes = arrayOf(3, 8) // 格式分割点

    // 示例：传入号码，自动添加两个空格
    @JvmStatic
    fun groupWithSpaces(phoneNumber: String): String {
        val result = StringBuilder()
        var phoneNumText = phoneNumber
        if (phoneNumText.startsWith("+86")) {
            // Only the "+86" prefix with no space is removed here; stripCountryCode removes spaces
            // first.
            phoneNumText = phoneNumText.substring(3) // 去掉 "+86"
        }
        var i = 0
        while (i < phoneNumText.length) {
            if (phoneNumText[i] == ' ') {
                // A trailing space trims trailing spaces from the result: "138 " builds "138 " and
                // then ends as "138".
                if (i == phoneNumText.length - 1) {
                    // 最后一个输入是空格
                    result.replace(result.trimEnd().length, result.length, "")
                }
                // 遇到空格时，不进行任何操作，跳过该空格
            } else {
                result.append(phoneNumText[i])

                // 检查当前长度是否需要插入空格(非有效字符个数)
                if (groupSizes.contains(result.length) && i != phoneNumText.length - 1) {
                    result.insert(result.length, ' ')
                }
            }
            i++
        }
        return result.toString()
    }

    // 格式化显示：去掉空格，然后格式化
    @JvmStatic
    fun formatNumber(numbers: String): String {
        val pureNumber = removeSpaces(numbers)
        // 格式化电话号码
        return PhoneNumberUtils.formatNumber(pureNumber, null, "CN")
    }

    // 去掉 +86 和删除输入的空格，得到所有数字
    @JvmStatic
    fun stripCountryCode(phoneNo: String): String {
        var phoneNumText = phoneNo
        // 去掉 +86  和 删除空格
        phoneNumText = removeSpaces(phoneNumText)
        if (phoneNumText.startsWith("+86")) {
            // Since spaces are removed first, "+86 138" becomes "138".
            return phoneNumText.substring(3)
        }
        return phoneNumText
    }

    // 校验格式
    @JvmStatic
    fun isValidFormat(s: String): Boolean {
        // Accepts 1-3 digits, 3 digits and 1-3 digits, or 3, 3 and 1-4 digits, with single spaces
        // between groups.
        val regex = "^(\\d{1,3}|\\d{3} \\d{1,3}|\\d{3} \\d{3} \\d{1,4})$"
        return Pattern.matches(regex, s)
    }

    @JvmStatic
    fun removeSpaces(numbers: String): String {
        return numbers.replace(" ", "")
    }
}
