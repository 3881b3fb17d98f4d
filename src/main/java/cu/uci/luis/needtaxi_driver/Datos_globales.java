/*
 * Provides the web-services server address: the servidor_web system property if set, otherwise a
 * default.
 */
package cu.uci.luis.needtaxi_driver;

public final class Datos_globales {
	
	/* Web Services */
	// Dirección del servidor de los servicios web (la propiedad "servidor_web" la cambia)
	public static final String Servidor_web_services = System.getProperty("servidor_web", "https://203.0.113.10");
}
