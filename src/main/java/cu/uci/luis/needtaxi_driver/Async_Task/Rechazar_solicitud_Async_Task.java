/*
 * Tells the server that the driver rejects a client's ride request. It posts the driver id from
 * params[0] and the client id from params[1] as JSON. The task returns true only when the reply is
 * exactly "true", and onPostExecute takes no action on the result. Any exception prints a stack
 * trace and yields false.
 */
package cu.uci.luis.needtaxi_driver.Async_Task;

import android.os.AsyncTask;

import cu.uci.luis.needtaxi_driver.Datos_globales;
import cu.uci.luis.needtaxi_driver.Activitys.Login_Activiy;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Rechazar_solicitud_Async_Task extends AsyncTask<String, Integer, Boolean> {


    Login_Activiy actividad_principal;


    @Override
    protected Boolean doInBackground(String... params) {

        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(Datos_globales.Servidor_web_services + "/TaxiDriver/usuarios/AppControl/controlApp/rechasarSolicitud");

            request.setHeader("content-type", "application/json");
            JSONObject dato = new JSONObject();

            // The id order is driver first, then client, the reverse of the cancel and finish-ride
            // tasks, which take the client id at params[0].
            dato.put("id_taxista", params[0]);
            dato.put("id_cliente", params[1]);


            StringEntity entity = new StringEntity(dato.toString());
            request.setEntity(entity);
            HttpResponse resp = httpClient.execute(request);


            String respStr =   EntityUtils.toString(resp.getEntity());


            // Any body other than the exact string "true" is treated as a rejection failure.
            if(respStr.equals("true"))
                return true;
            else
                return false;

        }catch(Exception e){
            // A failure is only printed to the stack trace output. Nothing is shown to the user.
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
