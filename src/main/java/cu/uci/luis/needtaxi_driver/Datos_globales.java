package cu.uci.luis.needtaxi_driver;

public final class Datos_globales {
	
	/* Web Services */
	// Dirección del servidor de los servicios web
	public static final String Servidor_web_wervices = "http://203.0.113.10";
}
