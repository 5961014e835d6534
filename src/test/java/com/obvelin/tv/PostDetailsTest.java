/*
 * Robolectric tests of the post details screen, reached by tapping a home row or by launching
 * PostDetailsActivity with a "postid" extra. They check the fields, terms and sub-posts it shows,
 * its two share texts, the play and download controls chosen for each kind of post, and the retry
 * sheet when the server is stopped. Taps on terms and share buttons are checked through the
 * intents Robolectric records as started, without launching them.
 */
package com.obvelin.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.activities.YouTubeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: post details (PostDetailsActivity, Post.startPostDetails). */
public class PostDetailsTest extends HomeScreens {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text a share chooser offers. */
    private static String shared(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the chooser
        // started by the click just before it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and that intent's EXTRA_TEXT is
        // the text offered.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Opens the post by id, as a search result or a notification does. */
    private static Activity openPost(Activity from, String id) {
        Activity details = launch(new Intent(from, PostDetailsActivity.class).putExtra("postid", id)).get();
        // The activity's post field being set marks the post as loaded.
        assertTrue(waitFor(() -> ((PostDetailsActivity) details).post != null));
        return details;
    }

    @Test
    public void tappingAPostShowsItsDetailsTermsContentAndRelatedPostsAndSharesIt() {
        MainActivity main = openHome();
        tap(widget(main.findViewById(R.id.widgets_container), "Latest"), "Parliament passes the new budget");
        Activity details = next(main).get();
        // The related post appearing marks the whole template as loaded before any field is read.
        assertTrue(waitFor(() -> find(details.findViewById(R.id.template_wrapper), "City wins the cup final") != null));

        assertEquals("Parliament passes the new budget", text(details, R.id.title));
        assertEquals("06 May 2024", text(details, R.id.post_date));
        assertEquals("1520", text(details, R.id.view_count));
        assertEquals("The budget passed after a long night of debate.", text(details, R.id.description));
        assertTrue(texts(details.findViewById(R.id.meta_card)).contains("Capital City"));
        assertTrue(texts(details.findViewById(R.id.template_wrapper)).contains("More News"));
        // the content first, then the post's one sub-post
        RecyclerView subPosts = (RecyclerView) ((ViewGroup) details.findViewById(R.id.subposts_frame)).getChildAt(0);
        assertEquals(2, subPosts.getAdapter().getItemCount());

        tap(details.findViewById(R.id.terms_layout), "Politics");
        // A category term and a tag build different queries: term= under taxonomy=category, and
        // tags= under taxonomy=tags.
        assertEquals("posts?taxonomy=category&term=politics", shadowOf(details).getNextStartedActivity().getStringExtra("url"));
        tap(details.findViewById(R.id.terms_recycler), "Budget");
        assertEquals("posts?taxonomy=tags&tags=budget", shadowOf(details).getNextStartedActivity().getStringExtra("url"));

        details.findViewById(R.id.share).performClick();
        // The share button offers only the link, while the social bar's share puts the title and a
        // newline before the link.
        assertEquals("https://www.streamco.example/post/1001", shared(details));
        details.findViewById(R.id.social_bar).findViewById(R.id.icon_share).performClick();
        assertEquals("Parliament passes the new budget\nhttps://www.streamco.example/post/1001", shared(details));
    }

    @Test
    public void playComesFromTheMainMediaOrAPlaylistWidgetAndAFileIsOfferedForDownload() {
        MainActivity main = openHome();
        // a playlist has no media of its own: its children's widget is played
        Activity playlist = openPost(main, "1012");
        assertTrue(waitFor(() -> playlist.findViewById(R.id.play_now).getVisibility() == View.VISIBLE));
        playlist.findViewById(R.id.play_now).performClick();
        Intent played = shadowOf(playlist).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), played.getComponent().getClassName());

        Activity file = openPost(main, "1008");
        // No wait condition fits the file post, so settle gives it time to load before its buttons
        // are read.
        settle(500);
        assertEquals(View.VISIBLE, file.findViewById(R.id.file_download).getVisibility());
        assertEquals(View.GONE, file.findViewById(R.id.play_now).getVisibility());

        // An id the server answers with a page without a details widget shows that page's widgets.
        Activity list = launch(new Intent(main, PostDetailsActivity.class).putExtra("postid", "videos")).get();
        // The text waited for is a post of the videos page.
        assertTrue(waitFor(() -> texts(list.findViewById(R.id.template_wrapper)).contains("Interview with the finance minister")));
    }

    @Test
    public void aPostThatCannotBeLoadedEndsInTheRetrySheet() {
        MainActivity main = openHome();
        // With the server stopped, the post request fails, and the sheet must show the
        // failed_to_connect string.
        server.stop();
        launch(new Intent(main, PostDetailsActivity.class).putExtra("postid", "1001"));

        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.failed_to_connect), ((TextView) sheet.findViewById(R.id.sheet_message)).getText().toString());
    }
}
