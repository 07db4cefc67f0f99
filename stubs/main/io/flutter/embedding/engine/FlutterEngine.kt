// Stand-in for the Flutter engine (io.flutter, served by no registry): no Dart VM runs; its messenger joins
// the native side to the Flutter side that the start or a test plays.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
