/*
 * Shows two radio groups, one for an output buffer size and one for a delay between handling
 * buffers, and keeps each choice in the app's default SharedPreferences. onCreate attaches a
 * change listener to each group, then reads the two stored integers and checks the button whose
 * number matches. Each listener maps the checked button id to its number and commits it under the
 * same key that onCreate reads. The next time the screen opens, it therefore shows the last
 * choice.
 */
package com.evvelio.synthdumptrialver;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

public class AppPreferences2 extends AppCompatActivity {
	
	/**
	 * Group found under R.id.rg; its listener stores the output buffer size.
	 */
	RadioGroup outputSizeGroup;
	RadioGroup delayGroup;
	
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
             
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        
        setContentView( R.layout.generic_linear_layout2 );
        
        outputSizeGroup = findViewById( R.id.rg ); 
        // Listeners are attached before the stored values are restored below, so each setChecked
        // call also fires a listener, which commits the same value back. Both listener fields are
        // already set here because field initializers run during construction, before onCreate.
        outputSizeGroup.setOnCheckedChangeListener( outputSizeListener );
        
        delayGroup = findViewById( R.id.rg2 ); 
        delayGroup.setOnCheckedChangeListener( delayListener );

        RadioButton radioButton8 = findViewById( R.id.rv8 );
        RadioButton radioButton16 = findViewById( R.id.rv16 );
        RadioButton radioButton24 = findViewById( R.id.rv24 );
        RadioButton radioButton32 = findViewById( R.id.rv32 );
        RadioButton radioButton48 = findViewById( R.id.rv48 );
        RadioButton radioButton64 = findViewById( R.id.rv64 );
        RadioButton radioButton128 = findViewById( R.id.rv128 );

        RadioButton radioButtonSec10 = findViewById( R.id.sec10 );
        RadioButton radioButtonSec20 = findViewById( R.id.sec20 );
        RadioButton radioButtonSec30 = findViewById( R.id.sec30 );
        RadioButton radioButtonSec40 = findViewById( R.id.sec40 );
        RadioButton radioButtonSec50 = findViewById( R.id.sec50 );
        RadioButton radioButtonSec60 = findViewById( R.id.sec60 );
        RadioButton radioButtonSec80 = findViewById( R.id.sec80 );
        
		// Both settings live in the app-wide default preferences, the same store the listeners
		// write to.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
		int defaultValue = 16;
		
		// output buf size radio button settings
		int outputBufferSize = prefs.getInt( "output_buffer_size", defaultValue );
		
		// A stored value outside 8, 16, 24, 32, 48, 64 and 128 matches no branch, so no button in
		// this group is checked. When the key is absent, 16 is used and rv16 is checked.
		if ( outputBufferSize == 8 ) { // radio 1
			radioButton8.setChecked( true );
			
		} else if ( outputBufferSize == 16 ) {
			radioButton16.setChecked( true );
			
		} else if ( outputBufferSize == 24 ) {
			radioButton24.setChecked( true );
			
		} else if ( outputBufferSize == 32 ) {
			radioButton32.setChecked( true );
			
		} else if ( outputBufferSize == 48 ) {
			radioButton48.setChecked( true );
			
		} else if ( outputBufferSize == 64 ) {
			radioButton64.setChecked( true );
			
		} else if ( outputBufferSize == 128 ) {
			radioButton128.setChecked( true );
			
		}		

		// delay radio button settings
		defaultValue = 10;
		// The default switches to 10 for the second key, so a first run with nothing stored checks
		// sec10.
		int delayValue = prefs.getInt( "delay_between_handling_buffers", defaultValue );
		
