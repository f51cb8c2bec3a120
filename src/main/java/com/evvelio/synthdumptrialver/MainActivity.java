/*
 * Hosts the main screen: it builds a FileListFragment rooted at a synthdump folder under the
 * storage Download directory, keeps one open MIDI device and input port, and streams a file's
 * bytes to that port. connectDevice opens a device through MidiManager and sets connectionState to
 * "ok"; the all-patch button and sendSyxFile check that state before they act. sendSyxFile hands
 * the reading to a SyxSendTask thread while a ProgressDialog on the UI thread is advanced by
 * runnables the thread posts, and both sides share the sendCancelled flag. The root folder is
 * saved as the "default_folder" preference, and onStart compares it with lastRootDir to rebuild
 * the list when it has changed.
 */
package com.evvelio.synthdumptrialver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.media.midi.MidiReceiver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

@SuppressWarnings({"SpellCheckingInspection", "unchecked", "deprecation"})
public class MainActivity extends AppCompatActivity {
	public Handler handler;
	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	public static Context appContext;
	public MidiInputPort inputPort;
	public MidiDevice midiDevice;
	private AppUpdateManager appUpdateManager;
	public static View movingLayout;
	String dumpName;
	public static View toolbarView;
	public MidiDeviceInfo connectedDevice;
	// Set at the end of initFolderView; onStart builds the folder view only while this is false.
	public boolean setupDone = false;
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
	public MidiManager midiManager;
	ProgressDialog progressDialog;
	public TextView currentFolderText;
	// Set to "ok" when connectDevice opens a device, and to "no" when connectDevice gets a null
	// device or closeApp runs; the connect and send paths test it against "no".
	String connectionState = "no";
	// Snapshot of the "default_folder" preference, taken in onCreate and onStop, which onStart
	// compares with the current value to detect a folder change made while the activity was
	// stopped.
	public String lastRootDir;
	public int selectedPosition = -1;
	public ByteArrayOutputStream receivedBytes;
	// Set by the progress dialog's Cancel button on the UI thread and read by SyxSendTask after
	// each chunk; sendSyxFile and SendFinishedRunnable reset it to false.
	public boolean sendCancelled;
	public boolean deviceReady;
	ImageButton allPatchButton;
	public MidiDeviceInfo[] devices;
	// Root folder path without a trailing slash; the same string is saved as "default_folder" and
	// onBackPressed compares the two.
	String rootDir;
	private PermissionHelper permissionHelper;

	MidiManager.DeviceCallback deviceCallback;

	{
		// Registered with midiManager on the main-looper handler in onCreate and unregistered in
		// onDestroy.
		deviceCallback = new MidiManager.DeviceCallback() {
			@Override
			public void onDeviceAdded(MidiDeviceInfo device) {
				if (connectedDevice == null || connectedDevice.getId() == devices[0].getId()
						&& connectedDevice != null) {
			}
			}
		};
	}

	// Works out the synthdump root on primary storage, creates it if it is missing, saves it as
	// "default_folder" and adds a FileListFragment that shows it.
	@SuppressLint("NonConstantResourceId")
	private void initFolderView() {		invalidateOptionsMenu();
		StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		List<StorageVolume> volumes = null;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			volumes = storageManager.getStorageVolumes(); }
		// Below API 24 there is no volume list; sdCard is only read from API 30 on.
		final StorageVolume sdCard = volumes != null ? volumes.get(0) : null;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		File folder = null;

