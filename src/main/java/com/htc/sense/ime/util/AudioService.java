/*
 * Plays short key-click sounds through one of two backends chosen at construction: four
 * MediaPlayers (type 1, the default) or a single SoundPool. init must run before playback: it
 * fetches the AudioManager, loads the sounds and reads the ringer mode, and destroy unloads them.
 * Loading, unloading and playing all synchronize on mSoundEffectsLock, so a play call cannot run
 * while the backend is being loaded or unloaded. Playback is skipped in silent or vibrate mode,
 * when HTCIMMData's sound flag is off, or when its level is outside 1..3; the level also picks the
 * volume.
 */
package com.htc.sense.ime.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.Log;

import com.htc.sense.ime.HTCIMMData;
import com.htc.sense.ime.R;

/**
 * 
 * AudioService provide the function of playing audio while key pressed.
 * 
 */
public class AudioService
{
    private static final String TAG = "AudioService";
    private static final int DEBUG = 2;
    
    private static final int NUM_SOUND_EFFECTS = 4;
    /**
     * The KEYPRESS_* values index SOUND_EFFECT_FILES and the rows of SOUND_EFFECT_FILES_MAP, and
     * 1, 2 and 3 match the cases in playSoundEffectMP, where any other code falls to the standard
     * sound.
     */
    public static final int KEYPRESS_STANDARD = 0;
    public static final int KEYPRESS_ENTER = 1;
    public static final int KEYPRESS_DELETE = 2;
    public static final int KEYPRESS_SPACE = 3;
    
    // Mapping list from volume level to float: 0~3 -> 0, 0.1, 0.2, 0.5
    public static final float[] SOUND_EFFECT_VOLUME_LIST = new float[] { 0.0f, 0.1f, 0.2f, 0.5f };
    /**
     * Maximum number of streams the SoundPool plays at the same time.
     */
    private final int NUM_SOUNDPOOL_CHANNELS = 4;
    /**
     * Ordered to match the KEYPRESS_* indices, so row i of SOUND_EFFECT_FILES_MAP loads file i.
     */
    private final int[] SOUND_EFFECT_FILES = {
            R.raw.key_touch_tone_press,
            R.raw.key_press_return,
            R.raw.key_press_delete,
            R.raw.key_press_spacebar, };
    
    // SoundPoolID define
    private final int StandardVol = 0;
    /**
     * These values serve as group keys in column 0 of SOUND_EFFECT_FILES_MAP and as VolSet row
     * indices. EnterVol and DelVol are both 1, so those two keys share a group and a volume row.
     */
    private final int EnterVol = 1;
    private final int DelVol = 1;
    private final int SpaceVol = 2;
    /**
     * Column 0 is the group and column 1 is the SoundPool sample id, with -1 meaning not loaded.
     * Rows with the same group reuse the sample loaded by the first such row instead of loading
     * their own file.
     */
    private int[][] SOUND_EFFECT_FILES_MAP = { 
            {StandardVol, -1}, 
            {EnterVol, -1}, 
            {DelVol, -1}, 
            {SpaceVol, -1} };
    
    // Array indexed by volume level.
    private final float[][] VolSet = {
            { 0f, 0.1f, 0.2f, 0.5f },
            { 0f, 0.4f, 0.5f, 0.6f },
            { 0f, 0.5f, 0.7f, 1f } };

    /**
     * Written only by updateRingerMode; while true, playSoundEffect does nothing.
     */
    private boolean mSilentMode;
    private AudioManager mAudioManager;
    private SoundPool mSoundPool;
    private MediaPlayer mStandardKeyPlayer;
    private MediaPlayer mEnterKeyPlayer;
    private MediaPlayer mDelKeyPlayer;
    private MediaPlayer mSpaceKeyPlayer;
    
    private Context mContext;

    /**
     * The backend is fixed at construction, and load, unload and play each read it, so all three
     * always use the same backend.
     */
    private int mAudioType = 0;
    // To synchronize the sound laod time. 
    private Object mSoundEffectsLock = new Object();

    public AudioService( Context context ) {
        this(context, 1);
    }
    
    /**
     * Constructor for AudioService.
     * @param context
     * @param type 1: MediaPlayer, else SoundPool.
     */
    public AudioService( Context context, int type )
    {
        mContext = context;
        mAudioType = type;
    }

    public void init()
    {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        loadSoundEffects();
        updateRingerMode();
    }            

    public void destroy()
    {
        unloadSoundEffects();
    }
    
    public void updateRingerMode()
    {
        // Lets the ringer mode be refreshed even before init has fetched the AudioManager.
        if(mAudioManager == null) {
            mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        if(mAudioManager != null) {
            if(IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, TAG, "updateRingerMode - mAudioManager.getRingerMode() - " + mAudioManager.getRingerMode());
            }
            // Vibrate mode counts as silent, so key sounds are muted in both modes.
            mSilentMode = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || 
                            mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
        }
    }

