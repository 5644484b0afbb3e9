package com.ixmevia.sdk.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the public no-argument method PermissionGen calls when every permission of the request is granted. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionSuccess {
    /**
     * Only the first match found is called; other methods with the same code are skipped.
     */
    int requestCode();
}
