// Stand-in for the media engine's CalledByNative marker (WebRTC API under com.oplus.ortc): marks
// members the native side calls. No native side runs here.
package com.oplus.ortc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface CalledByNative {
    String value() default "";
}
