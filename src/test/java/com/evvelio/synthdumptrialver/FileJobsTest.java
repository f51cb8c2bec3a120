/*
 * Drives the main screen's file list as a user would and checks the outcome both on disk and in
 * the list. Each test starts from a fresh folder holding two syx files, a txt file, a Bank folder
 * with in.syx and an empty Alpha folder. Host helpers tap rows, check rows in the contextual
 * action mode, fill dialogs and read the latest toast. rows reads the adapter's FileItem names,
 * while shown reads the text that the visible rows display.
 */
package com.evvelio.synthdumptrialver;

import static com.evvelio.synthdumptrialver.Host.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Browse, new folder, rename, delete, copy and move. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    /**
     * The synthdump folder that setUpEmpty returns; the list opens here, which is why the label
     * starts empty.
     */
    File root;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // setUpEmpty deletes the previous run's storage first, so files from one test never show
        // up in another.
        root = setUpEmpty("files");
        write(new File(root, "b.syx"), 0xF0, 0xF7);
        write(new File(root, "A.SYX"), 0xF0, 0x41, 0xF7);
        // notes.txt lets the first test show that the list holds only syx files.
        write(new File(root, "notes.txt"), 1);
        write(new File(root, "Bank/in.syx"), 0xF0, 0xF7);
        new File(root, "Alpha").mkdirs();
        // Started after the files exist, so the first listing the tests read already includes
        // them.
        main = start();
    }

    /** The names that the rows show. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        // Only the child views that currently exist are read, so rows outside the visible area are
        // left out.
        for (int i = 0; i < list(main).getListView().getChildCount(); i++) {
            names.add(((TextView) list(main).getListView().getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    @Test
    public void browseListsFoldersThenSyxFilesAndGoesBack() {
        // Folders come before syx files, each group in name order, and notes.txt is absent.
        assertEquals(Arrays.asList("Alpha", "Bank", "A.SYX", "b.syx"), rows(main));
        // At the root the label is empty; inside a folder it shows the path from the root, such as
        // /Bank below.
        assertEquals("", main.currentFolderText.getText().toString());

        // a folder's name is shown whole, a file's without its extension
        new File(root, "Bank/Set.v2").mkdirs();
        // A dot folder and a dotted folder name show that folders keep their whole name while
        // files drop the extension: in.syx shows as in, Set.v2 keeps its dot.
        new File(root, "Bank/.old").mkdirs();
        tap(main, "Bank");
        assertEquals(Arrays.asList(".old", "Set.v2", "in.syx"), rows(main));
        assertEquals(Arrays.asList(".old", "Set.v2", "in"), shown());
        assertEquals("/Bank", main.currentFolderText.getText().toString());

        main.onBackPressed();
        // idle runs any work the back press queued on the main looper before the label is read.
        idle();
        assertEquals("", main.currentFolderText.getText().toString());
        assertEquals(4, rows(main).size());

        // A back press at the root opens the ExitDialog instead of leaving straight away.
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MainActivity.ExitDialog);
    }

    @Test
    public void newFolderIsMadeAndBlankOrTakenNamesAreNot() {
        shadowOf(main).clickMenuItem(R.id.action_create_new_folder);
        enter("Bank2");
        assertTrue(new File(root, "Bank2").isDirectory());
        // The new folder sorts among the folders after Alpha and Bank, so it is row index 2.
        assertEquals("Bank2", rows(main).get(2));

        shadowOf(main).clickMenuItem(R.id.action_create_new_folder);
        enter("  ");
        // A name of blanks creates nothing: the count stays at five, the four first rows plus
        // Bank2.
        assertEquals(5, rows(main).size());

        shadowOf(main).clickMenuItem(R.id.action_create_new_folder);
        enter("Alpha");
        // An existing folder name gives the folder_exists toast instead of a second folder.
        assertEquals(string(R.string.folder_exists), toast());

        // the folder shown was removed meanwhile
        tap(main, "Alpha");
        // With the folder shown deleted from disk, the dialog gives the location as / rather than
        // /Alpha.
        new File(root, "Alpha").delete();
        shadowOf(main).clickMenuItem(R.id.action_create_new_folder);
        assertEquals(string(R.string.folder_location) + ":\n/", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void renameKeepsSyxAndRefusesSpacesAndTakenNames() {
        action(main, R.id.contextualaction_rename_item, "b.syx");
        // The edit field holds the name without .syx, and the typed name gets .syx back, so Lead
        // becomes Lead.syx.
        assertEquals("b", ((android.widget.EditText) dialog().findViewById(R.id.edit1)).getText().toString());
        enter("Lead");
        assertTrue(new File(root, "Lead.syx").exists());
        assertFalse(new File(root, "b.syx").exists());

        action(main, R.id.contextualaction_rename_item, "Lead.syx");
        enter("Big Lead");
        // A name with a space is refused with the File_spaces toast.
        assertEquals(string(R.string.File_spaces), toast());

        action(main, R.id.contextualaction_rename_item, "A.SYX");
        enter("Lead");
        // A.SYX renamed to Lead would clash with the Lead.syx made above, so same_file is shown.
        assertEquals(string(R.string.same_file), toast());

        action(main, R.id.contextualaction_rename_item, "Alpha");
        enter("Bank");
        assertEquals(string(R.string.same_folder), toast());
        // None of the refused renames changed anything: the rows are the first rename's result
        // only.
        assertEquals(Arrays.asList("Alpha", "Bank", "A.SYX", "Lead.syx"), rows(main));
    }

    @Test
    public void deleteAsksThenRemovesAFileAFolderWithContentsOrSeveral() {
        action(main, R.id.contextualaction_delete, "Bank");
        // Deleting a folder asks with DELETE_FOLDER2 and removes it along with its file in.syx.
        assertEquals(string(R.string.DELETE_FOLDER2), shadowOf(dialog()).getMessage().toString());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(root, "Bank").exists());

        action(main, R.id.contextualaction_delete, "b.syx");
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // The negative button leaves the file in place.
        assertTrue(new File(root, "b.syx").exists());

        action(main, R.id.contextualaction_delete, "Alpha", "A.SYX", "b.syx");
        // With several rows checked the message carries their count in brackets, here [3];
        // deleting them empties the list, since notes.txt is never listed.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("[3]"));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(), rows(main));
        assertEquals(string(R.string.Deleted_success), toast());
    }

    @Test
    public void copyPastesWithCopyPrefixOnAClashAndRefusesFolders() {
        action(main, R.id.contextualaction_copy_item, "b.syx", "A.SYX");
        // movingLayout, the paste bar, shows while a copy or move waits to be pasted and hides
        // after accept or decline.
        assertEquals(View.VISIBLE, MainActivity.movingLayout.getVisibility());
        main.findViewById(R.id.accept_move).performClick();
        // Pasting into the same folder keeps the originals and adds Copy- prefixed names, listed
        // after the originals.
        assertEquals(Arrays.asList("Alpha", "Bank", "A.SYX", "b.syx", "Copy-A.SYX", "Copy-b.syx"), rows(main));
        assertEquals(View.GONE, MainActivity.movingLayout.getVisibility());

        action(main, R.id.contextualaction_copy_item, "Alpha");
        tap(main, "Bank");
        main.findViewById(R.id.accept_move).performClick();
        // Copying a folder is refused at paste time with Folder_copy_no.
        assertEquals(string(R.string.Folder_copy_no), toast());
        main.findViewById(R.id.decline_move).performClick();
        assertEquals(View.GONE, MainActivity.movingLayout.getVisibility());
        // Declining leaves Bank as it was, holding only in.syx.
        assertEquals(Arrays.asList("in.syx"), rows(main));
    }

    @Test
    public void pasteReadsTheNamesOfTheLastCopyOnly() throws Exception {
        main.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("other app", "x"));
        main.findViewById(R.id.accept_move).performClick();
        // Paste works from the system clipboard, so a clip that another app set is refused with
        // Clipboard_no.
        assertEquals(string(R.string.Clipboard_no), toast());

        write(new File(root, "Bank/My Pad.syx"), 0xF0, 0xF7);
        tap(main, "Bank");
        action(main, R.id.contextualaction_copy_item, "My Pad.syx");
        main.onBackPressed();
        idle();
        main.findViewById(R.id.accept_move).performClick();
        // A name with a space, copied inside Bank, is pasted at the root after going back, so the
        // source path survives the folder change.
        assertTrue(new File(root, "My Pad.syx").isFile());

        // a file, then a refused folder; the next paste in that folder takes its own copy alone
        action(main, R.id.contextualaction_copy_item, "b.syx", "Alpha");
        tap(main, "Bank");
        main.findViewById(R.id.accept_move).performClick();
        assertEquals(string(R.string.Folder_copy_no), toast());
        action(main, R.id.contextualaction_copy_item, "in.syx");
        main.findViewById(R.id.accept_move).performClick();
        // b.syx is in Bank because the refused paste still copied the file checked before the
        // folder; the later paste adds only Copy-in.syx.
        assertEquals(Arrays.asList("b.syx", "Copy-in.syx", "in.syx", "My Pad.syx"), rows(main));
    }

    @Test
    public void moveTakesTheFileOutOfItsFolder() {
        action(main, R.id.contextualaction_move_item, "b.syx");
        tap(main, "Alpha");
        main.findViewById(R.id.accept_move).performClick();
        // After the move the list shows Alpha, where the paste was made; the source is gone and
        // Move_comp is toasted.
        assertEquals(Arrays.asList("b.syx"), rows(main));
        assertFalse(new File(root, "b.syx").exists());
        assertEquals(string(R.string.Move_comp), toast());
    }
}
