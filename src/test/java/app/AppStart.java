/*
 * Robolectric run that resolves the launcher activity through the package manager, builds it and
 * dumps each screen. show() idles the main looper, prints the visible texts depth-first and draws
 * the decor view into a PNG. When the login property is set, it fills the form, clicks login,
 * waits for that screen to finish, builds whatever activity it started and waits for
 * DownloadStates.loaded before dumping that screen too.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone would: the manifest's launcher activity. With -Dlogin=NAME:PASSWORD it
 * signs in on the form and goes on to the screen that follows. Each screen's texts are printed and
 * a screenshot saved as target/app-start-N.png. Run: mvn test -Dtest=AppStart (backend stand-in up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent, so the run follows whatever activity the
        // manifest declares; setup() takes it through create, start and resume.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(screen, 1);
        String login = System.getProperty("login");
        if (login != null) {
            EditText name = screen.findViewById(uk.org.unitasacademy.R.id.email);
            // A split limit of 2 keeps later colons in the password: "a:b:c" gives name "a" and
            // password "b:c".
            name.setText(login.split(":", 2)[0]);
            ((EditText) screen.findViewById(uk.org.unitasacademy.R.id.password)).setText(login.split(":", 2)[1]);
            screen.findViewById(uk.org.unitasacademy.R.id.login_button).performClick();
            // The login screen finishing is taken as the sign that it has started the next
            // activity.
            Fixtures.await(screen::isFinishing);
            Intent next = shadowOf(screen).getNextStartedActivity();
            Activity library = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The library is dumped only after loading has finished, so that its list is filled.
            Fixtures.await(() -> util.DownloadStates.loaded);
            show(library, 2);
        }
    }

    private static void show(Activity activity, int number) {
        // Pending main-thread work runs first, so that layout and posted updates appear in both
        // the text dump and the picture.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(root);
        // The bitmap takes the laid-out size of the decor view; createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start-" + number + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            // An I/O failure is rethrown unchecked so that the test fails.
            throw new RuntimeException(e);
        }
    }

    private static void print(View view) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint in brackets, so empty form fields still appear in
            // the dump.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        // Recursion continues only into ViewGroups; a leaf view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
