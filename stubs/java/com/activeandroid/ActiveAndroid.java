// Stand-in for ActiveAndroid's entry class (library not served by any registry): opens the database and
// makes a table for every Model class of the app (found on the class path or in the APK's dex).
package com.activeandroid;

import android.content.Context;

import com.activeandroid.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class ActiveAndroid {
    private static final String TAG = "ActiveAndroid";

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        synchronized (Cache.class) {
            // ActiveAndroid's own initialize returns at once once it is initialized, whatever
            // context it gets; this stub starts over when the application context differs.
            if (Cache.isInitialized() && Cache.getContext() == context.getApplicationContext()) {
                return;
            }
            Cache.initialize(context);
            // Tables are made here, one CREATE TABLE IF NOT EXISTS per model found, where
            // ActiveAndroid makes them in its database helper's onCreate. Models listed in
            // AA_MODELS meta-data, which ActiveAndroid reads, are found here only by scanning.
            for (Class<? extends Model> type : findModels(context)) {
                Cache.ensureTable(type);
            }
        }
    }

    public static void dispose() {
        Cache.dispose();
    }

    // ---- finding the Model classes ----

    private static final byte[] MODEL_REF = "com/activeandroid/Model".getBytes(Charset.forName("UTF-8"));
    private static final byte[] TABLE_REF = "com/activeandroid/annotation/Table".getBytes(Charset.forName("UTF-8"));

    private static List<Class<? extends Model>> findModels(Context context) {
        ClassLoader loader = context.getClass().getClassLoader();
        List<String> names = new ArrayList<String>();
        for (File root : classRoots(context)) {
            scanDirectory(root, root.getPath().length() + 1, names);
        }
        if (names.isEmpty()) {
            scanDex(context, names);
        }
        List<Class<? extends Model>> models = new ArrayList<Class<? extends Model>>();
        for (String name : names) {
            try {
                Class<?> c = Class.forName(name, false, loader);
                if (c != Model.class && Model.class.isAssignableFrom(c)
                        && !Modifier.isAbstract(c.getModifiers())) {
                    models.add(c.asSubclass(Model.class));
                }
            } catch (Throwable e) {
                // not loadable here: not a model of this app
            }
        }
        return models;
    }

    private static Set<File> classRoots(Context context) {
        Set<File> roots = new LinkedHashSet<File>();
        addRoot(roots, context.getClass());
        addRoot(roots, Model.class);
        String classPath = System.getProperty("java.class.path", "");
        for (String entry : classPath.split(File.pathSeparator)) {
            File file = new File(entry);
            if (file.isDirectory()) {
                roots.add(file.getAbsoluteFile());
            } else if (file.isFile() && entry.endsWith(".jar")) {
                addManifestClassPath(roots, file);
            }
        }
        return roots;
    }

    private static void addRoot(Set<File> roots, Class<?> c) {
        try {
            URL location = c.getProtectionDomain().getCodeSource().getLocation();
            File file = new File(location.toURI());
            if (file.isDirectory()) {
                roots.add(file.getAbsoluteFile());
            }
        } catch (Exception e) {
            // no code source (for instance inside an APK)
        }
    }

    /** A test runner may start the JVM with a manifest-only jar whose Class-Path holds the real entries. */
    private static void addManifestClassPath(Set<File> roots, File jar) {
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(jar);
            Manifest manifest = jarFile.getManifest();
            String classPath = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
            if (classPath == null) {
                return;
            }
            for (String entry : classPath.trim().split("\\s+")) {
                try {
                    File file = new File(new URL(jar.toURI().toURL(), entry).toURI());
                    if (file.isDirectory()) {
                        roots.add(file.getAbsoluteFile());
                    }
                } catch (Exception e) {
                    // not a local directory
                }
            }
        } catch (IOException e) {
            // not a readable jar
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private static void scanDirectory(File dir, int prefix, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String fileName = file.getName();
            if (file.isDirectory()) {
                scanDirectory(file, prefix, names);
            } else if (fileName.endsWith(".class") && mentionsModel(file)) {
                String path = file.getPath();
                names.add(path.substring(prefix, path.length() - 6).replace(File.separatorChar, '.'));
            }
        }
    }

    private static boolean mentionsModel(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // A class file is kept only if its bytes name Model or Table. A model that extends
            // another app model and has no @Table never names either, so it gets no table here,
            // whereas ActiveAndroid checks every class by assignability.
            return contains(bytes, MODEL_REF) || contains(bytes, TABLE_REF);
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private static boolean contains(byte[] bytes, byte[] part) {
        outer:
        for (int i = 0, last = bytes.length - part.length; i <= last; i++) {
            for (int j = 0; j < part.length; j++) {
                if (bytes[i + j] != part[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static void scanDex(Context context, List<String> names) {
        try {
            dalvik.system.DexFile dex = new dalvik.system.DexFile(context.getPackageCodePath());
            for (Enumeration<String> entries = dex.entries(); entries.hasMoreElements();) {
                String name = entries.nextElement();
                if (!name.startsWith("android.") && !name.startsWith("java.")) {
                    names.add(name);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Couldn't read the app's classes", e);
        }
    }
}
