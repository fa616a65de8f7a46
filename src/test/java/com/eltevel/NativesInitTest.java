package com.eltevel;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class NativesInitTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    private String oldHome;
    private String oldOs;

    @Before
    public void setUp() throws Exception {
        // Resets the static nativesFolder so one test's value does not reach the next.
        Field folder = NativesInit.class.getDeclaredField("nativesFolder");
        folder.setAccessible(true);
        folder.set(null, null);
        // setProperty returns the old value, which tearDown restores.
        oldHome = System.setProperty("user.home", home.getRoot().getPath());
        oldOs = System.setProperty("os.name", "Linux");
        // The true argument makes getOs read the faked os.name again.
        NativesInit.getOs(true);
        NativesInit.clearLibraryList();
    }

    @After
    public void tearDown() {
        System.setProperty("user.home", oldHome);
        System.setProperty("os.name", oldOs);
        NativesInit.getOs(true);
    }

    @Test
    public void extractsListedLibrariesOnce() throws Exception {
        File lib = new File(home.getRoot(), "app/linux/libtest.so");
        long before = System.currentTimeMillis();
        NativesInit.addLibrary("libtest.so");
        NativesInit.extractNatives("native", "app", true);
        assertEquals("test lib\n", new String(Files.readAllBytes(lib.toPath())));
        assertTrue(NativesInit.initedTimeMills("app") >= before);

        // Without the third argument, an existing file is expected to stay as it is.
        Files.write(lib.toPath(), "mine".getBytes());
        NativesInit.extractNatives("native", "app");
        assertEquals("mine", new String(Files.readAllBytes(lib.toPath())));

        NativesInit.clearLibraryList();
        NativesInit.extractNatives("native", "other");
        // An empty list still leaves the os folder, just with nothing in it.
        assertEquals(0, new File(home.getRoot(), "other/linux").list().length);
    }

    @Test
    public void initedTimeIsMissingWithoutInitFile() {
        assertFalse(NativesInit.initFileExist());
        // Asking for the time must not create the init file.
        assertEquals(-1, NativesInit.initedTimeMills("app"));
        assertFalse(NativesInit.initFileExist());
        NativesInit.addLibraries("libtest.so");
        NativesInit.extractNatives("native", "app", false);
        assertEquals(-1, NativesInit.initedTimeMills("app"));
    }

    @Test
    public void tellsTheOperatingSystem() {
        String[] cases = {"Windows 10", "windows", "Mac OS X", "macosx", "Linux", "linux"};
        for (int i = 0; i < cases.length; i += 2) {
            System.setProperty("os.name", cases[i]);
            assertEquals(cases[i + 1], NativesInit.getOs(true));
        }
        System.setProperty("os.name", "SunOS");
        assertThrows(IllegalStateException.class, () -> NativesInit.getOs(true));
    }
}
