/*
 * Receives MIDI System Exclusive dumps from a device into memory and writes them to a .syx file in
 * a directory passed in by the launching intent. onStart creates the receiver, whose constructor
 * shows the receive progress dialog. It then reads the device and directory extras and connects
 * the receiver to the device's first output port. onSend splits the incoming stream into complete
 * F0…F7 messages, adds each to receivedMessages on the UI thread and adds its length to
 * receivedByteCount. The progress dialog's Save button opens the file-name dialog, which stops
 * receiving, checks the name and calls saveFile.
 */
package com.evvelio.synthdumptrialver;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class SaveDumpActivity extends AppCompatActivity {

    /**
     * Target directory from the intent extra. When it is null, saveFile writes nothing and the
     * name checks in the save dialog are skipped.
     */
    public String currentDir;
    // List to hold sysex messages.
    List<byte[]> receivedMessages;

    public MidiDeviceInfo connectedDeviceInfo;
    /**
     * Read from the intent in onStart and passed to connectToDevice. It stays null when the extra
     * is absent.
     */
    MidiDeviceInfo requestedDeviceInfo = null;

    /**
     * Set when the device opens and closed in onDestroy.
     */
    public MidiDevice midiDevice;
    public MidiOutputPort outputPort;
    /**
     * Also acts as a marker: onStart returns early once this is set, so the device is opened only
     * once per activity instance.
     */
    public MidiInputReceiver inputReceiver;
    public MidiManager midiManager;

    /**
     * Only showSaveDialog changes this, to false. Once the name dialog has appeared, onSend stores
     * no more bytes.
     */
    public boolean autoReceiving = true; //for not interfere when return

    /**
     * Holds the bytes of the message currently being received. It is reset at each F0 start byte
     * and after each F7 end byte.
     */
    public ByteArrayOutputStream messageBuffer;
    /**
     * Replaced each time showReceiveProgress runs; onSend updates whichever instance is current.
     */
    ProgressDialog progressDialog;
    /**
     * Sum of the lengths of complete messages only. Bytes of an unfinished message are not
     * included.
     */
    int receivedByteCount = 0;

    public SaveDumpActivity() {
        Executors.newScheduledThreadPool(1);
    }

    /**
     * Writes the messages back to back in arrival order, so the file is the concatenation of the
     * stored F0…F7 messages. Apart from the null-directory return, it finishes the activity in
     * every case.
     */
    private void saveFile(String fileName) {
        if (currentDir == null) {
            return;
        }
        // "patch1" becomes "patch1.syx" inside currentDir.
        fileName += ".syx";
        File outFile = new File(currentDir, fileName);
        // An existing file is never overwritten; the user only gets a toast.
        if (outFile.exists()) {
            final String message = SaveDumpActivity.this.getString(R.string.file_exists);
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SaveDumpActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else {
            FileOutputStream outputStream;
            try {
                outFile.createNewFile();
                outputStream = new FileOutputStream(outFile);
                for (byte[] receivedMessage : receivedMessages) {
                    outputStream.write(receivedMessage);
                }
                outputStream.close();

                final String message = getString(R.string.saved_normally);

                // Clears any partial message so nothing from it remains after the save.
                messageBuffer.reset();
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SaveDumpActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            catch (IOException e) {
                // Runs on the calling thread. The dialog button that calls this method runs on the
                // UI thread, so showing the toast directly works.
                Toast.makeText(this, getString(R.string.write_error), Toast.LENGTH_SHORT).show();
            }
        }
        // Reached after success, failure and the existing-file case alike.
        finish();
    }

    /**
     * Detaches the receiver first, so the dump cannot change while the user types a name. Each
     * rejected name shows a toast and builds a new dialog with the same count.
     */
    public void showSaveDialog(final int receivedCount) {
        autoReceiving = false;
        if (outputPort != null && inputReceiver != null) {
            this.outputPort.onDisconnect(this.inputReceiver);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(SaveDumpActivity.this);
        final View v = getLayoutInflater().inflate(R.layout.custom_dialog, null);
        builder.setView(v);

        final EditText input = v.findViewById(R.id.edit1);

        // For example, two messages of 120 and 80 bytes give "…: 200 byte".
        builder.setTitle(getString(R.string.receive_completed) + ": " + receivedCount + " byte");
        input.setText("");
        input.setSelection(0);

        builder.setCancelable(false);
        builder.setMessage(R.string.file_name);
        builder.setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //no name
                        String fileName = input.getText().toString();
                        // An empty field is rejected before the directory is checked.
                        if (fileName.length() == 0){
                            Toast.makeText(SaveDumpActivity.this, R.string.wfile_name, Toast.LENGTH_SHORT).show();
                            showSaveDialog(receivedCount);
                            return;
                        }
                        //has name general error
                        if (currentDir != null) {

                            // Any space is rejected. "my patch" fails here, while "my_patch"
                            // passes on to the existence check.
                            if (fileName.indexOf(" ") != -1) {
                                Toast.makeText(SaveDumpActivity.this, getString(R.string.file_spaces), Toast.LENGTH_LONG).show();
                                showSaveDialog(receivedCount);
                                return;
                            }
                            // The check uses the same ".syx" suffix that saveFile appends, so it
                            // matches the file that would be written.
                            File existing = new File(currentDir, fileName + ".syx");
                            if (existing.exists()) {
                                Toast.makeText(SaveDumpActivity.this, getString(R.string.file_name2), Toast.LENGTH_SHORT).show();
                                showSaveDialog(receivedCount);
                                return;
                            }
                        }
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        // saveFile already finishes the activity; the clears below still run on
                        // the stored state.
                        saveFile(input.getText().toString());
                        receivedMessages.clear();
                        receivedByteCount = 0;
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.can_cell, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This second disconnect also requires midiDevice, i.e. that the device actually
                // opened.
                if (midiDevice != null && outputPort != null && inputReceiver != null) {
                    outputPort.onDisconnect(inputReceiver);
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                receivedMessages.clear();
                receivedByteCount = 0;
                // Discards any partial message together with the stored ones.
                messageBuffer.reset();
                dialog.dismiss();
                finish();
            }
        });

        Dialog dlg = builder.create();
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dlg.show();

        InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard open so the name field can be typed into at once; both buttons hide
        // it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must leave through
     * Save or cancel.
     */
    public void showReceiveProgress() {
        progressDialog = new ProgressDialog(SaveDumpActivity.this);
        progressDialog.setTitle(R.string.Receive_Ready);
        progressDialog.setMessage(getString(R.string.Receive_Ready2));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Takes a snapshot of the complete-message count. After only F0 43 10 with no F7,
                // the count is 0 and saving is refused.
                int receivedCount = receivedByteCount;
                if (receivedCount > 0) {
                    showSaveDialog(receivedCount);
                    dialog.dismiss();
                }
                else {
                    Toast.makeText(getBaseContext(), R.string.No_patch, Toast.LENGTH_SHORT).show();
                    // The button click closes the current dialog, so a new one is built to keep
                    // the receive screen showing.
                    showReceiveProgress();
                }
            }
        });

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.can_cell), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getBaseContext(), getString(R.string.can_cell3), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                // Leaves without saving anything that was received.
                finish();
            }
        });

        progressDialog.show();
    }

    // Connect to the selected MIDI device if one is selected.
    public void connectToDevice(MidiDeviceInfo deviceInfo) {

        // A missing device extra returns here. The progress dialog stays up and no data arrives.
        if(deviceInfo == null) return;

        // Only the first output port is used. Output ports carry data from the device to the app.
        MidiDeviceInfo.PortInfo[] ports = deviceInfo.getPorts();
        int portNumber = 0;
        boolean foundPort = false;
        for (MidiDeviceInfo.PortInfo port : ports) {
            if (port.getType() == MidiDeviceInfo.PortInfo.TYPE_OUTPUT) {
                portNumber = port.getPortNumber();
                foundPort = true;
                break;
            }
        }

        // A device with no output port cannot send a dump, so the app switches to the Bluetooth
        // MIDI screen instead.
        if(!foundPort) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(SaveDumpActivity.this, BtMidiActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            return;
        }

        // Copy the listener can capture, because portNumber is reassigned in the loop.
        int finalPortNumber = portNumber;
        // A null handler delivers the callback on the main thread.
        midiManager.openDevice(deviceInfo, new MidiManager.OnDeviceOpenedListener() {
            @Override
            public void onDeviceOpened(MidiDevice device) {
                // A null device means opening failed.
                if (device == null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.midi_disconnet, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
                else {
                    connectedDeviceInfo = device.getInfo();
                    midiDevice = device;
                    outputPort = device.openOutputPort(finalPortNumber);
                    // From this point onSend starts receiving the device's bytes.
                    outputPort.onConnect(inputReceiver);
                }
            }
        }, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps the screen awake during a long dump.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both buffers exist before onStart creates the receiver that writes to them.
        receivedMessages = new ArrayList<>();
        messageBuffer = new java.io.ByteArrayOutputStream();
        setTitle(R.string.dump_Receive);

        setContentView(R.layout.activity_main2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the port and the device that onStart opened.
        try {
            // Each check covers the case where that object was never opened.
            if (outputPort != null) {
                outputPort.close();
            }
            if (midiDevice != null) {
                midiDevice.close();
            }
        } catch (IOException e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning to the screen keeps the device, the receiver and the dialog already open.
        if (inputReceiver != null) return;

        // Built before the device is opened; its constructor shows the progress dialog that onSend
        // later updates.
        inputReceiver = new MidiInputReceiver();
        midiManager = (MidiManager) getSystemService(MIDI_SERVICE);

        Intent intent = getIntent();
        // The device and directory come from the launching intent under these keys.
        requestedDeviceInfo = intent.getParcelableExtra("CONNECTED_DEVICE_INFO_K");
        currentDir = intent.getStringExtra("CURRENT_SHOWN_DIR_FRAG_K");
        connectToDevice(requestedDeviceInfo);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A small parser that carries its state across onSend calls. A message split over several
     * blocks keeps collecting into messageBuffer.
     */
    class MidiInputReceiver extends MidiReceiver {
        /**
         * True between an F0 and its matching F7.
         */
        public boolean inSysexMessage = false;

        MidiInputReceiver() {
            // Popup progress dialog for receiving SysEx
            showReceiveProgress();
        }

        @Override
        public void onSend(byte[] data, int offset, int count, long timestamp) {

            // Detects where the sysex message starts and ends and continues writing the message
            // to the message buffer until the end of the message is detected. Supports multiple
            // sysex messages in the same block of bytes.

            byte firstByte = data[offset];
            // Only the block's first byte is checked here. This runs even after autoReceiving is
            // cleared.
            if (firstByte == (byte)0xF0) {
                //start
                SaveDumpActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setTitle(R.string.Receive_file);
                    }
                });
            }

            if (!autoReceiving) return; //for not interfere when return
            // f0 sysex
            // f7 sysex cont'd

            if (!((firstByte == (byte)0xf0) || (firstByte == (byte)0xf7) || ((firstByte >> 7 & 1) == 0))) return;

            // A block reaching this loop starts with F0, F7 or a data byte below 0x80. A block led
            // by any other status byte, such as 0x90, is dropped whole.
            for (int i = 0; i < count; i++) {
                // In the branches below, data bytes, F0 and F7 are handled; other status bytes,
                // such as F8 clock inside a message, are skipped.
                byte currentByte = data[offset + i];
                // Skip status bytes other than sysex start and end
                if (!((currentByte >> 7 & 1) == 1 && !(currentByte == (byte)0xf0) && !(currentByte == (byte)0xf7))) {
                    // A trailing F7 closes the message. For example, F0 41 10 F7 stores a 4-byte
                    // message and adds 4 to receivedByteCount.
                    if (inSysexMessage && currentByte == (byte)0xf7) {
                        SaveDumpActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setTitle(R.string.Receive_Complete);
                            }
                        });

                        // end of sysex message
                        messageBuffer.write(data, offset + i, 1);
                        // A separate copy, so the reset below does not touch the stored message.
                        byte[] message = messageBuffer.toByteArray();

                        SaveDumpActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is changed only on the UI thread, where saveFile also
                                // reads it.
                                receivedMessages.add(message);
                            }
                        });

                        messageBuffer.reset();
                        inSysexMessage = false;

                        receivedByteCount += message.length;
                    }

                    else if (!inSysexMessage && currentByte == (byte)0xf0) {
                        // sysex start
                        inSysexMessage = true;
                        // Discards any bytes collected before this start byte.
                        messageBuffer.reset();
                        messageBuffer.write(data, offset + i, 1);
                        SaveDumpActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setTitle(R.string.Receive_file);
                            }
                        });
                    }

                    else {
                        // sysex continuation buffer
                        messageBuffer.write(data, offset + i, 1);
                    }
                }
            }

            // Only F7 can reach this empty branch, because blocks led by other status bytes
            // returned earlier.
            if ((((firstByte >> 7 & 1) == 1) && !(firstByte == (byte)0xf0))) {
                //nothing yet
            }

            else invalidateOptionsMenu();

            // Includes the unfinished message. For example, 200 stored bytes and 30 buffered ones
            // give "Currently receives 230 bytes".
            int total = receivedByteCount + messageBuffer.toByteArray().length;
            SaveDumpActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage("Currently receives " + total + " bytes");
                }
            });

        }
    }
}
