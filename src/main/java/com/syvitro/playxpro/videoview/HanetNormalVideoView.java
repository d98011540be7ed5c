/*
 * Shows a video on a SurfaceView and plays it through one or two MediaPlayers. With only a video
 * path, the video player plays alone. With an audio path, a separate beat player supplies the
 * tracks, duration, position and completion, and the video player is started alongside it. The
 * path setters store the source and call openVideo or openVideoWithBeat, which wait until
 * surfaceCreated has stored a holder; surfaceDestroyed releases both players again. mCurrentState
 * moves from idle through preparing and prepared to playing, paused, completed or error, and
 * isInPlaybackState gates start, pause, seek, duration and track switching. A timer raises the
 * system music stream volume in 100 ms steps for a fade-in.
 */
package com.syvitro.playxpro.videoview;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.VideoView;

import com.syvitro.playxpro.KaraokeActivity;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.utils.ApplicationUtils;
import com.syvitro.utils.DBLog;
import com.syvitro.utils.StringUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class HanetNormalVideoView extends SurfaceView {
    public static final String TAG = HanetNormalVideoView.class.getSimpleName();

    private AudioManager mAudioManager;
    private static final float MAX_VOLUME = 1.0f;
    /**
     * Running fade level kept as a float so fractional steps add up. The stream gets its integer
     * part, and onCancelTimer sets it back to 0.
     */
    private float volume = 0;
    private static final int FADE_INTERVAL = 100;
    /**
     * FADE_TIME / FADE_INTERVAL gives the step count: 800 / 100 = 8 steps, one every 100 ms.
     */
    private static final int FADE_TIME = 800;

    /**
     * Created for each fade by fadeInDuration and cancelled and cleared by onCancelTimer.
     * Timer(true) runs its task on a daemon background thread, not the UI thread.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * startFadeIn waits this many milliseconds, after the optional mute, before it starts the fade
     * timer.
     */
    private static final int DELTA_TIME_TO_MUTE = 300;//Thời gian bỏ qua mute đầu tài

    /**
     * Used for system services, for SettingManager lookups and for the cast in the buffering
     * check.
     */
    private Context mContext;

    public HanetNormalVideoView(Context context) {
        super(context);
        // init reads mContext to get the AudioManager, so the context must be stored before init
        // runs; the other constructors keep the same order.
        this.mContext = context;
        init();
    }

    public HanetNormalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public HanetNormalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * Holds the video player's audio session id, which openVideo stores before prepareAsync;
     * openVideoWithBeat does not update it.
     */
    public int getAudioSession() {
        return this.audioSession;
    }

    public void setAudioSession(int audioSession) {
        this.audioSession = audioSession;
    }

    /**
     * True only after initTrackData has found at least two tracks on a local source and selected
     * one; switchTrack does nothing while it is false.
     */
    private boolean isAllowSplitTrack;

    private int mVideoWidth;
    private int mVideoHeight;
    private int mCurrentBufferPercentage;
    /**
     * Video source. Its host decides isNasSource, and its scheme decides in initTrackData whether
     * track switching is allowed.
     */
    private Uri mUri;
    /**
     * Non-empty only in beat mode. Most methods test it to choose between the beat player and the
     * video player.
     */
    private String mAudioPath;
    private int audioSession;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; both open methods return early while
     * it is null.
     */
    private SurfaceHolder mSurfaceHolder = null;
    private MediaPlayer mVideoMediaPlayer;
    private MediaPlayer mBeatMediaPlayer;
    private MediaPlayer.TrackInfo[] mListTrackInfos;
    /**
     * -1 means no track chosen yet. initTrackData clamps it into 1..2. onRelease does not reset
     * it, so the choice carries over to the next source.
     */
    private int mCurrentTrackIndex = -1;
    private int mCurrentState;//Trạng thái hiện tại của Player
    /**
     * STATE_ERROR and STATE_PAUSED are public so callers can compare getCurrentState against them.
     */
    public static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Set by stopPlayback so that a later surfaceCreated does not reopen the source; each open
     * method clears it again.
     */
    private boolean isStopPlayBack;

    // khai báo loại list lần đầu hay nhiều lần
    private boolean isNeedLoadTrack = true;

    /**
     * Receives the player that failed, which can be the video or the beat player depending on the
     * path.
     */
    public interface IPlayVideoListener {
        void onErrorPlayVideo(MediaPlayer mp);
    }

    /**
     * Called only from surfaceDestroyed when the surface goes away while a player is still
     * preparing.
     */
    public interface ErrorPlayVideoListener {
        void onErrorVideo();
    }

    /**
     * These Handlers bind to the constructing thread's looper. Each is cleared separately: this
     * one for the switch-track unlock, the next for the delayed fade start, the last for the
     * buffering check.
     */
    private Handler mHandler = new Handler();
    private Handler mTimerHandler = new Handler();
    private Handler mErrorInternetHandler = new Handler();

    private MediaPlayer.OnErrorListener mErrorListener =
            new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
                    DBLog.e(TAG, "onErrorMediaPlayer: What:  " + framework_err + " extra: " + impl_err);
                    // STATE_ERROR makes isInPlaybackState false, which blocks start, seek, pause
                    // and track switching until the next open.
                    mCurrentState = STATE_ERROR;
                    if (mOnPlayListener != null) {
                        mOnPlayListener.onErrorPlayVideo(mp);
                    }

                    // Returning false tells MediaPlayer the error was not handled, so it also
                    // calls the player's completion listener when one is set.
                    return false;
                }
            };

    private MediaPlayer.OnCompletionListener mCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // STATE_PLAYBACK_COMPLETED still counts as a playback state, so seekTo and
                    // start keep working after the end.
                    mCurrentState = STATE_PLAYBACK_COMPLETED;

                    if (mOnCompletionListener != null) {
                        DBLog.e(TAG, "onRequestAds success");
                        // The video player is passed here even when the beat player is the one
                        // that completed.
                        mOnCompletionListener.onCompletion(mVideoMediaPlayer);
                    }
                }
            };

    private IPlayVideoListener mOnPlayListener;
    private ErrorPlayVideoListener errorPlayVideoListener;

    private MediaPlayer.OnInfoListener mInfoUpdateListener = new MediaPlayer.OnInfoListener() {
        public boolean onInfo(MediaPlayer mp, int what, final int extra) {
            DBLog.e("AIHanet", what + ">> onInfo <<" + extra);
            // 701 is MediaPlayer's buffering-start code. The check waits 10 s so that short stalls
            // can end first (code 702 cancels it). Only a song streamed from the NAS is watched.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && isNasSource()) {
                // buffering started: check the NAS again after 10 seconds
                mErrorInternetHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //Phải kiểm tra xem NAS có chết ko ??? nếu chết thông báo không thể kết nối
                            boolean isOnline = ApplicationUtils.isOnline(SettingManager.getIPNas(mContext));
                            // If the NAS cannot be reached, this is reported as a playback error.
                            // If it can be reached but buffering began with extra 0, the activity
                            // handles the stall instead.
                            if (!isOnline) {
                                if (mOnPlayListener != null) {
                                    mOnPlayListener.onErrorPlayVideo(mVideoMediaPlayer);
                                }
                            } else {
                                if (extra == 0) {
                                    ((KaraokeActivity)mContext).handlerErrorInternetNAS();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 10000);
            }
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                // Only a buffering end with extra 0 cancels the check, and removing all messages
                // also drops any other pending checks from earlier stalls.
                if (extra == 0) {
                    mErrorInternetHandler.removeCallbacksAndMessages(null);
                }
            }
            return false;
        }
    };

    // The source is streamed from the NAS (SettingManager.getIPNas)
    private boolean isNasSource() {
        String nas = SettingManager.getIPNas(mContext);
        // The host check uses exact string equality, so a host name and an IP for the same server
        // do not match. An empty NAS setting or a null Uri gives false.
        return mUri != null && !StringUtils.isEmptyString(nas) && nas.equals(mUri.getHost());
    }

    /**
     * Sets video path.
     */
    public void setVideoPath(String path) {
        // An empty path sets the error state and reports it without releasing or opening anything.
        if (StringUtils.isEmptyString(path)) {
            mCurrentState = STATE_ERROR;
            if (mOnPlayListener != null)
                mOnPlayListener.onErrorPlayVideo(mBeatMediaPlayer);
        } else {
            // Clearing mAudioPath switches the view to video-only mode for all later calls.
            isSwitchTrack = false;
            mAudioPath = null;
            mUri = Uri.parse(path);
            isNeedLoadTrack = true;
            SettingManager.setIsYoutubePlayerDevice(mContext, false);
            // If the surface is not ready yet, openVideo returns early and surfaceCreated opens
            // the source later.
            openVideo();
        }
    }

    public void setVideoPath(String path, boolean isNeedLoadTrack) {
        // An empty path is ignored here without reporting an error, and the player-device setting
        // is left unchanged.
        if (!StringUtils.isEmptyString(path)) {
            isSwitchTrack = false;
            mAudioPath = null;
            mUri = Uri.parse(path);
            this.isNeedLoadTrack = isNeedLoadTrack;
            openVideo();
        }
    }

    /**
     * Sets video path with Audio Beat
     *
     * @param pathVideo - Required
     */
    public void setAudioPath(String pathAudio, String pathVideo) {
        // Both paths are required; if either is empty the call is ignored and the current playback
        // continues.
        if (!StringUtils.isEmptyString(pathVideo) && !StringUtils.isEmptyString(pathAudio)) {
            isSwitchTrack = false;
            mAudioPath = pathAudio;
            mUri = Uri.parse(pathVideo);
            isNeedLoadTrack = true;
            openVideoWithBeat();
        }
    }

    private void init() {
        mCurrentTrackIndex = -1;
        mListTrackInfos = null;
        isAllowSplitTrack = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
        // The surface callback starts the deferred open and the release, so it must be registered
        // before any path is set.
        getHolder().addCallback(mSHCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(false);
        setFocusableInTouchMode(false);
        mCurrentState = STATE_IDLE;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a known video size, getDefaultSize returns the spec size for AT_MOST and EXACTLY
        // and 0 for UNSPECIFIED.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {

            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            // From here on the spec variables hold plain pixel sizes, not encoded specs.
            widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == MeasureSpec.EXACTLY
                    && heightSpecMode == MeasureSpec.EXACTLY) {
                // the size is fixed
                width = widthMeasureSpec;
                height = heightMeasureSpec;

                // for compatibility, we adjust size based on aspect ratio
                if (mVideoWidth * height < width * mVideoHeight) {
                    width = height * mVideoWidth / mVideoHeight;
                } else if (mVideoWidth * height > width * mVideoHeight) {
                    height = width * mVideoHeight / mVideoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                width = widthMeasureSpec;
                height = width * mVideoHeight / mVideoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightMeasureSpec) {
                    // couldn't match aspect ratio within the constraints
                    height = heightMeasureSpec;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                height = heightMeasureSpec;
                width = height * mVideoWidth / mVideoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthMeasureSpec) {
                    // couldn't match aspect ratio within the constraints
                    width = widthMeasureSpec;
                }
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                width = mVideoWidth;
                height = mVideoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightMeasureSpec) {
                    // too tall, decrease both width and height
                    height = heightMeasureSpec;
                    width = height * mVideoWidth / mVideoHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthMeasureSpec) {
                    // too wide, decrease both width and height
                    width = widthMeasureSpec;
                    height = width * mVideoHeight / mVideoWidth;
                }
            }
        }

        setMeasuredDimension(width, height);
    }

    public int getCurrentTrackIndex() {
        return mCurrentTrackIndex;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports the view to accessibility services as a VideoView.
        event.setClassName(VideoView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(VideoView.class.getName());
    }


    /**
     * Only delegates to getDefaultSize, with no aspect-ratio adjustment.
     */
    public int resolveAdjustedSize(int desiredSize, int measureSpec) {
        return getDefaultSize(desiredSize, measureSpec);
    }

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            DBLog.d(TAG, "<----------surfaceChanged---------> format=" + format + "w=" + w + " h=" + h);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            DBLog.d(TAG, "<--------surfaceCreate---------->");
            mSurfaceHolder = holder;

            // Reopens the stored source after a surface is recreated, unless stopPlayback was
            // called. mAudioPath chooses between the beat and plain paths.
            if (!isStopPlayBack) {
                if (StringUtils.isEmptyString(mAudioPath)) {
                    openVideo();
                } else {
                    openVideoWithBeat();
                }
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            DBLog.d(TAG, "<-----------surfaceDestoryed--------> " + mCurrentState);
            // A surface lost mid-prepare is reported through the separate error listener before
            // both players are released.
            if (mCurrentState == STATE_PREPARING) {
                errorPlayVideoListener.onErrorVideo();
            }
            // after we return from this we can't use the surface any more
            mSurfaceHolder = null;

            // onRelease(true) also sets the state to idle, but it leaves isStopPlayBack alone, so
            // the next surfaceCreated reopens the same source.
            onRelease(true);
        }
    };

    private void openVideo() {
        // The stop flag is cleared before the readiness check, so an open that waits for the
        // surface still happens later.
        isStopPlayBack = false;
        isSwitchTrack = false;
        if (mUri == null || mSurfaceHolder == null) {
            // not ready for playback just yet, will try again later
            return;
        }
        // Releases any previous players, timers and pending callbacks, and resets the state to
        // idle, before a new player is built.
        onRelease(true);
        try {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Focus is requested with a null listener, so later focus changes are not reported to
            // this view.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            mVideoMediaPlayer = new MediaPlayer();

            mVideoMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    // isMainPlayer is true, so initTrackData passes the prepared event on to
                    // mOnPreparedListener.
                    initTrackData(mp, true);
                }
            });
            mVideoMediaPlayer.setOnCompletionListener(mCompletionListener);
            mVideoMediaPlayer.setOnErrorListener(mErrorListener);
            mVideoMediaPlayer.setOnInfoListener(mInfoUpdateListener);
            mVideoMediaPlayer.setDataSource(mContext, mUri);
            mVideoMediaPlayer.setDisplay(mSurfaceHolder);
            mVideoMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mVideoMediaPlayer.setScreenOnWhilePlaying(true);
            setAudioSession(mVideoMediaPlayer.getAudioSessionId());
            // Stays preparing until initTrackData runs, so isInPlaybackState is false meanwhile.
            mCurrentState = STATE_PREPARING;
            mVideoMediaPlayer.prepareAsync();
        } catch (IOException ex) {
            // On any setup failure the new player stays in mVideoMediaPlayer, and the next
            // onRelease releases it.
            mCurrentState = STATE_ERROR;
            DBLog.e(TAG, "exPlayer : " + ex.getMessage());
            if (mOnPlayListener != null) {
                mOnPlayListener.onErrorPlayVideo(mVideoMediaPlayer);
            }
            return;
        } catch (IllegalArgumentException ex) {
            mCurrentState = STATE_ERROR;
            DBLog.e(TAG, "exPlayer : " + ex.getMessage());
            if (mOnPlayListener != null) {
                mOnPlayListener.onErrorPlayVideo(mVideoMediaPlayer);
            }
            return;
        } catch (SecurityException ex) {
            mCurrentState = STATE_ERROR;
            DBLog.e(TAG, "exPlayer : " + ex.getMessage());
            if (mOnPlayListener != null) {
                mOnPlayListener.onErrorPlayVideo(mVideoMediaPlayer);
            }
            return;
        } catch (IllegalStateException ex) {
            mCurrentState = STATE_ERROR;
            DBLog.e(TAG, "exPlayer : " + ex.getMessage());
            if (mOnPlayListener != null) {
                mOnPlayListener.onErrorPlayVideo(mVideoMediaPlayer);
            }
            return;
        }
    }

    private void openVideoWithBeat() {
        isStopPlayBack = false;
        isSwitchTrack = false;
        // All three are needed. Otherwise the method returns, and surfaceCreated retries only if
        // mAudioPath is set.
        if (mUri == null || mSurfaceHolder == null || mAudioPath == null) {
            // not ready for playback just yet, will try again later
            return;
        }
        onRelease(true);
        try {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // The beat player is prepared first, and it is the only player here with a completion
            // listener.
            mBeatMediaPlayer = new MediaPlayer();
            mBeatMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    // The tracks are the beat player's. Passing false skips the prepared callback
                    // here.
                    initTrackData(mp, false);
                    // the video player is prepared only after the beat player is ready
                    try {
                        // The video player is created only inside the beat player's prepared
                        // callback. Its own prepared event goes straight to mOnPreparedListener
                        // while the state is already PREPARED.
                        mVideoMediaPlayer = new MediaPlayer();
                        mVideoMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                if (mOnPreparedListener != null) {
                                    mOnPreparedListener.onPrepared(mp);
                                }
                            }
                        });
                        // No completion listener is set on this video player, so the end of a song
                        // is signalled only by the beat player.
                        mVideoMediaPlayer.setDataSource(mContext, mUri);
                        mVideoMediaPlayer.setOnErrorListener(mErrorListener);
                        mVideoMediaPlayer.setOnInfoListener(mInfoUpdateListener);
                        mVideoMediaPlayer.setDisplay(mSurfaceHolder);
                        mVideoMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mVideoMediaPlayer.setScreenOnWhilePlaying(true);
                        mVideoMediaPlayer.prepareAsync();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        DBLog.e(TAG, "exPlayer : " + ex.getMessage());
                        mCurrentState = STATE_ERROR;
                        if (mOnPlayListener != null) {
                            mOnPlayListener.onErrorPlayVideo(mVideoMediaPlayer);
                        }
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                        DBLog.e(TAG, "exPlayer : " + ex.getMessage());
                        mCurrentState = STATE_ERROR;
                        if (mOnPlayListener != null) {
                            mOnPlayListener.onErrorPlayVideo(mVideoMediaPlayer);
                        }
                    }
                }
            });
            mBeatMediaPlayer.setOnCompletionListener(mCompletionListener);
            mBeatMediaPlayer.setOnErrorListener(mErrorListener);
            // The beat source is a plain path string, unlike the video, which goes through the
            // Context and Uri.
            mBeatMediaPlayer.setDataSource(mAudioPath);
            mBeatMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mCurrentState = STATE_PREPARING;
            mBeatMediaPlayer.prepareAsync();
        } catch (IOException ex) {
            ex.printStackTrace();
            mCurrentState = STATE_ERROR;
            if (mOnPlayListener != null) {
                mOnPlayListener.onErrorPlayVideo(mBeatMediaPlayer);
            }
            return;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            mCurrentState = STATE_ERROR;
            if (mOnPlayListener != null) {
                mOnPlayListener.onErrorPlayVideo(mBeatMediaPlayer);
            }
            return;
        }
    }

    private void initTrackData(MediaPlayer mp, boolean isMainPlayer) {
        // The state is set to PREPARED first. In beat mode this happens when the beat player is
        // ready, while the video player may still be preparing.
        mCurrentState = STATE_PREPARED;
        String strUri = mUri.toString();
        boolean isFromNetwork = strUri.startsWith("http") && !strUri.contains("127.0.0.1");
        mListTrackInfos = mp.getTrackInfo();
        if (isFromNetwork) {
            isAllowSplitTrack = false;
        } else {
            // With fewer than two tracks, switching stays disabled and the track index is left
            // unchanged.
            if (mListTrackInfos != null && mListTrackInfos.length >= 2) {
                if (isNeedLoadTrack) {
                    isAllowSplitTrack = true;

                    // keep the track index between 1 and 2
                    if (mCurrentTrackIndex > 2) {
                        // Example: -1 on a fresh view becomes 1; 3 becomes 2.
                        mCurrentTrackIndex = 2;
                    } else if (mCurrentTrackIndex < 1) {
                        mCurrentTrackIndex = 1;
                    }

                    try {
                        // In video-only mode the video player selects the track; in beat mode mp
                        // is the beat player.
                        if (StringUtils.isEmptyString(mAudioPath))
                            mVideoMediaPlayer.selectTrack(mCurrentTrackIndex);
                        else
                            mBeatMediaPlayer.selectTrack(mCurrentTrackIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If selection fails, the index becomes 0 and switching is disabled until
                        // the next prepare.
                        mCurrentTrackIndex = 0;
                        isAllowSplitTrack = false;
                    }

                }
            }
        }
        // In beat mode this is skipped, and the video player's own listener sends the prepared
        // event instead.
        if (mOnPreparedListener != null && isMainPlayer) {
            mOnPreparedListener.onPrepared(mp);
        }
    }

    public boolean switchTrack(int currentTrackIndex, boolean isSelectIndex) {
        try {
            // Returns false unless a prepared player exists and initTrackData enabled switching.
            if (isInPlaybackState() && isAllowSplitTrack) {
                DBLog.e(TAG, "=============>switchTrack = " + isSwitchTrack + ",\ncountTrack = " + (mListTrackInfos == null ? "null" : String.valueOf(mListTrackInfos.length)));
                // A switch is refused while an earlier one is less than two seconds old;
                // autoResetSwitchTrack releases the lock.
                if (isSwitchTrack) {
                    return false;
                }
                isSwitchTrack = true;
                if (mListTrackInfos != null && mListTrackInfos.length >= 2) {
                    if (isSelectIndex) {
                        // Explicit indices are accepted from 1 to 4 without checking the track
                        // count. Anything else becomes 1, and a failing selectTrack makes the call
                        // return false and keeps the current index.
                        if (currentTrackIndex < 1 || currentTrackIndex > 4) {
                            currentTrackIndex = 1;
                        }

                        // Asking for the current index skips selectTrack but still returns true.
                        if (currentTrackIndex != mCurrentTrackIndex) {
                            if (!StringUtils.isEmptyString(mAudioPath))
                                mBeatMediaPlayer.selectTrack(currentTrackIndex);
                            else
                                mVideoMediaPlayer.selectTrack(currentTrackIndex);
                            mCurrentTrackIndex = currentTrackIndex;
                        }

                    } else {
                        // cycle between track 1 and 2
                        int nextTrackIndex = mCurrentTrackIndex + 1;
                        if (nextTrackIndex > 2) {
                            nextTrackIndex = 1;
                        }

                        if (nextTrackIndex != mCurrentTrackIndex) {
                            mCurrentTrackIndex = nextTrackIndex;
                            if (!StringUtils.isEmptyString(mAudioPath))
                                mBeatMediaPlayer.selectTrack(mCurrentTrackIndex);
                            else
                                mVideoMediaPlayer.selectTrack(mCurrentTrackIndex);
                        }
                    }

                    // Only this path returns true, and the lock stays set for two seconds.
                    autoResetSwitchTrack();

                    return true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is reached after a failure, with fewer than two tracks, or without ever taking the
        // lock; in every case a reset is scheduled.
        autoResetSwitchTrack();

        return false;
    }

    public void start() {
        try {
            if (isInPlaybackState()) {
                // The video player starts first, then the beat player. The state is set to PLAYING
                // before the beat player starts.
                mVideoMediaPlayer.start();
                mCurrentState = STATE_PLAYING;
                if (!StringUtils.isEmptyString(mAudioPath)) {
                    mBeatMediaPlayer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when no player is ready or a call fails. In beat mode the beat player's length
     * stands for the song.
     */
    public int getDuration() {
        try {
            if (isInPlaybackState()) {
                if (StringUtils.isEmptyString(mAudioPath))
                    return mVideoMediaPlayer.getDuration();
                else
                    return mBeatMediaPlayer.getDuration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns 0 when no player is ready or a call fails. In beat mode the position comes from the
     * beat player.
     */
    public int getCurrentPosition() {
        try {
            if (isInPlaybackState()) {
                if (StringUtils.isEmptyString(mAudioPath))
                    return mVideoMediaPlayer.getCurrentPosition();
                else
                    return mBeatMediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getCurrentUri() {
        // The audio path takes priority, so in beat mode this returns the beat source, not the
        // video.
        return !StringUtils.isEmptyString(mAudioPath) ? mAudioPath : mUri != null ? mUri.toString() : null;
    }

    public boolean seekTo(int msec) {
        try {
            if (isInPlaybackState()) {
                // Both players get the same target. true means the seek calls returned, not that
                // the seek has finished.
                mVideoMediaPlayer.seekTo(msec);
                if (!StringUtils.isEmptyString(mAudioPath))
                    mBeatMediaPlayer.seekTo(msec);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void pause() {
        try {
            if (isInPlaybackState()) {
                // The beat player is paused only if the video player reports playing, so its state
                // follows the video's.
                if (mVideoMediaPlayer.isPlaying()) {
                    mVideoMediaPlayer.pause();
                    mCurrentState = STATE_PAUSED;
                    if (!StringUtils.isEmptyString(mAudioPath)) {
                        mBeatMediaPlayer.pause();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that release can run from several places, such as the surface callback and
     * the open methods, without overlapping.
     */
    public synchronized void onRelease(boolean cleartargetstate) {
        onCancelTimer();
        mHandler.removeCallbacksAndMessages(null);
        mErrorInternetHandler.removeCallbacksAndMessages(null);
        isAllowSplitTrack = false;
        isNeedLoadTrack = true;
        isSwitchTrack = false;
        try {
            if (mVideoMediaPlayer != null) {
                // The video player is reset before release, and the beat player is only released.
                mVideoMediaPlayer.reset();
                mVideoMediaPlayer.release();
                mVideoMediaPlayer = null;
            }
            mListTrackInfos = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (mBeatMediaPlayer != null) {
                mBeatMediaPlayer.release();
                mBeatMediaPlayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // With false, the current state, such as an error, is kept after the players are released.
        if (cleartargetstate)
            mCurrentState = STATE_IDLE;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public void setOnErrorListener(IPlayVideoListener listener) {
        mOnPlayListener = listener;
    }

    /**
     * PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states. The player
     * checked depends on the mode.
     */
    public boolean isInPlaybackState() {
        if (StringUtils.isEmptyString(mAudioPath))
            return (mVideoMediaPlayer != null &&
                    mCurrentState != STATE_ERROR &&
                    mCurrentState != STATE_IDLE &&
                    mCurrentState != STATE_PREPARING);
        return (mBeatMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    public boolean isPlaying() {
        try {
            if (StringUtils.isEmptyString(mAudioPath))
                return (isInPlaybackState() && mVideoMediaPlayer.isPlaying());

            // In beat mode the beat player's playing state is reported, not the video player's.
            return (isInPlaybackState() && mBeatMediaPlayer.isPlaying());
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public void setOnErrorVideoPlay(ErrorPlayVideoListener errorVideo) {
        this.errorPlayVideoListener = errorVideo;
    }

    public void stopPlayback() {
        onCancelTimer();
        mHandler.removeCallbacksAndMessages(null);
        mErrorInternetHandler.removeCallbacksAndMessages(null);
        // Prevents surfaceCreated from reopening the source until a path setter or open method
        // runs again.
        isStopPlayBack = true;
        isAllowSplitTrack = false;
        isNeedLoadTrack = true;
        isSwitchTrack = false;
        try {
            DBLog.d(TAG, "==========mCurrentState=" + mCurrentState);
            if (mVideoMediaPlayer != null) {
                // stop is called only from PLAYING or PAUSED; from other states the player is
                // released directly.
                if (mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED)
                    mVideoMediaPlayer.stop();

                mVideoMediaPlayer.release();
                mVideoMediaPlayer = null;
                // The state goes back to idle only if a video player existed; otherwise the
                // earlier state stays.
                mCurrentState = STATE_IDLE;
            }
            mListTrackInfos = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure during stop or release leaves the error state, which blocks later playback
            // calls until the next open.
            mCurrentState = STATE_ERROR;
        }
        try {
            if (mBeatMediaPlayer != null) {
                mBeatMediaPlayer.release();
                mBeatMediaPlayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mCurrentState = STATE_ERROR;
        }
    }

    private void autoResetSwitchTrack() {
        // After 2000 ms the lock is cleared, even if a newer switch set it again in the meantime.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isSwitchTrack = false;
            }
        }, 2000);
    }

    public boolean isSwitchTrack() {
        return isSwitchTrack;
    }
    private boolean isSwitchTrack;

    //****************************************
    //                                       *
    //               Fade in Music           *
    //                                       *
    //****************************************

    private void onCancelTimer() {
        // Drops a pending delayed fade start as well as any running timer.
        mTimerHandler.removeCallbacksAndMessages(null);
        // Resetting the level makes the next fade start again from 0.
        volume = 0;
        try {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any cancel, whether finished, interrupted or failed, reports the volume as free to
        // change.
        isChangeVolume = true;
    }

    /**
     * False from the start of a fade until it ends or is cancelled; isChangeVolume also reports
     * false while paused.
     */
    private boolean isChangeVolume;

    public void startFadeIn(boolean isLowVolume, final int systemVolume) {
        // Cancelling first stops an earlier fade from running alongside this one.
        onCancelTimer();
        isChangeVolume = false;

        if (isLowVolume)
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

      // The fade starts only after DELTA_TIME_TO_MUTE, and onCancelTimer removes it if it is still
      // pending.
      mTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeInDuration(FADE_TIME, systemVolume);
            }
        }, DELTA_TIME_TO_MUTE);
    }

    private void fadeInDuration(int time, final int systemVolume) {
        int numberOfSteps = time / FADE_INTERVAL;
        // Example: systemVolume 10 gives 8 steps of 1.25, so the stream is set to 1, 2, 3, 5, 6,
        // 7, 8 and then 10, where the fade stops. With systemVolume 0, the first tick stops it.
        final float deltaVolume = (float) systemVolume / (float) numberOfSteps;
        try {
            mTimer = new Timer(true);
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    volume += deltaVolume;
                    setVolume((int) volume);

                    // The check runs on the timer thread, so onCancelTimer is called from there,
                    // not from the UI thread.
                    if (volume >= systemVolume) {
                        onCancelTimer();
                    }
                }
            };
            // The first tick comes after 100 ms, and later ticks follow every 100 ms.
            mTimer.schedule(mTimerTask, FADE_INTERVAL, FADE_INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
            // If scheduling fails, the stream is set to half its maximum and the volume is marked
            // free to change.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            isChangeVolume = true;
        }
    }

    public void setVolume(int volume) {
        try {
            // Sets the system music stream volume, which affects all music playback, not just
            // these players. FLAG_REMOVE_SOUND_AND_VIBRATE suppresses the feedback sound.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure also stops the fade so the timer does not keep retrying.
            onCancelTimer();
        }
    }

    public void setVolume(float volume) {
        try {
            // Sets the player's own volume, which MediaPlayer takes as a 0 to 1 scale. In beat
            // mode only the beat player is changed.
            if (mBeatMediaPlayer != null) {
                mBeatMediaPlayer.setVolume(volume, volume);
            } else if (mVideoMediaPlayer != null) {
                mVideoMediaPlayer.setVolume(volume, volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onCancelTimer();
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public int getCountTrack() {
        // Returns 0 before prepare and after any release or stop.
        return mListTrackInfos != null ? mListTrackInfos.length : 0;
    }

    public boolean isChangeVolume() {
        // Always false while paused, whatever the fade state.
        return mCurrentState != STATE_PAUSED && isChangeVolume;
    }
}
