/*
 * Receives download progress as a percent, plus the download's success or failure outcome.
 */
package com.dormenix.game.box.legendary_assistant.internal.inter

interface OnDownloadListener {

    /**
     * 监听进度
     * @param progress
     */
    fun onProgress(progress : Int)

    /**
     * 下载成功
     */
    fun onSuccess()

    /**
     * 下载失败
     */
    fun onFail()

}
