package cu.uci.luis.needtaxi_driver.Async_Task;

import android.os.AsyncTask;
import android.util.Log;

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
    public Recuperar_correo_Async_Task(Recuperar_pass_activity tarea_activyty_principal) {
        this.actividad_principal=tarea_activyty_principal;
    }


    @Override
    protected Boolean doInBackground(String... params) {

        try{

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost("http://203.0.113.10/TaxiDriver/usuarios/usuarios/recuperarConstrasena");

            request.setHeader("content-type", "application/json"); //setting the header of the JSon
            JSONObject dato = new JSONObject(); //creating the JSON

            dato.put("correo", params[0]);


            StringEntity entity = new StringEntity(dato.toString());//adding the JSOn in order to be send
            request.setEntity(entity);

            HttpResponse resp = httpClient.execute(request);
            String respStr =   EntityUtils.toString(resp.getEntity());
            respuesta_servidor  = respStr;

            Log.v("REQUEST recuperar correo", respuesta_servidor);

            if(respStr.equals("true"))
                return true;
            else
                return false;

        }catch(Exception e){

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

    }





}
