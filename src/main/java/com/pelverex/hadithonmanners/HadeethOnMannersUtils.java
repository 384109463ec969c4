package com.pelverex.hadithonmanners;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

/**
 * Favorites are kept as a string set of hadith numbers under "favorites" in the "application"
 * preferences.
 */
public class HadeethOnMannersUtils {

    // method that adds the specified number to the favorites or removes it from them
    public static void toggleFavorites(Context context, boolean fav, String number){
        // setup
        SharedPreferences preferences = context.getSharedPreferences("application",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();

        // get the existing favorites
        HashSet<String> favorites = (HashSet<String>) preferences.getStringSet("favorites",null);

        // if favorites is null instantiate new Hashset, otherwise work on a copy
        if(favorites == null){
            favorites = new HashSet<>();
        } else {
            // The set returned by getStringSet must not be modified, so changes are made to a copy
            // and the copy is written back.
            favorites = new HashSet<>(favorites);
        }

        if(!fav){
            favorites.remove(number);
        } else {
            favorites.add(number);
        }

        edit.putStringSet("favorites",favorites);
        // apply writes in the background. The new set can be read from the preferences right away.
        edit.apply();
    }

    // case sensitive

    public static boolean isFavorite(Context context, String number){
        // setup
        SharedPreferences preferences = context.getSharedPreferences("application",Context.MODE_PRIVATE);
        HashSet<String> favorites = (HashSet<String>) preferences.getStringSet("favorites",null);
        if (favorites != null) {
            // Nothing stored yet means nothing is a favorite.
            return favorites.contains(number);
        } else return false;
    }

    public static HashSet<String> getFavorites(Context context){
        // setup
        SharedPreferences preferences = context.getSharedPreferences("application",Context.MODE_PRIVATE);
        // Returns null until a favorite has been toggled at least once, so callers must check for
        // null.
        return (HashSet<String>) preferences.getStringSet("favorites",null);
    }

}
