package com.garsanex.android.xgen;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Keeps a dictionary, serialized as it is, in a file of the app's own storage.
 */
public class SaveHelpers {

    /**
     * The dictionary saved under the name, or null when there is no such file.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> readSaveDictFromPath(Context context, String path) {
        File file = new File(context.getFilesDir(), path);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (HashMap<String, Object>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void saveDictToPath(Context context, HashMap<String, Object> dict, String path) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), path)))) {
            out.writeObject(dict);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
