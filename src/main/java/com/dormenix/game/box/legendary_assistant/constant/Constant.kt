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

    // The system property gamebox.url points it at another server, such as a stand-in on this machine.
    val RELEASE_URL: String = System.getProperty("gamebox.url", "https://service.example")

}
