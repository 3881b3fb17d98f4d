/*
 * Polls the server's "taxistaLlego" route with the ride ids plus the driver's last GPS fix. When
 * the answer is "true", it broadcasts ACTION_LLEGO_TAXISTA, which Mapa_taxista_inicial shows as
 * the arrival message, and then stops itself.
 */
package cu.uci.luis.needtaxi_driver.Servicios;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;

/* Servicio que continuamente vigila si el taxista ya llegó al punto de recogida:
 * envía su posición con la carrera y el servidor responde si está a menos de 100 m */
public class Servicio_consultar_llegada_de_taxista extends Servicio_consulta_carrera {

    public final static String ACTION_LLEGO_TAXISTA = "LLEGO_TAXISTA";

    public Servicio_consultar_llegada_de_taxista() {
        super("taxistaLlego");
    }

    @Override
    protected JSONObject dato() throws JSONException {
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location posicion = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // With no GPS fix yet, returning null makes the base class skip this tick.
        if (posicion == null)
            return null;
        return super.dato().put("coordenadas", posicion.getLatitude() + "," + posicion.getLongitude());
    }

    @Override
    protected void respuesta_afirmativa() {
        Intent bcIntent = new Intent(ACTION_LLEGO_TAXISTA);
        // Restricting the broadcast to this app's package means only the app's own receivers get
        // it.
        bcIntent.setPackage(getPackageName());
        sendBroadcast(bcIntent);
        stopSelf();
    }
}
