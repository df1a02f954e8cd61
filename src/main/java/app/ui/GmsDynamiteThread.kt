package app.ui

/**
 * The idle thread whose context class loader getDynamiteClassLoader hands out. It only waits, so the
 * loader set on it stays reachable; an interrupt ends it.
 */
class GmsDynamiteThread(group: ThreadGroup, name: String) : Thread(group, name) {
    override fun run() {
        synchronized(this) {
            while (true) {
                try {
                    (this as Object).wait()
                } catch (e: InterruptedException) {
                    return
                }
            }
        }
    }
}
