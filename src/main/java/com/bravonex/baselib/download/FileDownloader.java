package com.bravonex.baselib.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads one archive on the thread that runs it: the file at url is saved as archivePath and,
 * when it is a zip, unpacked into targetDir. The listener hears progress (0-100), then either
 * success (with the unpacked directory, or the file when it is not a zip) or an error code
 * (1 network, 2 storage, 3 unpacking, 4 cancelled).
 */
public class FileDownloader implements Runnable {
    public interface DownloadListener {
        void onSuccess(String path);

        void onError(int errorCode, Exception cause);

        void onProgress(int progress);
    }

    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_STORAGE = 2;
    public static final int ERROR_UNZIP = 3;
    public static final int ERROR_CANCELLED = 4;

    private final String url;
    private final String targetDir;
    private final String archivePath;
    private final DownloadListener listener;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private volatile boolean cancelled;

    public FileDownloader(String url, String targetDir, String archivePath, DownloadListener listener) {
        this.url = url;
        this.targetDir = targetDir;
        this.archivePath = archivePath;
        this.listener = listener;
    }

    public void setConnectTimeout(int ms) {
        connectTimeout = ms;
    }

    public void setReadTimeout(int ms) {
        readTimeout = ms;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        File archive = new File(archivePath);
        File parent = archive.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            fail(ERROR_STORAGE, new IOException("cannot create " + parent));
            return;
        }
        HttpURLConnection conn = null;
        int errorCode = ERROR_NETWORK;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                fail(ERROR_NETWORK, new IOException("HTTP " + code));
                return;
            }
            long total = conn.getContentLength();
            try (InputStream in = new BufferedInputStream(conn.getInputStream());
                 OutputStream out = new FileOutputStream(archive)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (cancelled) {
                        out.close();
                        archive.delete();
                        fail(ERROR_CANCELLED, null);
                        return;
                    }
                    errorCode = ERROR_STORAGE;
                    out.write(buf, 0, n);
                    errorCode = ERROR_NETWORK;
                    done += n;
                    if (total > 0) {
                        int progress = (int) (done * 100 / total);
                        if (progress != lastProgress && listener != null) {
                            lastProgress = progress;
                            listener.onProgress(progress);
                        }
                    }
                }
            }
        } catch (IOException e) {
            archive.delete();
            fail(e instanceof FileNotFoundException ? ERROR_STORAGE : errorCode, e);
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        String result = archivePath;
        if (archivePath.toLowerCase(java.util.Locale.US).endsWith(".zip") && targetDir != null) {
            try {
                unzip(archive, new File(targetDir));
                result = targetDir;
            } catch (IOException e) {
                fail(ERROR_UNZIP, e);
                return;
            }
        }
        if (listener != null) {
            listener.onProgress(100);
            listener.onSuccess(result);
        }
    }

    private void fail(int code, Exception cause) {
        if (listener != null) {
            listener.onError(code, cause);
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File p = out.getParentFile();
                if (p != null) {
                    p.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zin.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
