package com.oplus.sharescreen.data.ortc

import com.oplus.sharescreen.data.ortc.assistance.IAssistance

/**
 * Used while no engine is chosen: every call does nothing.
 */
class DefaultAssistance : IAssistance
