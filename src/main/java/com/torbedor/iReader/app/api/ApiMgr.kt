/*
 * Registry that maps an interface Class to its implementation. get casts the stored value without
 * checking and returns null for types never registered. The init block registers the manager
 * itself under IMgr.
 */
package com.torbedor.iReader.app.api

import com.dj.api.api.IMgr

/**
 * 描述：按接口类型注册和获取实现
 */
object ApiMgr : IMgr {

    private val apis = hashMapOf<Class<*>, Any?>()

    override fun <Api> get(cls: Class<Api>): Api? = apis[cls] as Api?

    override fun <Api> set(cls: Class<Api>, api: Api) {
        apis[cls] = api
    }

    override fun getVersion(): Int = 40001156

    init {
        ApiMgr.set(IMgr::class.java, this)
    }
}
