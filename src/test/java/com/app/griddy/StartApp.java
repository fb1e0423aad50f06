/*
 * Launches the app the way a home-screen launcher would and keeps following the activities it
 * opens until nothing changes for a while. `start` resolves the launcher activity and hands each
 * started intent to `bringUp`. A back stack of activity controllers, with the shown activity at
 * its head, is shared between the two. The loop also unwinds activities that finish themselves,
 * and it stops after three quiet seconds or two minutes in all. The top screen is then drawn to a
 * PNG and `printTexts` walks its views.
 */
package com.app.griddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app as a launcher would (run by `mvn -Pstart test`, not by `mvn test`): the App from the
 * manifest, its launcher activity, then each activity the app starts, in turn, until the app waits for
 * the user. The screen then showing is saved to target/start/screen.png and its visible texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Length of one loop step: 50 ms of real sleep plus 50 ms of main-looper time.
     */
    private static final long STEP_MS = 50;
    /**
     * The app counts as waiting for the user after 3000 / 50 = 60 steps in a row with no start and
     * no finish.
     */
    private static final long QUIET_MS = 3_000;
    /**
     * Hard cap of 120000 / 50 = 2400 steps, so an app that keeps starting or finishing screens
     * still ends the run.
     */
    private static final long LIMIT_MS = 120_000;

    /**
     * Back stack of activity controllers. `push` and `peek` work on the head, so the head is
     * always the resumed activity and the entries below it are stopped.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.startProviders();
        // An intent like the one a launcher sends, limited to this app's package so only its own
        // launcher activity matches.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // Takes the first match and makes the intent explicit, which `bringUp` needs because it
        // reads the component's class name. The new-task flag matches a start from outside any
        // activity.
        launch.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        bringUp(launch);

        // Counts quiet time. It is reset to 0 whenever an activity starts or finishes, so only an
        // unbroken quiet stretch ends the loop.
        long quiet = 0;
        for (long total = 0; quiet < QUIET_MS && total < LIMIT_MS; total += STEP_MS) {
            Thread.sleep(STEP_MS); // the app's network and worker threads run in real time
            // Advances the paused main looper by one step, so messages posted or delayed by the
            // app run in step with the real sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            // Removes the oldest intent the app has started from the shadow's queue, so each one
            // is brought up exactly once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                bringUp(next);
                quiet = 0;
            } else if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                // The finished top activity is taken through the rest of its lifecycle and
                // dropped. The activity under it is brought back as Android would on back
                // navigation.
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume().visible();
                }
                quiet = 0;
            } else {
                quiet += STEP_MS;
            }
        }

        Activity top = stack.peek().get();
        View decor = top.getWindow().getDecorView();
        // Under the configured qualifiers, xhdpi is 2 px per dp, so a 360x640 dp screen is
        // 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/screen.png");
        // Creates `target/start` if it is absent, because `FileOutputStream` will not create
        // directories.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== " + top.getClass().getName() + " is showing; screen saved to " + png.getAbsolutePath());
        System.out.println("=== visible texts:");
        printTexts(decor);
    }

    /** Brings the started activity up as Android would: the one below pauses, the new one resumes. */
    private void bringUp(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        // The class comes from the intent's explicit component, so intents that name only an
        // action cannot be brought up here.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("=== starting " + screen.getName());
        // `setup()` runs create, start, resume and visible, so the new activity is fully up before
        // the one below is stopped.
        stack.push(Robolectric.buildActivity(screen, intent).setup());
        if (below != null) {
            // The stop happens after the new activity is up, matching Android's order. If the
            // activity below finished itself while starting this one, as a splash screen does, it
            // is destroyed and dropped here rather than being restored later.
            below.stop();
            if (below.get().isFinishing()) {
                below.destroy();
                stack.remove(below);
            }
        }
    }

    /**
     * Walks the view tree depth first in child order. A hidden view ends its whole subtree,
     * because `isShown` is false there. Empty texts are skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
