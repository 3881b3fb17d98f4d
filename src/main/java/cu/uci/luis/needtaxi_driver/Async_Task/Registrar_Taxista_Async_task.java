/*
 * Registers a new driver by posting password, email, name, surnames, phone and birth date from
 * params[0] through params[5], plus a fixed coordenadaActual value, as JSON. The raw reply is kept
 * in respuesta_servidor. Only the exact string "true" counts as success. onPostExecute reports
 * either outcome through Registrar_activity.mensaje_final with a success or failure message.
 * Exceptions are logged and treated as failure.
 */
package cu.uci.luis.needtaxi_driver.Async_Task;

import android.os.AsyncTask;
import android.util.Log;

import cu.uci.luis.needtaxi_driver.Datos_globales;
import cu.uci.luis.needtaxi_driver.Activitys.Registrar_activity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Registrar_Taxista_Async_task extends AsyncTask<String, Integer, Boolean> {


    String respuesta_servidor;
    Registrar_activity actividad_principal;
    public Registrar_Taxista_Async_task(Registrar_activity tarea_actividad_principal) {
        this.actividad_principal=tarea_actividad_principal;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(Datos_globales.Servidor_web_services + "/TaxiDriver/usuarios/modelo/registrarTaxista");

            request.setHeader("content-type", "application/json"); //setting the header of the JSon
            JSONObject dato = new JSONObject(); //creating the JSON


            // Index order matters: params[1] is the email and params[0] the password, the reverse
            // of the login tasks, which take the email first.
            dato.put("correo", params[1]);
            dato.put("contrasena",params[0]);
            dato.put("nombre",params[2]);
            dato.put("apellidos",params[3]);
            dato.put("telefono", params[4]);
            // fechaNac is sent exactly as the caller formatted it. No date parsing or validation
            // happens here.
            dato.put("fechaNac", params[5]);
            // The same literal coordinate string is sent for every registration, whatever the
            // device's location.
            dato.put("coordenadaActual", "195, 186");


            // No charset is given, so non-ASCII characters in names are encoded with
            // StringEntity's default encoding.
            StringEntity entity = new StringEntity(dato.toString());//adding the JSOn in order to be send
            request.setEntity(entity);

            HttpResponse resp = httpClient.execute(request);
            String respStr =   EntityUtils.toString(resp.getEntity());

            respuesta_servidor  = respStr;

            // Replies other than exactly "true", including JSON or whitespace-padded text, are
            // treated as a failed registration.
            if(respStr.equals("true"))
                return true;
            else
                return false;

        }catch(Exception e){

            // A caught exception is only logged. The user sees the generic failure message from
            // onPostExecute.
            Log.v("RegTaxista_Async_tas ",e.toString());
            return false;
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Boolean s) {



        // Both branches go through mensaje_final, so the activity controls how the result is
        // shown.
        if (s) {

            actividad_principal.mensaje_final("Usuario Registrado");

        } else {

            actividad_principal.mensaje_final("Error en datos, el suario no se pudo registrar");
        }

    }
}
