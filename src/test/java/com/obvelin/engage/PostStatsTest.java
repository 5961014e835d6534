/*
 * Tests post 1003's social bar on its details screen: the stats shown, rating with and without a
 * signed-in user, and sharing. The rating is checked both on screen and through `stats`, which the
 * tests read for the post's guid and a user. A second details screen for the same post checks that
 * the rating given earlier shows on both the bar and the post's rating widget.
 */
package com.obvelin.engage;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvelin.engage.models.User;
import com.obvelin.engage.widgets.SocialBar;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.willy.ratingbar.ScaleRatingBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: a post's stats, rating and sharing on its details screen (SocialBar, RatingBar). */
public class PostStatsTest extends EngageTestBase {

    /**
     * `findViewById` is generic, so the result is typed as a `TextView` with no cast.
     */
    private static TextView text(View bar, int id) {
        return bar.findViewById(id);
    }

    @Test
    public void detailsShowStatsAndTheUserRatesAndShares() throws Exception {
        User user = signIn("Ana Lima", "ana@example.com");
        PostDetailsActivity details = details("1003");
        SocialBar bar = details.findViewById(R.id.social_bar);
        // A non-empty rating text marks the stats as loaded, and the other counters are read only
        // after that.
        assertTrue(waitFor(() -> text(bar, R.id.rating).getText().length() > 0));
        // The view count is shown abbreviated, as "2.3k".
        assertEquals("2.3k", text(bar, R.id.view_count).getText().toString());
        assertEquals("0", text(bar, R.id.comments_count).getText().toString());

        bar.findViewById(R.id.icon_rating).performClick();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.rating_card).getVisibility());
        android.widget.RatingBar stars = bar.findViewById(R.id.rating_bar);
        stars.setRating(4);
        // The stars are awaited until enabled again, which the test takes as the rating's send
        // having finished before the stats are read.
        assertTrue(waitFor(stars::isEnabled));
        // "UserRating" in the stats must hold the 4 set on the stars.
        assertEquals(4, stats("g-1003", user).get("UserRating").getAsInt());

        // The next visit shows the rating on both widgets.
        PostDetailsActivity again = details("1003");
        SocialBar bar2 = again.findViewById(R.id.social_bar);
        // A fresh screen for the same post shows "4" and a checked rating icon.
        assertTrue(waitFor(() -> text(bar2, R.id.rating).getText().toString().equals("4")));
        assertTrue(((ShineButton) bar2.findViewById(R.id.icon_rating)).isChecked());
        ScaleRatingBar scale = again.findViewById(R.id.post_rating).findViewById(R.id.rating_bar);
        assertTrue(waitFor(() -> scale.getRating() == 4));

        bar2.findViewById(R.id.icon_share).performClick();
        Intent chooser = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent rides inside the chooser as its `EXTRA_INTENT`; its text is the post
        // title, a newline, then the post URL.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Interview with the finance minister\nhttps://www.streamco.example/post/1003",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ratingWithoutUserOffersSignIn() throws Exception {
        PostDetailsActivity details = details("1003");
        SocialBar bar = details.findViewById(R.id.social_bar);
        assertTrue(waitFor(() -> text(bar, R.id.rating).getText().length() > 0));
        View rating = details.findViewById(R.id.post_rating);
        // The wait for the progress bar to hide means the rating widget has finished loading
        // before it is touched.
        assertTrue(waitFor(() -> rating.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
        ScaleRatingBar scale = rating.findViewById(R.id.rating_bar);

        bar.findViewById(R.id.icon_rating).performClick();
        assertEquals(details.getString(R.string.user_not_logged_in), sheetMessage());
        // The refused tap leaves the rating card hidden.
        assertEquals(View.GONE, bar.findViewById(R.id.rating_card).getVisibility());

        // The first dialog is dismissed, so the next `sheetMessage` check reads the dialog that
        // the star rating raises.
        ShadowDialog.getLatestDialog().dismiss();
        scale.setRating(5);
        assertEquals(details.getString(R.string.user_not_logged_in), sheetMessage());
        // Any send has 300 ms to run before the server side is checked.
        settle(300);
        // The stored "Rating" must still be 0 (delta 0); signing in here only supplies a user for
        // the `stats` call.
        assertEquals(0, stats("g-1003", signIn("Ana Lima", "ana@example.com")).get("Rating").getAsFloat(), 0);
    }
}
