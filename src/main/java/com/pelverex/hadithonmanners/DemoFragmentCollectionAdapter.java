/*
 * Supplies the pager with one DemoFragment per hadith, built from the R.array.ahaadith resource.
 * The constructor resolves each entry of that typed array to its own string array and keeps them
 * in order from index 0. getItem turns page i into hadith number i + 1 and copies fields 1 to 4,
 * and field 5 when present, into the fragment's argument bundle under the keys the fragment reads.
 */
package com.pelverex.hadithonmanners;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DemoFragmentCollectionAdapter extends FragmentStatePagerAdapter {

    List<String> hadithTitleList = new ArrayList<>();
    List<String> hadithArabicList = new ArrayList<>();
    List<String> hadithLocalizedLanguageList = new ArrayList<>();
    List<String> referenceList = new ArrayList<>();
    private String[][] ahaadithArray;
    private List<String[]> ahaadithList;

    public DemoFragmentCollectionAdapter(FragmentManager fm, Resources res) {
        super(fm);
        TypedArray ahadith = res.obtainTypedArray(R.array.ahaadith);

        int len = ahadith.length();
        ahaadithArray = new String[len][];

        ahaadithList = new ArrayList<>();

        for (int i = 0; i < len; i++) {
            int id = ahadith.getResourceId(i, 0);
            // An entry whose resource id is 0 leaves a null slot, which getItem treats as a page
            // with no text.
            if (id > 0) {
                ahaadithArray[i] = res.getStringArray(id);
            }
        }

        ahadith.recycle();


        // collect the ahaadith one by one into the list
        for (String[] hadith : ahaadithArray) {
            ahaadithList.add(hadith);
        }


    }

    @Override
    public Fragment getItem(int i) {
        DemoFragment fragment = new DemoFragment();
        Bundle args = new Bundle();
        String title = null, hadith_arabic = null, hadith_localized_language = null,
                reference = null, audio_url = null;

        int hadithNumber = i + 1;
        String number = String.valueOf(hadithNumber);

        // Page 0 reads index 0 and gets number "1"; the number is passed on even when no data is
        // found, so the fragment still shows it.
        if ((hadithNumber <= 131) && (ahaadithList.get(hadithNumber - 1) != null)) {

            String[] strings = ahaadithList.get(hadithNumber - 1);

            // Index 0 is skipped because the number comes from the position.
            title = strings[1];
            hadith_arabic = strings[2];
            hadith_localized_language = strings[3];
            reference = strings[4];

            if (strings.length > 5) audio_url = strings[5];

        }

        args.putString("number", number);
        args.putString("title", title);
        args.putString("hadith_arabic", hadith_arabic);
        args.putString("hadith_localized_language", hadith_localized_language);
        args.putString("reference", reference);

        // Leaving audio_url out of the bundle makes the fragment skip its player and download
        // setup.
        if (audio_url != null) {
            args.putString("audio_url", audio_url);
        }


        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 132;
    }

    public String[][] getAhaadithArray() {
        return ahaadithArray;
    }
}
