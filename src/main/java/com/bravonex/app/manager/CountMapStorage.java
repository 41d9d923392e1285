/*
 * Provides shared storage for daily counters: lookups and increments on a SparseIntArray keyed by
 * numeric id, plus saving and loading that array as a serialized HashMap in the app's private
 * "data" directory. A stored file only counts for the calendar day it was last written; loadMap
 * discards it on any later day, so counts restart daily.
 */
package com.bravonex.app.manager;

import android.content.Context;
import android.util.SparseIntArray;

import com.bravonex.baselib.common.TheApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

public class CountMapStorage {

    private static int initialCapacity = 100;

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric id; an absent key reads as 0
     * because SparseIntArray.get returns 0 by default.
     */
    public static int readCount(SparseIntArray map, String id){
        Integer count = map.get(Integer.valueOf(id));
        if (count == null) {
            return 0;
        } else {
            return count;
        }
    }

    /**
     * Mutates and returns the same map. An absent id reads as 0 and is stored as 1, so id "42"
     * incremented three times ends at 3.
     */
    public static SparseIntArray incrementCount(String id, SparseIntArray map) {
        int intId = Integer.valueOf(id);
        Integer count = map.get(intId);
        if (count == null) {
            map.put(intId, 1);
        } else {
            map.put(intId, ++count);
        }
        return map;
    }

    public static void saveMap(String fileName, SparseIntArray map) {
        if (map == null) {
            return;
        }
        File file = new File(TheApplication.getAppContext().getDir("data", Context.MODE_PRIVATE), fileName);
        // SparseIntArray is not Serializable, so entries are copied into a HashMap that
        // ObjectOutputStream can write; each save overwrites the whole file.
        HashMap<Integer, Integer> writeMap = new HashMap<>();
        for (int i = 0; i < map.size(); i++) {
            int key = map.keyAt(i);
            int value = map.get(key);
            writeMap.put(key, value);
        }
        ObjectOutputStream objectOutputStream = null;
        // I/O errors are caught and ignored, so the caller gets no sign of whether the file was
        // written.
        try {
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
            objectOutputStream.writeObject(writeMap);
            objectOutputStream.flush();
        } catch (FileNotFoundException e) {
            // do nothing
        } catch (IOException e) {
            // do nothing
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    public static SparseIntArray loadMap(String fileName) {
        File file = new File(TheApplication.getAppContext().getDir("data", Context.MODE_PRIVATE), fileName);

        // lastModified returns 0 for a missing file, which falls on another day, so a first run
        // takes this branch. Example: a file written at 23:50 and read at 00:10 the next day
        // yields a fresh empty map.
        long time = file.lastModified();
        long current = System.currentTimeMillis();
        if (!isSameDay(time, current)) {
            file.delete(); // outdated count map
            return new SparseIntArray(initialCapacity);
        }

        HashMap<Integer, Integer> readMap = null;
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(new FileInputStream(file));
            readMap = (HashMap<Integer, Integer>) objectInputStream.readObject();
        } catch (FileNotFoundException e) {
            // do nothing
        } catch (IOException e) {
            // do nothing
        } catch (ClassNotFoundException e) {
            // do nothing
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        // Any read failure leaves readMap null, and the caller still gets an empty map rather than
        // null.
        if (readMap == null) return new SparseIntArray(initialCapacity);

        SparseIntArray map = new SparseIntArray(initialCapacity);
        Set<Integer> keys = readMap.keySet();
        for (Integer key: keys) {
            map.put(key, readMap.get(key));
        }

        return map;
    }

    /**
     * Compares the year and the day of year, in the default time zone.
     */
    public static boolean isSameDay(long timeA, long timeB) {
        // One Calendar is reused; the first time's day and year are read before it is reset.
        // Example: 1 January of two different years shares day 1 but differs in year, giving
        // false.
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(timeA);
        int dayA = a.get(Calendar.DAY_OF_YEAR);
        int yearA = a.get(Calendar.YEAR);
        a.setTimeInMillis(timeB);
        int dayB = a.get(Calendar.DAY_OF_YEAR);
        return dayA == dayB && yearA == a.get(Calendar.YEAR);
    }
}
