/*
 * Lets the user enter a query and pick a search type, both prefilled from shared preferences. The
 * search button and the keyboard's search action both call search(). search() trims the query,
 * rejects it if it is shorter than MIN_QUERY_LENGTH, saves the query and type, then starts
 * ReleasesTracksDetailsActivity with DataType.SEARCH and both values as extras.
 */
package nl.velrevan.android.ndt.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import nl.velrevan.android.ndt.demo.util.BaseActivity;

/**
 * Search for releases: a query and where to look for it (0 all, 1 artist, 2 title, 3 label). The
 * last query and type are kept and shown again; the results open in ReleasesTracksDetailsActivity.
 */
public class SearchActivity extends BaseActivity {

	/**
	 * Shorter queries are not sent.
	 */
	static final int MIN_QUERY_LENGTH = 3;

	/**
	 * Passed to trackPageView on every onCreate.
	 */
	private static final String THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL = "/SearchActivity";

	private EditText queryView;
	private Spinner searchTypesView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setApplication(getApplication());
		super.trackPageView(THIS_PAGE_GOOGLE_ANALYTICS_PAGE_URL);

		setContentView(R.layout.search);
		setTitle(getString(R.string.activityTitle) + " DEMO " + getString(R.string.searchActivityTitle));

		queryView = (EditText) findViewById(R.id.searchQuery);
		searchTypesView = (Spinner) findViewById(R.id.searchTypes);

		// Mode 0 is a private preferences file; on first use the query defaults to "" and the type
		// to index 0.
		SharedPreferences prefs = getSharedPreferences(NDTApplication.NDT_PREFS_NAME, 0);
		queryView.setText(prefs.getString(NDTApplication.PREF_SEARCH_QUERY, ""));
		searchTypesView.setSelection(prefs.getInt(NDTApplication.PREF_SEARCH_TYPE_SELECTED_INDEX, 0));

		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		queryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false, so their default handling goes on.
				if (actionId != EditorInfo.IME_ACTION_SEARCH)
					return false;
				search();
				return true;
			}
		});
	}

	/**
	 * Keeps the query and its type, and shows the releases that match.
	 */
	private void search() {
		// The length is checked after trimming: "  ab  " becomes "ab", length 2, and is rejected.
		String query = queryView.getText().toString().trim();
		if (query.length() < MIN_QUERY_LENGTH) {
			Toast.makeText(this, getString(R.string.searchAtLeastThreeCharacters), Toast.LENGTH_SHORT).show();
			return;
		}
		int searchTypeIndex = searchTypesView.getSelectedItemPosition();
		// Only a query that passed the check is saved, in trimmed form. commit writes before the
		// next screen starts.
		getSharedPreferences(NDTApplication.NDT_PREFS_NAME, 0).edit()
				.putString(NDTApplication.PREF_SEARCH_QUERY, query)
				.putInt(NDTApplication.PREF_SEARCH_TYPE_SELECTED_INDEX, searchTypeIndex)
				.commit();

		Intent intent = new Intent(this, ReleasesTracksDetailsActivity.class);
		// The type goes as an ordinal, which the receiving activity turns back into a DataType
		// through values().
		intent.putExtra(NDTApplication.DATA_TYPE_ENTRY, DataType.SEARCH.ordinal());
		intent.putExtra(ReleasesTracksDetailsActivity.SEARCH_STRING_ENTRY, query);
		intent.putExtra(ReleasesTracksDetailsActivity.SEARCH_TYPE_INDEX_ENTRY, searchTypeIndex);
		startActivity(intent);
	}

}
