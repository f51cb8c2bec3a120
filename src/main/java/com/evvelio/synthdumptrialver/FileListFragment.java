/*
 * Browses one directory as a list: subfolders come first, then .syx files, and the number of .syx
 * files is stored in preferences on each load. Long-pressing starts a multi-choice action mode
 * whose checked items collect in selected, with actions to delete, rename, open in the hex viewer,
 * or copy/move. Copy/move writes the checked names to the system clipboard and the source
 * directory to preferences, and pasteFromClipboard, possibly in another instance after navigation,
 * reads both back to transfer the files into currentDir. Tapping a folder pushes a new instance
 * onto the back stack. Tapping a file opens a confirm dialog whose button hands off to
 * ItemClickListener.
 */
package com.evvelio.synthdumptrialver;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.NameFileComparator;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileListFragment extends ListFragment {


    /**
     * Rows of the shown directory, rebuilt in place by loadDirectory. The multi-choice listener
     * looks rows up by list position here, so this list must keep the adapter's order.
     */
    List<FileItem> items;

    /**
     * File names parsed from the clipboard text at paste time; emptied before each parse and after
     * each finished paste.
     */
    List<String> clipboardNames;
    /**
     * Items checked in the current action mode; emptied when the mode starts, when it is destroyed
     * and when an action completes.
     */
    List<FileItem> selected;

    /**
     * Absolute path of the shown directory; set only when loadDirectory accepts a directory, and
     * null before that.
     */
    public String currentDir;
    /**
     * Scroll state saved on pause, on stop and around reloads; a non-null value makes onResume
     * reload the directory before restoring it.
     */
    Parcelable listState = null;
    /**
     * Static, so a copy-or-move choice made in one instance is seen by whichever instance later
     * pastes.
     */
    static boolean isMove;

    /**
     * Recomputed on every check change; it gates both rename and hex view, which need exactly one
     * checked item.
     */
    boolean canRename = true;
    boolean canDelete = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lists are created before loadDirectory runs, because loadDirectory clears and fills
        // items.
        items = new ArrayList<>();
        selected = new ArrayList<>();
        clipboardNames = new ArrayList<>();

        // 인자로 전달된 디렉토리를 보여준다.
        Bundle args = getArguments();
        // Without arguments nothing is loaded and currentDir stays null.
        if (args != null) {
            CharSequence rootDir = args.getCharSequence("rootDirStrKey");

            // 지정된 디렉토리로 이동한다.
            loadDirectory(new File(rootDir.toString()));
        }

        // 전체 레이아웃 업데이트
        MainActivity activity = (MainActivity)getActivity();
        // -1 means no highlighted row; FileListAdapter only highlights a row whose position equals
        // selectedPosition and is above -1.
        activity.selectedPosition = -1;
        FileListAdapter adapter = (FileListAdapter)getListAdapter();
        // Redraws the rows so that none keeps an earlier highlight.
        adapter.notifyDataSetChanged();
    }

    /**
     * 현재 보여지는 디렉토리의 파일목록을 읽어서 adapter에 설정한다.
     * @param directory 읽어들일 디렉토리
     */
    public void loadDirectory(File directory) {
        // A missing path or a plain file leaves currentDir, items and the adapter as they were.
        if (!directory.exists() || !directory.isDirectory()) {
            return;
        }

        // 현재 보고있는 디렉토리를 저장한다.
        currentDir = directory.getAbsolutePath();

        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Keeps every subfolder and any file ending in .syx in any letter case, such as
                // "Bank.SYX"; all other files are never listed.
                return file.isDirectory() || file.getName().toLowerCase().endsWith(".syx");
            }
        };

        // items is reused across loads, so old rows must go before the new ones are added.
        items.clear();

        File[] files = directory.listFiles(fileFilter);
        int fileCount = 0;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor;
        // Folders are added in File's natural path order; files are then sorted again ignoring
        // case, so the two groups may order mixed-case names differently.
        Arrays.sort(files);

        // 먼저 디렉토리만 list에 넣고
        for (File file : files) {
            if (file.isDirectory()) {
                items.add(new FileItem(file));
            }
        }

        // 그 다음 파일만 list에 넣는다.
        Arrays.sort(files, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);

        // Files go after every folder, so folders always head the list.
        for (File file : files) {
            if (!file.isDirectory()) {
                items.add(new FileItem(file));  // 리스트에 하나씩 담는다
                fileCount++;
            }
        }
        // Stores under "trialchk" the count of listed .syx files only, with folders left out; for
        // example, two folders and three .syx files store 3. commit writes it synchronously.
        editor = sharedPref.edit();
        editor.putInt("trialchk", fileCount);
        editor.commit();

        // Each load builds a new adapter over the same items list. setActivity must run before
        // setListAdapter, because drawing a row reads the activity's selectedPosition.
        FileListAdapter adapter = new FileListAdapter(getActivity(), android.R.layout.simple_list_item_1, items, true);
        adapter.setActivity((MainActivity)getActivity());
        if (((MainActivity)getActivity()).isDeviceConnected()) {
            adapter.setMultiSelect(true);
        }

        getListView().setDivider(null);
        setListAdapter(adapter);


        //---------------------------------------------------------------
        // 다중 아이템을 선택할 수 있도록 준비
        //---------------------------------------------------------------
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

        // Callbacks for the long-press selection mode; they share selected, canRename and
        // canDelete with onPrepareActionMode through mode.invalidate.
        getListView().setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // position indexes items directly, which holds because the adapter wraps items in
                // the same order and there are no header rows.
                FileItem target = items.get(position);

                if (checked) {
                    selected.add(target);
                } else {
                    // FileItem keeps Object.equals, so this removes the very instance that was
                    // added on check.
                    selected.remove(target);
                }
                if (selected.size() > 0) { // 0개이면 업데이트 하지 않는다.
                    mode.setTitle(selected.size() + " "+ getString(R.string.Select_files));
                }
                // 둘 이상의 파일이 선택된 경우에는 "이름 변경" 을 할 수 없도록 한다.
                canRename = (selected.size() == 1);

                // 전체 메뉴를 다시 invalidate한다. rename  항목 때문에
                mode.invalidate();
            }


            //---------------------------------------------------------------
            // 삭제용 Action Bar(CAB)를 표시한다.
            //---------------------------------------------------------------

            @Override
            public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
                // 선택된 아이템을 저장하기 위한 초기화
                selected.clear();

                // The title starts as "0 …", since selected was just emptied.
                mode.setTitle(selected.size() + " "+getString(R.string.Select_files));
                // contextual_action_menu.xml 파일로부터 action 메뉴를 inflate 한다
                getActivity().getMenuInflater().inflate(R.menu.main_contextual_action_menu, menu);
                // Returning true lets the action mode start.
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // 메뉴를 condition 에 따라서 보이거나 보이지 않도록 할 수 있다

                final int SHOW = MenuItem.SHOW_AS_ACTION_ALWAYS;

                // All five actions stay on the bar. Delete is enabled per canDelete, while rename
                // and hex view are hidden unless exactly one item is checked.
                menu.findItem(R.id.contextualaction_copy_item).setShowAsAction(SHOW);
                menu.findItem(R.id.contextualaction_move_item).setShowAsAction(SHOW);
                menu.findItem(R.id.contextualaction_delete).setShowAsAction(SHOW);
                menu.findItem(R.id.contextualaction_delete).setEnabled(canDelete);
                menu.findItem(R.id.contextualaction_rename_item).setShowAsAction(SHOW);
                menu.findItem(R.id.contextualaction_rename_item).setVisible(canRename);
                menu.findItem(R.id.contextualaction_show_hex).setShowAsAction(SHOW);
                menu.findItem(R.id.contextualaction_show_hex).setVisible(canRename);
                return true; // 무조건 업데이트 하도록 true를 반환한다.
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
                switch (item.getItemId()) {

                    //---------------------------------------------------------------
                    // 선택된 파일을 삭제한다.
                    //---------------------------------------------------------------
                    case R.id.contextualaction_delete:

                        // With nothing checked, the else branch just ends the mode without a
                        // dialog.
                        if (selected.size() > 0) {

                            getActivity().getSharedPreferences("trialchk", Context.MODE_PRIVATE);

                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                            // Wording depends on the count and kind: one file, one folder, or
                            // several items whose count is shown in brackets, such as "[3]".
                            if (selected.size() == 1) {
                                if (!selected.get(0).isFolder()) {
                                    alert.setTitle(R.string.DELETE_FILES);
                                    alert.setMessage(R.string.DELETE_FILES2);
                                } else {
                                    alert.setTitle(R.string.DELETE_FOLDER);
                                    alert.setMessage(R.string.DELETE_FOLDER2);

                                }
                            } else {
                                alert.setTitle(R.string.Delete_fi_fol);
                                alert.setMessage(getString(R.string.Delete_fi_fol3) + " ["+selected.size()+"] \n" + getString(R.string.Delete_fi_fol4));
                            }
                            alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Folders are removed with their contents through FileUtils;
                                    // an IOException ends that folder's deletion and the loop
                                    // moves on to the next item.
                                    for (FileItem file : selected) {
                                        if (file.file.isDirectory()) {
                                            try {
                                                FileUtils.deleteDirectory(file.file);
                                            } catch (IOException e) {
                                                // 에러처리 필요할 경우 여기
                                            }
                                        } else {
                                            file.file.delete();
                                        }
                                    }

                                    // selected is emptied here, and again by onDestroyActionMode
                                    // once finish runs.
                                    selected.clear();
                                    mode.finish();

                                    dialog.dismiss();

                                    // 화면 갱신을 위해서 다시 같은 디렉토리를 로드한다.
                                    // 삭제가 완료되었으면 현재 디렉토리를 상태를 저장하고 다시 읽는다.
                                    listState = getListView().onSaveInstanceState();
                                    // Reloading rebuilds items and the adapter; the scroll state
                                    // saved just before is restored afterwards, so the view stays
                                    // near where it was.
                                    loadDirectory(new File(currentDir));
                                    getListView().onRestoreInstanceState(listState);

                                    MainActivity activity = (MainActivity) getActivity();
                                    // Clears the row highlight, since the highlighted item may
                                    // have been deleted.
                                    activity.selectedPosition = -1;
                                    FileListAdapter adapter = (FileListAdapter) getListAdapter();
                                    adapter.notifyDataSetChanged();

                                    Toast.makeText(getActivity(), R.string.Deleted_success, Toast.LENGTH_SHORT).show();
                                }
                            });
                            alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // "No" drops the selection and ends the mode without touching
                                    // any file.
                                    selected.clear();
                                    mode.finish();

                                    dialog.dismiss();
                                }
                            });
                            alert.create().show();

                            return true;

                        } else {
                            // Nothing is checked, so the mode just ends.
                            selected.clear();
                            mode.finish();
                        }
                        return true;



                    case R.id.contextualaction_move_item:
                    case R.id.contextualaction_copy_item:

                        // The main toolbar is hidden while the bottom paste bar is shown.
                        MainActivity.toolbarView.setVisibility(View.GONE); // 메인 액션바 가리기
                        if (item.getItemId() == R.id.contextualaction_move_item){
                            // Read later by pasteFromClipboard and transferFile to decide whether
                            // sources are deleted after copying.
                            isMove = true;
                        }else{
                            isMove = false;
                        }

                        java.util.Arrays.toString(new List[]{selected});
                        // String.valueOf on the list calls FileItem.toString on each entry, giving
                        // text such as "[a.syx, b.syx]". This bracket-and-comma form is exactly
                        // what pasteFromClipboard parses.
                        String clipboardData = String.valueOf(selected);

                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Only the source directory is saved; the paste joins it with each name
                        // taken from the clipboard.
                        editor.putString("currentShownDir_from", currentDir);  // 선택한 폴더 경로를 저장해준다.
                        editor.commit();
                        ClipboardManager clipboard = (ClipboardManager) MainActivity.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("clipboard data", clipboardData);
                        // The names go to the system-wide clipboard, so text copied later in any
                        // app replaces them before a paste.
                        clipboard.setPrimaryClip(clip);

                        MainActivity.toolbarView.setVisibility(View.GONE); // 메인 액션바 안보이게

                        // The bottom bar shown here is hidden again by pasteFromClipboard once a
                        // paste finishes.
                        MainActivity.movingLayout.setVisibility(View.VISIBLE); // 아래 복사용 액션바 보여주기

                        mode.invalidate();
                        selected.clear();
                        // Ending the mode also runs onDestroyActionMode, which empties selected
                        // once more.
                        mode.finish(); // 전체 액션모드가 종료됨.
                        return true;

                    //---------------------------------------------------------------
                    // 선택된 파일의 이름을 변경한다. (하나의 파일만 선택 가능)
                    //---------------------------------------------------------------
                    case R.id.contextualaction_rename_item: {

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());

                        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog, null);

                        builder.setView(dialogView);
                        final EditText nameEdit = dialogView.findViewById(R.id.edit1);

                        // For a file, the edit box gets the name before its last dot, so
                        // "Pad.1.syx" shows "Pad.1"; a folder's full name is used as is.
                        int dotAt = selected.get(0).getFileName().lastIndexOf(".");
                        String     shownName;
                        if (!selected.get(0).isFolder()) {
                            shownName = selected.get(0).getFileName();
                            shownName = shownName.substring(0, dotAt); // 처음부터 .전까지  값 가져오기
                        }else{
                            shownName = selected.get(0).getFileName();
                            shownName = shownName.substring(0, shownName.length()); // 처음부터 끝까지  값 가져오기
                        }
                        nameEdit.setText(shownName);

                        // The title says file or folder according to the single checked item.
                        builder.setTitle(!selected.get(0).isFolder() ?  R.string.Edit_File_Name : R.string.Edit_folder_Name);

                        builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String changedName = nameEdit.getText().toString();

                                // Names with a space are rejected.
                                if (changedName.indexOf(" ") != -1) {
                                    // A name with a space only shows a toast and ends the mode; no
                                    // rename happens.
                                    Toast.makeText(getActivity(), R.string.File_spaces, Toast.LENGTH_LONG).show();
                                    selected.clear();
                                    mode.finish();
                                    return;
                                } else {
                                    // ".syx" is always appended for a file, so typing "Lead"
                                    // renames it to "Lead.syx". A folder gets the typed name
                                    // unchanged, and both targets stay in currentDir.
                                    File newFile = new File(new File(currentDir), changedName + ".syx");
                                    File newFolder = new File(new File(currentDir), changedName );
                                    if (!selected.get(0).isFolder()) {
                                        // An existing target only shows a toast and returns, so
                                        // the mode stays open and no reload runs.
                                        if(newFile.exists() ) {
                                            Toast.makeText(getActivity(), R.string.same_file, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        selected.get(0).file.renameTo(newFile);
                                        Toast.makeText(getActivity(), R.string.changed_normally, Toast.LENGTH_SHORT).show();

                                    } else {
                                        if (newFolder.exists())
                                        {
                                            Toast.makeText(getActivity(), R.string.same_folder, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        selected.get(0).file.renameTo(newFolder);
                                        Toast.makeText(getActivity(), R.string.changed_normally2, Toast.LENGTH_SHORT).show();
                                    }

                                    // The mode ends only after a rename was tried; the reload
                                    // below then shows the new name.
                                    mode.finish();
                                }

                                //키보드 감추기
                                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                                // Hides the keyboard opened for the edit box before the dialog
                                // closes.
                                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

                                dialog.dismiss();

                                // Reloads so the renamed entry shows up, keeping the scroll
                                // position.
                                listState = getListView().onSaveInstanceState();
                                loadDirectory(new File(currentDir));
                                getListView().onRestoreInstanceState(listState);
                            }
                        });

                        builder.setNegativeButton(R.string.can_cell,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //키보드 감추기
                                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

                                // Cancel leaves the file as it is and ends the mode.
                                mode.finish();
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        return true;
                    }


                    // Opens the one checked file in the hex viewer.
                    case R.id.contextualaction_show_hex:
                        Intent showHex = new Intent(getActivity(), ShowSyxFileAsHex.class);
                        // The path goes in the FILE_TO_SHOW_K extra. This action is shown only
                        // with exactly one item checked, so index 0 is that item.
                        showHex.putExtra("FILE_TO_SHOW_K", selected.get(0).getAbsolutePath());
                        startActivity(showHex);
                        mode.finish();
                        return true;

                    // 그 외의 menu item 은 기본 클릭 처리를 위해서 false 를 리턴한다
                    default:
                        // Returning false leaves other menu items to their default handling.
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, including after each action above, so the selection
                // never outlives the mode.
                mode.invalidate();
                selected.clear();
                mode.finish();
            }
        });
    }

    public void restoreListState() {
        // Pairs with saveListState for callers outside this class that swap or redraw the list.
        getListView().onRestoreInstanceState(listState);
    }

    public void saveListState() {
        listState = getListView().onSaveInstanceState();
    }


    // 클립보드에 저장된 파일들을 현재 디렉토리로 복사하거나 이동한다.
    public void pasteFromClipboard() {
        if (clipboardNames == null) {
            Toast.makeText(getActivity(), getString(R.string.Clipboard_no), Toast.LENGTH_SHORT).show();
        } else {
            // 전 경로
            SharedPreferences sharedPref =
                    PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The default is empty when no copy has run; source paths then become "/name".
            String file_from = sharedPref.getString("currentShownDir_from", "");

            ClipboardManager clipboard = (ClipboardManager)MainActivity.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // Without a clip there is nothing to paste, so only a toast is shown.
            if (clipboard.hasPrimaryClip()) {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                // Parses the "[a.syx, b.syx]" text written by the copy action. It drops the first
                // and last characters, then splits on ", ", giving "a.syx" and "b.syx".
                String trimmed =  item.getText().toString().trim();
                // Shorter text, copied in another app, holds no list.
                if (trimmed.length() < 2) {
                    Toast.makeText(getActivity(), getString(R.string.Clipboard_no), Toast.LENGTH_SHORT).show();
                    return;
                }

                String withoutOpen = trimmed.substring(1, trimmed.length()); // [ 제거
                String withoutClose = withoutOpen.substring(0, withoutOpen.length() - 1); // ] 제거

                // Splits on comma plus space exactly, matching the separator that String.valueOf
                // puts between list entries.
                String[] clip = withoutClose.split(", "); // , 제거
                // Names left by a paste that stopped early are dropped first.
                clipboardNames.clear();
                for(int i=0; i < clip.length; i++) {
                    clipboardNames.add(clip[i]);
                    // 더할때는 이런 개별적으로 더해주어야 한다.
                }
            }else{
                Toast.makeText(getActivity(), getString(R.string.Clipboard_no), Toast.LENGTH_SHORT).show();
                return;
            }

            // Files land in the directory shown now, which may differ from the one they were
            // copied from.
            File currentDirFile = new File(currentDir);

            for (int i=0; i < clipboardNames.size(); i++) {

                // For example, "/sdcard/synthdump/A" with "a.syx" gives
                // "/sdcard/synthdump/A/a.syx".
                String sourcePath = file_from + "/" + clipboardNames.get(i);
                File source = new File(sourcePath);

                try {
                    // Only plain files are transferred. A folder or a path that does not exist
                    // stops the whole paste at that entry with a toast; entries already handled
                    // stay done and the bottom bar stays shown.
                    if (source.isFile()) { // 폴더가 아니면 복사
                        transferFile(source, currentDirFile);

                    }else if(source.isDirectory()) { // 폴더일 때는 복사가 무효해야 함
                        Toast.makeText(getActivity(), getString(R.string.Folder_copy_no), Toast.LENGTH_SHORT).show();
                        return;
                    }else{
                        Toast.makeText(getActivity(), " Bad File. Copy cannot be moved", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (IOException e) {
                    // An IOException is shown as a toast, and the loop goes on with the next name.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                }

                // 이동 모드이고 원본이 폴더이면 삭제한다.
                if (isMove && source.isDirectory()){
                    try {
                        FileUtils.deleteDirectory(source);
                    } catch (IOException e) {

                    }
                }
            }

            // After a full pass the names are dropped, the list reloads with its scroll kept, and
            // the highlight is cleared.
            clipboardNames.clear();
            listState = getListView().onSaveInstanceState();
            loadDirectory(new File(currentDir));
            getListView().onRestoreInstanceState(listState);

            MainActivity activity = (MainActivity)getActivity();
            activity.selectedPosition = -1;
            FileListAdapter adapter = (FileListAdapter)getListAdapter();
            adapter.notifyDataSetChanged();

            // The toast says move or copy according to the static isMove flag set by the last copy
            // or move action.
            if (isMove) {
                Toast.makeText(getActivity(), getString(R.string.Move_comp), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.Copy_comp), Toast.LENGTH_SHORT).show();
            }
            // Restores the main toolbar that the copy/move action hid.
            MainActivity.movingLayout.setVisibility(View.GONE); // 하단 파일 복사부 숨기기
            MainActivity.toolbarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the bytes in 1 KB chunks into newLocation under the same name, or under "Copy-" plus
     * the name when that name already exists; for example, pasting "a.syx" where it exists writes
     * "Copy-a.syx". In move mode the source is deleted after both streams are closed.
     */
    public void transferFile(File oldLocation, File newLocation)
            throws IOException {


        InputStream in = new FileInputStream(oldLocation);

        File target = new File(newLocation ,oldLocation.getName());
        if(target.exists()) {
            target = new File(newLocation ,"Copy-" + oldLocation.getName());
        }

        OutputStream out = new FileOutputStream(target);

        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of file, which ends the loop.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }

        in.close();
        out.close();

        if (isMove && oldLocation != null){
            oldLocation.delete();
        }
    }

    /**
     * 하나의 파일 또는 폴더를 클릭할 때의 이벤트를 처리한다.
     */

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row under position is either a folder to open or a file to send.
        super.onListItemClick(l, v, position, id);

        // 어떤 아이템인지 가져오기
        FileItem item = (FileItem) l.getItemAtPosition(position);

        if (item.isFolder()) {
            // 폴더면 파일리스트를 표시하는 fragment 로 이동한다.
            String absPath = item.getAbsolutePath();
            // Each opened folder gets its own instance, which loads the path passed as
            // rootDirStrKey in onActivityCreated.
            FileListFragment newFragment = new FileListFragment();

            // 인자로 현재 클릭한 폴더를 전달한다.
            Bundle args = new Bundle();
            args.putCharSequence("rootDirStrKey", absPath);
            newFragment.setArguments(args);

            // The fragment swap happens only when the activity's layout has fragment_container.
            if (getActivity().findViewById(R.id.fragment_container) != null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack so the user can navigate back
                transaction.replace(R.id.fragment_container, newFragment);
                // With the back stack, Back returns to the parent instance; its onResume then
                // reloads, since onPause stored listState.
                transaction.addToBackStack(null); // Add this transaction to the back stack
                transaction.commit();
            }
        } else {
            // 그 외에는 전송한다.

            final MainActivity activity = (MainActivity)getActivity();

            final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = LayoutInflater.from(getActivity());

            View dialogView = inflater.inflate(R.layout.custom_transdialog, null);
            Button cancel = dialogView.findViewById(R.id.cancel);
            Button confirm = dialogView.findViewById(R.id.confirm);

            alert.setView(dialogView);
            // Not cancelable, so only the two buttons close the dialog.
            alert.setCancelable(false);

            alert.setView(dialogView);

            // show returns the dialog that both buttons need in order to dismiss it.
            final AlertDialog alertDialog = alert.show();

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            // Confirm hands the row, the item and the dialog to ItemClickListener, which
            // highlights the row and sends the file.
            confirm.setOnClickListener(new ItemClickListener(this,activity,position,v,item, alertDialog));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving here makes listState non-null, which makes onResume reload the directory when
        // this fragment comes back.
        listState = getListView().onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On first display listState is still null, so the load from onActivityCreated is kept and
        // not repeated.
        if (listState != null) {
            // 스택에서 빠져나와서 다시 fragment가 보여지는 경우에는 현재 디렉토리를 다시 로드한다.
            if (currentDir != null) {
                loadDirectory(new File(currentDir));
            }
            getListView().onRestoreInstanceState(listState);
        }

        MainActivity activity = ((MainActivity)getActivity());

        // Publishes the shown directory to the activity each time this fragment becomes visible.
        activity.rootDir = currentDir;

        String shownDir = activity.rootDir;
        // The label is the text after "synthdump": its index plus its nine letters, so
        // "/sdcard/synthdump/Bank" shows "/Bank".
        int labelStart = shownDir.indexOf("synthdump");
        labelStart = labelStart + 9;

        activity.setTextOnUiThread(activity.currentFolderText, shownDir.substring(labelStart));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saved again on stop, so the latest scroll position is kept.
        listState = getListView().onSaveInstanceState();
    }
}
