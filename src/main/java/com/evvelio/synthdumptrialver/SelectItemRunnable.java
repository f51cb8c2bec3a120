package com.evvelio.synthdumptrialver;

import androidx.core.content.ContextCompat;

import java.io.IOException;

/**
 * Highlights the tapped row by storing its position in selectedPosition, then sends its file; an
 * IOException is ignored.
 */
class SelectItemRunnable implements Runnable {
    final ItemClickListener clickListener;
    SelectItemRunnable(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public void run() {
        clickListener.activity.selectedPosition = clickListener.position;
        clickListener.view.setBackground(ContextCompat.getDrawable(clickListener.fragment.getActivity(),R.color.colorListViewClick));
        try {
            clickListener.activity.sendSyxFile(clickListener.item.file);
        } catch (IOException ignore) {}
    }
}
