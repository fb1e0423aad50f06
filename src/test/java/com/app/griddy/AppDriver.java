package com.app.griddy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.griddy.app.App;
import com.app.griddy.data.GDDataManager;
import com.app.griddy.ui.accounts.LoginActivity;
import com.app.griddy.ui.home.HomeActivity;
import com.app.griddy.utils.APrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would under Robolectric: the main looper runs while the replacement
 * server answers on other threads, and each activity the app starts is brought up in turn.
 */
public final class AppDriver {

    public static final String MEMBER = "member@example.com";
    public static final String PASSWORD = "Passw0rd1";

    private AppDriver() {
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the app to start an activity of the given class and brings it up with that intent. */
    public static <T extends Activity> T next(Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName() + " to be started", () -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(screen, found[0]).setup().get();
    }

    /** Turns the screen: Android saves the activity's state, makes it anew from that and returns the new one. */
    public static <T extends Activity> T turn(T activity) {
        ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        return controller.recreate().get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Logs in through LoginActivity and returns the HomeActivity the app opens. */
    public static HomeActivity logIn(String email, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, password);
        click(login, R.id.btnLogIn);
        return next(HomeActivity.class);
    }

    /**
     * Logs a member in for the first time on this device: the app opens the Account tab with the
     * set-recharge prompt, which this answers "Not Now".
     */
    public static HomeActivity logInMember(String email) {
        HomeActivity home = logIn(email, PASSWORD);
        waitFor("the set-recharge prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Hands the result a finished child set back to the activity that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        ShadowActivity result = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), result.getResultCode(), result.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric makes a new App for every test, but the data manager singleton outlives it with the
     * first test's context and prefs, and so do App's prefs (guest mode is read there). Call this before
     * each test of a class with several, as after a fresh start.
     */
    public static void freshStart() {
        try {
            java.lang.reflect.Field instance = GDDataManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            java.lang.reflect.Field prefs = App.class.getDeclaredField("appPrefs");
            prefs.setAccessible(true);
            prefs.set(null, new APrefs(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        GDDataManager.init(RuntimeEnvironment.getApplication());
    }

    /** Creates the manifest's content providers, as Android does when the app's process starts. */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /** Waits for a shown dialog that holds the given view and returns it. */
    public static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        waitFor("a dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Opens the Account tab's meter list once it lists the given number of meters: the list is filled
     * when it opens, and while the prices tab reloads the members it briefly has no meters.
     */
    public static ListView openMeterList(Activity home, int count) {
        ListView meters = home.findViewById(R.id.meterSelectionListView);
        waitFor(count + " meters in the list", () -> {
            click(home, R.id.meterSelectionLinearLayout);
            if (meters.getCount() == count) return true;
            click(home, R.id.meterSelectionLinearLayout);
            return false;
        });
        return meters;
    }
}
