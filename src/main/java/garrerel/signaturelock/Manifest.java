/*
 * Declares the app's own C2D_MESSAGE permission name as a constant.
 */
package garrerel.signaturelock;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "garrerel.signaturelock.permission.C2D_MESSAGE";
    }
}
