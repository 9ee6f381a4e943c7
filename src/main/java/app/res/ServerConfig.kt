package app.res

import java.io.File

/**
 * Base URL of the question image server, ending in "/". Set with the system property
 * "server.url"; by default the stand-in server's pictures on this machine, stubs/server, as a file URL.
 */
object ServerConfig {
    fun url(): String = System.getProperty("server.url") ?: "file://${File("stubs/server").absolutePath}/"
}
