/*
 * Extracts the registered native library files from classpath resources into a per-OS folder under
 * a given path, and records when that was done. Callers register names with addLibrary or
 * addLibraries, then call extractNatives, which resolves the folder, copies each missing file and
 * can write an "inited" timestamp file. The static nativesFolder is shared: the extract and
 * initedTimeMills(String) methods set it, and initedTimeMills() and initFileExist read it. getOs
 * caches the detected OS name for every later path.
 */
package com.eltevel;

import com.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativesInit {
    /**
     * Names are extracted in list order; a duplicate name is read again but skipped because its
     * file then exists.
     */
    private final static List<String> libraries = new ArrayList<>();
    /**
     * Stays null until an extract call or initedTimeMills(String) runs, so the no-argument
     * timestamp methods depend on call order.
     */
    private static File nativesFolder;
    public static final String WINDOWS_NAME = "windows";
    public static final String MACOS_NAME = "macosx";
    public static final String LINUX_NAME = "linux";

    public static void addLibrary(String name) {
        libraries.add(name);
    }

    public static void addLibraries(String... names) {
        libraries.addAll(Arrays.asList(names));
    }

    public static void clearLibraryList() {
        libraries.clear();
    }

    /**
     * True only when the JVM's data model property is exactly "64".
     */
    public static boolean is64bitOs() {
        return System.getProperty("sun.arch.data.model").equals("64");
    }


    private static String osName = null;

    public static String getOs() {
        return getOs(false);
    }



    /**
     * The first result is cached; pass reinit to re-read os.name, and any OS other than Windows,
     * macOS or Linux throws IllegalStateException.
     */
    public static String getOs(boolean reinit) {
        if (osName == null || reinit) {
            String os = System.getProperty("os.name").toLowerCase();
            if (os.contains("win")) {
                osName = WINDOWS_NAME;
            } else if (os.contains("mac")) {
                osName = MACOS_NAME;
            } else if (os.contains("linux")) {
                osName = LINUX_NAME;
            } else {
                throw new IllegalStateException("Unexpected value: " + os);
            }
        }
        return osName;
    }

    public static void extractNatives(String jarPath, String userhome_path) {
        extractNatives(jarPath, userhome_path, false);
    }

    public static void extractNatives(String jarPath, String userhome_path, boolean writeInitFile) {
        userhome_path = IOUtils.toUserhome_path(userhome_path);
        // The OS name is appended directly to the converted path, then a slash.
        nativesFolder = new File(userhome_path + getOs() + "/");
        addNatives(jarPath);
        // mkdirs in addNatives does not report failure, so the folder's existence is checked here
        // instead.
        if (!nativesFolder.exists()) {
            throw new RuntimeException(new FileNotFoundException("cannot init natives"));
        }
        if (writeInitFile) {
            try {
                FileWriter writer = new FileWriter(nativesFolder.getAbsolutePath() + "/inited");
                // The file holds epoch milliseconds, which initedTimeMills parses back.
                writer.write(String.valueOf(System.currentTimeMillis()));
                writer.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static boolean initFileExist() {
        // False when no folder has been set yet or the file is missing or unreadable.
        return initedTimeMills() != -1;
    }

    public static long initedTimeMills(String userhome_path) {
        userhome_path = IOUtils.toUserhome_path(userhome_path);
        // Replaces the shared folder used by later no-argument calls.
        nativesFolder = new File(userhome_path + getOs() + "/");
        return initedTimeMills();
    }

    public static long initedTimeMills() {
        // reads the timestamp written by extractNatives into the "inited" file
        if (nativesFolder == null) return -1; // no folder set yet by extractNatives or initedTimeMills(userhome_path)
        try (BufferedReader reader = new BufferedReader(new FileReader(nativesFolder.getAbsolutePath() + "/inited"))) {
            return Long.parseLong(reader.readLine());
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    /**
     * With jarPath "natives", OS "linux" and library "libfoo.so", the resource read is
     * "/natives/linux/libfoo.so".
     */
    private static void addNatives(String jarPath) {
        if (!jarPath.endsWith("/")) {
            jarPath += "/";
        }
        nativesFolder.mkdirs();
        String os = getOs();
        byte[] bytes;
        for (String library : libraries) {
            try {
                InputStream is = NativesInit.class.getResourceAsStream("/" + jarPath + os + "/" + library);
                assert is != null;
                bytes = IOUtils.readAllBytes(is);
                is.close();
                File currentFile = new File(nativesFolder.getAbsolutePath() + "/" + library);
                // already extracted libraries are not overwritten
                if (currentFile.exists()) continue;
                Files.write(currentFile.toPath(), bytes);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
