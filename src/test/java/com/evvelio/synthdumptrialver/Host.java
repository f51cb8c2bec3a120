package com.evvelio.synthdumptrialver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.midi.IMidiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import midisynth.Synth;

/**
 * The host's part, for the start and the tests: the MIDI service present, one storage volume in a
 * folder under target/, and the app's permissions granted. Then the app runs from SplashActivity.
 */
final class Host {
    static final String[] PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_ADVERTISE", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    /** The controller of the screen that follow opened last, to stop, restart or destroy it. */
    static ActivityController<? extends Activity> screen;

    private Host() {
    }

    /** Sets the host up on the storage folder given and returns the app's synthdump folder in it. */
    static File setUp(File storage) {
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class, new IMidiManager.Default());
        Application app = RuntimeEnvironment.getApplication();
        storage = storage.getAbsoluteFile();
        storage.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", storage, "Storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        shadowOf(app).grantPermissions(PERMISSIONS);
        Synth.reset();
        return new File(storage, "Download/ExampleCo/synthdump");
    }

    /** A new, empty storage folder for one test, and a synth with nothing in its memory. */
    static File setUpEmpty(String name) {
        System.clearProperty("synth.dump");
        File storage = new File("target/test-storage/" + name);
        FileUtils.deleteQuietly(storage);
        return setUp(storage);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void write(File file, int... bytes) throws IOException {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    static FileListFragment list(MainActivity main) {
        return (FileListFragment) main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static List<String> rows(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (FileItem item : list(main).items) {
            names.add(item.getFileName());
        }
        return names;
    }

    /** Taps the row of the file or folder named. */
    static void tap(MainActivity main, String name) {
        ListView view = list(main).getListView();
        int position = rows(main).indexOf(name);
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
        idleFor(100);
    }

    /** Ends a contextual action mode that is still open, checks the rows named, then picks the action given. */
    static void action(MainActivity main, int itemId, String... names) {
        ListView view = list(main).getListView();
        if (mode(view) != null) {
            mode(view).finish();
        }
        for (String name : names) {
            view.setItemChecked(rows(main).indexOf(name), true);
        }
        mode(view).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static ActionMode mode(ListView view) {
        return ReflectionHelpers.getField(view, "mChoiceActionMode");
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Types a name into the dialog's edit1 field and presses its positive button. */
    static void enter(String name) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText(name);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** Idles the main looper until the condition holds, for work done on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Starts the app at SplashActivity and follows it to MainActivity. */
    static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return follow(splash, MainActivity.class);
    }

    /** Opens the screen that the activity started last, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> next = Robolectric.buildActivity(screen, intent).setup();
        Host.screen = next;
        idle();
        return next.get();
    }
}