		// As above, a stored value outside the seven listed leaves the delay group with nothing
		// checked.
		if ( delayValue == 10 ) {
			radioButtonSec10.setChecked( true );
			
		} else if ( delayValue == 20 ) {
			radioButtonSec20.setChecked( true );
			
		} else if ( delayValue == 30 ) {
			radioButtonSec30.setChecked( true );
			
		} else if ( delayValue == 40 ) {
			radioButtonSec40.setChecked( true );
			
		} else if ( delayValue == 50 ) {
			radioButtonSec50.setChecked( true );
			
		} else if ( delayValue == 60 ) {
			radioButtonSec60.setChecked( true );
			
		} else if ( delayValue == 80 ) {
			radioButtonSec80.setChecked( true );
			
		}

    }
        
    // edit output buffer size and put it into shared pref
    RadioGroup.OnCheckedChangeListener outputSizeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged( RadioGroup group, int checkedId ) {
    		// A new editor is opened on every change, but nothing is written unless a listed
    		// button id is matched.
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( AppPreferences2.this );
    		SharedPreferences.Editor editor = prefs.edit();
        	String prefName = null;
        	int prefValue = 0;
        	// Comparing the group id ties this listener to the group it was attached to; any other
        	// group returns early without touching the preferences.
        	int groupId = group.getId();
        	
        	// output buf size 
        	if (groupId == R.id.rg) {
        		// This key must match the one read in onCreate so that the restored selection
        		// reflects the last choice.
        		prefName = "output_buffer_size";
            	switch (checkedId) { 
            		case R.id.rv8:
            			prefValue = 8;
            			break;
            		case R.id.rv16:
            			prefValue = 16;
            			break;
            		case R.id.rv24:
            			prefValue = 24;
                    	break;
            		case R.id.rv32:
            			prefValue = 32;
            			break;
            		case R.id.rv48:
            			prefValue = 48;
            			break;
            		case R.id.rv64:
            			prefValue = 64;
            			break;
            		case R.id.rv128:
            			prefValue = 128;
            	        break;
            		default:
                		prefName = "delay_between_handling_buffers";
                		switch (checkedId) { 
                			case R.id.sec10:
                				prefValue = 10;
                				break;
                			case R.id.sec20:
                				prefValue = 20;
                				break;
                			case R.id.sec30:
                				prefValue = 30;
                				break;
                			case R.id.sec40:
                				prefValue = 40;
                				break;
                			case R.id.sec50:
                				prefValue = 50;
                				break;
                			case R.id.sec60:
                				prefValue = 60;
                				break;
                			case R.id.sec80:
                				prefValue = 80;
                				break;
                			default: 
                				return;	
                		}
            	}

        	} else 
        		return;
         	
        	// Reached only after a case has set both the key and the value; unmatched ids and
        	// other groups return before this point.
        	editor.putInt( prefName, prefValue );
        	
        	// commit writes synchronously, so a later read of this key sees the new value.
        	editor.commit();
        }
    };

    // edit delay time between handling buffers, and put it into shared pref
    RadioGroup.OnCheckedChangeListener delayListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged( RadioGroup group, int checkedId ) {
    		// Mirrors the output size listener for the group found under R.id.rg2.
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( AppPreferences2.this );
    		SharedPreferences.Editor editor = prefs.edit();
        	String prefName = null;
        	int prefValue = 0;
        	int groupId = group.getId();
        	
        	// delay
        	if (groupId == R.id.rg2) {
        		// The value stored is the number in the button id; checking sec30, for example,
        		// stores 30 under this key.
        		prefName = "delay_between_handling_buffers";
            	switch (checkedId) { 
            		case R.id.sec10:
            			prefValue = 10;
            			break;
            		case R.id.sec20:
            			prefValue = 20;
            			break;
            		case R.id.sec30:
            			prefValue = 30;
            			break;
            		case R.id.sec40:
            			prefValue = 40;
            			break;
            		case R.id.sec50:
            			prefValue = 50;
            			break;
            		case R.id.sec60:
            			prefValue = 60;
            			break;
            		case R.id.sec80:
            			prefValue = 80;
            			break;
            		default: 
            			// Reached when the group is cleared, which passes -1, or for any unlisted
            			// id; nothing is written.
            			return;	
            	}

        	} else 
        		return;
         	
        	editor.putInt( prefName, prefValue );
        	
        	editor.commit();
        }
    };

    } // class
