package stats

data class ShareInAppData(
    var sharedAppPackageName: String = "",
    var sharedAppName: String = "",
    var sharedAppPid: Int = -1,
    var shareInAppUid: Int = -1,
    var shareInAppDisplayId: Int = -1,
    var rotation: Int = 0
) {
    /**
     * Restores the constructor defaults: empty strings, -1 for pid, uid and display id, rotation 0.
     */
    fun reset() {
        sharedAppPackageName = ""
        sharedAppName = ""
        sharedAppPid = -1
        shareInAppUid = -1
        shareInAppDisplayId = -1
        rotation = 0
    }
}
