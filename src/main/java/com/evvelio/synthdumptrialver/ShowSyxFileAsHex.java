/*
 * Shows the contents of a file, whose path arrives in an intent extra, as hex text. onStart sets
 * the title and size label and checks storage permission. If permission is granted, it starts a
 * thread that reads the file in chunks, converts each chunk with appendHex into one StringBuilder
 * and posts the result to the UI thread. fileLoaded and the live thread keep onStart from loading
 * again. A grant in onRequestPermissionsResult recreates the activity, so onStart runs again with
 * permission.
 */
package com.evvelio.synthdumptrialver;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ShowSyxFileAsHex extends AppCompatActivity {

    /**
     * Indexed by a 4-bit value from 0 to 15.
     */
    protected final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Refilled by every read of the load thread; only the first readlen bytes of each fill are
     * converted.
     */
    final byte[] readBuffer = new byte[8192];

    /**
     * Set by the load thread and read by onStart on the UI thread.
     */
    boolean fileLoaded = false;
    Thread loadThread;

    TextView sizeTextView;
    TextView hexTextView;
    String filePath;
    Typeface italicTypeface;
    Typeface mediumTypeface;

    /* 자릿수에 맞춰서 데이터(일반적으로 바이트 배열이지만) 처리 */
    public static int appendHex(StringBuilder sb, byte[] bytes, int len) {
        // Each byte becomes two uppercase digits and a space, and the return value is the number
        // of characters added. For example, byte -16 masks to 240, giving F and 0, which appends
        // "F0 " and returns 3.
        if (len > bytes.length)
            return -1; //fromIndex, toIndex 범위가 너무 큰가?
        for ( int j = 0; j < len; j++ ) {
            int v = bytes[j] & 0xFF;
            sb.append(HEX_DIGITS[v >>> 4]);
            sb.append(HEX_DIGITS[v & 0x0F]);
            sb.append(' ');
        }
        return len*3;
    }

    /**
     * Both branches make the same request. The result comes back to onRequestPermissionsResult
     * under code 99.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // 이전에 권한을 거절한적이 있어서 왜 필요한지 설명해야하는지 체크한다.
            // 처음 권한 요청하는 경우 false이다.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
            }
        }
    }

    /**
     * True only when external storage reports the mounted state.
     */
    public boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_dump);

        // Both fonts are loaded from the app's assets by file name.
        italicTypeface = Typeface.createFromAsset(getAssets(),"Roboto-Italic.ttf");
        mediumTypeface = Typeface.createFromAsset(getAssets(),"Roboto-Medium.ttf");

        sizeTextView = findViewById(R.id.textView3);
        sizeTextView.setTypeface(italicTypeface);
        sizeTextView.setText("Bytes: 0");

        hexTextView = findViewById(R.id.textView2);
        hexTextView.setTypeface(mediumTypeface);
        // Lets the TextView scroll through long dumps.
        hexTextView.setMovementMethod(new ScrollingMovementMethod());
        hexTextView.setText("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_syx_file, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case 99: {
                // An empty result, which the platform gives when the request is interrupted, falls
                // through to the denied branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // 정상적으로 동의했을 때
                    // onStart has already passed without the permission, so it runs again to load.
                    recreate();
                }
                else{
                    // 권한 동의를 거절 했을 때
                    Toast.makeText(ShowSyxFileAsHex.this, "Storage access required to show file.", Toast.LENGTH_SHORT).show();
                    // The file cannot be shown without permission, so the screen closes.
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After a successful load, or while one runs, returning to this screen does not read the
        // file again.
        if (fileLoaded || (loadThread != null && loadThread.isAlive())) return;

        // get intent extra for name and dir here
        filePath = getIntent().getStringExtra("FILE_TO_SHOW_K");
        // A missing file has length 0, so the label shows "Bytes: 0".
        File shownFile = new File(filePath);
        this.setTitle(shownFile.getName());
        sizeTextView.setText("Bytes: " + Integer.toString((int)shownFile.length()));

        // The request is asynchronous. If permission is not granted yet, the method returns and
        // waits for recreate.
        requestStoragePermission();
        if (!hasStoragePermission()) return;

        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {

                File shownFile = new File(filePath);
                StringBuilder sb;
                // Three characters per byte, so a 1000-byte file reserves 3000.
                sb = new StringBuilder((int)shownFile.length() * 3); // 1 byte -> 3 chars

                // A missing file shows the error text instead of starting a read.
                if (!fileLoaded && shownFile.exists()) {
                    ShowSyxFileAsHex.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // Keeps the screen awake while a large file is converted.
                            ShowSyxFileAsHex.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });

                    try {
                        FileInputStream fin = new FileInputStream(shownFile);

                        int totalread = 0;
                        int readlen = 0;
                        // For example, a 20000-byte file takes reads of 8192, 8192 and 3616 bytes.
                        while (totalread < (int)shownFile.length()) {

                            // Stops reading once the activity is leaving, so no text is posted to
                            // a closing screen.
                            if (ShowSyxFileAsHex.this.isFinishing() || ShowSyxFileAsHex.this.isDestroyed()) {
                                fin.close();
                                return;
                            }

                            readlen = fin.read(readBuffer);
                            totalread += readlen;
                            ShowSyxFileAsHex.appendHex(sb, readBuffer, readlen);
                        }
                        fin.close();
                        fileLoaded = true;

                        ShowSyxFileAsHex.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // The text is set in one step after the whole file has been
                                // converted.
                                hexTextView.setText(sb);
                            }
                        });
                    } catch (IOException e) {
                        // Failed to open file
                        ShowSyxFileAsHex.this.runOnUiThread(new Runnable() {
                            public void run() {
                                hexTextView.setText("Error: Unable to open file");
                            }
                        });
                    } finally {
                        // Also runs after the early return for a finishing activity, so the
                        // keep-awake flag is always cleared.
                        ShowSyxFileAsHex.this.runOnUiThread(new Runnable() {
                            public void run() {
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            }
                        });
                    }
                }
                else {
                    ShowSyxFileAsHex.this.runOnUiThread(new Runnable() {
                        public void run() {
                            hexTextView.setText("Error: Unable to open file");
                        }
                    });
                }
            }
        });
        loadThread.start();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