    public boolean loadSoundEffects()
    {
        // timeStart is taken before the lock and phaseStart after it is acquired, so their
        // difference is the time spent waiting. Example: 30 ms waiting plus 40 ms loading gives a
        // 70 ms total, which is over 50 and logs "blocked:30ms".
        long timeStart = SystemClock.uptimeMillis();
        long phaseStart;
        synchronized (mSoundEffectsLock) {
            phaseStart = SystemClock.uptimeMillis();
            if(mAudioType == 1) {
                loadMediaPlayer();
            } else {
                loadSoundPool();
            }
        }
        long timeEnd = SystemClock.uptimeMillis();
        if( timeEnd-timeStart > 50 ) {
            Log.w( TAG, "Loading audio performance warning total Time:" + (timeEnd-timeStart) + "ms, Synchroniz blocked:" + (phaseStart-timeStart) + "ms" );
        }
        // Returns true whatever loadSoundPool or loadMediaPlayer achieved.
        return true;
    }

    public void unloadSoundEffects()
    {
        long timeStart = SystemClock.uptimeMillis();
        long phaseStart;
        synchronized (mSoundEffectsLock) {
            phaseStart = SystemClock.uptimeMillis();
            if(mAudioType == 1) {
                unloadMediaPlayer();
            } else {
                unloadSoundPool();
            }
        }
        long timeEnd = SystemClock.uptimeMillis();
        if( timeEnd-timeStart > 50 ) {
            Log.w( TAG, "Unload audio performance warning total Time:" +(timeEnd-timeStart) + "ms, Synchroniz blocked:" + (phaseStart-timeStart) + "ms" );
        }
    }

    public void playSoundEffect( int keyCode )
    {
        synchronized (mSoundEffectsLock) {
            // The silent check is made inside the lock, and silent mode skips both backends.
            if(!mSilentMode) {
                if(mAudioType == 1) {
                    playSoundEffectMP(keyCode);
                } else {
                    playSoundEffectSP(keyCode);
                }
            }
        }
    }
    
    private boolean loadSoundPool() {
        boolean ret = false;
        // Samples play on the system stream; the last argument is the sample-rate converter
        // quality.
        mSoundPool = new SoundPool(NUM_SOUNDPOOL_CHANNELS, AudioManager.STREAM_SYSTEM, 0);
        if (mSoundPool != null) {
            int[] mapID = new int[NUM_SOUND_EFFECTS];
            for(int i = 0 ; i < NUM_SOUND_EFFECTS ; i ++) {
                mapID[i] = -1;
            }
            for(int i = 0 ; i < NUM_SOUND_EFFECTS ; i ++) {
                // Rows holding 0 in the id column are skipped, while rows still at -1 are loaded.
                if(SOUND_EFFECT_FILES_MAP[i][1] != 0 ) {
                    // mapID[group] stays -1 until the first row of that group loads its file;
                    // later rows in the group copy that id.
                    if(mapID[SOUND_EFFECT_FILES_MAP[i][0]] == -1) {
                        SOUND_EFFECT_FILES_MAP[i][1] = mSoundPool.load(mContext, SOUND_EFFECT_FILES[i], 0);
                        mapID[SOUND_EFFECT_FILES_MAP[i][0]] = SOUND_EFFECT_FILES_MAP[i][1];
                    } else {
                        SOUND_EFFECT_FILES_MAP[i][1] = mapID[SOUND_EFFECT_FILES_MAP[i][0]];
                    }
                }
            }
            ret = true;
        }
        return ret;
    }

    private void playSoundEffectSP( int type ) {
        if (mSoundPool != null) {
            if (IMELog.isLoggable(DEBUG)) {
                IMELog.i(false, TAG, "play sound effect sp, type - " + type);
            }
            // Level 0 (volume 0.0) and any level past the end of the list are rejected. Example:
            // level 2 plays at 0.2 on both left and right.
            if(HTCIMMData.mSoundFlag && HTCIMMData.mSoundLevel > 0 && HTCIMMData.mSoundLevel < SOUND_EFFECT_VOLUME_LIST.length) {
                // A positive id means a loaded sample; rows reset to -1 by unloadSoundPool are
                // skipped.
                if(SOUND_EFFECT_FILES_MAP[type][1] > 0 ) {
                    // Priority 0, no looping, normal playback rate.
                    mSoundPool.play(SOUND_EFFECT_FILES_MAP[type][1], 
                            SOUND_EFFECT_VOLUME_LIST[HTCIMMData.mSoundLevel], SOUND_EFFECT_VOLUME_LIST[HTCIMMData.mSoundLevel], 0, 0, 1.0f);
                }
            }
        }
    }

