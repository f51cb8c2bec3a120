/*
 * Posted by SyxSendTask when the file is empty; it shows a toast asking the user to delete the
 * file.
 */
package com.evvelio.synthdumptrialver;

import android.widget.Toast;

class SendErrorRunnable implements Runnable {
	private final SyxSendTask task;	SendErrorRunnable(SyxSendTask task) {
		this.task = task;
	}
	@Override
	public void run() {
		Toast.makeText(this.task.mainActivity, "file error."
				+ "\n" + "Delete the file.", Toast.LENGTH_SHORT).show();
	}
}
