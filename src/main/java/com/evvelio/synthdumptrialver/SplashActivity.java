/*
 * Shows a splash screen, then opens MainActivity one second later once permissions are settled. On
 * Android R and later, onStart schedules the launch straight away. On older versions,
 * checkPermissions requests whichever listed permissions are not yet granted.
 * onRequestPermissionsResult then either schedules the launch or shows a dialog that leads to the
 * app's settings page. LaunchMainTask finishes the splash screen after starting the main screen.
 */
package com.evvelio.synthdumptrialver;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    /**
     * Requested only below Android R, and only the ones not already granted.
     */
    private String[] requiredPermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
    };

    /**
     * Back is ignored, so the splash screen cannot be left before the launch or the permission
     * dialog.
     */
    @Override
    public void onBackPressed() {
        //nothing do
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the title bar; this is requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        //full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splashactivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            // 4916 is the code used in checkPermissions. Any denied permission shows the settings
            // dialog. An empty result leaves denied false, and the main screen opens.
            case 4916: {
                boolean denied = false;
                if (grantResults.length > 0) {
                    // One refusal among all the results is enough to set denied.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            denied = true;
                        }
                    }
                }

                if (denied) {
                    //권한주어라 다이얼로그
                    showPermissionDialog();
                }
                else {
                    // 모두 허용 상태
                    Handler handler = new Handler();
                    // The launch waits one second so the splash screen stays visible.
                    handler.postDelayed(new LaunchMainTask(), 1000);
                }
                break;

            }

            // For request code 1, a grant is only logged. A refusal shows a notice whose dismissal
            // closes the whole task.
            case 1: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("디버깅", "coarse location permission granted");
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setTitle(R.string.bt_permission1);
                    builder.setMessage(R.string.bt_permission2);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finishAndRemoveTask();
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("MainActivity", "Application RESUMED");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("MainActivity", "Application STARTED");


        //insert a permission checker
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Handler handler = new Handler();
            handler.postDelayed(new LaunchMainTask(), 1000);
        }
        else
        {
            // onStart runs again on return from the settings screen, so the permissions are
            // checked anew.
            checkPermissions();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user either opens the settings page or quits.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Permissions_Check);
        builder.setMessage(R.string.onRequest_Permissions);

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Permissions_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Opens this app's own details page in the system settings.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:"+ getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // If the system has no settings screen to handle the intent, the dialog simply
                    // closes.
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(R.string.can_cell, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the app, including its entry in the recents list.
                finishAndRemoveTask();
            }
        });

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Returns false when a request was made and true when the launch was scheduled.
     */
    private boolean checkPermissions() {
        List<String> permissionsNotGranted = new ArrayList<>();
        for (String perm : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionsNotGranted.add(perm);
            }
        }

        // 부여되지 않은 위험한 권한들이 존재하면..
        if (!permissionsNotGranted.isEmpty()) {
            // 권한 허용을 요청한다.
            ActivityCompat.requestPermissions(this, permissionsNotGranted.toArray(new String[permissionsNotGranted.size()]), 4916);
            // The launch is then left to onRequestPermissionsResult.
            return false;
        }
        else {
            // delay
            Handler handler = new Handler();
            handler.postDelayed(new LaunchMainTask(), 1000);
            // 위험한 권한들이 모두 승인된 경우
            return true;
        }
    }

    /**
     * Used for every delayed launch, so each path opens the main screen the same way.
     */
    private class LaunchMainTask implements Runnable {
        public void run() {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            // Removes the splash screen so back from the main screen does not return to it.
            finish();
        }
    }
}
