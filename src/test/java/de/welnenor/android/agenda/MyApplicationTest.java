/*
 * Checks that the application class starts ACRA, and that a reported exception is sent as a
 * Crash.txt attachment through the mail app found on the device. The test registers a mail
 * activity for both the SENDTO mailto filter and the SEND_MULTIPLE message filter, reports an
 * exception silently, and then inspects the single started send intent and the file it attaches.
 */
package de.welnenor.android.agenda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void aCrashGoesAsCrashTxtThroughTheUsersMailApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertTrue(ACRA.INSTANCE.isInitialised());
        // The user's mail app.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // The activity gets both filters, so it matches a mailto lookup and a multi-attachment
        // send with the rfc822 type.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addDataScheme("mailto");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND_MULTIPLE, "message/rfc822");
        for (IntentFilter f : new IntentFilter[]{sendTo, send}) {
            f.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, f);
        }

        // A silent report sends without crashing the test process.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        // The intent is aimed at the resolved mail package instead of offering a chooser.
        assertEquals("com.example.mail", sent.getPackage());
        assertArrayEquals(new String[]{"crash-reports@app.example"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Agenda Widget - Crash Report", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        List<Uri> files = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The report is opened by the file name taken from the attachment URI's last segment.
        File report = new File(files.get(0).getLastPathSegment());
        assertEquals("Crash.txt", report.getName());
        String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));
    }
}
