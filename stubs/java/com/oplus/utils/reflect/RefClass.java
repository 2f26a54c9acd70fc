// Stand-in for the device vendor's reflection helper com.oplus.utils.reflect.RefClass: binds each
// static RefObject/RefInt field of a holder class to the field of the same name in the target class.
// Fields the target lacks, or a target missing from this device, stay unbound (null).
package com.oplus.utils.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class RefClass {

    public static void load(Class<?> holder, String targetClassName) {
        try {
            load(holder, Class.forName(targetClassName));
        } catch (ClassNotFoundException e) {
            // Not on this device: the holder's fields stay null.
        }
    }

    public static void load(Class<?> holder, Class<?> target) {
        for (Field holderField : holder.getDeclaredFields()) {
            if (!Modifier.isStatic(holderField.getModifiers())) {
                continue;
            }
            Class<?> type = holderField.getType();
            if (type != RefObject.class && type != RefInt.class) {
                continue;
            }
            Field targetField;
            try {
                targetField = target.getDeclaredField(holderField.getName());
            } catch (NoSuchFieldException e) {
                continue;
            }
            targetField.setAccessible(true);
            try {
                holderField.setAccessible(true);
                holderField.set(null, type == RefInt.class ? new RefInt(targetField) : new RefObject<>(targetField));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
