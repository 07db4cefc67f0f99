/*
 * Single-method callback that delivers an oaid string to the caller.
 */
package com.dormenix.game.box.legendary_assistant.internal.inter

interface OnOAIDListener {
    fun OAIDCallback(oaid: String)
}
