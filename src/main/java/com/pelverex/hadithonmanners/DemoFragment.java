/*
 * Shows one hadith taken from the fragment arguments: its number, title, Arabic text, localized
 * text, reference and an optional audio URL. It also keeps the hadith's favorite state through
 * HadeethOnMannersUtils, keyed by the number. When an audio URL is given, an ExoPlayer plays a
 * copy from Downloads/audios if one is found, or else streams the URL. A download button hands the
 * file to DownloadManager, and the options menu shares the text. State set in onCreateView is read
 * later: audioFileName by the download, the player until onDestroyView releases it, and the
 * enqueue id by the completion receiver, which is registered in onResume and unregistered in
 * onPause.
 */
package com.pelverex.hadithonmanners;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.github.ivbaranov.mfb.MaterialFavoriteButton;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class DemoFragment extends Fragment {

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult;
     * INTERNET_CODE has no case there, so its results pass through the switch without logging.
     */
    private static final int READ_CODE= 2 ;
    private static final int INTERNET_CODE = 3;
    private static final int WRITE_CODE = 4;

    private TextView hadithNumberTextView;
    private TextView titleTextView;
    private TextView hadithArabicTextView;
    private TextView hadithLocalizedLanguageTextView;
    private TextView referenceTextView;
    private PlayerControlView mPlayerView;
    private SimpleExoPlayer player;
    private ImageButton downloadButton;
    private MaterialFavoriteButton materialFavoriteButton;
    /**
     * Set in onCreateView from the audio URL; it stays null when there is no audio_url argument,
     * and then neither the download button nor the player is wired.
     */
    private String audioFileName;

    private BroadcastReceiver receiver;
    private DownloadManager dm;
    /**
     * Id that DownloadManager.enqueue returned for the latest download started from this page; it
     * is zero until downloadAudio runs, and the receiver compares completion broadcasts against
     * it.
     */
    private long enqueue;

    private static final String TAG = DemoFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate the layout xml
        View rootView = inflater.inflate(R.layout.fragment_demo, container, false);

        hadithNumberTextView = rootView.findViewById(R.id.hadith_number);
        titleTextView = rootView.findViewById(R.id.hadith_title);
        hadithArabicTextView = rootView.findViewById(R.id.hadith_arabic);
        hadithLocalizedLanguageTextView = rootView.findViewById(R.id.hadith_localized);
        referenceTextView = rootView.findViewById(R.id.reference);
        mPlayerView = rootView.findViewById(R.id.mPlayerView);
        materialFavoriteButton = rootView.findViewById(R.id.favorite_button);
        downloadButton = rootView.findViewById(R.id.download_button);

        // The fragment must be created with an arguments Bundle; any key absent from it reads as
        // null here.
        final String number = getArguments().getString("number");
        final String title = getArguments().getString("title");
        final String hadithArabic = getArguments().getString("hadith_arabic");
        final String hadithLocalized = getArguments().getString("hadith_localized_language");
        final String reference = getArguments().getString("reference");
        final String audioUrl = getArguments().getString("audio_url");

        // we set the favorite drawable depending on the status
        materialFavoriteButton.setFavorite(HadeethOnMannersUtils.isFavorite(getContext(),number));

        // we give sense to the click on the button
        materialFavoriteButton.setOnFavoriteChangeListener(new MaterialFavoriteButton.OnFavoriteChangeListener() {
            @Override
            public void onFavoriteChanged(MaterialFavoriteButton buttonView, boolean favorite) {
                // we store the status in the shared preference
                HadeethOnMannersUtils.toggleFavorites(getContext(),favorite,number);
            }
        });


        // The name is the URL's last segment: ".../x/b.mp3" gives "b.mp3".
        if (audioUrl != null) audioFileName = audioUrl.substring(audioUrl.lastIndexOf('/') + 1);
        hadithNumberTextView.setText(number);
        titleTextView.setText(title);
        hadithArabicTextView.setText(hadithArabic);
        hadithLocalizedLanguageTextView.setText(hadithLocalized);
        referenceTextView.setText(reference);





        if (audioUrl != null) {

            // download the audio into Downloads/audios, where it is looked for, once writing is allowed
            downloadButton.setOnClickListener(v -> {
                // When write permission is missing, the check starts a permission request and this
                // tap does nothing, so the user taps again after granting; "audios/b.mp3" lands in
                // the same Downloads/audios directory that is searched below.
                if (isWriteStoragePermissionGranted()) downloadAudio(audioUrl, "audios/" + audioFileName);
            });

            // Initialize a new SimpleExoPlayer instance
            player =
                    new SimpleExoPlayer.Builder(getContext()).build();

            // Bind the player to the view.
            mPlayerView.setPlayer(player);


            // One factory serves both cases below, the local path and the online URL; its user
            // agent is built from the package name.
            DataSource.Factory dataSourceFactory =
                    new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(),
                            getActivity().getApplication().getPackageName()));

            Uri uri = null;
            File audioDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/audios/");
            // play the downloaded file when present, otherwise stream it
            if (arePermissionsGranted() && audioDirectory != null && audioDirectory.isDirectory()
                    && audioDirectory.listFiles() != null && audioDirectory.listFiles((dir, name) -> name.equals(audioFileName)).length > 0) {
                // Index 0 is safe because the same filtered listing was just checked to be
                // non-empty; the absolute path parses into a Uri with no scheme.
                uri = Uri.parse(audioDirectory.listFiles((dir, name) -> name.equals(audioFileName))[0].getAbsolutePath());
                Toast.makeText(getContext(), "using downloaded audio", Toast.LENGTH_LONG).show();
                // A local copy exists, so a download is no longer offered.
                downloadButton.setVisibility(View.INVISIBLE);
            } else {
                uri = Uri.parse(audioUrl);
                Toast.makeText(getContext(), "using online audio", Toast.LENGTH_LONG).show();
            }


            MediaSource audioSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(uri);

            // Prepare the player with the source.
            player.prepare(audioSource);
        }





        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        // tells the user when this page's download ends, and hides the button as for a downloaded copy
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // DownloadManager broadcasts the completion of every download, not just ours; -1
                // is the fallback when the id extra is missing, and matching against enqueue keeps
                // other downloads from triggering this.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == enqueue) {
                    Toast.makeText(context, "audio downloaded", Toast.LENGTH_LONG).show();
                    downloadButton.setVisibility(View.INVISIBLE);
                }
            }
        };

        return rootView;
    }

    /**
     * Registers the receiver each time the page resumes, paired with the unregistering in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Make sure this context is non-null before proceeding
        if (getActivity() != null){
            // register receiver that listen when the download ends
            getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } else {
            Log.e(TAG, "Unable to get activity.");
        }
    }



    // enqueues the download of the audio into the public downloads directory
    private void downloadAudio(String audioUrl, String fileName) {
        // dm is the download manager
        dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(audioUrl));

        // A relative name such as "audios/b.mp3" ends up at Downloads/audios/b.mp3, which is the
        // path onCreateView checks on the next open.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);
        request.setMimeType("audio/mpeg");
        request.allowScanningByMediaScanner();
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        // Replaces any earlier id, so only the completion of the most recent download from this
        // page is reported.
        enqueue = dm.enqueue(request);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.options_in_a_hadith_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.share_hadith:

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                String topic = String.valueOf(titleTextView.getText());

                // The shared body is the title, a blank line, the Arabic text, a blank line and
                // the localized text, for example "T\n\nA\n\nL"; the number and the reference are
                // left out.
                String textWithoutFooter = titleTextView.getText() + "\n" +
                        "\n" + hadithArabicTextView.getText();
                String textWithFooter = textWithoutFooter + "\n" +
                        "\n" + hadithLocalizedLanguageTextView.getText();


                sendIntent.putExtra(Intent.EXTRA_SUBJECT, topic);

                sendIntent.putExtra(Intent.EXTRA_TEXT, textWithFooter);
                // The chooser lets the user pick the target app on every share.
                startActivity(Intent.createChooser(sendIntent, "Share Using ..."));

                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the share item as handled; other items go to the superclass in the
        // default branch.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregister the broadcast receive
        if (this.receiver != null && getActivity() != null){
            getActivity().unregisterReceiver(this.receiver);
        }
    }

    /**
     * Releases this page's player with its view; onCreateView builds a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (player != null) {
            player.release();
            // Clearing the field makes a second call skip the release.
            player = null;
        }
    }

    /**
     * Below API 23 this returns true without checking. On 23+ it requests each denied permission
     * separately and returns false if any was denied, reflecting the state at call time rather
     * than the outcome of the request.
     */
    public boolean arePermissionsGranted(){
        boolean allSet = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_CODE);
                allSet =  false;
            }
            if (getActivity().checkSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED){
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.INTERNET}, INTERNET_CODE);
                allSet = false;
            }
        }
        return allSet;
    }


    /**
     * Returns true when write access is held; otherwise it starts a request and returns false, and
     * the caller must try again later.
     */
    public  boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted2");
                return true;
            } else {

                Log.v(TAG,"Permission is revoked2");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_CODE);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted2");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are only logged; a grant neither retries the download nor reloads the audio, so
        // the next tap or the next open uses it.
        switch (requestCode) {
            case READ_CODE:
                Log.d(TAG, "External storage1");
                if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
                }
                break;

            case WRITE_CODE:
                Log.d(TAG, "External storage2");
                if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
                }
                break;
        }
    }


}
