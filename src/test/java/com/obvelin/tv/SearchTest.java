/*
 * Exercises the search screen under Robolectric. It covers queries sent with the enter key, the
 * load-more button, voice input answered through a faked activity result, a category spinner, the
 * query extras that start a search at launch, and the bottom sheet shown when nothing matches or
 * there is no network. The static helpers open the screen from the main activity, fire a search,
 * count the items in the results adapter and read the sheet's message. The inherited waitFor polls
 * until background work has produced the expected state.
 */
package com.obvelin.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.activities.SearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: search (SearchActivity). */
public class SearchTest extends HomeScreens {

    private static Activity openSearch(MainActivity main) {
        // The clicked view is passed as null, so onSearchClicked must not depend on it; next(main)
        // then gives the controller of the activity that main started.
        main.onSearchClicked(null);
        return next(main).get();
    }

    /** Types the query and presses the keyboard's enter key. */
    private static void search(Activity search, String query) {
        EditText input = search.findViewById(R.id.search_input);
        input.setText(query);
        // IME_ACTION_UNSPECIFIED has the value 0, the same as IME_NULL, which an enter key sends,
        // so this mimics pressing enter rather than a labelled search action.
        input.onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);
    }

    private static int results(Activity search) {
        // This counts the adapter's items, not the laid-out children, so results outside the
        // visible area still count.
        return ((RecyclerView) search.findViewById(R.id.recycler)).getAdapter().getItemCount();
    }

    private static String sheetMessage() {
        // The sheet appears only after background work, so this polls until some dialog exists and
        // fails the test if none comes; the latest dialog is then taken to be the sheet.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_message)).getText().toString();
    }

    @Test
    public void aQueryShowsItsResultsLoadsMoreByTheNextUrlAndOpensAResult() {
        Activity search = openSearch(openHome());
        search(search, "budget");
        // Waiting for exactly 4 items also waits out the request, and the load-more button below
        // stays visible because more results remain.
        assertTrue(waitFor(() -> results(search) == 4));
        assertTrue(texts(search.findViewById(R.id.recycler)).contains("Budget week playlist"));

        View more = search.findViewById(R.id.load_more_button);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // One more item after the click shows that the next page is appended rather than replacing
        // the list, and with no further page the button goes GONE.
        assertTrue(waitFor(() -> results(search) == 5));
        assertTrue(texts(search.findViewById(R.id.recycler)).contains("Annual budget report"));
        assertEquals(View.GONE, more.getVisibility());

        tap(search.findViewById(R.id.recycler), "Budget week playlist");
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped result passes its id to the details screen as the string extra "postid".
        assertEquals("1012", opened.getStringExtra("postid"));

        // A spoken query is a new search: its results replace the list.
        search.findViewById(R.id.voice_input).performClick();
        // Robolectric records the recognizer intent instead of running it, so the test answers it
        // with RESULT_OK and a one-element EXTRA_RESULTS list, as a speech recognizer would.
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("minister"))));
        // The count falling from 5 to 1 shows that the earlier results were cleared, not added to.
        assertTrue(waitFor(() -> results(search) == 1));
        assertTrue(texts(search.findViewById(R.id.recycler)).contains("Interview with the finance minister"));
    }

    @Test
    public void aCategoryNarrowsTheTypesAndNoMatchShowsTheNoResultSheet() {
        Activity search = openSearch(openHome());
        Spinner categories = search.findViewById(R.id.search_categories);
        // The spinner has four entries with News at position 1; selecting News before searching
        // narrows the same "budget" query from four results to one.
        assertEquals(4, categories.getAdapter().getCount());
        assertEquals("News", categories.getAdapter().getItem(1));
        categories.setSelection(1);
        search(search, "budget");
        assertTrue(waitFor(() -> results(search) == 1));
        assertTrue(texts(search.findViewById(R.id.recycler)).contains("Parliament passes the new budget"));
        // The narrowed search has no further page, so no load-more button is offered.
        assertEquals(View.GONE, search.findViewById(R.id.load_more_button).getVisibility());

        search(search, "weather");
        // "weather" matches nothing, so the sheet carries no_result_found.
        assertEquals(search.getString(R.string.no_result_found), sheetMessage());
    }

    @Test
    public void theSearchActionAsTheProcessFirstScreenShowsTheResultsAndOpensOne() {
        returningUserStart();
        // a new process, with the settings cached by an earlier run and no screen run yet
        MyApp.ACTIVITY = null;
        // The search action is sent straight to SearchActivity with the query in the "query"
        // extra, unlike the "q" extra the next test uses; the screen searches without any typing.
        Activity search = launch(new Intent("com.google.android.gms.actions.SEARCH_ACTION")
                .setClass(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("query", "minister")).get();
        assertTrue(waitFor(() -> results(search) == 1));
        tap(search.findViewById(R.id.recycler), "Interview with the finance minister");
        // The opened post's id, 1003, matches the result that was tapped, so the list came from
        // the launch query.
        assertEquals("1003", shadowOf(search).getNextStartedActivity().getStringExtra("postid"));
    }

    @Test
    public void theQExtraSearchesAtOnceAndWithoutNetworkASheetSaysSo() {
        MainActivity main = openHome();
        Activity search = launch(new Intent(main, SearchActivity.class).putExtra("q", "minister")).get();
        assertTrue(waitFor(() -> results(search) == 1));
        assertTrue(texts(search.findViewById(R.id.recycler)).contains("Interview with the finance minister"));

        // Clearing the active network makes the connectivity check report offline.
        shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(search, "budget");
        assertEquals(search.getString(R.string.no_internet), sheetMessage());
        // The single earlier result is still there, so an offline search leaves the list as it
        // was.
        assertEquals(1, results(search));
    }
}
