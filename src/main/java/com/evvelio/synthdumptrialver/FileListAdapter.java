/*
 * Turns each FileItem into a list row that shows its name. A non-folder row also shows its byte
 * size, its modified time and an icon picked by the .syx suffix. The row at the owning activity's
 * selectedPosition gets a highlight background. Whether rows can be tapped is fixed at
 * construction by itemsEnabled, which both enabled queries return.
 */
package com.evvelio.synthdumptrialver;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Builds rows for FileItems. setActivity must be called before the first getView, because getView
 * reads activity.selectedPosition.
 */
public class FileListAdapter extends ArrayAdapter<FileItem> {

    /**
     * One flag for every row: there is no per-position rule, so either all rows are tappable or
     * none are.
     */
    private boolean itemsEnabled = false;

    MainActivity activity;
    /**
     * resource goes to ArrayAdapter, but getView always inflates list_item_single, so this
     * argument does not shape the rows.
     */
    public FileListAdapter(Context context, int resource, List<FileItem> objects,boolean itemsEnabled) {
        super(context, resource, objects);
        Typeface font_medium = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Medium.ttf");
        Typeface font_thin = Typeface.createFromAsset(getContext().getAssets(), "Roboto-ThinItalic.ttf");
        this.itemsEnabled = itemsEnabled;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return itemsEnabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return itemsEnabled;
    }

    public void setMultiSelect(boolean b) {
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A fresh row is inflated on every call and convertView is never reused, so no highlight
        // or visibility left over from another position can carry over.
        View v = inflater.inflate(R.layout.list_item_single, parent, false);


        FileItem item = getItem(position);

        // A selectedPosition of -1 matches no row, so no row is highlighted.
        int selectedIdx = activity.selectedPosition;
        if (selectedIdx == position && selectedIdx > -1) { // 선택된 곳에 추가적으로 백그라운드를 주려는 의도에서 구현
            v.setBackground(ContextCompat.getDrawable(activity,R.color.colorListViewClick));
        }
        ImageView ivFileIcon = v.findViewById(R.id.ivFileIcon);
        TextView tvName = v.findViewById(R.id.tvName);
        TextView tvFileSize = v.findViewById(R.id.tvFileSize);
        TextView tvFileDate = v.findViewById(R.id.tvFiledate);

        String name = item.toString();
        // A file's name is cut at its last dot, so "Pad.1.syx" shows "Pad.1"; a folder's name, a
        // name with no dot and one whose only dot leads it are unchanged.
        int dotAt = name.lastIndexOf(".");
        // For example, "Pad.1.syx" is cut to "Pad.1" and ".hidden" stays as it is.
        String newText = (dotAt > 0 && !item.isFolder()) ? name.substring(0, dotAt) : name; // 확장자 제거된 text
        tvName.setText(newText);

        if (item.isFolder()) {
            ivFileIcon.setImageDrawable(getContext().getDrawable(R.mipmap.ic_music_folder));
        } else {
            // Size and date are made visible only for files; a folder row leaves them as the
            // layout declares them.
            tvFileSize.setVisibility(View.VISIBLE);
            String formatStr = "Byte";
            String posStr = "";
            long size = item.file.length();
            // Prints the raw byte count, so 2048 gives "2048 Byte"; posStr is empty, so nothing
            // follows the unit.
            tvFileSize.setText(size + " " + formatStr + posStr);

            // 파일 수정 날짜 꺼내기
            SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd a hh:mm");


            tvFileDate.setVisibility(View.VISIBLE);
            // lastModified is in milliseconds and is formatted with a two-digit year, a 12-hour
            // clock and the locale's AM/PM marker.
            tvFileDate.setText(sdf.format(item.file.lastModified()));

            // The check runs on the lowercased path, so "A.SYX" also gets the synth icon.
            if (item.getAbsolutePath().toLowerCase().endsWith(".syx")) {
                ivFileIcon.setImageDrawable(getContext().getDrawable(R.mipmap.m1ic_launcher));
            } else {
                ivFileIcon.setImageDrawable(getContext().getDrawable(R.drawable.question_36));
            }
        }

        return v;
    }
}
