package com.lanvavo.util;

import java.lang.reflect.Field;

/** Reads fields that a class does not expose. */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /** Value of the field name declared by the class of target or one of its superclasses. */
    public static Object getField(Object target, String name) throws ReflectiveOperationException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(target.getClass().getName() + "." + name);
    }
}
