/*
 * Declares six callbacks for playback start, stop, completion, state and position updates.
 */
package callback;

public interface PlaybackListener {
    void onComplete();

    void onPositionChanged(int position);

    void onStart();

    void onStateChanged(int state);

    void onStop();

    void onTimeUpdate(int position, float offset, int offsetPixels);
}
