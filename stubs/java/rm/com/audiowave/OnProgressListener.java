/*
 * Stand-in for rm.com.audiowave.OnProgressListener (rm.com:audiowave, not served by any registry
 * here): told of the progress of an AudioWaveView, in percent, and of the user's seeks.
 */
package rm.com.audiowave;

public interface OnProgressListener {

    void onStartTracking(float progress);

    void onStopTracking(float progress);

    void onProgressChanged(float progress, boolean byUser);
}
