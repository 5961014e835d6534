/*
 * Runs a paged search and shows the results in a grid. postSearch sends the typed query and the
 * selected category's types as JSON to the endpoint named by searchURL. searchListener then
 * replaces or extends the shared results list, stores the response's nextURL as the next endpoint
 * and shows a load-more button. A search can start from the keyboard action, from a voice
 * recognition result or from intent extras. Each new search resets page to 1 and searchURL to
 * "Search" before posting, so its first response replaces the old results. Scrolling the nested
 * scroll view slides the search bar out of view or back in.
 */
package com.obvelin.tv.activities;

import static com.obvelin.tv.utils.Utils.exists;
import static com.obvelin.tv.utils.Utils.generateGridLayout;
import static com.obvelin.tv.utils.Utils.setLightStatusBar;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.SearchAdapter;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.models.search.SearchItem;
import com.obvelin.tv.models.search.SearchResult;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.widget.Design;
import com.obvelin.tv.utils.NetworkUtils;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SearchActivity extends AppCompatActivity {
    private RecyclerView recycler;
    private View loadMoreButton;
    /**
     * The endpoint name passed to ApiHelper.getAPIUrl. It starts as the base search endpoint and
     * is replaced by each non-empty response's nextURL, so the following postSearch fetches the
     * next page.
     */
    private String searchURL = "Search";
    /**
     * Only compared with 1. While it is 1, the next non-empty response clears the list first, then
     * it becomes 2 so later pages append.
     */
    private int page=1;
    private int visibleThreshold = 2;
    private SearchAdapter adapter;
    private List<SearchItem> results = new ArrayList<>();
    private EditText searchInput;
    private View voiceInput;
    private Spinner searchCategoriesSpinner;
    private boolean isSearchBarHide = false;
    /**
     * One payload object reused by every request; postSearch overwrites both fields each time.
     */
    private SearchParameters body = new SearchParameters();
    private ProgressBar progressBar;
    /**
     * Kept in step with the progress bar by the listener's setProgressVisibility; loadMore only
     * posts while it is false.
     */
    private boolean isLoading =true;
    TextView searchHint;
    private int lastVisibleItem;
    private int totalItemCount;
    private GridLayoutManager layoutManager;
    private SearchResult searchResult;

    private static final int REQUEST_CODE = 1234;
    private View searchBar;

    /**
     * Reads the input text and the spinner position (0 while no spinner exists), resolves that
     * position to types through AppSettings, and posts. The reply arrives asynchronously in
     * searchListener.
     */
    public void postSearch() {
        body.query = searchInput.getText().toString();
        body.types = AppSettings.getInstance().getSearchTypes(searchCategoriesSpinner==null?0:searchCategoriesSpinner.getSelectedItemPosition());

        // The local RequestBody shadows the field, so this.body is needed to serialize the search
        // parameters.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(this.body));
        EngageAPI.PostData(ApiHelper.getAPIUrl(searchURL), body, null, searchListener);
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {

        // Check that it is the SpeechRecognizer's result
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {

            // Search for the first string the recognizer thought it
            // could have heard
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            if(exists(matches)) {
                // A new search, so paging starts again from the base endpoint.
                page=1;
                searchURL = "Search";
                // Setting the text also fires the text watcher, which hides the hint.
                searchInput.setText(matches.get(0));
                postSearch();
            }
        }

        // Called for every result, including request codes this activity does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fire an intent to start the voice recognition activity.
     */
    private void startVoiceRecognitionActivity() {
        // If anything fails while starting recognition, such as no activity able to handle the
        // intent, the voice button is hidden so it cannot be tapped again.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.search_with_voice));
            startActivityForResult(intent, REQUEST_CODE);
        }catch (Exception e){
            voiceInput.setVisibility(View.GONE);
        }
    }

    private void animateSearchBar(boolean hide){
        // Returns when the bar is already in the requested state, so a stream of scroll events
        // does not restart the animation.
        if((isSearchBarHide && hide) || (!isSearchBarHide && !hide)) return;
        isSearchBarHide = hide;
        int scrollto=0;
        if(hide)
            scrollto = - searchBar.getHeight()*2;
        searchBar.animate().translationY(scrollto)
                .setStartDelay(100)
                .setDuration(300)
                .start();
    }

    /**
     * Parses each reply into searchResult and updates the list, the keyboard, the paging endpoint
     * and the load-more button.
     */
    private PostListener searchListener = new PostListener() {
        @Override
        public void onDataReady(String result) {
            try {
                // A null or empty reply leaves the list, endpoint and button unchanged.
                if (!exists(result)) {
                    return;
                }

                searchResult = new Gson().fromJson(result, SearchResult.class);
                if (exists(searchResult.SearchItems)) {
                    if (page == 1) {
                        // Removing all of the list's own elements empties it, so the first page of
                        // a new search replaces the old results.
                        results.removeAll(results);
                        page++;
                    }
                    results.addAll(searchResult.SearchItems);
                    adapter.notifyDataSetChanged();

                    //Hide Key Board
                    if(getCurrentFocus()!=null)
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Only updated when the page had items, so an empty page keeps the previous
                    // endpoint.
                    searchURL = searchResult.nextURL;
                }

                // The button is only shown here; loadMore hides it when it requests the next page.
                if(exists(searchResult.nextURL)){
                    loadMoreButton.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // Parse or UI errors are printed and swallowed, leaving the screen as it was.
                e.printStackTrace();
            }
        }

        @Override
        public void onResultEmpty() {
            Utils.ShowSheetDialog(SearchActivity.this, R.string.no_result_found, R.string.fa_circle_thin, false, null, R.string.fa_ban, R.string.fa_ban);

        }

        // Also records isLoading, so loadMore ignores taps while a request is running.
        public void setProgressVisibility(boolean isVisible) {
            isLoading = isVisible;
            progressBar.setVisibility(isVisible?View.VISIBLE:View.GONE);
        }
    };

    /**
     * Gson uses these field names, query and types, as the JSON keys of the request.
     */
    public class SearchParameters{
        public String query;
        public String types;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.ACTIVITY = this;

        setContentView(R.layout.activity_search);
        findViewById(R.id.back_button).setOnClickListener((v)->finish());
        setLightStatusBar(getWindow().getDecorView(), this);
        recycler = findViewById(R.id.recycler);
        loadMoreButton = findViewById(R.id.load_more_button);
        searchHint = findViewById(R.id.search_hint);
        searchInput = findViewById(R.id.search_input);
        searchInput.requestFocus();
        voiceInput = findViewById(R.id.voice_input);
        progressBar = findViewById(R.id.progress_bar);
        searchBar = findViewById(R.id.search_bar);
        NestedScrollView nestedScroll = findViewById(R.id.nested_scroll_view);
        nestedScroll.setNestedScrollingEnabled(true);
        // The recycler does not scroll on its own; the nested scroll view moves the whole page, so
        // the listener below sees every scroll.
        recycler.setNestedScrollingEnabled(false);
        // Scrolling down (scrollY growing) hides the bar, and scrolling up shows it. Equal values
        // change nothing.
        nestedScroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if(scrollY < oldScrollY) {
                animateSearchBar(false);
            } if(scrollY>oldScrollY) {
                animateSearchBar(true);
            }
        });

        Typeface font = Typeface.createFromAsset(getAssets(), "normal.ttf");
        searchInput.setTypeface(font);
        searchInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               // The hint shows only while the input is empty.
               searchHint.setVisibility(exists(s.toString())? View.GONE:View.VISIBLE);
            }
        });

        // Must run before any postSearch, because the listener calls adapter.notifyDataSetChanged.
        setupRecyclerView();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String query=null;
        Intent intent =  getIntent();
        //Check from deep link
        setupOnClickListeners();

        // The "q" extra is used first, then the "query" extra of a Google search action. A
        // non-empty query searches at once, and because the spinner is set up further down, that
        // search uses category position 0.
        if(intent.hasExtra("q")) {
            query = getIntent().getStringExtra("q");
        }else if("com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())){
            query = intent.getStringExtra("query");
        }
        if(exists(query)) {
            searchInput.setText(query);
            postSearch();
        }

        // The category picker appears only when AppSettings supplies prompt labels; otherwise
        // searchCategoriesSpinner stays null and every search uses position 0.
        if(exists(AppSettings.getInstance().searchPrompt())) {
            findViewById(R.id.categories_wrapper).setVisibility(View.VISIBLE);
            searchCategoriesSpinner = findViewById(R.id.search_categories);
            ArrayAdapter<String> searchCategoriesAdaper = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, AppSettings.getInstance().searchPrompt());
            searchCategoriesAdaper.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            searchCategoriesSpinner.setAdapter(searchCategoriesAdaper);
        }
    }

    /**
     * Opens the category list; it needs the spinner, which onCreate only assigns when search
     * prompts exist.
     */
    public void dropDown(View v){
        searchCategoriesSpinner.performClick();
    }

    private void setupRecyclerView() {
        layoutManager = generateGridLayout(this, new Design("list"));
        // The adapter wraps the same results list the listener changes in place, so
        // notifyDataSetChanged is enough to refresh it.
        adapter = new SearchAdapter(results);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(layoutManager);
    }

    /**
     * Posts with the current query and category to searchURL, which already holds nextURL.
     * searchResult is only set after a reply has arrived.
     */
    public void loadMore(View view) {
        if(!isLoading && exists(searchResult.nextURL)){
            postSearch();
            loadMoreButton.setVisibility(View.GONE);
        }
    }

    private void setupOnClickListeners(){
        // Every editor action resets paging to the base endpoint, but only IME_ACTION_UNSPECIFIED
        // goes on to search. Returning false lets the system also handle the action.
        searchInput.setOnEditorActionListener((v, actionId, event)-> {
            page=1;
            searchURL = "Search";
            if(actionId != EditorInfo.IME_ACTION_UNSPECIFIED){
                return false;
            }
            // Without a network, a dialog is shown instead of searching; empty input is ignored.
            if(!NetworkUtils.isNetworkAvailable()){
                Utils.ShowSheetDialog(this, R.string.no_internet, R.string.fa_chain_broken, false, null, R.string.fa_ban, R.string.fa_ban);
                return false;
            }else if(!searchInput.getText().toString().isEmpty())
                postSearch();
            return false;

        });

        voiceInput.setOnClickListener((v)->{
            startVoiceRecognitionActivity();
        });
    }

}
