/*
 * Re-fetches the logged-in driver's data by posting the email, password, current month and current
 * day as JSON to the login endpoint on a background thread. The task must be executed with
 * params[0] as the email and params[1] as the password. doInBackground stores the raw reply in
 * respuesta, which onPostExecute reads on the UI thread. The reply reaches
 * perfil_taxista_activity.cargarDatos only when it is a JSON object carrying id_taxista. Otherwise
 * two toasts are shown and the activity's data stays as it was.
 */
package cu.uci.luis.needtaxi_driver.Async_Task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import cu.uci.luis.needtaxi_driver.Datos_globales;
import cu.uci.luis.needtaxi_driver.Activitys.perfil_taxista_activity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ActualizarDatosTaxistaPerfil extends AsyncTask<String, Integer, Boolean> {



    perfil_taxista_activity actividad_principal;
    ProgressDialog dialogo;

    String respuesta;
    public ActualizarDatosTaxistaPerfil(perfil_taxista_activity tarea_actividad_principal)
    {
        this.actividad_principal=tarea_actividad_principal;
    }


    @Override
    protected Boolean doInBackground(String... params) {

        try{
            // Both stamps come from the device clock in its default time zone: mes is "yyyy-MM"
            // and hoy is "yyyy-MM-dd", for example "2024-03" and "2024-03-05".
            final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM");
            final String mes = sdf1.format(new Date());
            final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            final String hoy = sdf2.format(new Date());

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(Datos_globales.Servidor_web_services + "/TaxiDriver/modelo/usuarios/loguearTaxista");

            request.setHeader("content-type", "application/json");
            JSONObject dato = new JSONObject();

            dato.put("correo", params[0]);
            dato.put("contrasena", params[1]);
            dato.put("mes", mes);
            dato.put("hoy", hoy);


            // The JSON text is encoded as UTF-8 explicitly, so accented characters in the email or
            // password reach the server as multi-byte UTF-8.
            StringEntity entity = new StringEntity(dato.toString(),"UTF-8");
            request.setEntity(entity);
            HttpResponse resp = httpClient.execute(request);


            String respStr =   EntityUtils.toString(resp.getEntity());
            // The body has already been read into respStr, so shutting the connection manager down
            // here cannot cut the reply short.
            httpClient.getConnectionManager().shutdown();
            respuesta=respStr;

            // Success needs two checks: the body is not the literal "false", and Cadena_es_error
            // finds an id_taxista key in it.
            if(respStr.equals("false") || Cadena_es_error(respuesta))
                return false;
            else
                return true;

        }catch(Exception e){
            // Every exception lands here and becomes false, including an out-of-range params index
            // and a network failure, so the user sees the connection toasts.
            return false;
        }
    }



    /**
     * Returns true when the string does not parse as a JSON object or has no id_taxista key,
     * because JSONObject.get throws for a missing key. Returns false only when both the parse and
     * the lookup succeed.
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
    }

    @Override
    protected void onPostExecute(Boolean s) {
        if (s) {

            // The activity gets the whole raw JSON string and does its own parsing.
            actividad_principal.cargarDatos(respuesta);

        } else {


            Toast.makeText(actividad_principal, "No se pudo actualizar sus datos. Error de Conexión", Toast.LENGTH_SHORT).show();
            Toast.makeText(actividad_principal, "Por favor revise su conexión de datos", Toast.LENGTH_SHORT).show();
        }
    }





}
