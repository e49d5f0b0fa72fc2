/*
 * A single callback that hands the implementing view a String result when an init step finishes.
 */
package com.priletec.redvoice.ui.attend.view

interface IAttendKqInitView {

    fun onFinish4AttendKqInit(result: String)
}
