/*
 * Stand-in for the Android host that starts the app, on Robolectric: it starts the rate servers'
 * stand-in (RateServer), launches the manifest's LAUNCHER activity, lets its work finish, starts
 * the activity that it asked for with its own intent, and prints what that screen shows.
 *
 * Run: mvn -q test -Dtest=Launcher
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbenex.exr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @SuppressWarnings("unchecked")
    static ActivityController<Activity> start(Intent intent) throws ClassNotFoundException {
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<Activity>) activity, intent).setup();
    }

    /** The LAUNCHER activity, 3 s after it started: long enough for an offline start. */
    public static ActivityController<Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<Activity> splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    /** Pauses from and starts the activity that it asked for, as the host does; null for none. */
    public static ActivityController<Activity> next(ActivityController<Activity> from) throws ClassNotFoundException {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        if (intent == null)
            return null;
        from.pause();
        return start(intent);
    }

    /** Each row of the list as its four texts, valuta, naziv, naziv2 and kurs, joined by spaces. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String line = "";
            for (int id : new int[] {R.id.valuta, R.id.naziv, R.id.naziv2, R.id.kurs})
                line += ((TextView) row.findViewById(id)).getText().toString().trim() + " ";
            rows.add(line.trim());
        }
        return rows;
    }

    /** Points the app at the rate servers' stand-in; AsyncTask downloads end before the main thread goes on. */
    public static void host() throws IOException {
        RateServer.proxy();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void start() throws Exception {
        host();
        Activity main = next(launch()).get();
        System.out.println(((TextView) main.findViewById(R.id.tv2)).getText());
        System.out.println(((Spinner) main.findViewById(R.id.sp)).getSelectedItem());
        for (String row : rows((ListView) main.findViewById(R.id.lv1)))
            System.out.println(row);
    }
}