		// From API 30 the root is under the first storage volume's directory. The path is first
		// built with a trailing slash for mkdirs, then rebuilt without one, and that second form
		// is the one saved and handed to the fragment.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			rootDir = sdCard.getDirectory()+"/Download/ExampleCo/synthdump/";
			folder = new File( rootDir );
			if (!folder.exists()) {
				folder.mkdirs();	}
			rootDir = sdCard.getDirectory()+"/Download/ExampleCo/synthdump";
		} else {
			// Older releases use the legacy external storage directory, with the same two-step
			// path.
			rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/ExampleCo/synthdump/";
			folder = new File( rootDir );
			if (!folder.exists()) {
				folder.mkdirs();  }
			rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/ExampleCo/synthdump";	}
		// commit() writes synchronously, so onBackPressed and the next onStart already read the
		// new root.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("default_folder",rootDir);
		editor.commit();

		// The fragment gets the root path through its "rootDirStrKey" argument.
		ListFragment listFragment = new FileListFragment();
		Bundle args = new Bundle();
		args.putCharSequence("rootDirStrKey", rootDir);
		listFragment.setArguments(args);

		// The fragment is added only when the layout has fragment_container, but setupDone is set
		// in either case.
		if (findViewById(R.id.fragment_container) != null) {
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction()
					.add(R.id.fragment_container, listFragment)
					.commit();
		}
		setupDone = true;
	}
	// Called from onStart on API 31 and up; the helper is kept in a field so that
	// onRequestPermissionsResult can pass the results back to it.
	private void checkPermissions () {
		permissionHelper = new PermissionHelper(this, this); // 'this' is the activity
		if (!permissionHelper.hasAllPermissions()) {
			permissionHelper.requestMissingPermissions();
		}
	}
	// True once onDeviceOpened has stored a device; onDestroy sets it back to null after closing
	// the port.
	public boolean isDeviceConnected() {
		return connectedDevice != null;
	}
	// Saves null under "btconnect_chk"; connectDevice calls this when the device fails to open.
	public void clearSavedConnection(){
		SharedPreferences sharedPreferences;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("btconnect_chk", null);
		editor.commit();
	}

	// Offers to open BtMidiActivity. It is shown when connectionState is "no", either from the
	// all-patch button or from sendSyxFile.
	public void showConnectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true)
		       .setTitle(R.string.instru_connect1)
				.setMessage(R.string.instru_connect2)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity( new Intent(MainActivity.this, BtMidiActivity.class));
						builder.create().dismiss();
					}
				})
				.setNegativeButton(R.string.can_cell, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						builder.create().dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// Turns the all-patch button off, marks the connection as "no", then moves the task to the
	// back and removes it from recents.
	public void closeApp() {
		allPatchButton.setBackgroundResource(R.drawable.allpatchoff);
		connectionState = "no";
		moveTaskToBack(true);
		finishAndRemoveTask();
	}

	// Shown by the all-patch button once the "trialchk" preference reaches 3; its positive button
	// opens an app store listing through ACTION_VIEW.
	@SuppressLint("NonConstantResourceId")
	public void showTrialDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
		       .setCancelable(true)
		       .setTitle(R.string.trialchk1)
		       .setMessage(R.string.trialchk2)
				.setPositiveButton(R.string.trialchk3, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=com.exampleco.patchbank"));
						startActivity(intent);
						builder.create().dismiss();
					}
				})
				.setNegativeButton(R.string.can_cell, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						builder.create().dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// Opens deviceInfo and, on success, keeps the device and one of its input ports so that
	// sendSyxFile can write to it. The device must still appear in midiManager.getDevices() with
	// the same id; otherwise the method shows a toast and opens nothing.
	@SuppressLint("NonConstantResourceId")
	public void connectDevice(MidiDeviceInfo deviceInfo) {
		if (deviceInfo == null) {
			connectionState = "no";
			Toast.makeText(this, "MidiDevice Connected Err",
					Toast.LENGTH_SHORT).show();
			return;
		}
		boolean deviceListed = false;
		MidiDeviceInfo [] devices = midiManager.getDevices();
		for(int i = 0; i < devices.length; i++){
			if(devices[i].getId() == deviceInfo.getId()){
				deviceListed = true;
				break;
			}
		}
		if (!deviceListed) {
			invalidateOptionsMenu();
			Toast.makeText(this, "Midi device connection error!!",
					Toast.LENGTH_LONG).show();

			return;
		}
		// An input port is the side the app sends into. The first TYPE_INPUT port listed is used,
		// and port 0 when none is listed.
		int outputPortNumber = 0;
		if (deviceInfo != null) {
			for (MidiDeviceInfo.PortInfo pi: deviceInfo.getPorts()) {
				if (pi.getType() == MidiDeviceInfo.PortInfo.TYPE_INPUT) {
					outputPortNumber = pi.getPortNumber();
					break;
				}
			}

			final int portNum = outputPortNumber;
			// The result arrives on handler, which onCreate binds to the main looper. A null
			// device means the open failed: the button goes off and the saved connection is
			// cleared, while connectionState keeps its old value.
			midiManager.openDevice(deviceInfo, new MidiManager.OnDeviceOpenedListener() {
				@Override
				public void onDeviceOpened(MidiDevice device) {
					if (device == null) {
						allPatchButton.setBackgroundResource(R.drawable.allpatchoff);
						clearSavedConnection();
					} else {
						connectedDevice = device.getInfo();
						midiDevice = device;
						inputPort = midiDevice.openInputPort(portNum);
						deviceReady = true;
						allPatchButton.setBackgroundResource(R.drawable.allpatchon);
						connectionState = "ok";
					}
					// The menu is refreshed after both success and failure.
					MainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							invalidateOptionsMenu();

						}
					});
				}
			}, handler);
		}
	}
	// Lets a background thread change a TextView by posting the update to the UI thread.
	public void setTextOnUiThread(final TextView tv, final CharSequence text) {
		runOnUiThread(new Runnable() {
			public void run() {
				tv.setText(text);		}
		});
	}

	// Sends file to the open input port. With no connection it shows the connect dialog, and below
	// API 30 it needs mounted external storage; otherwise it starts a SyxSendTask thread and shows
	// a progress dialog whose maximum is the file length. Opening the stream can throw
	// FileNotFoundException before any of that starts.
	public void sendSyxFile(final File file) throws FileNotFoundException {
		if (connectionState == "no"){
			showConnectDialog();
		} else	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R &&
				!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.writeSyx_media, Toast.LENGTH_SHORT).show();

		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});

			progressDialog = new ProgressDialog(MainActivity.this);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

			final FileInputStream stream = new FileInputStream(file);
			// Chunk size comes from "output_buffer_size", 16 bytes by default. For example, a
			// 100-byte file is read as six 16-byte chunks and a final 4-byte chunk.
			final int bufferSize = settings.getInt("output_buffer_size", 16);
			final byte[] buffer = new byte[bufferSize];
			// Cleared before the thread starts, so that a cancel from an earlier send does not
			// stop this one at its first chunk.
			sendCancelled = false;
			if (inputPort != null) {
				// The thread starts before the dialog is configured. Its progress posts run on the
				// UI thread, and SendProgressRunnable dismisses the dialog when the progress
				// equals the max set here.
				Thread thread = new Thread(new SyxSendTask(this, file, stream, buffer));
				thread.start();
				progressDialog.setMax((int)file.length());
				progressDialog.setProgressNumberFormat("%1d/%2d bytes");
				progressDialog.setTitle(R.string.writeSyx_send1);
				progressDialog.setCancelable(false);
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.can_cell),
						new DialogInterface.OnClickListener() {
					// Cancel only raises the flag and closes the dialog. SyxSendTask notices the
					// flag after the chunk it is on, closes the stream and stops.
					public void onClick(DialogInterface dialog, int which) {
						sendCancelled = true;
						progressDialog.dismiss();
								}
						});

				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.show();
			} else startActivity( new Intent(this, BtMidiActivity.class));
				}
		}

	// When rootDir equals the saved "default_folder", back shows ExitDialog instead of leaving;
	// otherwise the default back handling runs.
	@Override
	public void onBackPressed() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

		String defaultFolder = settings.getString("default_folder", null);

		if (this.rootDir.equals(defaultFolder)) {
			Dialog dialog = new ExitDialog(this);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCancelable(false);
			dialog.show();
		} else
			super.onBackPressed();
	}

	// Sets up a full-screen window that stays on, the toolbar, the move bar, the all-patch button,
	// the MIDI manager and an in-app update check. The folder list itself is built later, in
	// onStart.
	@Override
	@SuppressLint({"NonConstantResourceId", "MissingInflatedId"})
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		appContext = this;
		Log.v("MainActivity", "Application CREATED");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Taken before the first onStart, where it equals the preference, so only a later change
		// makes onStart rebuild the list.
		lastRootDir = settings.getString("default_folder", null);

		setContentView(R.layout.content_main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");

		setSupportActionBar(toolbar);
		toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_24dp));
		// Decline hides the move bar and shows the toolbar again; accept asks the FileListFragment
		// in fragment_container to paste from its clipboard.
		movingLayout = findViewById(R.id.moving_layout);	toolbarView = findViewById(R.id.toolbar);
		movingLayout.findViewById(R.id.decline_move).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				movingLayout.setVisibility(View.GONE);		toolbarView.setVisibility(View.VISIBLE);
			}
		});
		movingLayout.findViewById(R.id.accept_move).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FileListFragment flf = (FileListFragment) getFragmentManager()
						.findFragmentById(R.id.fragment_container);
				flf.pasteFromClipboard();
			}
		});

		ReceiveDialog receiveDialog = new ReceiveDialog(this);
		receiveDialog.setCancelable(true);


		allPatchButton = findViewById(R.id.allpatch);
		// With no connection the button offers to connect, and once "trialchk" is 3 or more it
		// shows the trial dialog. Otherwise it asks to confirm the current folder name, then opens
		// SaveDumpActivity with the device info and, when known, the folder shown.
		allPatchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (connectionState == "no") {
					showConnectDialog();
			} else	if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt("trialchk", 0) >= 3) {
						showTrialDialog();
				} else {
							final FileListFragment flf = (FileListFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
							// The name is the part of currentDir after "synthdump", which is 9
							// characters long, so ".../synthdump/Bank1" gives "/Bank1".
							int nameStart = (flf.currentDir.indexOf("synthdump") + 9);
							dumpName = flf.currentDir.substring(nameStart);
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
							@SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.custom_altdialog2, null);
							TextView tv = dialogView.findViewById(R.id.TextView01);
							tv.setText(dumpName);
							final Button cancelButton = dialogView.findViewById(R.id.cancel2);
							final Button confirmButton = dialogView.findViewById(R.id.confirm2);
							builder.setCancelable(false);
							builder.setView(dialogView);
							final AlertDialog dialog = builder.show();
							cancelButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

							confirmButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent editIntent = new Intent(MainActivity.this, SaveDumpActivity.class);
									editIntent.putExtra("CONNECTED_DEVICE_INFO_K", connectedDevice);
									FileListFragment fileListFrag = ((FileListFragment) getFragmentManager().findFragmentById(R.id.fragment_container));
									String currentDirectoryShownInFrag = fileListFrag.currentDir;
									if (currentDirectoryShownInFrag != null) {
										editIntent.putExtra("CURRENT_SHOWN_DIR_FRAG_K", currentDirectoryShownInFrag);
									}
							startActivity(editIntent);
							dialog.dismiss();
							}
							});
						}
				}
		});
		currentFolderText = findViewById(R.id.currentFolderShownTV);
		// Main-looper handler that receives both the device callback and the open result from
		// connectDevice.
		handler = new Handler(Looper.getMainLooper());
		new MidiBufferReceiver();
		midiManager = (MidiManager) getSystemService(Context.MIDI_SERVICE);
		midiManager.registerDeviceCallback(deviceCallback, handler);
		AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

		// Asks Play Core for update info. When an update is available and the immediate type (1)
		// is allowed, it starts that flow with request code 100; a failure to start is only
		// logged.
		appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

			appUpdateManager.getAppUpdateInfo()
					.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
						@Override
						public void onSuccess(final AppUpdateInfo appUpdateInfo) {
							// 즉시 업데이트! Type.IMMEDIATE
							if (appUpdateInfo.updateAvailability() == 2
									&& appUpdateInfo.isUpdateTypeAllowed(1)) {
								try {
									appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, MainActivity.this, 100);
								} catch (IntentSender.SendIntentException e) {
									Log.e("AppUpdater", "AppUpdateManager Error", e);
									e.printStackTrace();
								}
							}
						}
					});

	}

	// Inflates menu_main and enables the create-folder and settings items; onPrepareOptionsMenu
	// enables them again each time the menu is prepared.
	@SuppressLint("NonConstantResourceId")
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);

		MenuItem createFolderItem = menu.findItem(R.id.action_create_new_folder);
		createFolderItem.setEnabled(true);

		MenuItem settingsItem = menu.findItem(R.id.action_settings);
		settingsItem.setEnabled(true);

		return true;
	}

	// Closes the input port and device when both are open, unregisters the device callback, then
	// ends the whole process, so no state outlives this activity. If closing throws, the fields
	// keep their values.
	protected void onDestroy() {

		super.onDestroy();
		Log.v("MainActivity", "Application DESTROYED");
		executor.shutdown();

		if (midiDevice != null && inputPort != null) {
			try {
				inputPort.close();
				midiDevice.close();

				midiDevice = null;
				inputPort = null;
				connectedDevice = null;

			} catch (IOException e) {
			}
		}

		midiManager.unregisterDeviceCallback(deviceCallback);
		finishAffinity();
		System.runFinalization();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	// Each menu item handled here returns true; any other item goes to the superclass.
	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {

			startActivity(new Intent(this, AppPreferences2.class));
			return true;
		}	else if (id == R.id.action_create_new_folder){
			final FileListFragment flf = (FileListFragment) getFragmentManager().findFragmentById(R.id.fragment_container);

			// The new folder goes into the fragment's current folder when that folder exists on
			// disk; otherwise parentDirectory is "".
			final String parentDirectory = (flf.currentDir != null && new File(flf.currentDir).exists()) ? flf.currentDir : "";


			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final View v = getLayoutInflater().inflate(R.layout.custom_dialog, null);
			builder.setView(v);
			final EditText input = v.findViewById(R.id.edit1);
			builder.setTitle(R.string.folder_New);
			// Shows the path below synthdump: for ".../synthdump/A/B" the dialog reads "/A/B/", and
			// for the "" fallback "/".
			int synthdumpAt = parentDirectory.lastIndexOf("synthdump");
			String path = synthdumpAt < 0 ? "" : parentDirectory.substring(synthdumpAt+9);
			builder.setMessage(getString(R.string.folder_location)+":\n"+path+"/");
			builder.setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
						String folderName = input.getText().toString();
						// A name that is empty or only whitespace after trim creates nothing.
						if (folderName.trim().getBytes().length <= 0) {
							return;
						}
						File newFolder = new File(parentDirectory, folderName);
						if (newFolder.exists()) {
							Toast.makeText(MainActivity.this, R.string.folder_exists, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							return;
						}

						// mkdir makes only one level, so it fails when the name points into a
						// folder that does not exist; the list is still reloaded after the toast.
						if (!newFolder.mkdir()) {
							Toast.makeText(MainActivity.this, R.string.folder_failed, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
						// The list state is saved before the reload and restored after it, so the
						// new folder appears while the fragment keeps its saved state.
						flf.saveListState();
						flf.loadDirectory(new File(parentDirectory));
						flf.restoreListState();
					}
				});
			builder.setNegativeButton(R.string.can_cell, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int w)
				{
					dialog.dismiss();
				}
			});
			final AlertDialog dialog = builder.create();
			// Resizes the dialog so that the keyboard does not cover the text field.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			dialog.show();
			return true;
		}	else if (id == R.id.synthkoreamarket) {
			Intent evvelioMarket = new Intent(this, EvvelioMarket.class);
			FileListFragment fileListFrag = ((FileListFragment) getFragmentManager().findFragmentById(R.id.fragment_container));
			String currentDirectoryShownInFrag = fileListFrag.currentDir;
			if (currentDirectoryShownInFrag != null) {
				evvelioMarket.putExtra("CURRENT_SHOWN_DIR_FRAG_K", currentDirectoryShownInFrag);
			}
			startActivity(evvelioMarket);
			return true;
		}	else if (id == R.id.filedown) {
			Intent filedown = new Intent(this, EvvelioMarket.class);
			FileListFragment fileListFrag = ((FileListFragment) getFragmentManager().findFragmentById(R.id.fragment_container));
			String currentDirectoryShownInFrag = fileListFrag.currentDir;
			if (currentDirectoryShownInFrag != null) {
				filedown.putExtra("CURRENT_SHOWN_DIR_FRAG_K", currentDirectoryShownInFrag);
			}
			startActivity(filedown);
			return true;
		}	else if (id == R.id.synthkoreahelp) {
			Intent synthkorealist = new Intent(this, Tabanimation.class);
			startActivity(synthkorealist);
			return true;
		}	else if (id == R.id.action_change_default_folder) {
			startActivity(new Intent(this, ChangeDefaultFolderActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.v("MainActivity", "Application PAUSED");
	}

	public boolean onPrepareOptionsMenu(@SuppressLint("UnknownNull") Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem createFolderItem = menu.findItem(R.id.action_create_new_folder);
		createFolderItem.setEnabled(true);

		MenuItem settingsItem = menu.findItem(R.id.action_settings);
		settingsItem.setEnabled(true);
		return true;
	}

	// When handlePermissionResult returns false, a dialog that cannot be cancelled offers the
	// app's details settings page, or the general app list if that screen is missing; its cancel
	// button ends the task.
	@Override
	public void onRequestPermissionsResult(int requestCode, @SuppressLint("UnknownNull") String[] permissions,
										   @SuppressLint("UnknownNull") int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (!permissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle(R.string.Permissions_Check)
					.setMessage(R.string.onRequest_Permissions)
					.setCancelable(false)
					.setPositiveButton(R.string.Permissions_setting, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
								Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
								startActivity(intent);
							}
						}
					})
					.setNegativeButton(R.string.can_cell, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(MainActivity.this, "권한요청 거부시 앱사용불가", Toast.LENGTH_LONG).show();
							finishAndRemoveTask();
						}
					})
					.create().show();
		}
	}
	@Override
	protected void onResume() {

		super.onResume();
		Log.v("MainActivity", "Application RESUMED");

	}

	// Rebuilds the list when "default_folder" differs from lastRootDir, removing the old fragment
	// first, and builds it on the first start. The two checks never both build, because
	// initFolderView sets setupDone. On API 31 and up, permissions are checked next.
	@SuppressLint("MissingPermission")
	@Override
	public void onStart() {
		super.onStart();
		Log.v("MainActivity", "Application STARTED");
		getIntent().getStringExtra("CURRENT_SHOWN_DIR_FRAG_K");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		if (lastRootDir != null && !lastRootDir.equals(settings.getString("default_folder", null))) {
			getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.fragment_container)).commit();
			
			initFolderView();
		}
		if (!setupDone) {
			initFolderView();
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			checkPermissions();
		}
	}
	// Records the current "default_folder" so that the next onStart can tell whether it changed
	// while the activity was stopped.
	@Override
	public void onStop(){
		super.onStop();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		lastRootDir = settings.getString("default_folder", null);
		Log.v("MainActivity", "Application STOPPED");
		if ((midiDevice != null && inputPort != null)) {

		}
	}

	// Keeps or drops each incoming chunk as a whole, judged by its first byte only. The test works
	// on the sign-extended byte: 0x90 is -112, which shifts to -1 and masks to 1, so it is
	// dropped, while 0x43 shifts to 0 and is kept.
	class MidiBufferReceiver extends MidiReceiver {
		@Override
		public void onSend(byte[] buffer, int offset, int count, long timestamp) {
			byte status = buffer[offset];
			int topBit = status >> 7 & 1;
			if (topBit == 0 || status == (byte) 0xF0 || status == (byte) 0xF7) { // data bytes and SysEx start/end only
				receivedBytes.write(buffer, offset, count);
			}
		}
	}
	// Yes dismisses the dialog and moves the task back, and ends the task only when
	// connectionState is "no", so with a device connected the activity stays alive; No only
	// dismisses.
	public class ExitDialog extends Dialog implements View.OnClickListener {
		public Button yesButton, noButton;

		public ExitDialog(Activity a) {
			super(a);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			// This must come before setContentView, because a window feature cannot be requested
			// once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.custom_dialog3);

			yesButton = findViewById(R.id.btn_yes);
			noButton = findViewById(R.id.btn_no);

			yesButton.setOnClickListener(this);
			noButton.setOnClickListener(this);
		}

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_yes -> {					dismiss();
					moveTaskToBack(true);
					if(connectionState == "no") {
						finishAndRemoveTask();
					}
				}
				case R.id.btn_no -> dismiss();
			}
		}
	}
	// Translucent dialog with a half-dimmed background and an OK button that closes it.
	public class ReceiveDialog extends Dialog {
		@SuppressLint("InlinedApi")
		public ReceiveDialog(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
		}

		public void onOkClicked(View v) {
			this.dismiss();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// A fresh LayoutParams replaces all of the window's attributes, with only the dim flag
			// and the dim amount set.
			WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
			lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			lpWindow.dimAmount = 0.5f; // dimming
			getWindow().setAttributes(lpWindow);
			setContentView(R.layout.receivedialog);

			Button okButton = findViewById(R.id.btnOK);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						onOkClicked(v);
				}
			});
		}
	}
}
