package com.pelverex.hadithonmanners

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity

/**
 * Lists only the favorite ahaadith, and a tap opens MainActivity at that hadith's page.
 */
class FavoritesActivity : AppCompatActivity() {
    /**
     * override the {@see Activity} onCreate method
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)
        setTitle("My Favorite Ahaadith")
        if (supportActionBar != null) {
            // show the 'back' arrow
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // get the favorites
        val favorites = HadeethOnMannersUtils.getFavorites(baseContext)
        val ahaadithArray: MutableList<Array<String>> = ArrayList()
        val paragraphs: MutableList<String> = ArrayList()

        // use an empty set when there are no favorites
        val hashSet = favorites ?: HashSet()

        // get all the ahaadith
        val arrayOfAhadithArrays = resources.obtainTypedArray(R.array.ahaadith)
        var i = 0
        val n = arrayOfAhadithArrays.length()
        while (i < n) {
            // An entry that is not a resource gives 0 here and is skipped.
            val idx = arrayOfAhadithArrays.getResourceId(i, 0)
            // The counter is raised before the favorites check, so favorites are stored 1-based:
            // the first entry matches "1".
            i++
            // skip empty items
            if (idx > 0) {
                // keep only the favorites
                if (hashSet.contains(i.toString())) {
                    // add the favorite
                    ahaadithArray.add(resources.getStringArray(idx))
                }
            }
        }
        // The typed array is recycled only after every resource id has been read.
        arrayOfAhadithArrays.recycle()
        for (paragraphArray in ahaadithArray) {
            // skip empty arrays
            if (paragraphArray.isEmpty()) {
                continue
            }
            // Element 0 holds the hadith number and element 1 the text that is shown in the list.
            paragraphs.add(paragraphArray[1])
        }

        // instantiate array adpter and listview
        val favoritesList = ArrayAdapter(this,
                R.layout.favorites_list_view, paragraphs)
        val listView = findViewById<ListView>(R.id.favorites_list)

        // bind the adapter to the listview
        listView.adapter = favoritesList

        // handle when a list item is clicked
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(av: AdapterView<*>, v: View, i: Int, l: Long) {
                // intent to go to main
                val intent = Intent(baseContext, MainActivity::class.java)
                for (j in ahaadithArray.indices) {
                    if (j == i) {
                        // PAGE is the hadith number minus one, so hadith "5" opens page 4.
                        intent.putExtra("PAGE", ahaadithArray[j][0].toInt() - 1)
                        break
                    }
                }

                // start the activity
                startActivity(intent)
            }
        }
    }

    /**
     * handle when the back arrow is clicked
     * @param item
     * @return
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle the click
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
