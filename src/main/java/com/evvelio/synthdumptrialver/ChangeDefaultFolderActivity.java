/*
 * Lets the user browse directories under external storage and save one as the default folder.
 * After the write-storage permission is granted, either earlier or in the result callback, listing
 * starts at the storage root. listDirectory fills the list with subdirectories and .syx files and
 * updates the path text. A tap on a folder entry lists that folder in turn, and selectedPath
 * tracks the directory most recently listed. The select-current menu item saves selectedPath under
 * default_folder and closes the screen.
 */
package com.evvelio.synthdumptrialver;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChangeDefaultFolderActivity extends AppCompatActivity {

	ListView folderList;
	/**
	 * Stays null until a directory has been listed; the menu item saves this value.
	 */
	public String selectedPath;
	TextView pathText;

	private void showStorageRoot () {
		// The storage root is also what listDirectory compares against when deciding whether to
		// add the parent entry.
		selectedPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		listDirectory(new File( selectedPath));	
	}

	private void listDirectory ( File path ) {
		
		// The path text updates even when the path is missing or is not a directory; in that case
		// the list and selectedPath keep their previous state.
		setTextOnUi( pathText, path.getAbsolutePath() );
		
		if ( path.exists() && path.isDirectory() ) {
			selectedPath = path.getAbsolutePath();
			FileFilter directoryFilter = new FileFilter () {
				@Override
				public boolean accept ( File file ) {
					// Matches the extension in any letter case, so BANK1.SYX is kept.
					return file.isDirectory() || file.getName().toLowerCase().endsWith( ".syx" );
				}
			};
			
			List<FileItem> fileList = new ArrayList<FileItem> ();
			// At the storage root no parent entry is added, so browsing cannot go above it.
			if ( ! path.equals( new File( Environment.getExternalStorageDirectory().getAbsolutePath() ) ) )
				fileList.add( new FileItem( path.getParentFile(), true ) );
			File[] files = path.listFiles( directoryFilter );
			// unreadable directories give no listing
			if ( files == null )
				files = new File[0];
			// File ordering compares path names; on Android this is case-sensitive, so Zeta sorts
			// before alpha.
			Arrays.sort( files );
			for ( File file : files ) {
				fileList.add( new FileItem( file ) );
			}
			
			final ArrayAdapter<FileItem> adapter = new ArrayAdapter<FileItem>( ChangeDefaultFolderActivity.this, android.R.layout.simple_list_item_1, fileList );
	        // A new adapter and click listener replace the old ones on every listing. Only entries
	        // whose isFolder() is true respond to a tap.
	        runOnUiThread( new Runnable() {
	        	@Override
	        	public void run() {
					folderList.setAdapter( adapter );
					folderList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick ( AdapterView<?> listView, View view, int position, long id ) {
							FileItem fileItem = (FileItem) listView.getItemAtPosition( position );
							if ( fileItem.isFolder() ) {
								selectedPath = fileItem.file.getAbsolutePath();
								listDirectory( fileItem.file );
							}
						}
					} );
				}
	        });
		}
	}

	/**
	 * Posts the change to the UI thread, so callers need not run there.
	 */
	private void setTextOnUi ( final TextView textView, final CharSequence sequence ) {
        runOnUiThread( new Runnable() {
        	@Override
        	public void run() {
        		textView.setText( sequence );
            }
        });
	}
	
	
	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setTitle( "Change Default Folder" );

		setContentView( R.layout.activity_change_default_folder );
		
		folderList = findViewById( R.id.listView22 );
		pathText = findViewById( R.id.textView22 );

		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		
		// Request code 99 must match the check in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, permissions, 99);

		// The permission request completes asynchronously. This check only passes when permission
		// was granted earlier; otherwise onRequestPermissionsResult lists the root once it is granted.
		if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED ) 
			showStorageRoot();

	}

	@Override
	public void onRequestPermissionsResult ( int requestCode, String[] permissions, int[] grantResults ) {
		// Only the first result is checked because one permission is requested; a denial leaves
		// the list empty.
		if ( requestCode == 99 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
			showStorageRoot();
	}

	@Override
	public boolean onCreateOptionsMenu ( Menu menu ) {
		getMenuInflater().inflate( R.menu.menu_change_default_dir, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected ( MenuItem item ) {
		switch ( item.getItemId() ) {
		
		case R.id.action_cancel_select_dir: 
			finish();
			return true;

		case R.id.action_select_current_dir:			

 			// Saves the directory last listed under default_folder and closes the screen; cancel
 			// closes without writing.
 			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
 			SharedPreferences.Editor editor = prefs.edit();
 			editor.putString( "default_folder", selectedPath );
 			editor.commit();
 			finish();
			return true;

		default: 
			return super.onOptionsItemSelected( item );
		}
	}
}
