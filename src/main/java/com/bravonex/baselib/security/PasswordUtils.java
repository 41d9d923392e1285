package com.bravonex.baselib.security;

/**
 * The password encoding of PasswordEncoder, under the name the verify page uses.
 */
public class PasswordUtils {
    public static String encrypt(String password) {
        return PasswordEncoder.encode(password);
    }
}
