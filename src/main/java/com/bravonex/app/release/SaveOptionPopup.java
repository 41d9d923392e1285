package com.bravonex.app.release;

import android.app.Activity;
import android.content.Context;
import android.widget.ListPopupWindow;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The save dialog's choice of resolution (normal, high, max) or of format (JPG, PNG). The choice is
 * stored in the save options (DeviceUtils) and shown in the given text view.
 */
public class SaveOptionPopup {

    private static final String[] FORMATS = {"JPG", "PNG"};
    private static final String[] RESOLUTIONS = {"Normal", "High", "Max"};

    private final Activity activity;
    private final TextView label;
    private final boolean isFormat;
    private final int resolutionCount;

    public SaveOptionPopup(Activity activity, TextView label, boolean isFormat) {
        this(activity, label, isFormat, false, false, 0, false);
    }

    /** For the resolution, only large screens are offered the max resolution. */
    public SaveOptionPopup(Activity activity, TextView label, boolean isFormat, boolean changed,
                           boolean keepRes, int screenWidth, boolean large) {
        this.activity = activity;
        this.label = label;
        this.isFormat = isFormat;
        this.resolutionCount = large ? 3 : 2;
        updateLabel();
    }

    private String[] names() {
        return isFormat ? FORMATS : java.util.Arrays.copyOf(RESOLUTIONS, resolutionCount);
    }

    private int selected() {
        if (isFormat) {
            return DeviceUtils.isDefaultPhotoFormat(activity) ? 0 : 1;
        }
        int resolution = DeviceUtils.prefs(activity).getInt(DeviceUtils.KEY_RESOLUTION, DeviceUtils.RESOLUTION_NORMAL);
        return Math.min(resolution, resolutionCount - 1);
    }

    private void choose(int index) {
        if (isFormat) {
            DeviceUtils.prefs(activity).edit().putString(DeviceUtils.KEY_FORMAT,
                    index == 0 ? DeviceUtils.FORMAT_JPG : DeviceUtils.FORMAT_PNG).apply();
        } else {
            DeviceUtils.prefs(activity).edit().putInt(DeviceUtils.KEY_RESOLUTION, index).apply();
        }
        updateLabel();
    }

    private void updateLabel() {
        if (label != null) {
            label.setText(names()[selected()]);
        }
    }

    public void show() {
        final ListPopupWindow popup = new ListPopupWindow((Context) activity);
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names()));
        popup.setAnchorView(label);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            choose(position);
            popup.dismiss();
        });
        popup.show();
    }
}
