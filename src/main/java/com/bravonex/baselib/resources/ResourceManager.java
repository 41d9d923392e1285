package com.bravonex.baselib.resources;

import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.io.FileUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.LinkedList;

/**
 * Keeps the downloaded materials of one kind in a list file (JSON, in the app's files). Subclasses
 * say how the list is read, where archives live and how the store list is requested.
 * addDownloaded(item) puts a material into the list and removeDownloaded(item) takes it out; both
 * save the list.
 */
public abstract class ResourceManager {

    private final String downloadedListFileName;

    protected volatile LinkedList downloadedList;

    protected ResourceManager(String downloadedListFileName) {
        this.downloadedListFileName = downloadedListFileName;
    }

    protected abstract String getResourceType();

    public abstract boolean checkResourceArchive(BaseResourcesInfo item, boolean addedDownloadList);

    protected abstract String getArchivePath(BaseResourcesInfo item);

    public abstract LinkedList<? extends BaseResourcesInfo> loadDownloadedList();

    public abstract void rebuildDownloadFile();

    public abstract File getInfoFile(int type);

    protected abstract String getCheckCycleKey();

    protected abstract String getUrlFormat();

    public abstract void requestStickerList(int type, int versionCode, int state,
                                            boolean needsSign, Class clz, ResourceCallback call);

    public File getDownloadedListFile() {
        if (TheApplication.getApplication() == null) {
            return null;
        }
        return TheApplication.getApplication().getFileStreamPath(downloadedListFileName);
    }

    /** Whether the material is in the downloaded list. */
    public boolean isDownloaded(BaseResourcesInfo item) {
        LinkedList<? extends BaseResourcesInfo> list = loadDownloadedList();
        return item != null && list != null && list.contains(item);
    }

    /** Puts the material at the head of the downloaded list and saves the list. */
    @SuppressWarnings("unchecked")
    public boolean addDownloaded(BaseResourcesInfo item) {
        if (item == null) {
            return false;
        }
        synchronized (this) {
            LinkedList list = loadDownloadedList();
            if (list == null) {
                list = new LinkedList();
                downloadedList = list;
            }
            list.remove(item);
            list.addFirst(item);
            return saveDownloadedList();
        }
    }

    /** Takes the material out of the downloaded list and saves the list. */
    public boolean removeDownloaded(BaseResourcesInfo item) {
        if (item == null) {
            return false;
        }
        synchronized (this) {
            LinkedList list = loadDownloadedList();
            if (list == null || !list.remove(item)) {
                return false;
            }
            return saveDownloadedList();
        }
    }

    protected boolean saveDownloadedList() {
        File file = getDownloadedListFile();
        if (file == null || downloadedList == null) {
            return false;
        }
        return FileUtils.writeString(new Gson().toJson(downloadedList), file, "UTF-8");
    }
}
