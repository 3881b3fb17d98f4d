package cu.uci.luis.needtaxi_driver.Servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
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
import org.json.JSONObject;

/* Servicio que continuamente vigila si el taxista ya llegó al punto de recogida:
 * envía su posición con la carrera y el servidor responde si está a menos de 100 m */
public class Servicio_consultar_llegada_de_taxista extends Service {

    public final static String ACTION_LLEGO_TAXISTA = "LLEGO_TAXISTA";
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
                LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Location posicion = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (posicion == null)
                    return;
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost request = new HttpPost(Datos_globales.Servidor_web_wervices + "/TaxiDriver/usuarios/AppControl/controlApp/taxistaLlego");
                request.setHeader("content-type", "application/json");
                JSONObject dato = new JSONObject();
                try {
                    dato.put("id_cliente", id_cliente);
                    dato.put("idtaxista", id_taxista);
                    dato.put("coordenadas", posicion.getLatitude() + "," + posicion.getLongitude());
                    request.setEntity(new StringEntity(dato.toString()));
                    HttpResponse resp = httpclient.execute(request);
                    if (EntityUtils.toString(resp.getEntity()).equals("true")) {
                        this.cancel();
                        Intent bcIntent = new Intent(ACTION_LLEGO_TAXISTA);
                        bcIntent.setPackage(getPackageName());
                        sendBroadcast(bcIntent);
                        stopSelf();
                    }
                } catch (Exception e) {
                    Log.v("llegada_de_taxista", e.toString());
                }
            }
        };
        temporizador.scheduleAtFixedRate(tarea, 0, INTERVALO_ACTUALIZACION);
    }
}
