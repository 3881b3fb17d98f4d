/*
 * Shared polling for a running ride. onStartCommand stores id_cliente and id_taxista from the
 * Intent and schedules a timer task that runs at once and then every 5 seconds. Each tick asks
 * dato() for the body and POSTs it as JSON to a route under Datos_globales.Servidor_web_services.
 * If the reply body is exactly "true", the task cancels itself and calls respuesta_afirmativa on
 * the timer thread. Subclasses choose the route, may add fields in dato(), and decide what an
 * affirmative answer does; onDestroy cancels the timer.
 */
package cu.uci.luis.needtaxi_driver.Servicios;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cu.uci.luis.needtaxi_driver.Datos_globales;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/* Lo común a los servicios que vigilan la carrera aceptada: cada 5 segundos le preguntan al
 * servidor por la carrera hasta que responde "true" */
public abstract class Servicio_consulta_carrera extends Service {

    /**
     * Filled by onStartCommand before the first tick, because dato() reads them.
     */
    public String id_cliente, id_taxista;
    private final String ruta;
    private Timer temporizador = new Timer();
    private static final long INTERVALO_ACTUALIZACION = 5000;

    protected Servicio_consulta_carrera(String ruta) {
        this.ruta = ruta;
    }

    // Lo que se le envía al servidor; null si aún no se le puede preguntar
    protected JSONObject dato() throws JSONException {
        // The server field names are used as they stand: "id_cliente" and "idtaxista".
        return new JSONObject().put("id_cliente", id_cliente).put("idtaxista", id_taxista);
    }

    protected abstract void respuesta_afirmativa();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        id_cliente = intent.getStringExtra("id_cliente");
        id_taxista = intent.getStringExtra("id_taxista");
        iniciarCronometro();
        // If the process is killed, the same Intent is delivered again, so the ids are restored
        // before polling resumes.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        temporizador.cancel();
    }

    private void iniciarCronometro(){
        TimerTask tarea = new TimerTask() {
            @Override
            public void run() {
                try {
                    JSONObject dato = dato();
                    // A null body skips this tick without sending a request; the next tick tries
                    // again.
                    if (dato == null)
                        return;
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost request = new HttpPost(Datos_globales.Servidor_web_services + "/TaxiDriver/usuarios/AppControl/controlApp/" + ruta);
                    request.setHeader("content-type", "application/json");
                    request.setEntity(new StringEntity(dato.toString()));
                    HttpResponse resp = httpclient.execute(request);
                    String respuesta = EntityUtils.toString(resp.getEntity());
                    httpclient.getConnectionManager().shutdown();
                    // Any other reply, including "false" or an error page, keeps polling. Network
                    // and JSON errors are only logged, with the route as the tag.
                    if (respuesta.equals("true")) {
                        // This cancels only the task; the timer itself is cancelled in onDestroy
                        // once respuesta_afirmativa stops the service.
                        this.cancel();
                        respuesta_afirmativa();
                    }
                } catch (Exception e) {
                    Log.v(ruta, e.toString());
                }
            }
        };
        temporizador.scheduleAtFixedRate(tarea, 0, INTERVALO_ACTUALIZACION);
    }
}
