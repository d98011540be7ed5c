/*
 * Runs KaraokeActivity over the song tree that BoxSystem provides and drives it with remote keys,
 * checking HanetNormalVideoView and the ads manager. The tests cover song order, audio track
 * switching, buffering, voice search, the pitch effect, and ad playback and confirmation. The open
 * method must run before key or pick, because they use the screen, player and song list fields it
 * fills. key idles the main looper after each press so posted work finishes before any assertion.
 * Longer waits come from idleFor, which moves the looper clock forward so that timed steps such as
 * song ends and the 15 s confirmation loop take place.
 */
package com.syvitro.playxpro;

import static android.os.Looper.getMainLooper;
import static com.syvitro.playxpro.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitro.playxpro.dataMng.VoiceSearchManager;
import com.syvitro.playxpro.hanetads.HanetAdsManager;
import com.syvitro.playxpro.hanetads.object.ConfirmAdObject;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.playxpro.videoview.HanetNormalVideoView;
import com.syvitro.stubs.VendorServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * What BoxSystem.setUp returns; its ads.confirmations list holds the confirmations the server
     * received.
     */
    private VendorServer vendor;
    private ActivityController<KaraokeActivity> screen;
    private KaraokeActivity karaoke;
    private HanetNormalVideoView player;
    private ListView songs;
    /**
     * Set only by a test that starts its own ads session, so that close can destroy it.
     */
    private HanetAdsManager ads;

    // The karaoke screen on the box's HDD, with a surface, once it lists the songs.
    private void open() throws Exception {
        vendor = BoxSystem.setUp();
        // Points the app's main directory at the disk the song list is read from.
        SettingManager.setMainDirectory(app, BoxSystem.usbDisk().getPath());
        screen = BoxSystem.open(KaraokeActivity.class, null);
        karaoke = screen.get();
        // The decor view is given surfaces so the video view can play.
        BoxSystem.giveSurfaces(karaoke.getWindow().getDecorView());
        player = karaoke.findViewById(R.id.video_view);
        songs = karaoke.findViewById(R.id.lv_songs);
        // Waits for at least three songs, because the tests pick up to three by name.
        await(() -> songs.getCount() >= 3);
    }

    // the screen closes its tablet port
    @After
    public void close() {
        BoxSystem.tearDown();
        // an ads session the test started itself
        if (ads != null) {
            // onDestroy ends the session after BoxSystem.tearDown has run.
            ads.onDestroy();
        }
    }

    private void key(int code) {
        karaoke.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        karaoke.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Runs every task already due, without moving the clock.
        shadowOf(getMainLooper()).idle();
    }

    // Moves down the list to the song and picks it.
    private void pick(String name) {
        int i = 0;
        // Moves DOWN once for each row before the named one; the name must be in the list, or the
        // loop runs past its end.
        for (; !name.equals(songs.getItemAtPosition(i)); i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(KeyEvent.KEYCODE_ENTER);
        // Moves back UP to the first row so the next pick counts from position 0 again.
        for (; i > 0; i--) {
            key(KeyEvent.KEYCODE_DPAD_UP);
        }
    }

    private String song(String id) {
        return BoxSystem.usbDisk() + "/songs/" + id;
    }

    @Test
    public void aSongPlaysToItsEndThenTheQueuedOneWithItsBeatThenUpNextPicksAnother() throws Exception {
        open();
        pick("Stand-in Song One");
        pick("Stand-in Song Two");
        await(() -> player.isPlaying());
        // The first pick plays first; the second stays queued behind it.
        assertEquals(song("0001.mp4"), player.getCurrentUri());
        // vocal / beat: the video's second audio track
        key(KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK);
        // After the audio track key, track index 2 is the one playing.
        assertEquals(2, player.getCurrentTrackIndex());

        // Seven seconds on the clock let the first song end in this setup, and the queued one then
        // starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        await(() -> player.isPlaying());
        assertEquals(song("0002.mp3"), player.getCurrentUri());
        // the separate beat switches between its vocal and beat tracks too
        int track = player.getCurrentTrackIndex();
        key(KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK);
        // The expected index is 3 - track, so it swaps 1 and 2: from 1 it goes to 2, and from 2 it
        // goes to 1.
        assertEquals(3 - track, player.getCurrentTrackIndex());

        // the queue is empty: up next picks a song, and not the one that just ended (alone in its genre)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        await(() -> player.isPlaying() && !song("0002.mp3").equals(player.getCurrentUri()));
        assertTrue(player.getCurrentUri().endsWith(".mp4"));
    }

    @Test
    public void aLocalSongThatBuffersIsNotTakenForAStalledNas() throws Exception {
        // Set for this test only and cleared in finally, so other tests are not affected.
        System.setProperty("app.mediaSeconds", "30");
        MediaPlayer[] created = new MediaPlayer[1];
        // Keeps the MediaPlayer the video view creates, so the test can fire info events on it
        // directly.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created[0] = mediaPlayer);
        try {
            open();
            pick("Stand-in Song One");
            await(() -> player.isPlaying());
            shadowOf(created[0]).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            // Eleven seconds pass after buffering starts, and the same local song must still be
            // playing.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
            assertTrue(player.isPlaying());
            assertEquals(song("0001.mp4"), player.getCurrentUri());
        } finally {
            System.clearProperty("app.mediaSeconds");
        }
    }

    @Test
    public void voiceResultsSearchTheStoreOrAreAnAssistantCommand() throws Exception {
        open();
        key(KeyEvent.KEYCODE_SEARCH);
        // hear is expected to return true while the recognizer is listening after SEARCH.
        assertTrue(BoxSystem.hear("song two"));
        await(() -> songs.getCount() == 1);
        assertEquals("Stand-in Song Two", songs.getItemAtPosition(0));
        // The list title repeats the spoken text after "Search: ".
        assertEquals("Search: song two", ((TextView) karaoke.findViewById(R.id.tv_list_title)).getText().toString());

        // the offline assistant takes the text as a command, here a search with its words
        SettingManager.setUseAssistantOffline(app, true);
        // paused while it listens: the rebuilt recognizer listens again after the resume
        key(KeyEvent.KEYCODE_SEARCH);
        // Resets the voice manager's state and resumes it, as happens after a pause while it is
        // listening.
        VoiceSearchManager.getInstance().onResetState();
        VoiceSearchManager.getInstance().onResume();
        key(KeyEvent.KEYCODE_SEARCH);
        // The listening toast shows that the rebuilt recognizer is active again.
        assertEquals(app.getString(R.string.info_voice_listening), ShadowToast.getTextOfLatestToast());
        assertTrue(BoxSystem.hear("Search song three"));
        await(() -> "Stand-in Song Three".equals(songs.getItemAtPosition(0)));
        // Of the spoken command "Search song three", only "three" ends up as the search words in
        // the title.
        assertEquals("Search: three", ((TextView) karaoke.findViewById(R.id.tv_list_title)).getText().toString());
    }

    @Test
    public void aPitchKeySetsSoundTouchOnTheSongsSessionOrFailsSoftlyWithoutTheEffect() throws Exception {
        open();
        pick("Stand-in Song One");
        await(() -> player.isPlaying());
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        // No effect of the needed type is registered yet, so the key fails with a toast and
        // playback goes on.
        assertEquals(app.getString(R.string.info_pitch_not_supported), ShadowToast.getTextOfLatestToast());

        UUID soundTouch = UUID.fromString("7d68e160-f4de-11e4-8b42-0002a5d5c51b");
        // Registers a descriptor with this type UUID in the shadow, which makes the effect
        // available to the player.
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(soundTouch.toString(), soundTouch.toString(), "Insert", "SoundTouch", "stand-in"));
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        // Two presses step the key from 0 to +2.
        assertEquals("Key +2", ShadowToast.getTextOfLatestToast());
        AudioEffect effect = ShadowAudioEffect.getAudioEffects().get(ShadowAudioEffect.getAudioEffects().size() - 1);
        int[] pitch = new int[1];
        // Calls getParameter(int, int[]) by reflection; parameter 0 holds the pitch as the bits of
        // a float.
        AudioEffect.class.getMethod("getParameter", int.class, int[].class).invoke(effect, 0, pitch);
        assertEquals(2f, Float.intBitsToFloat(pitch[0]), 0f);
        // The effect is attached to the audio session of the song being played.
        assertEquals(player.getAudioSession(), shadowOf(effect).getAudioSession());
        assertTrue(effect.getEnabled());
    }

    @Test
    public void theIdleBoxShowsTheVideoAdsAndAnAdPlaysBeforeTheSongAndIsConfirmed() throws Exception {
        // Clears confirmations left by earlier tests, so the first one checked belongs to this
        // test.
        BoxSystem.setUp().ads.confirmations.clear();
        SettingManager.setAllowAds(app, true);
        open();
        // the session holds a token and the ad's media is downloaded (t=153)
        await(() -> BoxSystem.broadcasts().stream().anyMatch(i -> i.getIntExtra("t", 0) == 153));
        // the idle box shows the full video ad, then, once they are downloaded, the KTV's video ads
        await(() -> player.isPlaying() && player.getCurrentUri().endsWith("/ads/media/full.mp4"));
        // Asks for the KTV video ads directly instead of waiting for the screen to ask.
        karaoke.getVideoKTVAds();
        await(() -> new File(app.getExternalFilesDir("update"), "0_video_ktv_ads.mp4").isFile());
        // Seven seconds later the full ad has ended and the downloaded KTV ad plays in its place.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        await(() -> player.isPlaying() && player.getCurrentUri().endsWith("/0_video_ktv_ads.mp4"));

        pick("Stand-in Song Three");
        // Picking a song plays an ad from /ads/ first, and the song follows once the ad ends.
        await(() -> player.isPlaying() && player.getCurrentUri().contains("/ads/"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        await(() -> player.isPlaying());
        assertEquals(song("0003.mp4"), player.getCurrentUri());

        // Fifteen seconds give the confirmation loop a turn to send the shown ad.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> !vendor.ads.confirmations.isEmpty());
        // The confirmation carries the song's code and the ad's id.
        assertEquals("0003", vendor.ads.confirmations.get(0).get("songcode"));
        assertEquals("42", vendor.ads.confirmations.get(0).get("adid"));
    }

    @Test
    public void anAdQueuedWhileAConfirmationIsUnderwayIsConfirmedNext() throws Exception {
        vendor = BoxSystem.setUp();
        vendor.ads.confirmations.clear();
        ads = HanetAdsManager.getInstance(app);
        // The session is started directly, with no karaoke screen open.
        ads.startSession(false);
        // token, media list and the media downloaded (t=153): the confirmation loop runs
        await(() -> BoxSystem.broadcasts().stream().anyMatch(i -> i.getIntExtra("t", 0) == 153));
        ads.queueAdObjects(new ConfirmAdObject("0001", "7", "1", 1));
        // the 15 s loop sends the oldest ad; a newer one comes while it is underway
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Queued while the first confirmation is being sent, so the first round must send only the
        // first ad.
        ads.queueAdObjects(new ConfirmAdObject("0002", "7", "2", 2));
        await(() -> vendor.ads.confirmations.size() == 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> vendor.ads.confirmations.size() == 2);
        // Confirmations reach the server oldest first.
        assertEquals("1", vendor.ads.confirmations.get(0).get("adid"));
        assertEquals("2", vendor.ads.confirmations.get(1).get("adid"));
    }
}
