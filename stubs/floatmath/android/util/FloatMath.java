/*
 * Stand-in for android.util.FloatMath, which Android removed in API 23 and so the host's
 * android-all 15 no longer holds. AccelerometerManager calls its sqrt; it gives the float square
 * root, as the framework's did.
 */
package android.util;

public final class FloatMath {

    private FloatMath() {
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }
}
