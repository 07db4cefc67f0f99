package com.dormenix.game.box.legendary_assistant.constant

/**
 * 常量控制类
 */

object Constant {

    /*
     * 包名-通知界面刷新状态
     * */
    const val BUS_KEY_PACKAGE_CHANGE = "package_change"



    /*
     * 接口全局参数
     * */

    val RELEASE_URL = "https://service.example"

}
