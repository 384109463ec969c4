/*
 * Lists the search matches that TableOfContentActivity sends as a HashSet of hadith string arrays.
 * Each row shows element 1 of its array, and a tap opens MainActivity at the page derived from
 * element 0. The Up arrow closes the screen.
 */
package com.pelverex.hadithonmanners;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SearchListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list_actiity);

        // Unchecked cast of the set put by the search; it is null when the activity is started
        // without that extra, and then the list stays empty.
        final HashSet<String[]> searchedAhaadith = (HashSet<String[]>) getIntent()
                .getSerializableExtra("searchedAhaadith");

        if (searchedAhaadith != null) {

            List<String> stringArrayList = new ArrayList<>();

            for (String[] searchedAhadith : searchedAhaadith) {
                // Element 1 is the row text; element 0 holds the number used on tap.
                stringArrayList.add(searchedAhadith[1]);
            }

            // ArrayAdapter is needed to transform stringArrayList into List view
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.hadith_list_view, stringArrayList);

            final ListView listView = findViewById(R.id.ahaadith_list);
            listView.setAdapter(adapter);

            // when clicking on list item go to the selected hadith through main activity
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    // Copying the unchanged set iterates it in the same order as the loop that
                    // filled the adapter, so list index i matches row i.
                    List<String[]> list = new ArrayList<>(searchedAhaadith);

                    for (int i = 0; i < searchedAhaadith.size(); i++) {
                        if (i == position) {
                            String number = list.get(i)[0];
                            int numberInt = Integer.valueOf(number);
                            // The number is 1-based and the page is 0-based, so "5" gives page 4;
                            // a non-numeric number makes Integer.valueOf throw.
                            intent.putExtra("PAGE", numberInt - 1);
                            break;
                        }
                    }
                    startActivity(intent);
                }
            });

        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Search results ...");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow finishes this activity and returns to the previous screen.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
