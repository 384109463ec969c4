/*
 * Drives the app's real activities under Robolectric and checks what a user would see: lists,
 * pager pages, menus, players, notifications and download requests. Each test starts an activity
 * with start, acts on its views, then reads the intent the activity fired through next and passes
 * it to start for the following screen. page and actionBarMenu idle the main looper first, so
 * posted fragment and menu work has run before views are read. Files created by downloaded and the
 * granted permissions shape which audio source a page picks.
 */
package com.pelverex.hadithonmanners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's jobs, run through its real activities. Hadith n sits on page n - 1; ahaadith 1, 2 and 9
 * have audio.
 */
@RunWith(RobolectricTestRunner.class)
public class HadithOnMannersTest {

    /**
     * The Robolectric application shared by every test, used for intents, system services and
     * permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the activity through create, start and resume, so its views and listeners exist
     * when the caller gets it; tests pass null when the screen needs no extras.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Builds the row through the adapter and clicks it, so the click works without depending on
     * the list's laid-out children; the position also serves as the row id.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Takes the next queued started intent from the shadow, so each call consumes one, and fails
     * unless it targets the expected class.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Idles first so the pager's fragment for the current item has been created and its view
     * inflated, then asks the adapter for that item and returns the fragment's view.
     */
    private static View page(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /**
     * The menu is read from AppCompat's action bar Toolbar after idling, because the options menu
     * is filled in a posted step.
     */
    private static Menu actionBarMenu(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Player player(View view, int id) {
        return ((PlayerControlView) view.findViewById(id)).getPlayer();
    }

    /**
     * Creates an empty file in the public Downloads/audios folder, for example
     * Downloads/audios/h2.mp3, standing for an audio the user already downloaded.
     */
    private static File downloaded(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/audios"), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * ExoPlayer names its internal playback thread "ExoPlayer:Playback", so these threads show how
     * many players are still alive.
     */
    private static Set<Thread> playbackThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ExoPlayer:Playback")) threads.add(thread);
        }
        return threads;
    }

    @Test
    public void tableOfContentsOpensTheTappedHadith() {
        TableOfContentActivity toc = start(TableOfContentActivity.class, null);
        ListView list = toc.findViewById(R.id.ahaadith_list);
        // Row i shows hadith i + 1, so row 7 is "Gratitude 8" and the list holds all 131.
        assertEquals(131, list.getAdapter().getCount());
        assertEquals("Gratitude 8", list.getAdapter().getItem(7));

        // Row 5 is hadith 6, so the opened page must show number "6".
        tap(list, 5);
        MainActivity main = start(MainActivity.class, next(toc, MainActivity.class));
        assertEquals("6", text(page(main), R.id.hadith_number));
    }

    @Test
    public void aPageShowsItsFieldsAndThePagerSwipes() {
        // PAGE 4 is hadith 5, which has no audio, so its player view carries no player.
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("PAGE", 4));
        View page = page(main);
        assertEquals("5", text(page, R.id.hadith_number));
        assertEquals("Modesty 5", text(page, R.id.hadith_title));
        assertEquals("الحياء 5", text(page, R.id.hadith_arabic));
        assertEquals("Be modest.", text(page, R.id.hadith_localized));
        assertEquals("Ref. 5", text(page, R.id.reference));
        assertNull(player(page, R.id.mPlayerView));

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(5);
        // page() idles again, so the view read is the newly selected page 5, hadith 6.
        assertEquals("Generosity 6", text(page(main), R.id.hadith_title));
    }

    @Test
    public void aMarkedFavoriteIsListedAndOpensItsHadith() {
        // PAGE 6 is hadith 7; favorites are keyed by the hadith number as a string, "7".
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("PAGE", 6));
        View favoriteButton = page(main).findViewById(R.id.favorite_button);
        favoriteButton.performClick();
        assertTrue(HadeethOnMannersUtils.isFavorite(app, "7"));

