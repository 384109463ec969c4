/*
 * Hosts a swipeable pager whose pages come from DemoFragmentCollectionAdapter, opens it at the
 * intent's requested page, and closes when the action bar's up arrow is tapped.
 */
package com.pelverex.hadithonmanners;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * Pages through the ahaadith, opened at the zero-based page passed as the int extra "PAGE".
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new DemoFragmentCollectionAdapter(getSupportFragmentManager(), getResources()));
        // A missing extra falls back to page 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("PAGE", 0));

        // This is null when there is no support action bar, and then the up arrow is skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes the activity, returning to whatever launched it.
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
