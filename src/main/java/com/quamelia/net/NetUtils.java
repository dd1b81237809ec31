/*
 * Helpers for reaching the content server: its base address and a blocking GET that returns a
 * whole body as text.
 */
package com.quamelia.net;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class NetUtils {

    /** The content server's address, ending in "/"; the system property quamelia.baseUrl sets it. */
    public String getBaseURL() {
        return System.getProperty("quamelia.baseUrl", "http://localhost:8080/");
    }

    /** Returns the body of a GET of url, or null on any failure. */
    public static String executeGetRequest(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream; an empty body throws and so yields null.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return null;
        }
    }
}
