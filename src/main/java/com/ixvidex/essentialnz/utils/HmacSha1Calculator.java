/*
 * Computes an HMAC-SHA1 of a string under a string key and returns it as Base64 text, turning any
 * failure into a SignatureException that carries only the cause's message.
 */
package com.ixvidex.essentialnz.utils;

import android.util.Base64;

import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Calculator {

    public static String hmacSha1(String value, String key) throws SignatureException
    {
        try
        {
            String type = "HmacSHA1";
            SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
            Mac mac = Mac.getInstance(type);
            mac.init(secret);

            // The 20-byte SHA-1 MAC encodes to 28 Base64 characters; the DEFAULT flag ends the
            // output with a newline, which trim removes before returning.
            byte[] bytes = mac.doFinal(value.getBytes());
            byte[] encoded = Base64.encode(bytes, Base64.DEFAULT);

            return new String(encoded).trim();
        }
        catch (Exception e)
        {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }
}
