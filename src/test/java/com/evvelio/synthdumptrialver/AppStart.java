/*
 * Host.setUp must come before Host.start so that the storage volume, MIDI service and permissions
 * exist when SplashActivity runs and hands over to MainActivity. Native graphics mode makes
 * drawing the window produce real pixels for the PNG.
 */
package com.evvelio.synthdumptrialver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (not a test): runs it from SplashActivity in Robolectric on the storage folder
 * target/storage, prints what the main screen lists and writes target/main-screen.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.setUp(new File("target/storage"));
        MainActivity main = Host.start();

        System.out.println("synthdump folder: " + new File(main.rootDir).getAbsolutePath());
        System.out.println("label: [" + main.currentFolderText.getText() + "]");
        ListView list = ((FileListFragment) main.getFragmentManager().findFragmentById(R.id.fragment_container)).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for every adapter position, so
            // rows scrolled out of view are printed too.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("row: " + text(row, R.id.tvName) + "  " + text(row, R.id.tvFileSize) + "  " + text(row, R.id.tvFiledate));
        }

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the decor view renders the whole window, action bar included, into the bitmap.
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    private static CharSequence text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden field prints as blank rather than whatever text the hidden view still holds.
        return view.getVisibility() == View.VISIBLE ? view.getText() : "";
    }
}
