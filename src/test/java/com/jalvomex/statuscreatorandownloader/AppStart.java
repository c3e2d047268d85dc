/*
 * Reads a steps file named by the start.steps property, which main sets from its first argument
 * before running the class through JUnit so that Robolectric can build the app. Each line is split
 * into a verb, a target and the rest, then run through AppDriver. After each step the report
 * prints the top activity and every window's meaningful views. It also prints only the toasts,
 * outgoing intents and Ads log lines that are new since the previous step, tracked by three
 * counters. A step that throws a runtime exception is printed and the run goes on.
 */
package com.jalvomex.statuscreatorandownloader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.jalvomex.statuscreatorandownloader.india.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README.md): runs the app under Robolectric with the server stand-in,
 * performs the steps in the file given, one a line, and after each prints what the screen shows
 * and writes it to target/screens/NN.png. Not a test: surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private AppDriver app;
    /**
     * Counts of toasts, sent intents and Ads log lines already printed, so that each report shows
     * only what is new.
     */
    private int toasts;
    private int sent;
    private int ads;

    public static void main(String[] args) {
        // The test runs in the same JVM through JUnitCore, so a system property is how the file
        // path reaches the test instance.
        System.setProperty("start.steps", args[0]);
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status 1 on any failure, including an exception thrown outside step, such as a
        // missing steps file.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = new AppDriver();
        List<String> steps = Files.readAllLines(Paths.get(System.getProperty("start.steps")));
        // Blank lines are dropped before numbering, so step numbers count only real steps.
        steps.removeIf(String::isBlank);
        // A script that does not begin with open or offline gets "open MainActivity" put first.
        // The word boundary keeps a line like "openfoo" from counting as open.
        if (steps.isEmpty() || !steps.get(0).matches("(open|offline)\\b.*")) {
            steps.add(0, "open MainActivity");
        }
        for (int i = 0; i < steps.size(); i++) {
            // Splits into at most three parts, and the third keeps its inner spaces, so "open
            // SearchActivity a=1 b=x" passes "a=1 b=x" whole to intent.
            String[] words = steps.get(i).trim().split("\\s+", 3);
            System.out.println("\n== " + (i + 1) + ". " + steps.get(i).trim());
            try {
                step(words);
            } catch (RuntimeException e) {
                System.out.println("step failed: " + e);
            }
            report(i + 1);
        }
    }

    private void step(String[] words) throws Exception {
        // n is the third word when it is all digits, otherwise 1, so "click download 2" acts on
        // the second download view.
        int n = words.length > 2 && words[2].matches("\\d+") ? Integer.parseInt(words[2]) : 1;
        switch (words[0]) {
            case "open": app.open(intent(words)); break;
            // type keeps the rest of the line as the text, spaces included; with no text the field
            // is cleared.
            case "type": app.type(words[1], words.length > 2 ? words[2] : ""); break;
            case "click": app.click(words[1], n); break;
            case "tap": app.tap(words[1], n, 1); break;
            case "doubletap": app.tap(words[1], n, 2); break;
            // Direction is up unless a third word other than "up" is given, so "swipe recyclerview
            // down" reveals what is above.
            case "swipe": app.swipe(words[1], words.length < 3 || words[2].equals("up")); break;
            case "back": app.back(); break;
            case "home": app.home(); break;
            case "offline": app.offline(); break;
            default: throw new IllegalArgumentException("unknown step " + words[0]);
        }
    }

    /** open Activity key=value...: the activity named in the manifest, with its extras. */
    private static Intent intent(String[] words) throws Exception {
        // MainActivity is the default when no manifest activity name ends with the given one. A
        // later match overwrites an earlier one, so the last listed activity wins.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (ActivityInfo info : pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + words[1])) {
                intent.setClassName(info.packageName, info.name);
            }
        }
        // Each extra is key=value. A word without "=" has no kv[1] and throws
        // ArrayIndexOutOfBoundsException, which step reports as failed.
        for (String extra : words.length > 2 ? words[2].split("\\s+") : new String[0]) {
            String[] kv = extra.split("=", 2);
            // Values are typed by their look: true or false become booleans, an optional minus
            // with digits becomes an int (so videoId=10 arrives as int 10), and anything else
            // stays a string.
            if (kv[1].matches("true|false")) {
                intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            } else if (kv[1].matches("-?\\d+")) {
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        return intent;
    }

    private void report(int number) throws Exception {
        Activity top = app.top();
        System.out.println("activity: " + (top == null ? "none" : top.getClass().getSimpleName()
                + (top.isInPictureInPictureMode() ? " (picture-in-picture)" : "")));
        List<View> windows = app.windows();
        for (View window : windows) {
            // The last window is the activity when one exists, and any before it are dialogs; with
            // no activity, a lone dialog is labeled dialog.
            System.out.println(window == windows.get(windows.size() - 1) && top != null ? "screen:" : "dialog:");
            describe(window);
        }
        // Only the latest toast text is printed, so two toasts in one step show as one line with
        // the second text.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (; sent < app.sentOut.size(); sent++) {
            Intent intent = app.sentOut.get(sent);
            // A chooser wraps the share intent in EXTRA_INTENT, so the stream uri is read from the
            // inner intent when there is one.
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("sent out: " + intent + (inner == null ? "" : " with " + inner)
                    + " stream " + (inner == null ? intent : inner).getParcelableExtra(Intent.EXTRA_STREAM));
        }
        List<ShadowLog.LogItem> adLog = ShadowLog.getLogsForTag("Ads");
        for (; ads < adLog.size(); ads++) {
            System.out.println("ads: " + adLog.get(ads).msg);
        }
        if (!windows.isEmpty()) {
            View screen = windows.get(windows.size() - 1);
            // At least 1x1, because createBitmap throws for a zero size, which a window has before
            // its first layout.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Drawn bottom first, so the activity is painted and any dialog lies on top, centered
            // by the difference in sizes.
            for (int i = windows.size() - 1; i >= 0; i--) {
                View window = windows.get(i);
                canvas.save();
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
            File file = new File(String.format("target/screens/%02d.png", number));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("png: " + file);
        }
    }

    /** One line for each shown view that tells something: texts, images, spinners, players. */
    private static void describe(View view) {
        if (!view.isShown()) {
            return;
        }
        String id = AppDriver.idName(view);
        String label = "  " + (id == null ? "" : id + ": ");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(label + ((TextView) view).getText());
        } else if (view instanceof PlayerView && ((PlayerView) view).getPlayer() != null) {
            Player player = ((PlayerView) view).getPlayer();
            // Playback states run from 1 to 4 (idle, buffering, ready, ended), so index 0 is empty
            // padding.
            System.out.println(label + "player " + new String[]{"", "idle", "buffering", "ready", "ended"}[player.getPlaybackState()]
                    + (player.getPlayWhenReady() ? ", playing" : ", paused"));
        } else if (view instanceof LottieAnimationView) {
            System.out.println(label + "animation" + (((LottieAnimationView) view).isAnimating() ? ", playing" : ""));
        } else if (view instanceof ImageView && id != null && ((ImageView) view).getDrawable() != null) {
            // getCreatedFromResId is 0 when the drawable was not built from a resource, as with a
            // loaded bitmap.
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            if (res != 0 && view.getResources().getResourcePackageName(res).equals(view.getContext().getPackageName())) {
                System.out.println(label + "image " + view.getResources().getResourceEntryName(res));
            }
        } else if (view instanceof ProgressBar) {
            System.out.println(label + "spinner");
        }
        // Children are described after their parent, even when the parent printed a line, so the
        // output follows the view tree in order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
