package com.zoho.creator.a

/** Animates "Updating", "Updating.", "Updating.." ... in the dashboard's refresh loader until stopped. */
class LoadingTextViewThread(private val textToDisplay: String) : Thread() {
    @Volatile
    private var isRunning = true

    override fun run() {
        var dots = 0
        while (isRunning) {
            CreatorDashboardFragment.fragmentInstance?.setTextToLoading(textToDisplay + ".".repeat(dots))
            dots = (dots + 1) % 4
            try {
                sleep(500)
            } catch (e: InterruptedException) {
                return
            }
        }
    }

    fun stopThread() {
        isRunning = false
        interrupt()
    }
}
