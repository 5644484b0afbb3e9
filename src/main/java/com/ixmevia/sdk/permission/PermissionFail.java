package com.ixmevia.sdk.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the public no-argument method PermissionGen calls when a permission of the request is denied. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionFail {
    /**
     * This must equal the code given to addRequestCode, or the method is never called.
     */
    int requestCode();
}
