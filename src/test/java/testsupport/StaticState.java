/*
 * On the first reset, records each non-final static field of every class compiled under
 * target/classes; each reset then writes those first values back. A collection, map or JSONArray
 * recorded this way is the very object the field first held, so it is emptied in place before
 * being set again. Any other value is set back as it was recorded.
 */
package testsupport;

import org.json.JSONArray;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The plug-in keeps its state in statics, which outlive a test in Robolectric's sandbox: reset()
 * puts every static of the project's classes back as it was before the first test, emptied.
 */
public final class StaticState {
    private static Map<Field, Object> initial = null;

    public static void reset() throws Exception {
        if (initial == null) {
            initial = new HashMap<>();
            // The path is relative to the working directory, so tests must run from the project
            // root.
            snapshot(new File("target/classes"), "");
        }
        for (Map.Entry<Field, Object> entry : initial.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (value instanceof JSONArray) {
                // org.json's JSONArray has no clear, so elements are removed from the front until
                // none are left.
                while (((JSONArray) value).length() > 0) {
                    ((JSONArray) value).remove(0);
                }
            }
            // Setting back also undoes a field a test replaced outright; for example, a singleton
            // instance created later returns to null.
            entry.getKey().set(null, value);
        }
    }

    private static void snapshot(File dir, String pkg) throws Exception {
        for (File file : dir.listFiles()) {
            String name = pkg + file.getName();
            if (file.isDirectory()) {
                snapshot(file, name + ".");
            } else if (name.endsWith(".class")) {
                // Removing ".class" (six characters) from the dotted path gives the binary name.
                // Passing true runs the class's static initializer before it is read.
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), true, StaticState.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    // Finals are skipped because Field.set throws on a static final field.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        initial.put(field, field.get(null));
                    }
                }
            }
        }
    }
}
