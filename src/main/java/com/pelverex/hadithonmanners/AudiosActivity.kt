package com.pelverex.hadithonmanners

import android.app.PendingIntent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

/**
 * Plays one entry from a title list and a URL list passed in the intent extras, using a single
 * player for the whole activity.
 */
class AudiosActivity : AppCompatActivity() {

    /**
     * ExoPlayer
     */
    var player: SimpleExoPlayer? = null

    /**
     * PlayerNotificationManager
     */
    var playerNotificationManager: PlayerNotificationManager? = null

    /**
     * audios data
     */
    var audiosTitle: List<String>? = null
    /**
     * Read by the same index as audiosTitle, so the clicked position i selects both the title and
     * its URL.
     */
    var audiosURL: List<String>? = null
    /**
     * A fixed id means each new notification manager posts over the same notification instead of
     * adding another.
     */
    val notificationId = 1234

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audios)

        if (supportActionBar != null) {
            // show the 'back' arrow
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // retrieve data from the intent
        val extras = intent.extras

        // retrieve the audios title
        if (extras != null && extras.containsKey("AUDIOS_TITLE")) {
            audiosTitle = extras.getStringArrayList("AUDIOS_TITLE")
        }

        // retrieve the audios URL
        if (extras != null && extras.containsKey("AUDIOS_URL")) {
            audiosURL = extras.getStringArrayList("AUDIOS_URL")
        }

        // instantiate array adpter and listview
        val audiosList = if (audiosTitle != null) ArrayAdapter(this, R.layout.audios_list_view, audiosTitle!!) else null
        // When the titles extra is missing, the adapter is null, so the list stays empty and no
        // click can reach the player code.
        val listView = findViewById<ListView>(R.id.audios_list)

        // bind the adapter to the listview
        listView.adapter = audiosList

        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(av: AdapterView<*>, v: View?, i: Int, l: Long) {
                // The player is built on the first click only; later clicks re-prepare the same
                // instance with a new source.
                if (player == null) {
                    // create the player
                    player = SimpleExoPlayer.Builder(baseContext).build()

                    // make the player part of the layout
                    val mPlayerControlView = findViewById<PlayerControlView>(R.id.mPlayerView)
                    mPlayerControlView.player = player
                }

                // create data source factory
                val dataSourceFactory = DefaultDataSourceFactory(baseContext,
                        Util.getUserAgent(baseContext, application.packageName))

                // GET DIRECTORY
                val downloadsBaseDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS + "/audios/")
                val audioURI: Uri // Uri for the audio

                // USE THE DOWNLOADED AUDIO IF PRESENT, ELSE USE IT BY NETWORK
                if (downloadsBaseDir != null && downloadsBaseDir.isDirectory
                        && downloadsBaseDir.listFiles() != null
                        && downloadsBaseDir.listFiles { _, name -> name == audiosTitle?.get(i) }!!.size > 0) {
                    // A downloaded file is matched when its name equals the title exactly, and the
                    // first match is used.
                    val file = downloadsBaseDir.listFiles { _, name -> name == audiosTitle?.get(i) }!![0]
                    audioURI = Uri.parse(file.absolutePath)
                    Toast.makeText(baseContext, "using downloaded audio", Toast.LENGTH_LONG).show()
                } else {
                    // Used when no downloaded file matches, so the entry at index i of the URLs
                    // must belong to the title at index i.
                    audioURI = Uri.parse(audiosURL?.get(i))
                }

                // update title
                audiosTitle?.get(i)?.let { updateTitle(it) }

                // create media source factory with data source factory
                val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(audioURI)

                // prepare the player
                player!!.prepare(mediaSource)

                // player notification  manager

                // detach the previous entry's manager so that only the new one stays on the player
                playerNotificationManager?.setPlayer(null)

                // create PlayerNotificationManager with notificationId and channelId
                playerNotificationManager = PlayerNotificationManager.createWithNotificationChannel(
                        this@AudiosActivity,
                        "My_channel_id", R.string.channel_name, notificationId,
                        object : PlayerNotificationManager.MediaDescriptionAdapter {
                            // The clicked index i is captured here, so the notification keeps the
                            // title that was chosen for this manager.
                            override fun getCurrentContentTitle(player: Player): String {
                                return audiosTitle?.get(i).toString()
                            }

                            override fun createCurrentContentIntent(player: Player): PendingIntent? {
                                return null
                            }

                            override fun getCurrentContentText(player: Player): CharSequence? {
                                return null
                            }

                            override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? {
                                return null
                            }
                        })

                // set the ExoPlayer instance
                playerNotificationManager!!.setPlayer(player)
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

    /**
     * update the audio title
     * @param title
     */
    fun updateTitle(title: String) {
        val audioTitle = findViewById<TextView>(R.id.audio_title)
        audioTitle.text = title
    }

    /**
     * distroy the player
     */
    override fun onDestroy() {
        // The notification is detached before the player is released, and the field is then set to
        // null so no later call uses a released player.
        super.onDestroy()

        // call setPlayer with null to hide the notification
        // stop the player notification manager
        playerNotificationManager?.setPlayer(null);

        if (player != null) {
            player!!.release()
            player = null
        }
    }


}
