/*
 * Both tests go through start(), which brings up the servers, grants the permissions, builds the
 * login activity and drains the main looper; each then stops the servers itself. firstScreen walks
 * the view tree with print(), while screenshot lays the same tree out at a fixed size and draws it
 * into a bitmap.
 */
package fi.dallatra.ape;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import fi.dallatra.ape.standin.StandIns;

/**
 * The README's start command: the launcher activity under Robolectric with the stand-ins of
 * stubs/servers running and the runtime permissions granted as a user would grant them.
 * firstScreen prints what the first screen shows; screenshot saves it as
 * target/screenshots/login.png, with Robolectric's native graphics (Linux x86_64 only). Not part
 * of the test run (run it by name).
 */
@RunWith(ApeTestRunner.class)
public class LaunchApp {

    private static LoginActivity start() throws Exception {
        StandIns.start();
        // The permissions are granted before setup() runs the create, start and resume steps, so
        // the activity finds them already granted when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppTestBase.PERMISSIONS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling the main looper runs the work the activity posted while starting, so what is
        // printed or drawn is the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void firstScreen() throws Exception {
        LoginActivity login = start();
        System.out.println("== " + login.getTitle());
        print(login.getWindow().getDecorView());
        StandIns.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshot() throws Exception {
        View root = start().getWindow().getDecorView();

        // No window lays out the decor view here, so it is measured at exactly 720 × 1280, and
        // laid out at the same size, before it is drawn into a bitmap of that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/login.png");
        // mkdirs creates target/screenshots when it is missing; its result is not checked.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
        StandIns.stop();
    }

    /**
     * Any view that is not VISIBLE is skipped together with all its children. Text views print
     * their text, or else their hint in parentheses. An edit field is printed even when empty and
     * is tagged as a field; other clickable text is tagged as a button. Children are then printed
     * depth-first in their order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (view instanceof EditText || !shown.isEmpty())
                System.out.println((view instanceof EditText ? "[field] " : view.isClickable() ? "[button] " : "") + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i));
        }
    }
}
