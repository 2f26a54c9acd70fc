package com.oplus.sharescreen.domain.entities.datatransfer

/**
 * A typed message carried over the data channel between the two sides.
 */
sealed class TransferData
