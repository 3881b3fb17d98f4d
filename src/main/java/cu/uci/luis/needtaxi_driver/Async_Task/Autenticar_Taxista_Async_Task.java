/*
 * Logs a driver in. onPreExecute shows a progress dialog. doInBackground posts email, password,
 * month and day as JSON to the login endpoint and keeps the password and raw reply in fields.
 * onPostExecute runs on the UI thread and, on success, passes the reply, the dialog and the
 * password to Login_Activiy, saves the activity's data and finishes it. On failure it shows a
 * toast and dismisses the dialog itself. On success the dialog is handed over undismissed, so the
 * activity decides when to close it.
 */
package cu.uci.luis.needtaxi_driver.Async_Task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cu.uci.luis.needtaxi_driver.Datos_globales;
import cu.uci.luis.needtaxi_driver.Activitys.Login_Activiy;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Autenticar_Taxista_Async_Task extends AsyncTask<String, Integer, Boolean> {



    Login_Activiy actividad_principal;
    ProgressDialog dialogo;

    String respuesta,password;
    public Autenticar_Taxista_Async_Task(Login_Activiy tarea_actividad_principal)
    {
        this.actividad_principal=tarea_actividad_principal;
    }


    @Override
    protected Boolean doInBackground(String... params) {

        try{
            final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM");
            final String mes = sdf1.format(new Date());
            final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            final String hoy = sdf2.format(new Date());

            HttpClient httpClient = new DefaultHttpClient();
            // Login requests go to this endpoint path, which differs from the one used by the
            // profile refresh task.
            HttpPost request = new HttpPost(Datos_globales.Servidor_web_services + "/TaxiDriver/usuarios/usuarios/loguearTaxista");

            request.setHeader("content-type", "application/json");
            // Kept in a field because only doInBackground sees params, and onPostExecute must
            // forward the password to the activity.
            password = params[1];
            JSONObject dato = new JSONObject();

            dato.put("correo", params[0]);
            dato.put("contrasena", params[1]);
            dato.put("mes", mes);
            dato.put("hoy", hoy);


            // No charset is passed here, so the entity uses StringEntity's default encoding rather
            // than the explicit UTF-8 of the profile refresh task.
            StringEntity entity = new StringEntity(dato.toString());
            request.setEntity(entity);
            HttpResponse resp = httpClient.execute(request);


            String respStr =   EntityUtils.toString(resp.getEntity());
            httpClient.getConnectionManager().shutdown();
            respuesta=respStr;

            // The same two-part check as the profile refresh: reject the literal "false", then
            // reject any reply without id_taxista.
            if(respStr.equals("false") || Cadena_es_error(respuesta))
                return false;
            else
                return true;

            }catch(Exception e){
                return false;
                }
            }

    /**
     * True for any string that is not a JSON object containing id_taxista. False only when that
     * key is present.
     */
    public  Boolean Cadena_es_error(String cadena)
    {
        try{
            JSONObject jsonobjet = new JSONObject( cadena);

            jsonobjet.get("id_taxista").toString();//con esto se captura el ID
            return false;
        }
        catch (Exception e)
        {
            return true;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built on the UI thread before doInBackground starts, so the dialog field is set by the
        // time onPostExecute uses or dismisses it.
        dialogo = new ProgressDialog(actividad_principal);
        dialogo.setTitle("Comprobando Credenciales ...");
        dialogo.setMessage("Favor espere...");
        dialogo.setCancelable(true);
        dialogo.show();
    }

    @Override
    protected void onPostExecute(Boolean s) {
        if (s) {

            Toast.makeText(actividad_principal, "Bienvenido", Toast.LENGTH_SHORT).show();

            // The order matters. The profile hand-off happens first, then the save, then finish().
            actividad_principal.autenticado_go_a_Perfil(respuesta,dialogo,password);


            // A failed save is only logged, and the activity is still finished, so login succeeds
            // even when the data was not stored.
            try {
                actividad_principal.Guardar_datos_actividad();
            } catch (IOException e) {
             Log.v("Autenticar_Taxista_Task",e.toString());
            }
            // Closing the login screen after the hand-off keeps the user from returning to it with
            // the back button.
            actividad_principal.finish();

        } else {


            Toast.makeText(actividad_principal, "Usuario/Contraseña Incorrectos", Toast.LENGTH_SHORT).show();
            // On failure the dialog is dismissed here, because the activity never received it.
            dialogo.dismiss();
        }
    }



  }
