package com.evvelio.synthdumptrialver;

import android.content.SharedPreferences;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the MIDI devices that MidiManager reports, by name. A tap saves the device's name under
 * "btconnect_chk", hands the device to the running MainActivity's connectDevice and closes.
 */
public class BtMidiActivity extends AppCompatActivity {

	ListView deviceList;

	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_bt_midi );

		deviceList = findViewById( R.id.deviceList );
		// The empty view says that no device was found.
		deviceList.setEmptyView( findViewById( R.id.noDeviceTV ) );

		MidiManager midiManager = (MidiManager) getSystemService( MIDI_SERVICE );
		final MainActivity mainActivity = (MainActivity) MainActivity.appContext;
		final MidiDeviceInfo[] devices = midiManager.getDevices();
		// MainActivity's device callback reads this array.
		mainActivity.devices = devices;

		List<String> names = new ArrayList<String> ();
		for ( MidiDeviceInfo device : devices ) {
			names.add( device.getProperties().getString( MidiDeviceInfo.PROPERTY_NAME ) );
		}
		deviceList.setAdapter( new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, names ) );
		deviceList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick ( AdapterView<?> listView, View view, int position, long id ) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( BtMidiActivity.this ).edit();
				// clearSavedConnection removes this key when the device cannot be opened.
				editor.putString( "btconnect_chk", (String) listView.getItemAtPosition( position ) );
				editor.commit();
				mainActivity.connectDevice( devices[position] );
				finish();
			}
		} );
	}
}
