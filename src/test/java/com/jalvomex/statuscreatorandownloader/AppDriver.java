/*
 * Keeps a deque of ActivityController objects with the top activity first and runs the lifecycle
 * by hand. A new activity pauses and stops the current one, a cleared task destroys all of them,
 * and removing the top resumes the one below. Every user action is find, then a touch or call,
 * then settle. settle and waitFor repeat round, which advances the main looper 10 ms, draws each
 * window and sleeps 10 ms of real time, and follow, which starts requested activities and drops
 * finished ones. Views are addressed by id entry name or shown text, counting from 1.
 */
package com.jalvomex.statuscreatorandownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import videohub.VideoServer;

/**
 * Runs the app under Robolectric as the system and a user would: keeps the activity stack,
 * follows the activities the app starts, keeps the intents it sends outside, touches views and
 * lets the app run until it is idle. The start command and the tests drive the app through it.
 */
public class AppDriver {

    /**
     * The top is at the head, so push and peek work on the first element and peek is the visible
     * activity.
     */
    public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Intents aimed at other packages, or with no component such as a chooser, are collected here
     * in order for the caller to inspect.
     */
    public final List<Intent> sentOut = new ArrayList<>();
    // As large as the screen: with native graphics, views outside the canvas are not drawn.
    private final Canvas frame = new Canvas(Bitmap.createBitmap(Resources.getSystem().getDisplayMetrics().widthPixels,
            Resources.getSystem().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888));

