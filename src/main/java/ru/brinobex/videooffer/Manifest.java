/*
 * Holds a single permission-name constant, C2D_MESSAGE, as a string.
 */
package ru.brinobex.videooffer;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.weltedor.indianacat.permission.C2D_MESSAGE";
	}
}
