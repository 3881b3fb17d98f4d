/*
 * Holds the app's MAPS_RECEIVE permission name as a string constant inside a nested permission
 * class.
 */
package cu.uci.luis.needtaxi_driver;

/* Clases adicionales al manifiesto.
 * 
 * Solo hay una implementación, la clase permission, con el permiso de Google Maps*/
public final class Manifest {
        public static final class permission {
            public static final String MAPS_RECEIVE="cu.uci.luis.needtaxi_driver.permission.MAPS_RECEIVE";      
        }
}
