package ui.compat;

import java.lang.reflect.Method;

import util.Logger;

/**
 * Reflective calls of platform methods that may be missing.
 */
public final class CompatUtils {
    /**
     * Calls cls's method name on target (null for a static method); null when it can't.
     */
    public static Object invokeMethod(Object target, String name, Class[] types, Object[] args, Class cls) {
        try {
            Method method = cls.getMethod(name, types);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Logger.error("CompatUtils", "invokeMethod " + name + " failed: " + e.getClass());
            return null;
        }
    }
}
