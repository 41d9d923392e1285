/*
 * Names the digest algorithms, each carrying the name passed to MessageDigest.
 */
package com.bravonex.baselib.util

sealed class HashAlgorithm constructor(val algo: String) {
    object Md5 : HashAlgorithm("MD5")

    object Sha256 : HashAlgorithm("SHA-256")
}
