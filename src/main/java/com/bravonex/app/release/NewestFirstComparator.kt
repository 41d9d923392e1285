/*
 * Comparator that orders files by last-modified time, newest first.
 */
package com.bravonex.app.release

import java.io.File
import java.util.Comparator

object NewestFirstComparator : Comparator<File> {
    override fun compare(file: File, file1: File): Int {
        return file.compareModifiedTime(file1)
    }

    /**
     * Example: times 200 and 100 give -1, so the file modified at 200 sorts first; equal times
     * give 0.
     */
    private fun File.compareModifiedTime(file: File): Int {
        val val1 = lastModified()
        val val2 = file.lastModified()
        return when {
            val1 == val2 -> 0
            val1 > val2 -> -1
            else -> 1 //Reversed sort order, since newest has to be first
        }
    }
}
