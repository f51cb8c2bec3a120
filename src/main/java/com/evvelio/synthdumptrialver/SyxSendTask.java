/*
 * Runs on its own thread and copies a file to the connected MIDI input port in buffer-sized
 * chunks, sleeping "delay_between_handling_buffers" milliseconds (10 by default) after each. Each
 * chunk posts a SendProgressRunnable. The loop ends at the file length, on a read or send error,
 * or when it sees sendCancelled, and then SendFinishedRunnable is posted. An empty file sends
 * nothing and posts SendErrorRunnable instead.
 */
package com.evvelio.synthdumptrialver;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class SyxSendTask implements Runnable {
	final MainActivity mainActivity;	final File file;	final FileInputStream stream;	final byte[] buffer;

	SyxSendTask(MainActivity mainActivity, File file, FileInputStream stream, byte[] buffer) {
		this.mainActivity = mainActivity;
		this.file = file;
		this.stream = stream;
		this.buffer = buffer;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);		    //-19
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.mainActivity);
		int delayBetweenBuffers = settings.getInt("delay_between_handling_buffers", 10);
		if (this.file.length() != 0L) {
			int offset = 0;
			// offset counts the bytes sent so far: a 40-byte file with 16-byte buffers loops three
			// times and sends 16, 16 and 8 bytes.
			while (offset < (int) this.file.length()) {
				int numRead;
				try {
					numRead = this.stream.read(this.buffer);
					this.mainActivity.inputPort.send(this.buffer, 0, numRead);
					try {
						Thread.sleep(delayBetweenBuffers);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					offset += numRead;
				} catch (IOException e) {
					this.mainActivity.progressDialog.dismiss();
					this.mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mainActivity, "file error"+ ":" +" File reading failure", Toast.LENGTH_SHORT).show();
						}
					});
					break;
				}
			this.mainActivity.runOnUiThread(new SendProgressRunnable(this, numRead));
				if (this.mainActivity.sendCancelled) {
				try {
					this.stream.close(); } catch (IOException ex) {
				}
				break;
			}
			}
		this.mainActivity.runOnUiThread(new SendFinishedRunnable(this));
		} else {
			this.mainActivity.progressDialog.dismiss();
			this.mainActivity.runOnUiThread(new SendErrorRunnable(this));
		}
	}
}
