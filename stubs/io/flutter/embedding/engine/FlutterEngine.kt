// Stand-in for Flutter's FlutterEngine: it runs no Dart. It holds the messenger that its plugins talk
// through, and the plugins added to it.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val plugins = Plugins(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor))

    class Plugins(private val binding: FlutterPlugin.FlutterPluginBinding) {
        private val added = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()

        /** Attaches [plugin] to the engine. */
        fun add(plugin: FlutterPlugin) {
            // A second plugin of one class replaces the first and attaches too; Flutter skips it
            // with a warning.
            added[plugin.javaClass] = plugin
            plugin.onAttachedToEngine(binding)
        }

        fun get(pluginClass: Class<out FlutterPlugin>): FlutterPlugin? = added[pluginClass]

        internal fun removeAll() {
            added.values.forEach { it.onDetachedFromEngine(binding) }
            added.clear()
        }
    }

    /** Detaches every plugin. */
    fun destroy() = plugins.removeAll()
}
