/*
 * Ends a ride by posting client id, driver id, cost, final coordinate and description (params[0]
 * through params[4]) as JSON. EliminarTildes strips the serialized body down to ASCII before it is
 * sent. The task returns true only when the server replies with exactly "true". Any exception is
 * logged and returns false. No post-execute handling is defined, so the boolean is not acted on
 * here.
 */
package cu.uci.luis.needtaxi_driver.Async_Task;

import android.os.AsyncTask;
import android.util.Log;

import cu.uci.luis.needtaxi_driver.Datos_globales;

import java.text.Normalizer;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Finalizar_Carrera_Async_Task extends AsyncTask<String, Integer, Boolean> {


    @Override
    protected Boolean doInBackground(String... params) {

        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(Datos_globales.Servidor_web_services + "/TaxiDriver/usuarios/AppControl/controlApp/terminarCarrera");

            request.setHeader("content-type", "application/json");
            JSONObject dato = new JSONObject();

           dato.put("id_cliente", params[0]);
            dato.put("idtaxista", params[1]);
            dato.put("costo", params[2]);
            dato.put("coordenadaFinal", params[3]);
            dato.put("descripcion", params[4]);

            // Stripping runs on the finished JSON text, so every string value loses its accents.
            // For example, a description "Café" is sent as "Cafe".
            StringEntity entity = new StringEntity(EliminarTildes(dato.toString()));
            request.setEntity(entity);

            HttpResponse resp = httpClient.execute(request);
             String respStr = EntityUtils.toString(resp.getEntity());

            // Exact comparison: a reply such as "true\n" or "\"true\"" counts as failure.
            if(respStr.equals("true"))
                return true;
            else
                return false;

        }catch(Exception e){
            Log.v("Exc k.java",e.toString());
            return false;
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread just before doInBackground and writes a trace line at error level.
        Log.e("ERROR", "hasta aqui llega");
    }


    /**
     * Decomposes accented letters into a base letter plus combining marks, then deletes everything
     * outside ASCII. "ñ" becomes "n", while a character with no ASCII base, such as "€",
     * disappears entirely. Purely ASCII input comes back unchanged.
     */
    public static String EliminarTildes(String cadena) {
        // Descompone los caracteres acentuados y elimina todo lo que no sea ASCII
        String salida = Normalizer.normalize(cadena, Normalizer.Form.NFD);
        // \P{ASCII}+ matches each run of one or more characters outside the range 0–127, so each
        // run is removed in one replacement.
        Pattern patron = Pattern.compile("\\P{ASCII}+");
        salida = patron.matcher(salida).replaceAll("");
        return salida;
    }



}
