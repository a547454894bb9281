/*
 * Stand-in for the device, on Robolectric (the app's host here): opens the activities that the
 * app's own intents name and lets the main looper and its clock run while the stand-in back end
 * answers. Used by the launcher and the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class Device {

    private Device() {
    }

    /** The activity the manifest launches, as a user's tap on the app's icon starts it. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Creates, starts, resumes and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the next activity that from has started, or fails if it started none. */
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return open(next);
    }

    /**
     * Runs the main looper until condition holds, for at most 15 s; the device's clock goes on
     * with the real time waited. Messages from other threads are handled within a millisecond,
     * as on a device: the HTTP library holds its answer handlers only weakly until then.
     */
    public static void until(BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        long waited = 0;
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis() - start;
            if (now > 15000) {
                throw new AssertionError("timed out waiting");
            }
            if (now > waited) {
                elapse(now - waited);
                waited = now;
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets millis of the device's clock pass, running what falls due on the main looper. */
    public static void elapse(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
