/*
 * Shows the table of contents as a list of hadith titles, where a tap opens MainActivity at the
 * tapped position. The bottom navigation opens favorites, settings or the audio list; the audio
 * titles and URLs are read from a raw JSON resource. The options menu holds a SearchView that, on
 * submit, does a case-insensitive substring search over every string of every hadith array and
 * passes the matching arrays to SearchListActivity.
 */
package com.pelverex.hadithonmanners;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelverex.hadithonmanners.constants.HadeethOnMannersConstants;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableOfContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_of_content);

        String[] toc = getResources().getStringArray(R.array.ahaadith_title);

        // ArrayAdapter is needed to transform stringArrayList into List view
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.hadith_list_view, toc);

        final ListView listView = findViewById(R.id.ahaadith_list);
        listView.setAdapter(adapter);

        // when clicking on list item go to the selected hadith through main activity
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                // The position is passed unchanged as PAGE, so title i opens page i.
                intent.putExtra("PAGE", position);
                startActivity(intent);
            }
        });


        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);

        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        int selectedItemId = item.getItemId();

                        switch (selectedItemId) {
                            case R.id.action_favorites: {

                                Intent intent = new Intent(getBaseContext(), FavoritesActivity.class);
                                startActivity(intent);


                                break;
                            }
                            case R.id.action_audios: {

                                Intent intent = new Intent(getBaseContext(), AudiosActivity.class);

                                ArrayList<String> audiosTitleArrayList = new ArrayList<>();
                                ArrayList<String> audiosUrlArrayList = new ArrayList<>();



                                Resources resources = getResources();
                                // The raw resource is expected to be a JSON object whose "items"
                                // array holds objects with "title" and "download_url" strings; a
                                // missing key throws JSONException.
                                InputStream inputStream = resources.openRawResource(R.raw.audios);
                                String json = HadeethOnMannersConstants.readTextFile(inputStream);
                                try {
                                    JSONObject audios = new JSONObject(json);
                                    JSONArray audiosArray = audios.getJSONArray("items");

                                    // Both lists are filled in the same loop, so index i in titles
                                    // pairs with index i in URLs.
                                    for (int i = 0; i < audiosArray.length(); i++) {
                                        JSONObject audio = audiosArray.getJSONObject(i);
                                        audiosTitleArrayList.add(audio.getString("title"));
                                        audiosUrlArrayList.add(audio.getString("download_url"));

                                    }

                                    // Reversing both lists keeps them paired; items a, b, c become
                                    // c, b, a in each.
                                    Collections.reverse(audiosTitleArrayList);
                                    Collections.reverse(audiosUrlArrayList);

                                    intent.putStringArrayListExtra("AUDIOS_TITLE", audiosTitleArrayList);
                                    intent.putStringArrayListExtra("AUDIOS_URL", audiosUrlArrayList);

                                    startActivity(intent);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                            }
                            // This last case has no break, which is harmless because nothing
                            // follows it.
                            case R.id.action_settings: {
                                Intent intent = new Intent(getBaseContext(), SettingsActivity.class);
                                startActivity(intent);
                            }
                        }
                        // Returning true marks the tapped item as selected for every id, including
                        // ids that are not handled.
                        return true;
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);

        // searchview instantiation
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Each entry of this array references a per-hadith string array; getResourceId returns 0
        // for an entry that is not a reference, which leaves that slot null.
        TypedArray ahadith = getResources().obtainTypedArray(R.array.ahaadith);
        int len = ahadith.length();
        final String[][] ahaadithArray = new String[len][];

        for (int i = 0; i < len; i++) {
            int id = ahadith.getResourceId(i, 0);
            if (id > 0) {
                ahaadithArray[i] = getResources().getStringArray(id);
            }
        }

        // The TypedArray must be recycled once its ids have been read.
        ahadith.recycle();

        // Take array and turn into List.
        List<String[]> list = new ArrayList<>(Arrays.asList(ahaadithArray));


        // we link the searchView to our search list layout that opens when the user clicked on search
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // we remove the focus from the search view when clicking on result if we need it again
                searchView.clearFocus();

                // we create the set of searched ahaadith
                Set<String[]> set = new HashSet<>();
                // Every string of a hadith is compared in lower case, so the query "Mercy" matches
                // "mercy". Arrays use identity equality, so a hadith that matches in several
                // strings is still added only once.
                for (String[] stringArray : ahaadithArray) {
                    for (String str : stringArray) {
                        if (str.toLowerCase().contains(query.toLowerCase()))
                            set.add(stringArray);
                    }
                }

                Intent intent = new Intent(TableOfContentActivity.this, SearchListActivity.class);
                // HashSet is Serializable, so the whole set travels in the intent; an empty set
                // still opens the result screen with no rows.
                intent.putExtra("searchedAhaadith", (Serializable) set);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling; searching
                // happens only on submit.
                return false;
            }
        });
        // Returning true makes the menu show.
        return true;
    }
}
