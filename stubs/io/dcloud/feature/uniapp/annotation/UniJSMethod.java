// Stand-in for the uni-app runtime (not served here): marks a module method that JavaScript may call.
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    /**
     * false: the runtime calls the method synchronously and hands its return value to JavaScript.
     */
    boolean uiThread() default true;
}
