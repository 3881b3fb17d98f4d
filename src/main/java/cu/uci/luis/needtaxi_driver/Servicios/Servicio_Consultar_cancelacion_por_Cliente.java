/*
 * Polls the server's "clienteCanceloCarrera" route through Servicio_consulta_carrera. When the
 * answer is "true", it stops watching the ride and opens Solicitud_NO_aprobada_activity.
 */
package cu.uci.luis.needtaxi_driver.Servicios;

import android.content.Intent;

import cu.uci.luis.needtaxi_driver.Activitys.Solicitud_NO_aprobada_activity;

/* Servicio que continuamente verifica si el cliente canceló la carrera aceptada */
public class Servicio_Consultar_cancelacion_por_Cliente extends Servicio_consulta_carrera {

    public Servicio_Consultar_cancelacion_por_Cliente() {
        super("clienteCanceloCarrera");
    }

    // El cliente canceló: ya no hace falta vigilar la llegada y se le avisa al taxista
    @Override
    protected void respuesta_afirmativa() {
        stopService(new Intent(this, Servicio_consultar_llegada_de_taxista.class));
        stopSelf();
        Intent aviso = new Intent(this, Solicitud_NO_aprobada_activity.class);
        // This flag is required because the activity is started from a service rather than from an
        // activity context.
        aviso.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(aviso);
    }
}
