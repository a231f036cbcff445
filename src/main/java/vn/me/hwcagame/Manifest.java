/*
 * Exposes one custom permission name as a constant string for lookup.
 */
package vn.me.hwcagame;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "vn.holywar.thanhchien.permission.C2D_MESSAGE";
    }
}
