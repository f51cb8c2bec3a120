/*
 * Handles the confirm button of the send dialog. It keeps the fragment, activity, tapped position,
 * row view and item. On click it posts a SelectItemRunnable with all of these to the UI thread,
 * then dismisses the dialog.
 */
package com.evvelio.synthdumptrialver;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class ItemClickListener implements View.OnClickListener {
    final FileListFragment fragment;
    final MainActivity activity;
    final int position;
    final View view;
    final FileItem item;
    final AlertDialog dialog;
    ItemClickListener(FileListFragment fragment, MainActivity activity, int position, View view, FileItem item ,AlertDialog alertDialog ) {
        this.fragment = fragment;
        this.activity = activity;
        this.position = position;
        this.view = view;
        this.item = item;
        this.dialog = alertDialog;
    }
    @Override
    public void onClick(View v) {
        activity.runOnUiThread(new SelectItemRunnable(this));
        dialog.dismiss();
    }
}
