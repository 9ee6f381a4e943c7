package app.res

/**
 * Base URL of the question image server, ending in "/". Set with the system property
 * "server.url"; by default a server on this machine.
 */
object ServerConfig {
    fun url(): String = System.getProperty("server.url", "http://localhost:8080/")!!
}
