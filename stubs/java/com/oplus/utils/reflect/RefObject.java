// Stand-in for the device vendor's reflection helper com.oplus.utils.reflect.RefObject: reads an
// object field bound by RefClass.
package com.oplus.utils.reflect;

import java.lang.reflect.Field;

public class RefObject<T> {

    private final Field field;

    RefObject(Field field) {
        this.field = field;
    }

    @SuppressWarnings("unchecked")
    public T get(Object receiver) {
        try {
            return (T) field.get(receiver);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
