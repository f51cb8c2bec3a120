/*
 * Posted to the UI thread after SyxSendTask's send loop. After a cancel it only resets
 * sendCancelled and reports the cancel, since the task has already closed the stream; otherwise it
 * closes the stream and reports that the send finished.
 */
package com.evvelio.synthdumptrialver;

import android.widget.Toast;

import java.io.IOException;

class SendFinishedRunnable implements Runnable {
    final SyxSendTask task;    SendFinishedRunnable(SyxSendTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (this.task.mainActivity.sendCancelled) {
            this.task.mainActivity.sendCancelled = false;
            Toast.makeText(this.task.mainActivity.getBaseContext(), R.string.can_cell2, Toast.LENGTH_SHORT).show();		} else {
            try {										this.task.stream.close();
            } catch (IOException ex) {
            }

            Toast.makeText(this.task.mainActivity, R.string.Sd_complete, Toast.LENGTH_SHORT).show();
        }
    }
}
