/*
 * Keeps one shared Database reference, null until some code assigns it.
 */
package cynozo.logtime

class App {

    companion object {
        @JvmStatic
        var database: Database? = null
    }
}
