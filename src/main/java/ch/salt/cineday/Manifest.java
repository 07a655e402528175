/*
 * Holds the permission string for receiving map tiles, so code can refer to a field instead of
 * repeating the literal.
 */
package ch.salt.cineday;

/** Wrapper class for the application manifest. Permits writing
 * static APIs that are somewhat safer to use (the worst that will
 * happen is that the code won't compile) than manually writing
 * string IDs everywhere in your code.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission required to receive map tiles.
         */
        public static final String MAPS_RECEIVE="ch.salt.cineday.permission.MAPS_RECEIVE";
    }
}
