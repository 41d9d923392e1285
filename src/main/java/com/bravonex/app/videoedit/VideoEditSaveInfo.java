/*
 * An empty parcelable whose only job, as a dialog callback, is to show the grid save dialog under
 * a fixed tag. Both parcel methods do nothing, so a round trip yields a fresh instance; any field
 * added must be written and read in both.
 */
package com.bravonex.app.videoedit;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import com.bravonex.app.release.VideoGridSaveDialog;
import com.bravonex.baselib.common.FragmentUtils;
import com.bravonex.baselib.dialogs.DialogShowCallback;

public class VideoEditSaveInfo implements Parcelable, DialogShowCallback {
    @Override
    public void onDlgShow(FragmentActivity activity) {
        VideoGridSaveDialog videoSaveDialog = new VideoGridSaveDialog();
        videoSaveDialog.setGridParams(0, 0, 0);
        FragmentUtils.showDialog(activity.getSupportFragmentManager(), videoSaveDialog, getFragmentTag());
    }

    @Override
    public String getFragmentTag() {
        // The same tag is passed to showDialog, so it names the dialog fragment in the manager.
        return "VideoGridSaveDialog";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public void readFromParcel(Parcel in) {
    }

    public static final Creator<VideoEditSaveInfo> CREATOR = new Creator<VideoEditSaveInfo>() {
        @Override
        public VideoEditSaveInfo createFromParcel(Parcel source) {
            VideoEditSaveInfo info = new VideoEditSaveInfo();
            info.readFromParcel(source);
            return info;
        }

        @Override
        public VideoEditSaveInfo[] newArray(int size) {
            return new VideoEditSaveInfo[size];
        }
    };
}
