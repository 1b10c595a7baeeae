/*
 * Holds one custom permission name as a string constant.
 */
package bririza.androidcameraapi2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "bririza.androidcameraapi2.permission.C2D_MESSAGE";
    }
}
