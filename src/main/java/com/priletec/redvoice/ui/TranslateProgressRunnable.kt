/*
 * A delayed step that reruns the activity's progress query for the listener's task id.
 */
package com.priletec.redvoice.ui

class TranslateProgressRunnable(private val listener: TranslateProgressListener) : Runnable {

    override fun run() {
        listener.activity.webApiTranslateProgressProgress(listener.taskId)
    }
}
