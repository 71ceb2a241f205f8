/*
 * Hosts a Flutter screen and connects it to native code over four named channels.
 * configureFlutterEngine, which the base activity runs during super.onCreate, registers plugins
 * and a handler that opens the native main screen. onCreate then adds a basic message channel, a
 * method channel that returns the session token after a refresh attempt, and an event channel that
 * pushes one message after a delay. The basic-message reply and the event share the messageCount
 * counter.
 */
package com.mivinia.shougangtong.kit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;
import com.mivinia.common.thread.SessionStore;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.LoginManager;
import com.mivinia.shougangtong.lib.RceErrorCode;
import com.mivinia.shougangtong.lib.model.LoginInfo;
import com.mivinia.shougangtong.lib.net.HttpClientHelper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class ToFlutterActivity extends FlutterActivity {

    /**
     * Flutter pairs channels by name, so each string must equal the one the Dart side uses.
     */
    private static final String BASIC_MESSAGE_CHANNEL = "flutter_demo_jiaohu.flutter.io/basic_message_channel";
    private static final String METHOD_CHANNEL = "flutter_demo_jiaohu.flutter.io/method_channel";
    private static final String EVENT_CHANNEL = "flutter_demo_jiaohu.flutter.io/event_channel";
    private static final String METHOD_CHANNEL_GET = "flutter_demo_jiaohu.flutter.io/method_channel_get";

    Context context;
    /**
     * Both the basic-message reply and the event push increment this counter, so their numbers
     * interleave.
     */
    int messageCount = 0;
    BasicMessageChannel<Object> basicMessageChannel;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        new MethodChannel(flutterEngine.getDartExecutor(), METHOD_CHANNEL_GET)
                .setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
                    if (methodCall.method.equals("jumpToNativePage")) {
                        Log.e("TAG", "onMethodCall:收到消息-- " + result.toString());
                        // argument returns null when the call has no key, and that null is echoed
                        // back in the result below.
                        String key = (String) methodCall.argument("key");
                        Intent intent = new Intent(ToFlutterActivity.this,MainActivity.class);
                        // Asks MainActivity to open on tab index 2; this activity is not finished,
                        // so it stays on the back stack.
                        intent.putExtra("initialTabIndex",2);
                        ToFlutterActivity.this.startActivity(intent);
                        result.success(key);
                    } else {
                        result.notImplemented();
                    }
                }
            });
    }

    BinaryMessenger getBinaryMessenger() {
        // Valid only once the engine is attached, which is why onCreate calls this after
        // super.onCreate.
        return getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        //1、信息传输 设定消息通道
        basicMessageChannel = new BasicMessageChannel<>(getBinaryMessenger(), BASIC_MESSAGE_CHANNEL, StandardMessageCodec.INSTANCE);
        basicMessageChannel.setMessageHandler(new BasicMessageChannel.MessageHandler<Object>() {
            @Override
            public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
                System.out.println("activity-onMessage--flutter传来得数据: " + message);
                // Replies with the counter's value before incrementing it, so the first message
                // gets 0 appended and the next gets 1, unless an event used a number in between.
                reply.reply("已开启免打扰模式" + messageCount++);
            }
        });
        //2、方法回调
        new MethodChannel(getBinaryMessenger(), METHOD_CHANNEL).setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // The token refresh runs before the method name is checked, so even unsupported
                // calls trigger it; each path then completes result exactly once.
                LoginManager.getInstance().refreshTokenIfExpired(ToFlutterActivity.this,new HttpClientHelper.ResultCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo object) {
                        String strValue = SessionStore.getInstance().getToken();
                        if (call.method.equals("getUserTokenStr")) {
                            //根据通道返回的方法，进行调用，
                            result.success(strValue);
                        } else {
                            //未实现的方法
                            result.notImplemented();
                        }
                    }

                    @Override
                    public void onFail(RceErrorCode errorCode, LoginInfo loginInfo) {
                        // A failed refresh still answers with whatever token SessionStore holds,
                        // so Dart cannot tell success from failure.
                        String strValue = SessionStore.getInstance().getToken();
                        if (call.method.equals("getUserTokenStr")) {
                            //根据通道返回的方法，进行调用，
                            result.success(strValue);
                        } else {
                            //未实现的方法
                            result.notImplemented();
                        }

                    }
                });


            }
        });
        //3、EventChannel
        new EventChannel(getBinaryMessenger(), EVENT_CHANNEL)
                .setStreamHandler(new EventChannel.StreamHandler() {
                    private EventChannel.EventSink eventSink;
                    // Built with no looper argument, so it uses the looper of the thread running
                    // onCreate, the main thread, and handleMessage runs there too.
                    private Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            eventSink.success("主动发送消息给flutter" + messageCount++);
                        }
                    };

                    @Override
                    public void onListen(Object o, EventChannel.EventSink eventSink) {
                        this.eventSink = eventSink;
                        // Queues one message for about 1000 ms later, so each listen yields a
                        // single event; handleMessage does not read the what value 1.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }

                    @Override
                    public void onCancel(Object o) {
                    }
                });
    }


}