    private void unloadSoundPool() {
        if (mSoundPool != null) {
            int[] mapID = new int[NUM_SOUND_EFFECTS];
            for(int i = 0 ; i < NUM_SOUND_EFFECTS ; i ++) {
                mapID[i] = 0;
            }
            for(int i = 0 ; i < NUM_SOUND_EFFECTS ; i ++) {
                // mapID marks groups whose sample is already unloaded, so a sample shared by
                // several rows is unloaded only once.
                if( SOUND_EFFECT_FILES_MAP[i][1] > 0 && mapID[SOUND_EFFECT_FILES_MAP[i][0]] == 0) {
                    mSoundPool.unload(SOUND_EFFECT_FILES_MAP[i][1]);
                    SOUND_EFFECT_FILES_MAP[i][1] = -1;
                    mapID[SOUND_EFFECT_FILES_MAP[i][0]] = -1;
                }
            }
            // Dropping the pool makes playSoundEffectSP do nothing until loadSoundEffects runs
            // again.
            mSoundPool = null;
        }
    }
    
    /**
     * MediaPlayer.create returns null on failure, so each player is checked before use. These
     * starting volumes are replaced from VolSet on every play.
     */
    private void loadMediaPlayer() {
        mStandardKeyPlayer = MediaPlayer.create(mContext, R.raw.key_touch_tone_press);
        if(mStandardKeyPlayer != null ) {
            mStandardKeyPlayer.setVolume(0f, 0f);
        }
        mEnterKeyPlayer = MediaPlayer.create(mContext, R.raw.key_press_return);
        if(mEnterKeyPlayer != null ) {
            mEnterKeyPlayer.setVolume(1f, 1f);
        }
        mDelKeyPlayer = MediaPlayer.create(mContext, R.raw.key_press_delete);
        if(mDelKeyPlayer != null ) {
            mDelKeyPlayer.setVolume(1f, 1f);
        }
        mSpaceKeyPlayer = MediaPlayer.create(mContext, R.raw.key_press_spacebar);
        if(mSpaceKeyPlayer != null ) {
            mSpaceKeyPlayer.setVolume(2f, 2f);
        }
    }
    
    private void unloadMediaPlayer() {
        // A failed MediaPlayer.create leaves a player null, so each one is checked before reset.
        if(mStandardKeyPlayer != null) mStandardKeyPlayer.reset();
        if(mEnterKeyPlayer != null) mEnterKeyPlayer.reset();
        if(mDelKeyPlayer != null) mDelKeyPlayer.reset();
        if(mSpaceKeyPlayer != null) mSpaceKeyPlayer.reset();
        // With the players null, playSoundEffectMP skips each key until the next load.
        mStandardKeyPlayer = mEnterKeyPlayer = mDelKeyPlayer = mSpaceKeyPlayer = null;
    }
    
    private void playSoundEffectMP(int type) {
        // Uses the same level range as the SoundPool path, but takes the actual volume from the
        // matching VolSet row.
        if(HTCIMMData.mSoundFlag && HTCIMMData.mSoundLevel > 0 && HTCIMMData.mSoundLevel < SOUND_EFFECT_VOLUME_LIST.length) {
            switch(type) {
                case 1:
                    if(mEnterKeyPlayer != null) {
                        // Example: at level 3 the Enter key plays at VolSet[1][3] = 0.6.
                        mEnterKeyPlayer.setVolume(VolSet[EnterVol][HTCIMMData.mSoundLevel], VolSet[EnterVol][HTCIMMData.mSoundLevel]);
                        mEnterKeyPlayer.start();
                    }
                    break;
                case 2:
                    if(mDelKeyPlayer != null) {
                        mDelKeyPlayer.setVolume(VolSet[DelVol][HTCIMMData.mSoundLevel], VolSet[DelVol][HTCIMMData.mSoundLevel]);
                        mDelKeyPlayer.start();
                    }
                    break;
                case 3:
                    if(mSpaceKeyPlayer != null) {
                        mSpaceKeyPlayer.setVolume(VolSet[SpaceVol][HTCIMMData.mSoundLevel], VolSet[SpaceVol][HTCIMMData.mSoundLevel]);
                        mSpaceKeyPlayer.start();
                    }
                    break;
                // Covers KEYPRESS_STANDARD and any unknown code. Example: level 1 gives
                // VolSet[0][1] = 0.1.
                default:
                    if(mStandardKeyPlayer != null) {
                        mStandardKeyPlayer.setVolume(VolSet[StandardVol][HTCIMMData.mSoundLevel], VolSet[StandardVol][HTCIMMData.mSoundLevel]);
                        mStandardKeyPlayer.start();
                    }
                    break;
            }
        }
    }
}
