package app.di2

/**
 * App constants: the shared preferences file, where the configuration is read from, the image base URLs
 * used until a configuration names its own, and the web pages shown when the configuration names none.
 */
object AppPreferences {

    const val preferencesName = "talberex_preferences"

    /** The configuration's address; the system property `talberex.configurationUrl` points it elsewhere (tests, the stand-in server). */
    fun getConfigurationUrl(): String =
        System.getProperty("talberex.configurationUrl") ?: "https://api.photoapp.example/configuration"

    fun getImageBaseUrl(): String = "https://api.photoapp.example/images/documents/"

    fun getUserImageBaseUrl(): String = "https://api.photoapp.example/images/users/"

    fun getDefaultUrl(): String = "https://app.example/"

    const val defaultCguaUrl = "https://app.example/cgua"

    const val defaultContactUrl = "https://app.example/contact"

    fun defaultForgotPasswordURL(): String = "https://login.app.example/session/ForgotPassword"

    /** The web client id that Google sign-in asks an id token for. */
    const val webClientId = "000000000000-example.apps.googleusercontent.com"
}
