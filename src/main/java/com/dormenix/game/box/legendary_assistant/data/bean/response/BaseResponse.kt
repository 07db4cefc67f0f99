/*
 * Open base giving every reply type one writable ret code, zero until set.
 */
package com.dormenix.game.box.legendary_assistant.data.bean.response

/**
 * 接口返回基类，ret 为服务端返回码
 */
open class BaseResponse {
    var ret: Int = 0
}
