/*
 * Holds permission names as string constants in a nested permission class.
 */
package com.lormevio.funds;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.gjj.shebao.permission.MIPUSH_RECEIVE";
        public static final String shebao = "getui.permission.GetuiService.com.gjj.shebao";
    }
}
