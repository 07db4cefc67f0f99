/*
 * Mutable event holding a package name and code, defaulting to empty and -1.
 */
package com.dormenix.game.box.legendary_assistant.data.event

class PackageChangeEvent {
    var packageName : String = ""
    var code : Int = -1
}
