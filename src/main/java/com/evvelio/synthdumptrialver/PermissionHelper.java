package com.evvelio.synthdumptrialver;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests the Bluetooth scan, connect and advertise permissions and the fine and
 * coarse location permissions.
 */
public class PermissionHelper {

    private String[] permissions = new String[]{"android.permission.BLUETOOTH_SCAN","android.permission.BLUETOOTH_CONNECT","android.permission.BLUETOOTH_ADVERTISE","android.permission.ACCESS_FINE_LOCATION","android.permission.ACCESS_COARSE_LOCATION"};
    // 꼭 필요한 권한의 목록

    private List<Object> pendingPermissions;
    // 아직 부여되지 않은 권한의 목록


    private Context context;
    // 권한 확인에 사용되는 context

    private Activity activity;
    // 권한 요청에 사용되는 activity

    //권한에 대한 생성자 그리고 이를 초기화 해주는 부분
    public PermissionHelper(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    //권한 부여가 필요 없는 경우에는 true가 발생
    //그러나 권한이 필요한 경우에는 false를 발생(이후 requestMissingPermissions()함수를 호출)
    public boolean hasAllPermissions() {

        // Rebuilt on each call. requestMissingPermissions reads this list, so hasAllPermissions
        // must run first.
        pendingPermissions = new ArrayList<Object>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                pendingPermissions.add(permission);
        }

        return pendingPermissions.isEmpty();
    }


    /*
    권한 요청 결과를 처리한다.
    true : 거부된 권한이 없다.
    false : 거부된 권한이 있다.
     */
    public boolean handlePermissionResult(int requestCode, String[] permissions,int[] grantResults) {

        // Any other request code, or an empty result array, counts as no denial and returns true.
        if (requestCode == 4916 && grantResults.length > 0) { // requestCode가 맞으면 결과를 확인한다.
            for (int i = 0; i < grantResults.length; ++i) {

                if (grantResults[i] == PackageManager.PERMISSION_DENIED)
                    return false;
            }
        }

        return true;
    }

    //부여되지 않은 권한을 요청한다.
    public void requestMissingPermissions() {
        // 4916 must match the request code checked in handlePermissionResult.
        ActivityCompat.requestPermissions(activity, pendingPermissions.toArray(new String[pendingPermissions.size()]), 4916);
    }
}
