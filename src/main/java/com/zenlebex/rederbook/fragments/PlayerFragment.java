/*
 * Plays the audio attached to a paragraph, from a local copy if one exists or else from a URL
 * fetched from the server, with play/pause, 5-second skips, a seek bar and a favorite star.
 * playSound is the entry point: it sets the star buttons, puts the chosen source into link, and
 * calls onCompletion, which resets the seek bar and hands link to playMp3. playMp3 prepares the
 * player asynchronously, and onPrepared starts playback and kicks off
 * primarySeekBarProgressUpdater. The updater reposts itself every second while playing and keeps
 * startTime current for the skip buttons. When a track ends, onCompletion runs again and replays
 * the same link.
 */
package com.zenlebex.rederbook.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenlebex.hozebook.R;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.database.DatabaseManager;
import com.zenlebex.rederbook.dialog.DialogDownload;
import com.zenlebex.rederbook.models.Attach;
import com.zenlebex.rederbook.models.FavoritSound;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * playMp3 registers this fragment as the player's buffering, prepared and completion listener, so
 * those callbacks reach the methods below.
 */
public class PlayerFragment extends Fragment implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
        , MediaPlayer.OnBufferingUpdateListener {

    LinearLayout sh1, sh2;
    ProgressBar Progressbar;
    FloatingActionButton downloadbtn, star;
    DatabaseManager db;
    RelativeLayout player;
    ImageButton forward, stop, backward, hide, play, stared;
    /**
     * Track length taken from getDuration when playback starts. It is the divisor for percent
     * progress and the base for seek-bar positions.
     */
    private int mediaFileLengthInMilliseconds;
    MediaPlayer mediaPlayer;
    /**
     * Bound to the looper of the thread that creates the fragment. It runs the once-per-second
     * updater, and onDestroy clears it.
     */
    private final Handler handler = new Handler();
    SeekBar songProgressBar;
    TextView soundTime, name;
    /**
     * Last known playback position in milliseconds. The progress updater writes it and the skip
     * buttons move it.
     */
    double startTime;
    /**
     * Source handed to playMp3: either a local file path or the server URL with its surrounding
     * quotes stripped.
     */
    String link;
    Attach obj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        // One player per created view; onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        Progressbar = (ProgressBar) view.findViewById(R.id.progressBar2);
        sh1 = (LinearLayout) view.findViewById(R.id.scalForHide);
        sh2 = (LinearLayout) view.findViewById(R.id.scalForHide2);
        player = (RelativeLayout) view.findViewById(R.id.player);
        hide = (ImageButton) view.findViewById(R.id.hide);
        backward = (ImageButton) view.findViewById(R.id.backward);
        forward =
                (ImageButton) view.findViewById(R.id.forward);
        play =
                (ImageButton) view.findViewById(R.id.play_button);
        hide =
                (ImageButton) view.findViewById(R.id.hide);
        stared =
                (ImageButton) view.findViewById(R.id.stared);

        stop =
                (ImageButton) view.findViewById(R.id.a);
        songProgressBar =
                (SeekBar) view.findViewById(R.id.seek_bar);
        songProgressBar
                .setPadding(8, 0, 0, 0);
        soundTime = (TextView) view.findViewById(R.id
                .sound_time);
        name =
                (TextView) view.findViewById(R.id.name_sound);
        downloadbtn =
                (FloatingActionButton) view.findViewById(R.id.download_btn);
        star = (FloatingActionButton) view.findViewById(R.id.loveSound);
        db = new DatabaseManager(getActivity());

        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both rows are toggled together and follow sh1's state, so only sh1 is checked.
                if (sh1.getVisibility() == View.VISIBLE) {
                    sh1.setVisibility(View.GONE);
                    sh2.setVisibility(View.GONE);
                } else {
                    sh1.setVisibility(View.VISIBLE);
                    sh2.setVisibility(View.VISIBLE);
                }
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming re-reads the duration and restarts the updater chain, which stopped
                // reposting once isPlaying turned false on pause.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    play.setImageResource(R.drawable.player);
                } else {
                    mediaPlayer.start();
                    mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
                    primarySeekBarProgressUpdater();
                    play.setImageResource(R.drawable.pause);
                }
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if we can go forward at 5 seconds
                int finalTime = mediaPlayer.getDuration();
                int temp = (int) startTime;
                // Uses startTime, which the updater refreshes each second, rather than the live
                // position. Example: at startTime 118000 in a 120000 ms track the target 123000 is
                // past the end, so nothing happens.
                if ((temp + 5000) <= finalTime) {
                    startTime = startTime + 5000;
                    mediaPlayer.seekTo((int) startTime);
                }
            }
        });


        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if we can go back at 5 seconds
                int finalTime = mediaPlayer.getDuration();
                int temp = (int) startTime;
                // The check is strictly positive, so at startTime 5000 the target 0 is refused and
                // a skip back never lands exactly at the start.
                if ((temp - 5000) > 0) {
                    startTime = startTime - 5000;
                    mediaPlayer.seekTo((int) startTime);
                }
            }
        });
        return view;
    }

    /**
     * Asks the server for the sound's address by paragraph id, sending the device MAC and the
     * saved token. On success it shows the player and the download button and starts streaming
     * through onCompletion.
     */
    public void playOnline(final Attach obj) {

        this.obj = obj;

        // When no token has been saved, the literal text "null" is sent.
        final SharedPreferences shared = getActivity().getSharedPreferences("Prefs", Context.MODE_PRIVATE);

        Ion.with(getContext()).load(Tools.getMainAddress() + "api/v2/getPartData")
                .setBodyParameter("mac", Tools.getMacAddr(getActivity()))
                .setBodyParameter("token", shared.getString("token", "null"))
                .setBodyParameter("id", "" + obj.idParagraf)
                .setBodyParameter("case", "sound")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Nothing is played or shown once the player has left its activity.
                        if (getActivity() == null)
                            return;
                        if (result != null) {
                            Progressbar.setVisibility(View.VISIBLE);
                            // done is compared as JSON text, so only a JSON boolean true matches.
                            // data is a JSON string whose toString keeps its quotes, so the first
                            // and last characters are cut: "x.mp3" with quotes becomes x.mp3.
                            if (result.get("done").toString().equals("true")) {
                                link = result.get("data").toString();
                                link = link.substring(1, link.length() - 1);
                                Log.i("WMUSIC", link);
                                if (Tools.isOnline(getActivity())) {
                                    downloadbtn.setVisibility(View.VISIBLE);
                                    downloadbtn.setEnabled(true);
                                    player.setVisibility(View.VISIBLE);
                                    // Not a real completion: onCompletion is reused to reset the
                                    // seek bar, disable play and call playMp3 with the new link.
                                    onCompletion(mediaPlayer);
                                    downloadbtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Download only proceeds while playing. It pauses
                                            // playback and passes the stream URL to the dialog
                                            // through obj.url.
                                            if (mediaPlayer.isPlaying()) {
                                                mediaPlayer.pause();
                                                obj.url = link;
                                                DialogDownload dd = new DialogDownload(getActivity(), obj);
                                                dd.setCancelable(false);
                                                dd.show();
                                            }
                                        }
                                    });
                                } else {
                                    Progressbar.setVisibility(View.INVISIBLE);
                                    Toast.makeText(getActivity(), "برای پخش صوت آنلاین ابتدا اینترنت خود را وصل کنید", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Progressbar.setVisibility(View.INVISIBLE);
                                // When done is not true, the server's msg text is shown and the
                                // spinner is hidden.
                                Toast.makeText(getActivity(), result.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // With no response at all only a toast appears; the spinner is left as
                            // it was.
                            Toast.makeText(getActivity(), "عدم دسترسی به سرور", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Entry point for a paragraph's sound. The favorite state decides which of the two star views
     * is visible.
     */
    public void playSound(final Attach obj) {
        if (db.isFavorit(obj.idParagraf, obj.idBook)) {
            stared.setVisibility(View.VISIBLE);
            star.setVisibility(View.GONE);
        } else {
            star.setVisibility(View.VISIBLE);
            stared.setVisibility(View.GONE);
        }

        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A favorite record for this paragraph and book is stored only if one is not
                // already there, so repeated taps add no duplicate.
                FavoritSound fObj = new FavoritSound(-1, obj.idParagraf, obj.idBook, 1, 0);
                if (!db.isFavorit(obj.idParagraf, obj.idBook)) {
                    fObj.addToDatabase(getActivity());
                    star.setVisibility(View.GONE);
                    stared.setVisibility(View.VISIBLE);
                }
            }
        });

        // Local copies live under hb/music on external storage with a dot-prefixed file name; for
        // example, name song.mp3 maps to hb/music/.song.mp3.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hb/music/." + obj.name;
        File f = new File(path);
        // When the file exists, the download button is hidden and disabled and playback starts
        // from the file without any server request.
        if (f.exists()) {
            downloadbtn.setVisibility(View.INVISIBLE);
            downloadbtn.setEnabled(false);
            link = path;
            onCompletion(mediaPlayer);
        } else playOnline(obj);

    }

    private void primarySeekBarProgressUpdater() {
        // Progress is a percentage: position 30000 of 120000 ms gives 0.25 × 100 = 25.
        songProgressBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
        // The updater reposts only while playing, so a pause or the end of a track ends the chain
        // until play or onPrepared starts it again.
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    startTime = mediaPlayer.getCurrentPosition();
                    // Formats m:ss; for example, 125000 ms is 2 minutes, and 125 − 120 = 5
                    // seconds, giving 2:05.
                    soundTime.setText(String.format("%d:%02d ", TimeUnit.MILLISECONDS.toMinutes((long) startTime), TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
                    primarySeekBarProgressUpdater();
                }
            };
            handler.postDelayed(notification, 1000);
        }
    }

    public void playMp3(String _link) {
        // reset returns the player to idle so setDataSource can take a new or repeated link.
        mediaPlayer.reset();
        Progressbar.setVisibility(View.VISIBLE);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            // Takes either a local file path or an http URL.
            mediaPlayer.setDataSource(_link);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // Playback starts in onPrepared. On any exception above, the spinner hides, the user is
            // told the sound cannot be played and play stays disabled.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            Progressbar.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "صوت قابل پخش نیست", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        // Playback starts only if not already running, but the progress updater is called in
        // either case.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
            // gets the song length in milliseconds
            Progressbar.setVisibility(View.INVISIBLE);
            play.setImageResource(R.drawable.pause);
            // Re-enables play, which onCompletion disabled while the player prepared.
            play.setEnabled(true);

            songProgressBar.setProgress(0);
            songProgressBar.setMax(100);

            songProgressBar.setMax(99);

            // Shows the total length as hh:mm:ss in the name view.
            name.setText(getStringDuration(mediaplayer.getDuration()));

            songProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onStopTrackingTouch(SeekBar seek_bar) {
                }

                public void onStartTrackingTouch(SeekBar seek_bar) {
                }

                public void onProgressChanged(SeekBar seek_bar,
                                              int progress, boolean fromUser) {
                    if (fromUser) {
                        // Divides before multiplying: a 125000 ms track gives 1250 ms per step,
                        // and progress 40 seeks to 50000 ms. Only user drags seek, so the
                        // updater's own setProgress calls do not loop back into seeking.
                        int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * seek_bar.getProgress();
                        mediaPlayer.seekTo(playPositionInMillisecconds);

                    }
                }
            });
        }
        primarySeekBarProgressUpdater();
    }


    String getStringDuration(int millis) {

        // Example: 3725000 ms gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, shown
        // as 01:02:05.
        final String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

        return hms;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        songProgressBar.setProgress(0);
        songProgressBar.setSecondaryProgress(0);
        // Play stays disabled until onPrepared runs for the next preparation.
        play.setEnabled(false);
        // Plays the same link again, so a finished track replays from the beginning.
        playMp3(link);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        songProgressBar.setSecondaryProgress(percent);
        // The spinner hides when the stream is fully buffered or the buffer percent is ahead of
        // playback progress. It shows when playback has caught up, e.g. buffered 40 with progress
        // 45.
        if (percent == 100)
            Progressbar.setVisibility(View.INVISIBLE);
        else if (percent > songProgressBar.getProgress()) {
            Progressbar.setVisibility(View.INVISIBLE);
        } else {
            Progressbar.setVisibility(View.VISIBLE);
        }
        songProgressBar.setSecondaryProgress(percent);
    }

    @Override
    public void onDestroy() {
        // Stops playback, drops the pending seek bar updates and frees the player before the
        // fragment goes away.
        mediaPlayer.reset();
        // Dropping pending callbacks keeps the updater from touching the player after it is
        // released on the next line.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        super.onDestroy();
    }
}
