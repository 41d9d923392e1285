package com.bravonex.baselib.crypto;

import com.bravonex.baselib.security.PasswordEncoder;

/**
 * The password encoding of PasswordEncoder, under the name the login page uses.
 */
public class CryptoUtils {
    public static String encode(String password) {
        return PasswordEncoder.encode(password);
    }
}
