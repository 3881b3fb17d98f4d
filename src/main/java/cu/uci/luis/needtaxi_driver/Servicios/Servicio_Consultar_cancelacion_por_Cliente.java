package cu.uci.luis.needtaxi_driver.Servicios;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cu.uci.luis.needtaxi_driver.Activitys.Solicitud_NO_aprobada_activity;
import cu.uci.luis.needtaxi_driver.Datos_globales;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/* Servicio que continuamente verifica si el cliente canceló la carrera aceptada */
public class Servicio_Consultar_cancelacion_por_Cliente extends Service {

    public String id_cliente, id_taxista;
    private Timer temporizador = new Timer();
    private static final long INTERVALO_ACTUALIZACION = 5000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        id_cliente = intent.getStringExtra("id_cliente");
        id_taxista = intent.getStringExtra("id_taxista");
        iniciarCronometro();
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
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost request = new HttpPost(Datos_globales.Servidor_web_wervices + "/TaxiDriver/usuarios/AppControl/controlApp/clienteCanceloCarrera");
                request.setHeader("content-type", "application/json");
                JSONObject dato = new JSONObject();
                try {
                    dato.put("id_cliente", id_cliente);
                    dato.put("idtaxista", id_taxista);
                    request.setEntity(new StringEntity(dato.toString()));
                    HttpResponse resp = httpclient.execute(request);
                    if (EntityUtils.toString(resp.getEntity()).equals("true")) {
                        this.cancel();
                        avisar_cancelacion();
                    }
                } catch (Exception e) {
                    Log.v("cancelacion_por_Cliente", e.toString());
                }
            }
        };
        temporizador.scheduleAtFixedRate(tarea, 0, INTERVALO_ACTUALIZACION);
    }

    // El cliente canceló: ya no hace falta vigilar la llegada y se le avisa al taxista
    public void avisar_cancelacion(){
        stopService(new Intent(this, Servicio_consultar_llegada_de_taxista.class));
        stopSelf();
        Intent aviso = new Intent(this, Solicitud_NO_aprobada_activity.class);
        aviso.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(aviso);
    }
}
