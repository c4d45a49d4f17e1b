/*
 * Holds this app package's C2D_MESSAGE permission name as a string constant.
 */
package digital.dispatch.mobilebooker.IndependentTaxiLA;

public final class Manifest {
	 public static final class permission {
		public static final String C2D_MESSAGE = "digital.dispatch.mobilebooker.IndependentTaxiLA.permission.C2D_MESSAGE";
	 }
}
