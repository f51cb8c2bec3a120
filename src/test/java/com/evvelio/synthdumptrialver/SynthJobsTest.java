/*
 * Robolectric tests that drive MainActivity, the device picker and SaveDumpActivity through their
 * views and dialogs, with the midisynth shadows standing in for the synth. Each test starts from a
 * folder holding Empty.syx and a 1000-byte patch. connect() picks the synth, send() taps a file
 * and confirms it, and receive() loads the synth with chosen bytes and opens the save screen. The
 * assertions read the synth's memory, its packet sizes and open-device count, the screens' fields,
 * toasts, dialog titles and saved files. waitFor is used where a result shows up later.
 */
package com.evvelio.synthdumptrialver;

import static com.evvelio.synthdumptrialver.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import midisynth.Synth;

/** Connect, send, receive and save, the trial limit, and the send settings. */
@RunWith(RobolectricTestRunner.class)
public class SynthJobsTest {
    /**
     * This folder is created empty for each test. The files the app lists, sends and saves are in
     * it.
     */
    File root;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        root = setUpEmpty("synth");
        write(new File(root, "Empty.syx"));
        // Big.syx has F0 first, F7 last and zeros between. Its 1000 bytes don't divide evenly into
        // chunks: at 16 bytes each they make 62 full chunks with 8 bytes left over.
        byte[] patch = new byte[1000];
        patch[0] = (byte) 0xF0;
        patch[999] = (byte) 0xF7;
        Files.write(new File(root, "Big.syx").toPath(), patch);
        main = start();
    }

    /**
     * Accepts the connect prompt from the all-patch button and picks the first device in the list,
     * which must be the synth. The picker must be finishing once idle() has run its queued work.
     */
    private void connect() {
        main.findViewById(R.id.allpatch).performClick();
        assertEquals(string(R.string.instru_connect1), shadowOf(dialog()).getTitle());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        BtMidiActivity devices = follow(main, BtMidiActivity.class);
        ListView list = devices.findViewById(R.id.deviceList);
        assertEquals(Synth.NAME, list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(devices.isFinishing());
    }

    /**
     * Taps the file's row and presses confirm in the dialog that opens, which starts a send.
     */
    private void send(String name) {
        tap(main, name);
        dialog().findViewById(R.id.confirm).performClick();
    }

    @Test
    public void connectHandsThePickedDeviceToTheMainScreen() {
        connect();
        assertEquals(Synth.NAME, PreferenceManager.getDefaultSharedPreferences(main).getString("btconnect_chk", null));
        assertArrayEquals(new Object[] {Synth.INFO}, main.devices);
        assertEquals(Synth.INFO, main.connectedDevice);
        assertEquals(R.drawable.allpatchon, shadowOf(main.allPatchButton.getBackground()).getCreatedFromResId());
        // a device that is plugged in while connected
        main.deviceCallback.onDeviceAdded(Synth.INFO);
    }

    @Test
    public void sendDeliversTheFileInChunksOfTheBufferSize() throws Exception {
        connect();
        send("Big.syx");
        waitFor(() -> string(R.string.Sd_complete).equals(toast()));
        assertArrayEquals(Files.readAllBytes(new File(root, "Big.syx").toPath()), Synth.memory());
        // 1000 bytes at 16 per packet: 62 × 16 = 992, leaving one packet of 8, so 63 in all.
        assertEquals(63, Synth.packetSizes().size());
        assertEquals(Collections.nCopies(62, 16), Synth.packetSizes().subList(0, 62));
        assertEquals(8, (int) Synth.packetSizes().get(62));
        assertFalse(main.progressDialog.isShowing());
    }

    @Test
    public void cancelStopsTheSend() throws Exception {
        connect();
        send("Big.syx");
        // Cancel is pressed right after the send starts. The synth must end with fewer than all
        // 1000 bytes, and the cancel flag must be cleared again.
        main.progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> string(R.string.can_cell2).equals(toast()));
        assertTrue(Synth.memory().length < 1000);
        assertFalse(main.sendCancelled);
    }

    @Test
    public void anEmptyFileOrNoConnectionSendsNothing() throws Exception {
        // With no connection, tapping a file brings up the connect prompt instead of sending.
        send("Empty.syx");
        assertEquals(string(R.string.instru_connect1), shadowOf(dialog()).getTitle());

        connect();
        send("Empty.syx");
        waitFor(() -> "file error.\nDelete the file.".equals(toast()));
        assertEquals(0, Synth.memory().length);
    }

    @Test
    public void settingsSetTheChunkSizeThatTheSendUses() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        AppPreferences2 settings = follow(main, AppPreferences2.class);
        // 16 is the preselected chunk size, which is the one the send test relies on.
        assertTrue(((RadioButton) settings.findViewById(R.id.rv16)).isChecked());
        ((RadioButton) settings.findViewById(R.id.rv128)).setChecked(true);
        ((RadioButton) settings.findViewById(R.id.sec20)).setChecked(true);
        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(main).getInt("delay_between_handling_buffers", 0));

        connect();
        send("Big.syx");
        waitFor(() -> Synth.memory().length == 1000);
        // With 128-byte chunks, 1000 = 7 × 128 + 104, which gives seven full packets and one of
        // 104.
        assertEquals(Arrays.asList(128, 128, 128, 128, 128, 128, 128, 104), Synth.packetSizes());
    }

    /** Connects, loads the synth with the bytes given and opens SaveDumpActivity from the dump button. */
    private SaveDumpActivity receive(int... dump) throws Exception {
        // The dump file sits beside the synth folder, not inside it.
        File file = new File(root.getParentFile(), "dump.bin");
        write(file, dump);
        System.setProperty("synth.dump", file.getPath());
        Synth.reset();
        connect();
        // Pressed again once connected, the all-patch button offers the dump, and confirm2 starts
        // it.
        main.findViewById(R.id.allpatch).performClick();
        dialog().findViewById(R.id.confirm2).performClick();
        return follow(main, SaveDumpActivity.class);
    }

    private static byte[] bytes(int from, int count) {
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            data[i] = (byte) (from + i);
        }
        return data;
    }

    @Test
    public void aReceivedDumpIsSavedUnderAFreeNameWithoutSpaces() throws Exception {
        SaveDumpActivity save = receive(0xF0, 0x41, 0x10, 0xF7);
        // Two devices are open while the save screen runs. Pausing and resuming must neither open
        // nor close one, and must keep the received message.
        assertEquals(2, Synth.openDevices());
        // the user leaves the app and comes back
        screen.pause().stop().restart().resume();
        idle();
        assertEquals(1, save.receivedMessages.size());
        assertEquals(2, Synth.openDevices());
        save.progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.receive_completed) + ": 4 byte", shadowOf(dialog()).getTitle());
        // The names are tried in order: an empty one, one with a space, Big (already taken by
        // Big.syx from setUp), and finally a free name, which is saved as Dump1.syx.
        enter("");
        assertEquals(string(R.string.wfile_name), toast());
        enter("My Dump");
        assertEquals(string(R.string.file_spaces), toast());
        enter("Big");
        assertEquals(string(R.string.file_name2), toast());
        enter("Dump1");
        assertArrayEquals(new byte[] {(byte) 0xF0, 0x41, 0x10, (byte) 0xF7}, Files.readAllBytes(new File(root, "Dump1.syx").toPath()));
        assertTrue(save.isFinishing());
        screen.pause().stop().destroy();
        // Destroying the save screen brings the open count back down to 1.
        assertEquals(1, Synth.openDevices());
    }

    @Test
    public void saveWithNothingReceivedSaysSoAndCancelCloses() throws Exception {
        // F0 41 has no closing F7, and pressing save then reports No_patch.
        SaveDumpActivity save = receive(0xF0, 0x41);
        save.progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.No_patch), toast());
        save.progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(save.isFinishing());
        assertEquals(string(R.string.can_cell3), toast());
    }

    @Test
    public void sysexIsAssembledAcrossBlocksAndStrayBytesAreDropped() throws Exception {
        // stray data and F7, a 100-byte message over two 64-byte blocks, then two messages in one block
        int[] dump = new int[108];
        dump[0] = 0x41;
        dump[1] = 0xF7;
        dump[2] = 0xF0;
        for (int i = 3; i < 101; i++) {
            dump[i] = i;
        }
        dump[101] = 0xF7;
        int[] tail = {0xF0, 0x01, 0xF7, 0xF0, 0x02, 0xF7};
        System.arraycopy(tail, 0, dump, 102, 6);
        SaveDumpActivity save = receive(dump);
        // The two stray bytes are dropped: 100 + 3 + 3 = 106 of the 108 bytes make up three
        // messages.
        assertEquals(3, save.receivedMessages.size());
        assertEquals(106, save.receivedByteCount);
        byte[] first = save.receivedMessages.get(0);
        assertEquals(100, first.length);
        // Bytes 1 to 98 of the first message are the loop's values 3 to 100. Byte 0 is its F0 and
        // byte 99 its F7.
        assertArrayEquals(bytes(3, 98), Arrays.copyOfRange(first, 1, 99));
        assertArrayEquals(new byte[] {(byte) 0xF0, 0x02, (byte) 0xF7}, save.receivedMessages.get(2));
    }

    @Test
    public void threeFilesInTheFolderShowTheTrialDialogInsteadOfTheDump() throws Exception {
        connect();
        main.findViewById(R.id.allpatch).performClick();
        assertNotNull(dialog().findViewById(R.id.confirm2));

        // Adds a third .syx file and a bare folder, then uses the create-new-folder menu item with
        // the name Another, before pressing the same button again.
        write(new File(root, "Third.syx"), 0xF0, 0xF7);
        new File(root, "Folder").mkdirs();
        shadowOf(main).clickMenuItem(R.id.action_create_new_folder);
        enter("Another");
        main.findViewById(R.id.allpatch).performClick();
        assertEquals(string(R.string.trialchk1), shadowOf(dialog()).getTitle());
        // Accepting the trial dialog starts a view intent for a Play Store app page.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));
    }
}
