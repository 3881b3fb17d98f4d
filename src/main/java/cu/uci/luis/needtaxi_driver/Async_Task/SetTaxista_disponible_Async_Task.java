/*
 * Tells the server that the driver with id params[0] is available. It posts that id as JSON and
 * reads and discards the reply. The task always returns false, and onPostExecute does nothing, so
 * the caller gets no confirmation from this task. Failures in building or sending the request only
 * print stack traces.
 */
package cu.uci.luis.needtaxi_driver.Async_Task;

import android.os.AsyncTask;

import cu.uci.luis.needtaxi_driver.Datos_globales;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SetTaxista_disponible_Async_Task extends AsyncTask<String, Integer, Boolean> {


    @Override
    protected Boolean doInBackground(String... params) {

        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(Datos_globales.Servidor_web_services + "/TaxiDriver/usuarios/AppControl/controlApp/settaxistadisponible");

            request.setHeader("content-type", "application/json");
            JSONObject dato = new JSONObject();

            // The key is idtaxista without an underscore, matching the cancel and finish-ride
            // requests.
            dato.put("idtaxista", params[0]);


            StringEntity entity = new StringEntity(dato.toString());
            request.setEntity(entity);

            // Network and read errors are caught here, apart from JSON and encoding errors, and
            // only printed, so the task continues to its fixed return value.
            try {
                HttpResponse resp = httpClient.execute(request);
                EntityUtils.toString(resp.getEntity());

            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // The same result is returned on every path, whatever the server answered.
            return false;

        }catch(Exception e){
            e.printStackTrace();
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
