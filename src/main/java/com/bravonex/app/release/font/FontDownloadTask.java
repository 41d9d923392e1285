/*
 * Runs one font request off the UI thread. After checking network, connectivity, directory
 * writability and free space, it either deletes the font file or streams it from the font's URL
 * into the font directory while computing a CRC32. Outcomes go back to FontDownloadHandler as
 * Messages, and progress goes through publishProgress to onProgressUpdate, which writes into the
 * FontItem and its bound views. The connection is kept in a field so cancelDownload can disconnect
 * it, and finishDownload drops the item and bar references when the task ends.
 */
package com.bravonex.app.release.font;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.io.FileUtils;
import com.bravonex.baselib.util.DialogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.CRC32;

public class FontDownloadTask extends BaseDownloadTask<DownloadRequest, Void> {

    /**
     * Weak so a queued or running task does not keep the handler alive; doInBackground returns
     * early once it is gone.
     */
    private WeakReference<FontDownloadHandler> handlerRef;

    private ProgressBar progressBar;
    private FontItem font;
    private String fontName = "";
    private HttpURLConnection connection;
    /**
     * Set only when the file already exists or has passed verification; finishDownload uses it to
     * leave the item at 100.
     */
    private boolean downloaded;

    public FontDownloadTask(WeakReference<FontDownloadHandler> handlerRef) {
        this.handlerRef = handlerRef;
    }

    /**
     * A success event with code 176 is posted whatever delete returns.
     */
    private void removeFontFile(FontItem font, Handler handler) {
        String path = fontDir + File.separator + font.getFileName();
        File file = new File(path);
        file.delete();
        postMessage(handler, 8978,
                DownloadStatusEvent.create(font, 176, true));
    }

