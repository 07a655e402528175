/*
 * Singleton for checking, deleting and writing files, where writes go to the app's private
 * internal storage through the Context given to setup, which must run before storeIntoInternalMem.
 */
package ch.salt.cineday.utilities;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {
    private static FileManager instance = new FileManager();
    private Context _context;

    private FileManager() {

    }

    public static FileManager getInstance() {
        return instance;
    }

    public void setup(Context context) {
        this._context = context;
    }


    public boolean fileExistsAtPath(String path) {
        return new File(path).exists();
    }

    public void deleteFileAtPath(String path) {
        File file = new File(path);
        if (file.exists()) {
            // The boolean result of delete is ignored, so a failed delete goes unnoticed.
            file.delete();
        }

    }

    /**
     * MODE_PRIVATE overwrites any existing file of that name; IO errors are printed and swallowed,
     * so the caller cannot tell whether the write succeeded.
     */
    public void storeIntoInternalMem(byte data[], String fileName) {
        try {
            FileOutputStream fileOuputStream = this._context.openFileOutput(fileName, Context.MODE_PRIVATE);

            try {
                fileOuputStream.write(data);
            } finally {
                fileOuputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
