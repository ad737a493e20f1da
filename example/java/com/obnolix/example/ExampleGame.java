/*
 * Drives the two bridges from a script file the way a game would, and prints what comes back. play
 * splits each line with ARG into words, with a flag for each word that was quoted. A sleep line
 * only lets Android run; any other line goes to call, which uses reflection to pick the
 * best-matching public overload on the chosen bridge and invokes it statically. run then advances
 * the main looper in 10 ms steps and prints Unity messages, played ads, toasts, dialogs and
 * started intents as they appear. The seen-counters and dialogSeen persist across run calls, so
 * each item is printed once.
 */
package com.obnolix.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.adsdk.api.core.AdLog;
import com.obnolix.HtmlCallback;
import com.obnolix.UnityCallOffAbsent;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import selredex.payabsentoff.GpPayAbsentActOff;
import selredex.payabsentoff.PayCallAbsentOff;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's part: runs the calls file named by -Dcalls, one "Class.method arg..." or
 * "sleep MS" a line, on the two bridges, the way a Unity script calls static Java methods (the
 * activity goes where a parameter takes one; a quoted argument is a string). Between calls it
 * lets Android run and prints each Unity message, ad played, toast and dialog text as it comes,
 * and what a call threw. An HtmlCallback parameter gets one that prints each call it has.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Matches a double-quoted run with no quote inside (group 1, without the quotes) or a run of
     * non-space characters (group 2); for say "a b" 3 the words are a b and 3, and only the first
     * is quoted.
     */
    private static final Pattern ARG = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    /**
     * Set once by play before any script line runs; call passes it to Activity and Context
     * parameters, and run reads its started intents.
     */
    private Activity game;
    /**
     * Index of the next UnityPlayer.TAG log line to print; the shadow log keeps every line, so
     * this skips the ones already shown.
     */
    private int messagesSeen = 0;
    /**
     * Toast count at the last print; if several toasts appear in one step, only the latest one's
     * text is printed.
     */
    private int toastsSeen = 0;
    /**
     * Index of the next AdSdk log line to look at, so each line is checked once.
     */
    private int adLinesSeen = 0;
    /**
     * The dialog printed last, so a dialog that stays showing across many steps is printed only
     * once.
     */
    private Dialog dialogSeen = null;

    @Test
    public void play() throws Exception {
        // setup takes the activity through create, start and resume, so the bridges get a running
        // activity.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The script path comes from the calls system property, which must be set.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            // Blank lines and lines starting with # are neither printed nor run.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> words = new ArrayList<>();
            List<Boolean> quoted = new ArrayList<>();
            Matcher m = ARG.matcher(line);
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
                quoted.add(m.group(1) != null);
            }
            // A sleep line needs a number after it; Android then runs for that many ms with no
            // call.
            if (words.get(0).equals("sleep")) {
                run(Long.parseLong(words.get(1)));
            } else {
                // The first word must be Class.method; the two sublists stay aligned, so
                // quoted.get(k) tells whether args.get(k) was quoted.
                call(words.get(0), words.subList(1, words.size()), quoted.subList(1, quoted.size()));
                // Runs 50 ms after each call so posted work and callbacks are printed before the
                // next line.
                run(50);
            }
        }
    }

    private void call(String name, List<String> args, List<Boolean> quoted) throws Exception {
        // The name must contain a dot; PayCallAbsentOff selects that bridge, and any other class
        // name selects UnityCallOffAbsent.
        String className = name.substring(0, name.indexOf('.'));
        Class<?> bridge = className.equals("PayCallAbsentOff") ? PayCallAbsentOff.class : UnityCallOffAbsent.class;
        String methodName = name.substring(name.indexOf('.') + 1);
        Method best = null;
        Object[] bestValues = null;
        // Each overload scores 1 for each script argument it takes, plus 2 for a quoted one
        // landing on a String. For foo "5", foo(String) scores 3 and foo(int) is ruled out;
        // unquoted 5 gives both a score of 1, and the one found first stays.
        int bestScore = -1;
        for (Method method : bridge.getMethods()) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            int score = 0;
            try {
                for (int i = 0; i < types.length; i++) {
                    // Activity and Context parameters get the game and use up no script argument.
                    if (types[i] == Activity.class || types[i] == android.content.Context.class) {
                        values[i] = game;
                        continue;
                    }
                    // Gets a callback that prints when it is called; it uses up no script
                    // argument.
                    if (types[i] == HtmlCallback.class) {
                        values[i] = (HtmlCallback) () -> System.out.println("  HtmlCallback.onResult");
                        continue;
                    }
                    // Running out of script arguments throws here, which rules this overload out,
                    // as a parse failure does.
                    String arg = args.get(next);
                    boolean text = quoted.get(next++);
                    if (types[i] == String.class) {
                        values[i] = arg;
                        score += text ? 2 : 0;
                    } else if (text) {
                        // Quoted text may only fill a String parameter, so this overload is ruled
                        // out.
                        throw new IllegalArgumentException(arg);
                    } else if (types[i] == int.class) {
                        values[i] = Integer.parseInt(arg);
                    } else if (types[i] == long.class) {
                        values[i] = Long.parseLong(arg);
                    } else if (types[i] == float.class) {
                        values[i] = Float.parseFloat(arg);
                    } else if (types[i] == boolean.class) {
                        // Boolean.parseBoolean does not throw: any text other than true, in any
                        // letter case, gives false.
                        values[i] = Boolean.parseBoolean(arg);
                    } else {
                        throw new IllegalArgumentException(types[i].getName());
                    }
                    score += 1;
                }
            } catch (RuntimeException e) {
                // Any RuntimeException while filling the parameters skips this overload and tries
                // the next one.
                continue;
            }
            // An overload counts only if it used every script argument; the strict > keeps the
            // earlier one on a tie.
            if (next == args.size() && score > bestScore) {
                best = method;
                bestValues = values;
                bestScore = score;
            }
        }
        // With no match the line is reported and skipped, and the script goes on.
        if (best == null) {
            System.out.println("  no " + name + " takes " + args);
            return;
        }
        try {
            Object result = best.invoke(null, bestValues);
            if (best.getReturnType() != void.class) {
                System.out.println("  returned " + result);
            }
        } catch (InvocationTargetException e) {
            // An exception thrown inside the bridge is printed with its class and message instead
            // of stopping the script.
            System.out.println("  threw " + e.getCause().getClass().getName() + ": " + e.getCause().getMessage());
        }
    }

    /** Lets the main looper and the background threads run for ms, printing what the game sees. */
    private void run(long ms) throws Exception {
        // The body runs at least once, even for 0 ms; the loop ends by wall-clock time, and each
        // pass idles the looper 10 ms and also sleeps 10 ms.
        long end = System.currentTimeMillis() + ms;
        do {
            // Moves the main looper's clock on 10 ms and runs whatever falls due, including
            // delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Takes one started intent per pass: the payment activity is actually created, and any
            // other intent is printed by its data URI.
            Intent started = shadowOf(game).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(GpPayAbsentActOff.class.getName())) {
                // Only create is driven, so the payment activity's onCreate runs but it is not
                // resumed.
                Robolectric.buildActivity(GpPayAbsentActOff.class, started).create();
            } else if (started != null) {
                System.out.println("  opens " + started.getDataString());
            }
            // Unity messages are read back from log lines under UnityPlayer.TAG.
            List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
            for (; messagesSeen < messages.size(); messagesSeen++) {
                System.out.println("  UnitySendMessage " + messages.get(messagesSeen).msg);
            }
            List<ShadowLog.LogItem> adLines = ShadowLog.getLogsForTag(AdLog.TAG);
            for (; adLinesSeen < adLines.size(); adLinesSeen++) {
                // Only AdSdk lines starting with success ---> are printed as played ads.
                if (adLines.get(adLinesSeen).msg.startsWith("success --->")) {
                    System.out.println("  ad played: " + adLines.get(adLinesSeen).msg);
                }
            }
            if (ShadowToast.shownToastCount() > toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that has already been dismissed is not printed, and neither is one printed
            // before.
            if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
                dialogSeen = dialog;
                System.out.println("  dialog " + dialogText(dialog));
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * A non-alert dialog is named by its class, an alert built on a ListView by its first row, and
     * any other alert by its message.
     */
    private static String dialogText(Dialog dialog) {
        if (!(dialog instanceof AlertDialog)) {
            return dialog.getClass().getSimpleName();
        }
        if (shadowOf((AlertDialog) dialog).getView() instanceof ListView) {
            return String.valueOf(((ListView) shadowOf((AlertDialog) dialog).getView()).getAdapter().getItem(0));
        }
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }
}
