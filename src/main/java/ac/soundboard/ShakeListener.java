/*
 * Turns accelerometer readings into shake events. A reading above 2.7 g counts as a shake unless
 * it comes within 500 ms of the last one, and the count restarts after a pause of more than 3 s.
 * While shake-to-play is on, each counted shake clicks one card of the activity that the callback
 * points to.
 */
package ac.soundboard;

import ac.soundboard.handlers.ActivityResultHandler;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Random;

public final class ShakeListener implements SensorEventListener {
    public long lastShakeTime;
    public int shakeCount;
    public ShakeCallback callback;

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        if (callback != null) {
            float x = sensorEvent.values[0] / SensorManager.GRAVITY_EARTH;
            float y = sensorEvent.values[1] / SensorManager.GRAVITY_EARTH;
            float z = sensorEvent.values[2] / SensorManager.GRAVITY_EARTH;
            // Dividing each axis by standard gravity makes a device at rest read about 1, so
            // passing 2.7 needs a sharp jolt.
            float gForce = (float) Math.sqrt(x * x + y * y + z * z);

            if (gForce > 2.7f) {
                long now = System.currentTimeMillis();
                if (lastShakeTime + 500 > now)
                    return;
                if (lastShakeTime + 3000 < now)
                    shakeCount = 0;
                lastShakeTime = now;
                // Example: shakes at 0 ms and 600 ms give counts 1 and 2. A shake at 4000 ms is
                // more than 3000 ms after 600, so the count resets and becomes 1 again. Because
                // new Random(n) always yields the same sequence for the same seed and bound, the
                // first shake of a burst always picks the same card.
                shakeCount++;

                // Click a button chosen by a generator seeded with the shake count
                SoundboardActivity activity = ((ActivityResultHandler) callback).activity;
                if (activity.shakeToPlay)
                    activity.buttonViews[new Random(shakeCount).nextInt(activity.soundboard.audioClips.size())].callOnClick();
            }
        }
    }

    public interface ShakeCallback {
    }
}
