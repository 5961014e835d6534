/*
 * Tests how website links handed to DynamicLinkActivity are routed. open builds the kind of VIEW
 * intent another app would send, lets the activity run its full setup, and returns it. Each test
 * then checks what the activity started or showed: post details for a post link, widgets in its
 * own frame for a page link, its web view for an unknown path, and the splash screen for the site
 * root.
 */
package com.obvelin.tv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.obvelin.tv.activities.DynamicLinkActivity;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.models.post.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: links of the website opened in the app. */
public class DeepLinkTest extends AppTestBase {

    /** Opens the link as a mail or chat app hands it over, with no extras. */
    private static DynamicLinkActivity open(String link) {
        // The class is set explicitly so Robolectric resolves the intent to DynamicLinkActivity,
        // while only the action and the data URI carry the link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), DynamicLinkActivity.class);
        // setup runs create, start and resume, so any routing the activity does in those callbacks
        // has happened before open returns.
        return Robolectric.buildActivity(DynamicLinkActivity.class, view).setup().get();
    }

    @Test
    public void postLinkOpensThePostDetails() {
        // a link may be the app's very first start: no settings are cached yet
        DynamicLinkActivity link = open("https://www.streamco.example/news/1001");
        Intent next = startedBy(link);

        assertNotNull(next);
        assertEquals(PostDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The link's last path segment, 1001, is expected as the PublicId of the serialized Post
        // that the details screen receives.
        assertEquals("1001", ((Post) next.getSerializableExtra("post")).PublicId);
        assertTrue(link.isFinishing());
        Activity details = launch(next).get();
        // Launching the started intent checks that the Post extra alone lets the details screen
        // show the post's title.
        assertTrue(waitFor(() -> texts(details.getWindow().getDecorView()).contains("Parliament passes the new budget")));
    }

    @Test
    public void pageLinkShowsThePageWidgets() {
        // The returned intent is discarded, so the call is made only for its effect on the app's
        // state before the link opens.
        returningUserStart();
        DynamicLinkActivity link = open("https://www.streamco.example/news");
        View frame = link.findViewById(R.id.frame_layout);

        assertTrue(waitFor(() -> texts(frame).contains("Coverage")));
        assertTrue(texts(frame).contains("Parliament passes the new budget"));
        // The progress bar being GONE once the widgets appear shows that loading has finished, not
        // merely started.
        assertEquals(View.GONE, link.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void unknownWebsiteLinkShowsTheWebAndHomeOpensSplash() {
        DynamicLinkActivity unknown = open("https://www.streamco.example/about/contact");
        WebView web = unknown.findViewById(R.id.web_view);
        assertTrue(waitFor(() -> web.getVisibility() == View.VISIBLE));
        // A path the app does not map loads unchanged in its own web view.
        assertEquals("https://www.streamco.example/about/contact", shadowOf(web).getLastLoadedUrl());

        DynamicLinkActivity home = open("https://www.streamco.example/");
        assertEquals(SplashScreenActivity.class.getName(), startedBy(home).getComponent().getClassName());
    }
}
