/*
 * Stand-in for the device (app_process and the screen): runs a class's main(String[]) inside
 * Robolectric's Android runtime with the media shadows of this folder, the exit code passing
 * through; or, given an Activity and a PNG path, starts the Activity on a landscape head-unit
 * screen and saves what the screen shows as that PNG. Started by stubs/device.
 */
package device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public final class Device {
    private static final String ARGS = "device.args";

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: stubs/device <class with main> [args…] | <Activity class> <screen.png>");
            System.exit(2);
        }
        // The runtime loads its classes afresh, so the arguments cross over as a property.
        System.setProperty(ARGS, String.join("\0", args));
        final Result result = new JUnitCore().run(Runtime.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi",
            shadows = {ShadowJcodecExtractor.class, ShadowJcodecMuxer.class})
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Runtime {
        @Test
        public void run() throws Throwable {
            final String[] args = System.getProperty(ARGS).split("\0", -1);
            final Class<?> target = Class.forName(args[0]);
            if (Activity.class.isAssignableFrom(target)) {
                screenshot(target.asSubclass(Activity.class), args[1]);
                return;
            }
            try {
                target.getMethod("main", String[].class)
                        .invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        private static void screenshot(Class<? extends Activity> activity, String png) throws Exception {
            final View screen = Robolectric.buildActivity(activity).setup().get()
                    .getWindow().getDecorView();
            final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                    Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        }
    }
}
