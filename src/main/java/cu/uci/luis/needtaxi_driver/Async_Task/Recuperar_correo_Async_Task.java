/*
 * Asks the server to email a driver's password to the address in params[0]. The reply is kept in
 * respuesta_servidor and logged. Only an exact "true" counts as success. On success onPostExecute
 * shows a long toast and finishes Recuperar_pass_activity. Otherwise it shows one toast covering
 * both an unknown email and a network failure, since both end as false.
 */
package cu.uci.luis.needtaxi_driver.Async_Task;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cu.uci.luis.needtaxi_driver.Datos_globales;
import cu.uci.luis.needtaxi_driver.Activitys.Recuperar_pass_activity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Recuperar_correo_Async_Task extends AsyncTask<String, Integer, Boolean> {

    String correo;
    String respuesta_servidor;
    Recuperar_pass_activity actividad_principal;
    public Recuperar_correo_Async_Task(Recuperar_pass_activity tarea_actividad_principal) {
        this.actividad_principal=tarea_actividad_principal;
    }


    @Override
    protected Boolean doInBackground(String... params) {

        try{

            HttpClient httpClient = new DefaultHttpClient();
            // This request goes to the password-recovery endpoint under the usuarios/usuarios
            // path, posting only the email.
            HttpPost request = new HttpPost(Datos_globales.Servidor_web_services + "/TaxiDriver/usuarios/usuarios/recuperarConstrasena");

            request.setHeader("content-type", "application/json"); //setting the header of the JSon
            JSONObject dato = new JSONObject(); //creating the JSON

            dato.put("correo", params[0]);


            StringEntity entity = new StringEntity(dato.toString());//adding the JSOn in order to be send
            request.setEntity(entity);

            HttpResponse resp = httpClient.execute(request);
            String respStr =   EntityUtils.toString(resp.getEntity());
            // Stored so the raw server text is available after doInBackground returns, including
            // when it is not "true".
            respuesta_servidor  = respStr;

            // Logs whatever the server sent, which shows which non-"true" replies caused a
            // failure.
            Log.v("REQUEST recuperar correo", respuesta_servidor);

            if(respStr.equals("true"))
                return true;
            else
                return false;

        }catch(Exception e){

            // Exceptions are logged with their message and turned into false, so onPostExecute
            // shows the same toast as an unregistered email.
            Log.v("Exception by jdoe-client/Registrar_Usuario_Async_Task.java",e.toString());
            return false;
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Boolean s) {
        if (s) {
            Toast.makeText(actividad_principal, "Le hemos enviado su contraseña al correo", Toast.LENGTH_LONG).show();
            // The screen closes only on success. After a failure the user stays on it and can
            // correct the address and try again.
            actividad_principal.finish();
        } else {
            // The message names both causes because the boolean cannot tell a rejected email from
            // a connection problem.
            Toast.makeText(actividad_principal, "El correo no está registrado o no hay conexión", Toast.LENGTH_SHORT).show();
        }
    }





}