        TableOfContentActivity toc = start(TableOfContentActivity.class, null);
        toc.findViewById(R.id.action_favorites).performClick();
        // The controller is kept so the home item can be clicked on the same instance later.
        ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class, next(toc, FavoritesActivity.class)).setup();
        ListView list = favorites.get().findViewById(R.id.favorites_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Forgiveness 7", list.getAdapter().getItem(0));
        tap(list, 0);
        // Tapping favorite "Forgiveness 7" must open page 6, one below its number.
        assertEquals(6, next(favorites.get(), MainActivity.class).getIntExtra("PAGE", -1));
        shadowOf(favorites.get()).clickMenuItem(android.R.id.home);
        assertTrue(favorites.get().isFinishing());

        // The same button toggles the mark off; a freshly built FavoritesActivity then has to show
        // an empty list.
        favoriteButton.performClick();
        assertFalse(HadeethOnMannersUtils.isFavorite(app, "7"));
        list = Robolectric.buildActivity(FavoritesActivity.class).setup().get().findViewById(R.id.favorites_list);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aSearchListsEveryHadithWithTheWordAndOpensIt() {
        TableOfContentActivity toc = start(TableOfContentActivity.class, null);
        // The search box is the action view of the search menu item; submitting with true fires
        // the search.
        SearchView searchView = (SearchView) actionBarMenu(toc).findItem(R.id.search).getActionView();
        // "الصبر" is only in the Arabic text of ahaadith 2, 15, ..., 119.
        searchView.setQuery("الصبر", true);

        SearchListActivity results = start(SearchListActivity.class, next(toc, SearchListActivity.class));
        ListView list = results.findViewById(R.id.ahaadith_list);
        // Ten matches; each title number is its page plus one, for example page 14 gives "Patience
        // 15".
        assertEquals(10, list.getAdapter().getCount());
        String title = (String) list.getAdapter().getItem(3);
        assertTrue(title.startsWith("Patience "));
        tap(list, 3);
        int page = next(results, MainActivity.class).getIntExtra("PAGE", -1);
        assertEquals("Patience " + (page + 1), title);
    }

    @Test
    public void theAudiosButtonListsTheAudiosReversedAndATapPlaysOne() throws Exception {
        TableOfContentActivity toc = start(TableOfContentActivity.class, null);
        toc.findViewById(R.id.action_audios).performClick();
        AudiosActivity audios = start(AudiosActivity.class, next(toc, AudiosActivity.class));
        ListView list = audios.findViewById(R.id.audios_list);
        // The audios list is reversed: h9 at row 0, h2 at row 1, h1 at row 2.
        assertEquals("h9.mp3", list.getAdapter().getItem(0));
        assertEquals("h1.mp3", list.getAdapter().getItem(2));

        // Only h2 has a local copy, so tapping it must play the file path while h1 at row 2
        // streams from its URL.
        File copy = downloaded("h2.mp3");
        tap(list, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(copy.getAbsolutePath(), audios.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("h2.mp3", text(audios.getWindow().getDecorView(), R.id.audio_title));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Playback also posts a notification whose title is the audio's file name.
        assertEquals("h2.mp3", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        tap(list, 2);
        assertEquals("https://audios.example.com/h1.mp3", audios.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void theShareItemSendsTheTitleAndTexts() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("PAGE", 11));
        page(main);
        // The share item starts a chooser, whose EXTRA_INTENT holds the send intent with the
        // title, Arabic and localized texts joined by blank lines.
        actionBarMenu(main).performIdentifierAction(R.id.share_hadith, 0);
        Intent sent = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Smiling 12", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Smiling 12\n\nالتبسم 12\n\nSmile at others.", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theSettingsItemOpensSettings() {
        TableOfContentActivity toc = start(TableOfContentActivity.class, null);
        toc.findViewById(R.id.action_settings).performClick();
        SettingsActivity settings = start(SettingsActivity.class, next(toc, SettingsActivity.class));
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theDownloadButtonAsksForWritingThenDownloadsIntoDownloadsAudios() {
        // Page 0 is hadith 1, which has audio and so a download button.
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("PAGE", 0));
        View page = page(main);
        View downloadButton = page.findViewById(R.id.download_button);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

        downloadButton.performClick();
        // Without the write permission, the first click only asks for it and enqueues nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        downloadButton.performClick();
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("https://audios.example.com/h1.mp3", shadowOf(request).getUri().toString());
        // The request downloads h1.mp3 from its URL into Download/audios under the same name.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/audios/h1.mp3"));

        // Broadcasts a completion for download id 0; after idling, the button is expected hidden.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, downloadButton.getVisibility());
    }

    @Test
    public void aPagePlaysItsDownloadedCopySurvivesPausingAndReleasesItsPlayer() throws Exception {
        // Threads alive before this test are excluded, so only this test's players are counted.
        Set<Thread> before = playbackThreads();
        File copy = downloaded("h1.mp3");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        // No PAGE extra, so the pager opens at page 0, hadith 1, whose downloaded copy exists.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View page = page(controller.get());
        assertEquals(copy.getAbsolutePath(), player(page, R.id.mPlayerView).getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.download_button).getVisibility());
        // Pressing the control view's play button must set playWhenReady on that page's player.
        page.findViewById(R.id.exo_play).performClick();
        assertTrue(player(page, R.id.mPlayerView).getPlayWhenReady());
        assertEquals(View.VISIBLE, page.findViewById(R.id.mPlayerView).getVisibility());

        // Two pause and resume cycles; the page's player and threads are expected to survive them.
        controller.pause().resume().pause().resume();

        // Paging away destroys the pages of ahaadith 1 and 2, and their players' threads must end.
        Set<Thread> players = playbackThreads();
        players.removeAll(before);
        // Two new playback threads, one for each page built at start.
        assertEquals(2, players.size());
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : players) {
            // Each released player's thread must end within five seconds.
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
        controller.pause();
    }
}
