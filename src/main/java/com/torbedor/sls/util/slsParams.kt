package com.torbedor.sls.util

import com.torbedor.iReader.app.DeviceInfor
import java.util.UUID

/**
 * The fixed fields of the app's logs: this run's session, the log project, the library, the app.
 */
object slsParams {

    private val session = UUID.randomUUID().toString()

    /** One id per run of the app. */
    fun sessionId(): String = session

    fun projectName(): String = "dj_android"

    fun libName(): String = "Android"

    /** The app's id: its package name. */
    fun appId(): String = DeviceInfor.getApkPackageName()
}
