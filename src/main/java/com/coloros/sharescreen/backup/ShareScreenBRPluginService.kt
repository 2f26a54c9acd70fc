/*
 * Registers the backup SDK's plugin service for this app without adding behavior.
 */
package com.coloros.sharescreen.backup

import com.oplus.backup.sdk.component.BRPluginService

class ShareScreenBRPluginService : BRPluginService()
