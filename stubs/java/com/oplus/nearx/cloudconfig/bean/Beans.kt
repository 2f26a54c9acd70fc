// Stand in for the (name-shrunk) beans of the second vendor cloud-config SDK: a_2 a loaded config
// (type, id, version), b_2 the trace of one config whose g() is its type (1 database, 2 file,
// 3 other), e_2 the parameters of one service method.
package com.oplus.nearx.cloudconfig.bean

class a_2(val configType: Int, val configId: String, val configVersion: Int)

class b_2(val configId: String, private val configType: Int, val configVersion: Int) {
    fun g(): Int = configType
}

class e_2(val configId: String, val methodName: String)
