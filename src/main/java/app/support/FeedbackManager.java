/*
 * Plays short sounds through one SoundPool. The constructor loads each raw sound once and stores
 * the pool's sound ids in mSounds, and every public play method ends in play, which looks up the
 * id by its constant and plays it unless setMuted(true) was called. getInstance creates the one
 * instance on first use.
 */
package app.support;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.quataren.poker.R;

/**
 * Sound feedback (the former AudioPlayer): one SoundPool, sounds by id.
 */
public final class FeedbackManager {
    /**
     * Each constant is an index into mSounds, so the array order must match: WIN is 10, the
     * eleventh entry, and index 9 has no constant.
     */
    public static final int TIME = 0, MY_TURN = 1, FOLD = 2, CHECK = 3, CALL = 4,
            BET = 5, RAISE = 6, DEAL1 = 7, DEAL3 = 8, WIN = 10;

    static final String TAG = "FeedbackManager";

    private final Context mContext;
    private final SoundPool mPlayer;
    private final int[] mSounds;
    private boolean mMuted;
    private static FeedbackManager instance;

    /**
     * Only the first caller's context is kept; later calls get the same instance whatever context
     * they pass.
     */
    static public FeedbackManager getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackManager(context);
        }
        return instance;
    }

    private FeedbackManager(Context context) {
        mContext = context;

        // At most three sounds play at once. load returns an id at once but loads in the
        // background, so a play right after construction may be silent.
        mPlayer = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        mSounds = new int[]{
                loadSound(R.raw.time),
                loadSound(R.raw.myturn),
                loadSound(R.raw.fold),
                loadSound(R.raw.check),
                loadSound(R.raw.call),
                loadSound(R.raw.raise),
                loadSound(R.raw.raise),
                loadSound(R.raw.deal1),
                loadSound(R.raw.deal3),
                0,
                loadSound(R.raw.win)
        };
    }

    private int loadSound(int res) {
        return mPlayer.load(mContext, res, 1);
    }

    public void init() {
    }

    public void play(int sound) {
        if (!mMuted) {
            // Left and right volume 1, priority 1, no loop, normal rate; an index outside 0 to 10
            // throws ArrayIndexOutOfBoundsException.
            int result = mPlayer.play(mSounds[sound], 1, 1, 1, 0, 1);
            if (result == 0) {
            }
        }
    }

    public void playSound(int sound) {
        play(sound);
    }

    public void playFeedback(int sound) {
        play(sound);
    }

    /** Its one caller always passes true; the flag changes nothing here. */
    public void playFeedback(int sound, boolean flag) {
        play(sound);
    }

    public void playTurnWarning() {
        play(TIME);
    }

    public void setMuted(boolean b) {
        mMuted = b;
    }
}