    public AppDriver() throws IOException {
        // Starts the server first so that activities launched later can reach it.
        VideoServer.start();
        // Real view animations, so that the per-frame drawing in round moves them as it would on a
        // device.
        ShadowView.setUseRealViewAnimations(true);
        // One external storage, as on a device: Robolectric puts Pictures outside its root.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    }

    public void open(Intent intent) {
        launch(intent);
        // setup has already run create, start and resume; settle then lets the first network
        // answers and layouts happen.
        settle();
    }

    public Activity top() {
        // Null only when no activity is open, as after going back from the last one.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private void launch(Intent intent) {
        // FLAG_ACTIVITY_CLEAR_TASK destroys every open activity first, as the system does for a
        // new task.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.pop());
            }
        } else if (top() != null) {
            // Otherwise the current top is paused and stopped before the new one is built.
            stack.peek().pause().stop();
        }
        try {
            // The class comes from the intent's component; a class missing from the classpath
            // becomes IllegalArgumentException. follow launches only intents that have a
            // component.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void close(ActivityController<? extends Activity> controller) {
        // Only the top is still resumed. Lower entries were already stopped, and pausing them
        // again would break the lifecycle order.
        if (controller == stack.peek()) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    /** Starts what the app asked to start, and closes finished activities. */
    private void follow() {
        Intent next;
        // Drains every start the app requested since the last call, in order. Intents to this
        // app's own package become activities.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                launch(next);
            } else {
                sentOut.add(next);
            }
        }
        ActivityController<? extends Activity> top = stack.peek();
        // Finished activities anywhere in the stack are destroyed and removed; removeIf visits
        // every entry, so several can go in one pass.
        stack.removeIf(controller -> {
            if (controller.get().isFinishing()) {
                close(controller);
                return true;
            }
            return false;
        });
        // If the top was among those removed, the entry now at the head returns to the foreground
        // with start and resume. Removing a lower entry leaves the resumed top alone.
        if (top != null && !stack.contains(top) && !stack.isEmpty()) {
            stack.peek().start().resume();
        }
    }

    /**
     * One step of the main looper's clock, with time for the network and the player's thread, and
     * a frame drawn, as a device draws it (view animations move only when drawn).
     */
    private void round() {
        // Runs every main looper task due within the next 10 ms of the shadow clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        for (View window : windows()) {
            // Animations compute their progress from the attach info's drawing time, so it is set
            // to the advanced clock before each draw.
            ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            window.draw(frame);
        }
        try {
            // Real time, unlike the looper clock, so OkHttp, the player's thread and other worker
            // threads can make progress.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Lets the app run until nothing has been due on the main looper within the next 3.5 seconds
     * for a while, so that background work has answered too.
     */
    public void settle() {
        // Runs at least 100 rounds and at most 400, and stops early only after 30 quiet rounds in
        // a row. At 10 ms per round that is between about 1 and 4 seconds of app time.
        for (int i = 0, quiet = 0; i < 400 && (i < 100 || quiet < 30); i++) {
            round();
            follow();
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            // A round is quiet when the looper is empty (zero) or its next task is more than 3.5 s
            // away; any nearer task resets the count. At uptime 5000, a task at 9000 counts as
            // quiet and one at 8000 does not.
            quiet = next.isZero() || next.toMillis() > SystemClock.uptimeMillis() + 3500 ? quiet + 1 : 0;
        }
    }

    /** Lets the app run until the condition holds, or fails after some seconds. */
    public void waitFor(BooleanSupplier condition) {
        // Up to 600 rounds, each 10 ms of looper time plus 10 ms of sleep, so the app gets at
        // least 6 seconds before the check fails.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            round();
            follow();
        }
        // Checked again after the loop so that a condition met on the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app did not get there");
        }
    }

    /** The windows on screen, the top one first: a showing dialog, then the top activity. */
    public List<View> windows() {
        List<View> windows = new ArrayList<>();
        // Only the most recent dialog is considered, so an older dialog still showing beneath it
        // is not listed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            windows.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            windows.add(top().getWindow().getDecorView());
        }
        return windows;
    }

    /** The n-th (from 1) shown view whose id name or text is the given one. */
    public View find(String name, int n) {
        List<View> found = new ArrayList<>();
        for (View window : windows()) {
            collect(window, name, found);
        }
        // n counts from 1 in depth-first order over the windows, dialog before activity. Asking
        // for 2 when there is one match fails with a message naming the view.
        if (found.size() < n) {
            throw new IllegalArgumentException("no view " + name + (n > 1 ? " " + n : "") + " on screen");
        }
        return found.get(n - 1);
    }

    private static void collect(View view, String name, List<View> found) {
        // Hidden views and all their children are skipped, since isShown also checks every
        // ancestor.
        if (!view.isShown()) {
            return;
        }
        // A view matches by id entry name or, for any TextView including buttons, by its exact
        // full text. A view matching both ways is still added once.
        if (name.equals(idName(view)) || view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), name, found);
            }
        }
    }

    public static String idName(View view) {
        try {
            // A view whose id has no entry name makes the lookup throw
            // Resources.NotFoundException, a RuntimeException, which becomes null.
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String text(String name) {
        return ((TextView) find(name, 1)).getText().toString();
    }

    public void type(String name, String text) {
        ((TextView) find(name, 1)).setText(text);
        settle();
    }

    public void click(String name, int n) {
        // performClick calls the listener directly and skips touch handling, so views that react
        // only to touches need tap instead.
        find(name, n).performClick();
        settle();
    }

    public void tap(String name, int n, int taps) {
        View view = find(name, n);
        // Touches at the view's center in its own coordinates, since dispatchTouchEvent on the
        // view takes local positions.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (int i = 0; i < taps; i++) {
            // Each touch advances the looper 50 ms, so a tap's down and up are 50 ms apart. Two
            // taps fall 100 ms apart, inside the platform's double-tap timeout.
            touch(view, MotionEvent.ACTION_DOWN, x, y);
            touch(view, MotionEvent.ACTION_UP, x, y);
        }
        settle();
    }

    /** A finger moved over the view: up shows what is below, down what is above. */
    public void swipe(String name, boolean up) {
        View view = find(name, 1);
        float x = view.getWidth() / 2f;
        // Going from 80% to 20% of the height moves the content up and shows what is below. On a
        // 1000 px tall view the finger goes from 800 to 200 in ten 60 px steps.
        float from = view.getHeight() * (up ? 0.8f : 0.2f);
        float to = view.getHeight() * (up ? 0.2f : 0.8f);
        touch(view, MotionEvent.ACTION_DOWN, x, from);
        // Intermediate moves feed the drag threshold and velocity tracking, as a real finger
        // would.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x, to);
        settle();
    }

    /**
     * Shared by every touch so that the later moves and the up carry the down time of the gesture
     * they belong to.
     */
    private static long downTime;

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Metastate 0: no modifier keys are held.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Lets the view's posted callbacks, such as tap and long-press checks, run in gesture time
        // between events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public void back() {
        // onBackPressed usually finishes the activity; follow then destroys it during settle and
        // resumes the one below.
        top().onBackPressed();
        settle();
    }

    /** The user leaves the app: the leave hint, then pause, and stop unless in picture-in-picture. */
    public void home() {
        ActivityController<? extends Activity> controller = stack.peek();
        // userLeaving delivers onUserLeaveHint before pause, which is where an activity can enter
        // picture-in-picture.
        controller.userLeaving().pause();
        // An activity in picture-in-picture stays visible, so it is paused but not stopped, as on
        // a device.
        if (!controller.get().isInPictureInPictureMode()) {
            controller.stop();
        }
        settle();
    }

    public void offline() {
        // A null active network makes AppUtils.isNetworkAvailable return false, and the change
        // lasts for the rest of the run.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(null);
    }
}
