/*
 * Exposes one app-defined permission name as a string constant, nested in a holder class named
 * permission.
 */
package crypto.cc.atc;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "crypto.cc.atc.permission.C2D_MESSAGE";
    }
}
