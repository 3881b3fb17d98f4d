/*
 * Checks, while the registration form is being filled in, whether an email is already registered.
 * The constructor loads two drawables from the activity's resources. doInBackground posts the
 * email and returns false when the reply contains "false" (the email is free), true for any other
 * reply (the email is taken) and null when an exception occurs. onPostExecute first discards a
 * result for an email no longer in the field. It then shows a connection toast for null, or sets
 * correo_existe on the activity and shows a toast saying whether the email is free.
 */
package cu.uci.luis.needtaxi_driver.Async_Task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import cu.uci.luis.needtaxi_driver.Datos_globales;
import cu.uci.luis.needtaxi_driver.Activitys.Registrar_activity;
import cu.uci.luis.needtaxi_driver.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Registrar_Taxista_verificar_correo_Async_task extends AsyncTask<String, Integer, Boolean> {


    String respuesta_servidor, correo_consultado;
    Registrar_activity actividad_principal;
    Context context;
    /**
     * Both drawables are final, so they are loaded once in the constructor.
     */
    final Drawable d_Ok;
    final Drawable d_Cancel;

    public Registrar_Taxista_verificar_correo_Async_task(Registrar_activity actividad_padre) {
        this.actividad_principal=actividad_padre;
        // The activity doubles as the Context used for resource lookups in the constructor and in
        // onPostExecute.
        context = actividad_principal;
        d_Ok = context.getResources().getDrawable(R.drawable.dw_driver_simbolo_ok);
        d_Cancel = context.getResources().getDrawable(R.drawable.dw_driver_simbolo_incorrecto);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try{


            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(Datos_globales.Servidor_web_services + "/TaxiDriver/usuarios/usuarios/existeCliente");

            request.setHeader("content-type", "application/json"); //setting the header of the JSon
            JSONObject dato = new JSONObject(); //creating the JSON

            dato.put("correo", params[0]);
            // Remembered so onPostExecute can compare it with the field's current text and drop
            // answers for an email the user has since changed.
            correo_consultado = params[0];


            StringEntity entity = new StringEntity(dato.toString());//adding the JSOn in order to be send
            request.setEntity(entity);
            HttpResponse resp = httpClient.execute(request);
            String respStr =   EntityUtils.toString(resp.getEntity());
            respuesta_servidor  = respStr;
            // A substring test, not equality: any reply containing "false" anywhere means free.
            // Every other reply, including an empty body, means taken.
            if(respStr.contains("false"))
                return false;
            else
                return true;


        }catch(Exception e){
            Log.v("RegistrarTaxista",e.toString());
            // null is a third outcome that separates a failed check from a yes or no answer, so
            // the return type is the boxed Boolean.
            return  null;
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Boolean s) {

        EditText correofield =  (EditText)actividad_principal.findViewById(R.id.edit_text_email_reg);
        // For example, the user types one address, this task starts, and then the user edits it to
        // another address. The answer for the first address is ignored, and the newer check
        // decides.
        if (!correofield.getText().toString().equals(correo_consultado))
            return; // el correo cambió mientras se comprobaba: vale la comprobación del nuevo
        // Checked before !s, because unboxing a null Boolean would throw a NullPointerException.
        if (s == null) {
            Toast.makeText(actividad_principal, "No se pudo comprobar el correo. Error de Conexión", Toast.LENGTH_SHORT).show();
            return;
        }


        if (!s) {


            // Only the free case changes the text colour. The taken case leaves the colour as it
            // was.
            correofield.setTextColor(context.getResources().getColor(R.color.verdeClaro));
            actividad_principal.correo_existe = false;


            Toast.makeText(actividad_principal, "El correo está libre", Toast.LENGTH_SHORT).show();


        } else {


            // The activity reads correo_existe later, so this flag is what actually records that
            // the email is taken.
            actividad_principal.correo_existe = true;
            Toast.makeText(actividad_principal, "El correo NO está libre", Toast.LENGTH_SHORT).show();


        }

    }

}
