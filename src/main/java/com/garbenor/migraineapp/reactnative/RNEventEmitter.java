/*
 * Sends named events to JavaScript through React Native's device event emitter. Each event name is
 * built as the topic, a dot and the event, so topic MenuScreen with event onLogout becomes
 * MenuScreen.onLogout. The overloads either take a React context or look one up from the
 * application context, and every path returns without emitting when no context is available.
 */
package com.garbenor.migraineapp.reactnative;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.extensions.ContextExtensionsKt;

public abstract class RNEventEmitter {
  public static void emit(ReactContext ctx, String topic, String event) {
    // Without a context there is no JS module to reach, so the event is dropped.
    if (ctx == null) return;
    ctx
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(topic + "." + event, null);
  }

  public static void emit(
      @Nullable ReactContext ctx,
      String topic,
      String event,
      @Nullable Object params) {
    if (ctx == null) return;
    DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = ctx.getJSModule(
      DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    if (params != null) params.toString();
    eventEmitter.emit(topic + "." + event, params);
  }

  public static void emit(String topic, String event, @Nullable Object params) {
    // Used by callers that hold no React context; nothing is sent while none can be found.
    ReactContext context = ContextExtensionsKt.reactContextOrNull(MainApplication.requireStaticContext());
    if(context == null) return;
    DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = context.getJSModule(
      DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    if (params != null) params.toString();
   eventEmitter.emit(topic + "." + event, params);
  }

  public static void emitButtonClick(ReactContext ctx, String topic, String buttonName) {
    // A buttonName of save becomes the event save_clicked, sent as topic.save_clicked.
    emit(ctx, topic, buttonName + "_clicked");
  }

  public static void emitWillAppear(ReactContext ctx, String topic) {
    emit(ctx, topic, "willAppear");
  }

  public static void emitMenuLogout() {
    emit("MenuScreen", "onLogout", null);
  }
}
