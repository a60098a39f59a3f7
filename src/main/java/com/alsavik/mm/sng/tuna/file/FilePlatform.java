/*
 * Provides one shared instance that reports the app's internal files directory and creates a chain
 * of directories, with an optional final file, from a slash-separated path.
 */
package com.alsavik.mm.sng.tuna.file;

import com.alsavik.mm.sng.tuna_jp.Tuna;

import java.io.File;
import java.io.IOException;

public class FilePlatform {
    private static FilePlatform itsMe = null;

    /**
     * Builds the instance on the first call and returns that same instance afterwards.
     */
    public static FilePlatform getInstance() {
        if (itsMe == null) {
            itsMe = new FilePlatform();
        }

        return itsMe;
    }

    //안드로이드는 별도로 구조를 설정하지 않는다.
    public String getPath() {
        // Resolves through Tuna.APP_CONTEXT, so that context must be set before this is called.
        return Tuna.APP_CONTEXT.getFilesDir().getAbsolutePath();
    }


    /**
     * Walks the path one segment at a time. A segment followed by a slash becomes a directory, and
     * a last segment without one becomes an empty file, so "dir/a.txt" makes dir/ and then a.txt.
     * Returns false on the first mkdir or createNewFile failure, and an empty path throws
     * StringIndexOutOfBoundsException.
     */
    public boolean createPath(String path) {

        String tempPath = "";
        String last = Character.toString(path.charAt(path.length() - 1));
        String name[] = path.split("/");
        for (int i = 0; i < name.length; i++) {
            tempPath += name[i];

            if (i < name.length - 1)
                tempPath += "/";
            // split drops trailing empty strings, so the trailing slash is added back here to mark
            // the last segment as a directory.
            if (i == name.length - 1 && last.equals("/"))
                tempPath += "/";

            // A leading or doubled slash yields an empty segment that only adds its slash, so "/a"
            // keeps its root.
            if (name[i].equals("")) {
                continue;
            }

            File file = new File(tempPath);
            String current = Character.toString(path.charAt(tempPath.length() - 1));
            if (current.equals("/")) {

                if (!file.isDirectory()) {

                    if (file.mkdir() == false) {
                        return false;
                    }
                }
            } else {
                if (!file.isFile()) {
                    boolean createFile = false;
                    try {
                        createFile = file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (createFile == false) {

                        return false;
                    }
                }
            }
        }

        return true;
    }
}
