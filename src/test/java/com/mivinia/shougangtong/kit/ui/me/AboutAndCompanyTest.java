/*
 * Two screen tests each start their own server inside the test, not in a @Before method. The
 * company test must set the "standin.seed" system property to a modified seed file before the
 * server starts. The first test uploads a JPEG to the server with a PUT, then follows About to the
 * app-code screen until its image is set. The second adds a second company and department to the
 * seed, and checks that choosing that company as the main one moves it to the top. tearDown stops
 * whichever server was started and clears the property, so it does not carry over to later tests.
 */
package com.mivinia.shougangtong.kit.ui.me;

import static com.mivinia.shougangtong.lib.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivinia.shougangtong.kit.R;
import com.mivinia.shougangtong.lib.StandInSession;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** About: the client download QR code (T9); the main company of a staff member in two companies (T13). */
@RunWith(RobolectricTestRunner.class)
public class AboutAndCompanyTest {
    /**
     * Null until a test starts a server; tearDown checks it for that reason.
     */
    StandInServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        System.clearProperty("standin.seed");
    }

    @Test
    public void clientDownloadQrCodeIsShownFromTheVendorsImage() throws Exception {
        server = StandInSession.start();
        server.tls(443);
        // The 64 by 64 image stays black; only a decodable JPEG is needed, not its content.
        BufferedImage qr = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(qr, "jpg", jpg);
        // This path has no /rce-api prefix; the upload must answer 200 before the screens open.
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/version_introduction/download-prod.jpg").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream o = put.getOutputStream()) {
            o.write(jpg.toByteArray());
        }
        assertEquals(200, put.getResponseCode());
        StandInSession.login("zhangsan", "123456");

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The client-code item starts AppCodeActivity, which is built from that very intent.
        about.findViewById(R.id.ltv_client_code).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(AppCodeActivity.class.getName(), next.getComponent().getClassName());
        AppCodeActivity code = Robolectric.buildActivity(AppCodeActivity.class, next).setup().get();
        ImageView image = code.findViewById(R.id.iv_app_code);
        // The image is set asynchronously, so the test waits for a drawable rather than checking
        // it at once.
        waitFor(() -> image.getDrawable() != null);
    }

    /** Row position of the company list as the list's adapter binds it. */
    static View row(RecyclerView list, int position) {
        // Builds and binds a holder directly instead of reading laid-out children. This gives the
        // row at any position, without layout, and with the click listeners the adapter binds.
        // Each call creates a new view.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void chosenMainCompanyIsSavedAndListedFirst() throws Exception {
        // The seed, with a second company whose Trading department Zhang San also belongs to.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // deepCopy keeps the first company as an untouched template. The copy gets its own id,
        // name and full name.
        JsonObject company = seed.getAsJsonArray("companies").get(0).getAsJsonObject().deepCopy();
        company.addProperty("id", "2000");
        company.addProperty("name", "Example Trading");
        company.addProperty("full_name", "Example Trading Ltd.");
        seed.getAsJsonArray("companies").add(company);
        // The copied department is tied to the new company through company_id "2000".
        JsonObject department = seed.getAsJsonArray("departments").get(0).getAsJsonObject().deepCopy();
        department.addProperty("id", "2001");
        department.addProperty("name", "Trading");
        department.addProperty("company_id", "2000");
        seed.getAsJsonArray("departments").add(department);
        JsonArray other = new JsonArray();
        other.add("2001");
        seed.getAsJsonArray("staffs").get(0).getAsJsonObject().add("other_depart_ids", other);
        // The temporary file is removed when the JVM exits. Its path reaches the server only
        // through "standin.seed", set before start().
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.seed", file.getPath());
        server = StandInSession.start();
        StandInSession.login("zhangsan", "123456");

        MainCompanyActivity activity = Robolectric.buildActivity(MainCompanyActivity.class).setup().get();
        RecyclerView companies = activity.findViewById(R.id.recycle_view);
        // Both companies must be listed before the rows are read.
        waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getItemCount() == 2);
        assertEquals("Example Co.", ((TextView) row(companies, 0).findViewById(R.id.company_name_tv)).getText().toString());
        assertEquals(activity.getString(R.string.rce_major_company), ((TextView) row(companies, 0).findViewById(R.id.setting_tv)).getText().toString());
        // Tapping the setting text on the second row opens a confirmation dialog, which is
        // accepted with its OK button.
        row(companies, 1).findViewById(R.id.setting_tv).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        com.mivinia.shougangtong.kit.ui.chat.ChatTest.withText(prompt.getWindow().getDecorView(), activity.getString(android.R.string.ok)).performClick();
        // After the change the new company must become row 0, still marked as the major company.
        waitFor(() -> "Example Trading".contentEquals(((TextView) row(companies, 0).findViewById(R.id.company_name_tv)).getText()));
        assertEquals(activity.getString(R.string.rce_major_company), ((TextView) row(companies, 0).findViewById(R.id.setting_tv)).getText().toString());
    }
}
