/*
 * Exposes the app's custom Baidu push permission name as a compile-time string constant.
 */
package com.dorteno.sgdlz.baidu;

public final class Manifest {
    public static final class permission {
        public static final String baidu = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.dorteno.sgdlz.baidu";
    }
}
