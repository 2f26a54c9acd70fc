// Stand-in for the device vendor's compat SDK marker annotation
// com.oplus.compatsdk.annotation.OplusCompatibleMethod.
package com.oplus.compatsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OplusCompatibleMethod {
}
