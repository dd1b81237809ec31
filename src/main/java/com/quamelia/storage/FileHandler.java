/*
 * saveFile writes fetched bytes as they are, and getScreen parses them back as UTF-8 JSON with
 * Gson, so the two work as a pair. fileExists checks the same directory that openFileOutput writes
 * to.
 */
package com.quamelia.storage;

import android.content.Context;

import com.google.gson.Gson;
import com.quamelia.entity.Screen;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/** Keeps screen files in the app's files dir, each under its landing name. */
public class FileHandler {

    private Context context;

    public FileHandler(Context context) {
        this.context = context;
    }

    public boolean fileExists(String name) {
        return new File(context.getFilesDir(), name).exists();
    }

    public void saveFile(String name, byte[] data) throws IOException {
        // MODE_PRIVATE replaces any earlier copy rather than appending to it.
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data);
        }
    }

    /** Returns the stored screen, or null when it can't be read. */
    public Screen getScreen(String name) {
        try (Reader reader = new InputStreamReader(context.openFileInput(name), "UTF-8")) {
            return new Gson().fromJson(reader, Screen.class);
        } catch (Exception e) {
            return null;
        }
    }
}
