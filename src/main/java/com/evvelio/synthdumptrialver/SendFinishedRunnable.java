package com.evvelio.synthdumptrialver;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;

/**
 * Runs after every send. On cancel it resets sendCancelled for the next send; the task has already
 * closed the stream.
 */
class SendFinishedRunnable implements Runnable {
    final SyxSendTask task;    SendFinishedRunnable(SyxSendTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Context context;
        int messageResId;
        if (this.task.mainActivity.sendCancelled) {
            this.task.mainActivity.sendCancelled = false;
            context = this.task.mainActivity.getBaseContext();		messageResId = R.string.can_cell2;
            Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();		} else {
            // In every other case the stream is closed here and the completion message is shown.
            try {										this.task.stream.close();
            } catch (IOException ex) {
            }

            messageResId = R.string.Sd_complete;        context = this.task.mainActivity;	Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
        }
    }
}
