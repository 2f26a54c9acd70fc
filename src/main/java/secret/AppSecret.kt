package secret

/**
 * The secret the request signature is bound to. The system property assistance.appSecret points
 * the app at another server's secret.
 */
object AppSecret {

    @JvmStatic
    fun getAppSecret(packageName: String): String =
        System.getProperty("assistance.appSecret", "your-app-secret-$packageName")
}
