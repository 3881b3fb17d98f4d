/*
 * Tells the server that the driver cancels a ride. It posts the client id from params[0] and the
 * driver id from params[1] as JSON. The reply body is read and discarded. The task always returns
 * false, and onPostExecute does nothing, so callers learn nothing about the outcome from this
 * task.
 */
package cu.uci.luis.needtaxi_driver.Async_Task;

import android.os.AsyncTask;
import android.util.Log;

import cu.uci.luis.needtaxi_driver.Datos_globales;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Cancelar_carrera_por_taxista_Async_Task extends AsyncTask<String, Integer, Boolean> {



    @Override
    protected Boolean doInBackground(String... params) {

        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(Datos_globales.Servidor_web_services + "/TaxiDriver/usuarios/AppControl/controlApp/taxistaCancelaCarrera");

            request.setHeader("content-type", "application/json");
            JSONObject dato = new JSONObject();

            dato.put("id_cliente", params[0]);
            // The driver id key is spelled idtaxista, without an underscore, as in the finish-ride
            // and availability requests.
            dato.put("idtaxista", params[1]);


            StringEntity entity = new StringEntity(dato.toString());
            request.setEntity(entity);

            // The inner try keeps a network or read failure under its own log tag. JSON-building
            // and entity-encoding failures fall to the outer handler.
            try {
                HttpResponse resp = httpClient.execute(request);
                // The body is consumed only so the response entity is fully read. Its value is
                // never inspected.
                EntityUtils.toString(resp.getEntity());

            }catch (Exception e)
            {
                Log.v("Excsk.java",e.toString());
            }

            // Reached whether or not the request succeeded, so the result does not reflect the
            // server's answer.
            return false;

        }catch(Exception e){
            Log.v("E java",e.toString());
            return false;
             }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Boolean s) {



    }
}
