/*
 * Adds one chunk's byte count to the send progress dialog on the UI thread and dismisses the
 * dialog once the progress reaches the file length set as its maximum.
 */
package com.evvelio.synthdumptrialver;

class SendProgressRunnable implements Runnable {
	private final SyxSendTask task;	private final int numRead;
	SendProgressRunnable(SyxSendTask task, int numRead) {
		this.task = task;
		this.numRead = numRead;
	}
	@Override
	public void run() {
		this.task.mainActivity.progressDialog.incrementProgressBy(this.numRead);
		if (this.task.mainActivity.progressDialog.getProgress() == this.task.mainActivity.progressDialog.getMax()) {
			this.task.mainActivity.progressDialog.dismiss();
		}
	}
}
