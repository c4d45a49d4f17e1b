/*
 * Holds the C2D_MESSAGE permission name string for the base package.
 */
package digital.dispatch.mobilebookerv2.base;

public final class Manifest {
	
    public static final class permission {
        public static final String C2D_MESSAGE = "digital.dispatch.mobilebookerv2.base.permission.C2D_MESSAGE";
    }
}