    private void downloadFont(Handler handler, FontItem font, long crc, int size) {
        String dir = fontDir + File.separator;
        String fileName = font.getFileName();
        this.font = font;
        progressBar = font.getProgressBar();
        this.fontName = font.getFileName();
        // An existing file with this name is taken as complete, with no size or CRC check.
        if (FileUtils.exists(dir + fileName, false)) {
            // File is downloaded.
            downloaded = true;
            // Post the event to the handler directly to prevent delay.
            postMessage(handler, 8978,
                    DownloadStatusEvent.create(font, 178, true));
            publishProgress(100);
        } else {
            BufferedInputStream inputStream = null;
            BufferedOutputStream outputStream = null;
            File file = new File(dir + fileName);
            try {
                File path = new File(dir);
                if (!path.exists()) {
                    path.mkdirs();
                }
                URL url = new URL(font.getUrl());
                connection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 10 seconds, and a timeout lands in the
                // catch below as a failed status.
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(10 * 1000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                inputStream = new BufferedInputStream(connection.getInputStream());
                outputStream = new BufferedOutputStream(new FileOutputStream(file));
                int contentLength = connection.getContentLength();
                int total = contentLength;
                int downloadSize = 0;
                // An expected size from the request replaces the server's content length as the
                // size to verify; e.g. size -1 with a 40,000-byte Content-Length checks for 40,000
                // bytes.
                if (size > 0) {
                    total = size;
                }
                byte[] bytes = new byte[10 * 1024 * 2];
                int readSize = 0;
                CRC32 digest = new CRC32();
                while ((readSize = inputStream.read(bytes)) != -1) {
                    // Checked for each chunk so that cancelling stops the copy; the partial file
                    // is removed in finally.
                    if (isCancelled()) {
                        break;
                    }
                    outputStream.write(bytes, 0, readSize);
                    downloadSize += readSize;
                    // Percent of the server's content length, e.g. 10,240 of 40,960 bytes gives
                    // 25; onProgressUpdate raises anything below 1 to 1.
                    publishProgress((int) ((downloadSize / (double) contentLength) * 100));
                    digest.update(bytes, 0, readSize);
                }
                outputStream.flush();
                /*
                 * Size or checksum check for the file failed.
                 */
                if (total >= 0 && downloadSize != total || crc >= 0 && digest.getValue() != crc) {
                    // Reached when the byte count differs from a non-negative expected total, or a
                    // non-negative CRC differs from the computed one; e.g. crc -1 with size 40,000
                    // checks size alone.
                    FileUtils.delete(file);
                    postMessage(handler, 8978,
                            DownloadStatusEvent.create(font, 178, false));
                } else {
                    // Download successfully. Post the event.
                    downloaded = true;
                    postMessage(handler, 8978,
                            DownloadStatusEvent.create(font, 178, true));
                    publishProgress(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.delete(file);
                // A failure caused by cancelling posts nothing; every other exception posts a
                // failed status for the font.
                if (!isCancelled()) {
                    // There is a network error.
                    if (e instanceof UnknownHostException) {
                        postMessage(handler, 8978,
                                DownloadStatusEvent.create(font, 178, false));
                    } else {
                        postMessage(handler, 8978,
                                DownloadStatusEvent.create(font, 178, false));
                    }
                }
            } finally {
                // Runs on every exit path, so a cancelled download has its partial file deleted.
                if (isCancelled()) {
                    // Remove the temporary file.
                    FileUtils.delete(file);
                }
                if (connection != null) {
                    connection.disconnect();
                    // Cleared so that cancelDownload, which reads this field, does not start a
                    // disconnect on a closed connection.
                    connection = null;
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignore) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }

    @Override
    protected Void doInBackground(DownloadRequest... params) {
        // Only the first request is used; DownloadManager passes exactly one.
        DownloadRequest request = params[0];
        FontDownloadHandler webFontHandler = handlerRef.get();
        if (webFontHandler == null || webFontHandler.isReleased()) {
            return null;
        }

        if (request == null || request.font == null) {
            return null;
        }

        // The checks run in this order, and the first failure posts its code with the font and
        // ends the task: 12547, 12546, 12545, 12544.
        if (!DialogUtils.isNetworkAvailable(TheApplication.getAppContext())) {
            // Disconnect
            postMessage(webFontHandler, 12547, request.font);
            return null;
        } else if (!isOnline()) {
            // Not available
            postMessage(webFontHandler, 12546, request.font);
            return null;
        } else if (!isDirWritable()) {
            postMessage(webFontHandler, 12545, request.font);
            return null;
        } else if (!hasEnoughSpace()) {
            postMessage(webFontHandler, 12544, request.font);
            return null;
        }

        // Type 178 downloads and 176 deletes; any other type does nothing after the checks.
        if (request.type == 178) {
            downloadFont(webFontHandler, request.font, request.crc, request.size);
        } else if (request.type == 176) {
            removeFontFile(request.font, webFontHandler);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (font != null) {
            // The item's progress is floored at 1 here.
            font.setProgress(values[0] > 1 ? values[0] : 1);
            progressBar = font.getProgressBar();
            FontViewHolder viewHolder = font.getViewHolder();
            // The bar is touched only when its tag equals this task's file name, so a bar tagged
            // for another font is left alone.
            if (progressBar != null && !TextUtils.isEmpty(fontName) && fontName.equals(progressBar.getTag())) {
                if (values[0] < 100) {
                    progressBar.setProgress(values[0]);
                    if (viewHolder != null) {
                        viewHolder.showDownloading();
                    }
                } else {
                    // At 100 the item is pinned to 100 and the row switches to the delete button.
                    font.setProgress(100);
                    if (viewHolder != null) {
                        viewHolder.showDeleteButton();
                    }
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Void x) {
        finishDownload(x);
    }

    protected void finishDownload(Void x) {
        // Drops the references to the item and the bar so the finished task does not hold them.
        // A downloaded item is left at 100.
        cancelTask();
        if (font != null) {
            if (downloaded) {
                font.setProgress(100);
            }
            font = null;
        }
        if (progressBar != null) {
            progressBar = null;
        }
    }

    /**
     * Marks the task cancelled first so the read loop and catch block see it, then disconnects any
     * open connection on a separate thread to end a read that may be blocked.
     */
    public void cancelDownload() {
        if (!isCancelled()) {
            cancel(true);
        }
        if (connection != null) {
            // The thread keeps only a weak reference and checks it for null before disconnecting;
            // exceptions from disconnect are swallowed.
            final WeakReference<HttpURLConnection> connectionRef = new WeakReference<>(connection);
            new Thread("FontDownloadCancel") {
                @Override
                public void run() {
                    if (null != connectionRef) {
                        HttpURLConnection connection = connectionRef.get();
                        {
                            if (null != connection) {
                                try {
                                    connection.disconnect();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }.start();
        }
    }

}
