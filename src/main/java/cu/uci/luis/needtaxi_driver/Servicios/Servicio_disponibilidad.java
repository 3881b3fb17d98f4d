/*
 * Runs as a started Android service that asks the web server every five seconds whether a ride
 * request exists for this driver, sending the driver id and coordinates taken from the start
 * intent. When the reply holds a request, the timer task parses the client data into the shared
 * fields and calls iniciarActivity_ArrivoSolicitud, which stops the service and broadcasts that
 * data within the app. While no request arrives, every fifth poll broadcasts a session-check
 * action instead. onDestroy cancels the timer, so polling ends when the service stops.
 */
package cu.uci.luis.needtaxi_driver.Servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import cu.uci.luis.needtaxi_driver.Datos_globales;
import cu.uci.luis.needtaxi_driver.Activitys.Mapa_taxista_inicial;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Servicio_disponibilidad extends Service {

    boolean unicaRespuesta;
    public Context contexto = (new Mapa_taxista_inicial()).getBaseContext();
    /**
     * The polling task writes these fields and iniciarActivity_ArrivoSolicitud reads them; only
     * pago starts as an empty string, the rest start as null.
     */
    public String respStr, coordenadas, correo,celular_cliente,dir_cliente,referencia_cliente,nombre_cliente,id_cliente,id_taxista,pago = "",empresa;
    private LocationManager locManager;
    private LocationListener locListener;
    private Timer temporizador = new Timer();
    public final static String ACTION_SESION_CHECK = "SESION_CHECK";
    public final static String ACTION_LLEGO_CARRERA = "LLEGO_CARRERA";
    private static final long INTERVALO_ACTUALIZACION = 5000;
    /**
     * Counts polls that returned no request; it is reset to 0 each time it reaches 5.
     */
    public double cronometro = 0;

    public Servicio_disponibilidad() {
        try {
            unicaRespuesta = false;
        }catch (Exception e){e.printStackTrace();}
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT makes the system restart the service with this same intent if the
        // process is killed, so these extras are read again.
        coordenadas = intent.getStringExtra("coordenadas");
        correo = intent.getStringExtra("correo");
        id_taxista = intent.getStringExtra("id_taxista");
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The timer starts once per instance, so later startService calls only refresh the
            // extras read in onStartCommand.
            iniciarCronometro();
        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops all future ticks; a tick already running still finishes.
        temporizador.cancel();
    }

    private void iniciarCronometro(){
        TimerTask tarea = new TimerTask() {
            @Override
            public void run() {
                // Each tick uses a new client, which is always shut down below whether the request
                // succeeded or threw.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost request = new HttpPost(Datos_globales.Servidor_web_services + "/TaxiDriver2/v1/usuarios/AppControl/controlApp/existeSolicitud");
                request.setHeader("content-type", "application/json");
                JSONObject dato = new JSONObject();
                try {
                    dato.put("id_taxista", id_taxista);
                    dato.put("coordenadas", coordenadas);
                    StringEntity entity = new StringEntity(dato.toString());

                    request.setEntity(entity);
                    HttpResponse resp = httpclient.execute(request);
                    respStr = EntityUtils.toString(resp.getEntity());

                    Log.e("existeSolicitud", respStr);


                    // Only a reply containing the text "referencia" is treated as a ride request;
                    // any other reply counts as no request.
                    if(respStr.contains("referencia")){
                        // The reply is a quoted string with escaped quotes. For example,
                        // "{\"id\":\"7\"}" loses its backslashes to become "{"id":"7"}", and
                        // dropping the first and last characters leaves {"id":"7"}.
                        String jsonLimpio=respStr.replace("\\", "").substring(1,respStr.replace("\\", "").length()-1);
                        JSONObject datosSolicitud_OBJ = new JSONObject(jsonLimpio);
                        celular_cliente=datosSolicitud_OBJ.getString("telefono");
                        pago=datosSolicitud_OBJ.getString("pago");
                        nombre_cliente=datosSolicitud_OBJ.getString("nombre")+" "+datosSolicitud_OBJ.getString("apellidos");
                        String referencia=datosSolicitud_OBJ.getString("referencia");
                        empresa=datosSolicitud_OBJ.getString("empresa");
                        // A referencia of "Calle 1;casa azul" gives dir_cliente "Calle 1" and
                        // referencia_cliente "casa azul"; without a ';' the index 1 access throws
                        // and the catch below logs it.
                        String[]cadDat=referencia.split(";");
                        dir_cliente=cadDat[0];
                        referencia_cliente=cadDat[1];

                        id_cliente = datosSolicitud_OBJ.getString("id");
                    }

                } catch (Exception e) {
                    // Network, JSON and split errors are only logged, so the tick still shuts down
                    // the client and runs the check below.
                    Log.v("EROR Exception", e.toString());
                }
                httpclient.getConnectionManager().shutdown();

                // respStr is null until the first reply is read, and it keeps its value from one
                // tick to the next.
                if(respStr != null && respStr.contains("referencia")) {
                    iniciarActivity_ArrivoSolicitud();
                    // Cancels only this task so no further polls run; the Timer itself is
                    // cancelled in onDestroy.
                    this.cancel();
                }else{
                    cronometro++;
                    // Five empty polls at 5000 ms apart, about 25 seconds, trigger one
                    // SESION_CHECK broadcast.
                    if(cronometro==5){
                        cronometro=0;
                        Intent bcIntent = new Intent();
                        bcIntent.setAction(Servicio_disponibilidad.ACTION_SESION_CHECK);
                        sendBroadcast(bcIntent);
                    }
                }

            }
        };

        // empezar el temporizador inmediatamente con un intervalo de 5 segundos
        temporizador.scheduleAtFixedRate(tarea, 0, INTERVALO_ACTUALIZACION);
    }



    public void iniciarActivity_ArrivoSolicitud(){
        Intent intent_parar_servicio = new Intent(this, Servicio_disponibilidad.class);
        // Stopping its own class ends this service, but this method still runs to the end and
        // sends the broadcast.
        stopService(intent_parar_servicio);

        Intent bcIntent = new Intent();
        bcIntent.setAction(Servicio_disponibilidad.ACTION_LLEGO_CARRERA);
        // The package restriction limits delivery to receivers in this app; the SESION_CHECK
        // broadcast sets no package.
        bcIntent.setPackage(getPackageName());
        bcIntent.putExtra("nombre_client",nombre_cliente);
        bcIntent.putExtra("celular_cliente",celular_cliente);
        bcIntent.putExtra("dir_cliente",dir_cliente);
        bcIntent.putExtra("referencia_cliente",referencia_cliente);
        bcIntent.putExtra("id_cliente",id_cliente);
        bcIntent.putExtra("id_taxista", id_taxista);
        bcIntent.putExtra("empresa",empresa);
        bcIntent.putExtra("pago",pago);
        sendBroadcast(bcIntent);
    }


    //este metdo verifica si la cadena que nos devuelve el server es un error o no
    public Boolean Cadena_es_error(String cadena){
        // Returns true when the text holds "sqlstate" or parses as a JSON object with a "mensaje"
        // key, and false otherwise, including for null, where toLowerCase throws and the catch
        // handles it.
        Boolean booleano ;
        try {
            if(cadena_correcta(cadena)){
                booleano= true;
            }else{
                JSONObject Jobj = new JSONObject(cadena);
                // get throws a JSONException when "mensaje" is absent, which sends the result to
                // false.
                Jobj.get("mensaje").toString();
                booleano = true;
            }
        }catch (Exception e){
            booleano = false;
        }
        return booleano;

    }

    //veficamos si la cadena contiene el string sqlState
    public boolean cadena_correcta(String cadena){
        // Lower-casing makes the match ignore case, so "SQLSTATE[23000]" counts; a null argument
        // throws to the caller.
        String aux=cadena.toLowerCase();
        return aux.contains("sqlstate");
    }

}
