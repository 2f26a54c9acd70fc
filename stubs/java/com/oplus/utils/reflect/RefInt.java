// Stand-in for the device vendor's reflection helper com.oplus.utils.reflect.RefInt: reads an int
// field bound by RefClass.
package com.oplus.utils.reflect;

import java.lang.reflect.Field;

public class RefInt {

    private final Field field;

    RefInt(Field field) {
        this.field = field;
    }

    public int get(Object receiver) {
        try {
            return field.getInt(receiver);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
