/*
 * Wraps one mutable retry status flag, false unless set.
 */
package com.heytap.common.bean

class QUIC_RETRY(var isRetryStatus: Boolean = false)
