/*
 * Holds two custom permission names as string constants in a nested permission class.
 */
package cn.com.quarelor.spbook;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "cn.com.quarelor.gctx.permission.MIPUSH_RECEIVE";
        public static final String gctx = "getui.permission.GetuiService.cn.com.quarelor.gctx";
    }
}
