package com.syvitro.playxpro;

import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Constructor;

/**
 * The box's media platform where Robolectric's shadows do not model it (robolectric.properties
 * names these shadows): a song video carries a vocal and a beat audio track, and an audio effect
 * exists only when the platform offers its type (ShadowAudioEffect.addEffect), as on a device.
 */
public final class BoxMedia {
    private BoxMedia() {
    }

    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        public int selectedTrack = -1;

        // a video track, then the vocal and the beat audio tracks
        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() throws Exception {
            Constructor<MediaPlayer.TrackInfo> track = MediaPlayer.TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
            track.setAccessible(true);
            return new MediaPlayer.TrackInfo[]{
                    track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, MediaFormat.createVideoFormat("video/avc", 16, 9)),
                    track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)),
                    track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2))};
        }

        @Implementation
        protected void selectTrack(int index) {
            selectedTrack = index;
        }
    }

    @Implements(AudioEffect.class)
    public static class Effect extends ShadowAudioEffect {
        @Implementation
        protected int native_setup(Object thiz, String type, String uuid, int priority, int audioSession, int deviceType,
                                   String deviceAddress, int[] id, Object[] desc, Parcel attributionSource, boolean probe) {
            for (AudioEffect.Descriptor offered : AudioEffect.queryEffects()) {
                if (offered.type.toString().equals(type)) {
                    return native_setup(thiz, type, uuid, priority, audioSession, id, desc, null);
                }
            }
            return AudioEffect.ERROR_BAD_VALUE;
        }
    }
}
