package com.obvelin.engage;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.engage.fragments.CommentsFragment;
import com.obvelin.engage.models.User;
import com.obvelin.engage.widgets.SocialBar;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.PostDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: the comments sheet of a post, opened from its details screen's social bar. */
public class CommentsTest extends EngageTestBase {

    /** Opens the comments sheet once the bar has its stats, and returns its view. */
    private static View openComments(PostDetailsActivity details) {
        SocialBar bar = details.findViewById(R.id.social_bar);
        waitFor(() -> ((TextView) bar.findViewById(R.id.rating)).getText().length() > 0);
        bar.findViewById(R.id.icon_comment).performClick();
        return shownSheet(details, CommentsFragment.class);
    }

    @Test
    public void signedInUserAddsACommentThatIsListedWithItsAuthor() throws Exception {
        User user = signIn("Ana Lima", "ana@example.com");
        PostDetailsActivity details = details("1001");
        View sheet = openComments(details);
        // No comments yet: the sheet says so.
        assertTrue(waitFor(() -> details.getString(R.string.no_comments).equals(sheetMessage())));

        EditText field = sheet.findViewById(R.id.comment_text);
        field.setText("A fair budget");
        sheet.findViewById(R.id.submit_comment).performClick();
        // the field is cleared and the comment listed
        assertTrue(waitFor(() -> field.getText().length() == 0 && texts(sheet).contains("A fair budget")));

        // The next visit lists it from the server, under its author's name.
        View again = openComments(details("1001"));
        assertTrue(waitFor(() -> texts(again).containsAll(List.of("Ana Lima", "A fair budget"))));

        // Four more reach the server; the sixth, sent from the sheet, tops the next visit's one page.
        for (int i = 2; i <= 5; i++)
            http("POST", server.baseUrl().replace("v3/", "engage/comments/add?guid=g-1001&content=Comment+") + i, user.getHead());
        EditText next = again.findViewById(R.id.comment_text);
        next.setText("The sixth");
        again.findViewById(R.id.submit_comment).performClick();
        assertTrue(waitFor(() -> next.getText().length() == 0));
        RecyclerView list = openComments(details("1001")).findViewById(R.id.comments_recycler);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0));
        assertTrue(texts(list.getChildAt(0)).contains("The sixth"));
    }

    @Test
    public void commentWithoutUserOrTextIsRefused() throws Exception {
        PostDetailsActivity details = details("1001");
        View sheet = openComments(details);
        waitFor(() -> sheetMessage() != null);
        ((EditText) sheet.findViewById(R.id.comment_text)).setText("Anonymous");
        sheet.findViewById(R.id.submit_comment).performClick();
        assertEquals(details.getString(R.string.user_not_logged_in), sheetMessage());

        // Signed in, an empty comment is not sent.
        Dialog prompt = ShadowDialog.getLatestDialog();
        signIn("Ana Lima", "ana@example.com");
        ((EditText) sheet.findViewById(R.id.comment_text)).setText("");
        sheet.findViewById(R.id.submit_comment).performClick();
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertTrue(sheet.findViewById(R.id.comment_text).isEnabled());
        settle(300);
        assertEquals(0, stats("g-1001", signIn("Ana Lima", "ana@example.com")).get("CommentCount").getAsInt());

        // A comment that doesn't reach the server can be edited and sent again.
        server.stop();
        EditText field = sheet.findViewById(R.id.comment_text);
        field.setText("Offline");
        sheet.findViewById(R.id.submit_comment).performClick();
        assertTrue(waitFor(() -> sheet.findViewById(R.id.submit_comment).isEnabled()));
        assertTrue(field.isEnabled());
    }
}
