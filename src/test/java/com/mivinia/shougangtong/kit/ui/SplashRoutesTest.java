package com.mivinia.shougangtong.kit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.kit.ui.chat.ChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Routes the splash takes after its checks. The launcher check itself (genuine-copy warning)
 * still runs in onCreate; the tests call the splash's own next step, as navigateNext does.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutesTest {

    @Test
    public void pushLinkWithoutAdsOpensChat() {
        Intent push = new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://app.example/conversation/private?targetId=u42&isFromPush=true"))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        splash.getAd(); // no ad images stored: after 2.5 s the push link leads to the chat
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u42", next.getStringExtra("targetId"));
        assertEquals("private", next.getStringExtra("ConversationType"));
    }

    @Test
    public void adsCountDownAndSkipToMain() throws Exception {
        File adDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "startup_ads");
        adDir.mkdirs();
        for (String name : new String[] {"1.png", "2.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(adDir, name))) {
                out.write(new byte[] {1, 2, 3});
            }
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        splash.getAd(); // two images, 3 s each
        shadowOf(Looper.getMainLooper()).idle();
        TextView skip = splash.findViewById(R.id.text);
        assertEquals("跳过广告 6s", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过5s", skip.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        skip.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineConfigFetchShowsRetryScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager cm = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        splash.fetchConfigInfo();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.getFragmentManager().findFragmentByTag("SplashFragment").isAdded());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
