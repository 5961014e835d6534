package com.obvelin.engage;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvelin.engage.fragments.AddParticipationFragment;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.helpers.CacheHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: a participation sent from a post's details screen (AddParticipationFragment, ParticipationAPI). */
public class ParticipationTest extends EngageTestBase {

    /** A gallery's provider: serves the files of a folder with their type and path, as a picked item is read. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because `Robolectric.setupContentProvider` builds the provider instance itself;
         * `gallery()` sets it before registering, and `query` resolves every path against it.
         */
        static File folder;

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it needs no setup of its own.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            String name = uri.getLastPathSegment();
            // The check is case-sensitive, so "B.JPG" falls through to the "image/jpeg" default,
            // as does "big.jpg". "c.mp4" gives "video/mp4" and "d.gif" gives "image/gif".
            return name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The single row holds one value, the absolute path of the named file. It therefore
            // fits only a one-column projection, since `MatrixCursor` rejects a row whose length
            // differs from its column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{new File(folder, uri.getLastPathSegment()).getAbsolutePath()});
            return cursor;
        }

        /**
         * Writes are not served: insert gives no URI, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void gallery() throws Exception {
        Gallery.folder = RuntimeEnvironment.getApplication().getExternalFilesDir("gallery");
        // Each small file holds its own name as bytes, so all four stay a few bytes long.
        for (String name : new String[]{"a.jpg", "B.JPG", "c.mp4", "d.gif"})
            try (RandomAccessFile file = new RandomAccessFile(new File(Gallery.folder, name), "rw")) {
                file.write(name.getBytes());
            }
        try (RandomAccessFile big = new RandomAccessFile(new File(Gallery.folder, "big.jpg"), "rw")) {
            // 6 * 1024 * 1024 = 6,291,456 bytes, so `refusals` has a file that the sheet turns
            // away with the too-big message.
            big.setLength(6 * 1024 * 1024);
        }
        // The authority matches the host of the URIs that `pick` builds, so the app's reads of a
        // picked item reach this provider.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps the participate button and returns the sheet's view. */
    private static View openSheet(PostDetailsActivity details) {
        details.findViewById(R.id.participate_button).performClick();
        return shownSheet(details, AddParticipationFragment.class);
    }

    /** Taps the add button and picks the gallery file in the chooser it opens. */
    private static void pick(Activity activity, View sheet, int button, String name) {
        sheet.findViewById(button).performClick();
        // The add button starts the chooser for a result; the shadow records that request.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // `receiveResult` answers the recorded request with its own request code, RESULT_OK and
        // the gallery URI as data.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/" + name)));
    }

    private static String text(View sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    @Test
    public void signedInUserUploadsMediaAndSubmits() {
        signIn("Ana Lima", "ana@example.com");
        PostDetailsActivity details = details("1004");
        // The details load asynchronously, and the participate button only becomes visible once
        // they have arrived.
        assertTrue(waitFor(() -> details.findViewById(R.id.participate_button).getVisibility() == View.VISIBLE));
        View sheet = openSheet(details);
        // Before any pick the counter reads 0 of 2 images, and submit stays disabled.
        assertEquals("0 / 2", text(sheet, R.id.images_count));
        assertFalse(sheet.findViewById(R.id.submit).isEnabled());

        pick(details, sheet, R.id.add_image, "a.jpg");
        // an extension in capitals, as cameras write it
        pick(details, sheet, R.id.add_image, "B.JPG");
        pick(details, sheet, R.id.add_video, "c.mp4");
        // Two image picks fill the image slots and one video fills the video slot, after which
        // submit is enabled.
        assertEquals("2 / 2", text(sheet, R.id.images_count));
        assertEquals("1 / 1", text(sheet, R.id.videos_count));
        assertTrue(sheet.findViewById(R.id.submit).isEnabled());

        // Without a summary the server answers 400, shown as the missing-text sheet.
        sheet.findViewById(R.id.submit).performClick();
        // The missing-text message appears only after the server's answer comes back, so the check
        // waits for it.
        assertTrue(waitFor(() -> details.getString(R.string.text_missing).equals(sheetMessage())));

        ((EditText) sheet.findViewById(R.id.summary)).setText("The first blossoms");
        sheet.findViewById(R.id.submit).performClick();
        assertTrue(waitFor(() -> details.getString(R.string.success_save).equals(sheetMessage())));
        // After the success message the sheet closes; this is awaited rather than asserted at
        // once.
        assertTrue(waitFor(() -> !sheet.isShown()));
        // The cache key is "participation" plus the post id, here "participation1004", and it is
        // set once the send has succeeded.
        assertTrue(CacheHelper.getBoolean("participation1004", false));
    }

    @Test
    public void refusals() {
        // An end date in the past hides the button.
        PostDetailsActivity ended = details("1002");
        // Checked straight after the screen is set up, with no wait.
        assertEquals(View.GONE, ended.findViewById(R.id.participate_button).getVisibility());

        // Without a user, the button offers sign-in.
        PostDetailsActivity details = details("1004");
        assertTrue(waitFor(() -> details.findViewById(R.id.participate_button).getVisibility() == View.VISIBLE));
        details.findViewById(R.id.participate_button).performClick();
        // With no user signed in, the tap shows the not-logged-in message instead of opening the
        // sheet.
        assertEquals(details.getString(R.string.user_not_logged_in), sheetMessage());

        // A file too big or of a type the settings don't list is not added.
        signIn("Ana Lima", "ana@example.com");
        View sheet = openSheet(details);
        // Both the oversized file and the GIF are expected to raise the same too-big toast; the
        // reset clears it, so each pass checks its own toast.
        for (String name : new String[]{"big.jpg", "d.gif"}) {
            pick(details, sheet, R.id.add_image, name);
            assertEquals(details.getString(R.string.err_file_too_big), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // Neither refused file counts, so the image counter is unchanged.
        assertEquals("0 / 2", text(sheet, R.id.images_count));
    }
}
