/*
 * Computes MD5 or SHA-256 digests of text, byte arrays or streams and renders them as lowercase
 * hex. Text is encoded as UTF-8 and sent down the byte-array path, while streams feed the digest
 * in buffered chunks. Where a digest method catches an exception, it returns an empty string
 * instead of a hash.
 */
package com.bravonex.baselib.util

import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class Hasher {
    companion object {

        fun digestText(text: String, algo: HashAlgorithm): String {
            val bytes = text.toByteArray(Charsets.UTF_8)
            return digestBytes(bytes, algo)
        }

        fun digestStream(stream: InputStream, algo: HashAlgorithm, bufLen: Int = 1024): String {
            try {
                val instance = MessageDigest.getInstance(algo.algo)
                val bytes = ByteArray(bufLen)
                var byteCount: Int
                // Reads until read returns -1 and passes only the byteCount bytes filled on this
                // round, because the end of the buffer may still hold bytes from an earlier read.
                while ((stream.read(bytes).also { byteCount = it }) != -1) {
                    instance.update(bytes, 0, byteCount)
                }
                return toHexString(instance.digest())
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        fun digestBytes(bytes: ByteArray, algo: HashAlgorithm): String {
            try {
                val instance = MessageDigest.getInstance(algo.algo)
                val digested = instance.digest(bytes)
                return toHexString(digested)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            return ""
        }

        fun toHexString(bytes: ByteArray): String {
            val hs = StringBuffer()
            var stmp: String

            for (element in bytes) {
                // Masks to the unsigned value and pads single digits: byte -1 becomes 255 and
                // prints "ff", and byte 10 prints "a" and is padded to "0a", so every byte gives
                // two characters.
                stmp = Integer.toHexString(element.toInt() and 0xFF)
                if (stmp.length == 1) {
                    hs.append("0")
                }
                hs.append(stmp)
            }
            return hs.toString()
        }
    }
}
