/*
 * Bridges the plugin's maps to Flutter's event stream: onListen keeps the sink, send2flutter posts
 * each map to the main looper and hands it to that sink there, and cancelling sends an error event
 * on it.
 */
package com.melnovel.watch.melnovel_watch_flutter_plugin

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.EventChannel

object EventStreamHandler : EventChannel.StreamHandler {
    fun send2flutter(hmap:HashMap<String,Any>){
        // EventSink must be called on the main thread, so each send is posted to the main looper.
        Handler(Looper.getMainLooper()).post(Runnable {
            println("Devon --- send2flutter -- start --info: $hmap ----thread:${Thread.currentThread().name}")
            // The sink is read only when the post runs, so listening before then is enough.
            this._sink.success(
                hmap
            )
            println("Devon --- send2flutter -- end --info: $hmap ----thread:${Thread.currentThread().name}")

        })
    }
    /**
     * Set only in onListen; sending before Flutter listens throws.
     */
    private lateinit var _sink: EventChannel.EventSink
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        _sink = events!!
    }
    override fun onCancel(arguments: Any?) {
        _sink.error("500", "错误了", "")
    }
}
