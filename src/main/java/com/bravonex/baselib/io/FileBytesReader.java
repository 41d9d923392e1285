/*
 * Reads a whole file into memory in 1024-byte chunks and returns the bytes, with a free-form label
 * kept alongside. setFile must be called before getName or readBytes. The label is independent of
 * the file.
 */
package com.bravonex.baselib.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileBytesReader {

    private File file;
    private String mLabel;

    public void setFile(File file) {
        this.file = file;
    }

    public String getLabel() {
        return this.mLabel;
    }

    public void setLabel(String str) {
        this.mLabel = str;
    }

    /**
     * Throws NullPointerException if setFile has not been called yet.
     */
    public String getName() {
        return this.file.getName();
    }

    /**
     * Reads the whole file; returns null when it cannot be opened or read.
     */
    public byte[] readBytes() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(this.file);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer, 0, buffer.length);
                if (read == -1) {
                    break;
                }
                // Writes only the count actually read, because the last chunk is usually shorter
                // than the buffer.
                byteArrayOutputStream.write(buffer, 0, read);
            }
            // An empty file gives a zero-length array, not null; null means the open or a read
            // failed.
            return byteArrayOutputStream.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
