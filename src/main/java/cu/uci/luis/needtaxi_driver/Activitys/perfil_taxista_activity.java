/*
 * Shows the driver profile. It reads a serialized driver model from the intent, then shows its
 * photo, upper-cased full name and an animated, read-only rating. It reads the stored password
 * from the saved session JSON and starts ActualizarDatosTaxistaPerfil with the driver's email and
 * that password. cargarDatos turns a JSON reply with month, today, total, balance and credit
 * amounts into the figures on screen, including possible rides and cash.
 */
package cu.uci.luis.needtaxi_driver.Activitys;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cu.uci.luis.needtaxi_driver.Async_Task.ActualizarDatosTaxistaPerfil;
import cu.uci.luis.needtaxi_driver.Model.taxista_modelo;
import cu.uci.luis.needtaxi_driver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class perfil_taxista_activity extends Activity {
    taxista_modelo datos_taxista;
    TextView total,mes,hoy,saldo,credito,carreras,efectivo;
    RatingBar evaluacion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_driver_activity_perfil_taxista);
        ImageView back_button= (ImageView)findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                perfil_taxista_activity.this.finish();
            }
        });
        try {
            // If the extra is missing or of another type, the exception is caught and
            // datos_taxista stays null. The lines below that read it depend on the extra being
            // present.
            datos_taxista = (taxista_modelo) getIntent().getSerializableExtra("datos_taxista");
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        ImageView foto_perfil=(ImageView)findViewById(R.id.foto_perfil);
        TextView nombreAplellidos=(TextView)findViewById(R.id.nombre_apellidos);
        evaluacion=(RatingBar)findViewById(R.id.ratingBar);
        // Estrellas llenas en amarillo
        LayerDrawable stars = (LayerDrawable) evaluacion.getProgressDrawable();
        // Layer 2 of the rating bar's layer drawable is its progress layer.
        stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
        cargar_promedio_taxista();
        // Disabling the bar makes it display-only, so the user cannot change the rating.
        evaluacion.setEnabled(false);
        Bitmap bmp = BitmapFactory.decodeByteArray(datos_taxista.getFoto(), 0, datos_taxista.getFoto().length);
        foto_perfil.setImageBitmap(bmp);
        nombreAplellidos.setText(datos_taxista.getNombre().toUpperCase()+" "+datos_taxista.getApellidos().toUpperCase());
        total=(TextView)findViewById(R.id.totaltext);
        mes=(TextView)findViewById(R.id.mestext);
        hoy=(TextView)findViewById(R.id.hoytext);
        saldo=(TextView)findViewById(R.id.valorSaldo);
        credito=(TextView)findViewById(R.id.valorCredito);
        carreras=(TextView)findViewById(R.id.valorCarreras);
        efectivo=(TextView)findViewById(R.id.valorEfectivo);
        // Stays null if the session lacks a "password" key, because getString then throws and the
        // catch leaves it unset; null is then passed to the task.
        String password=null;
        SharedPreferences pref = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        String estado_login = pref.getString("usuario", new JSONObject().toString());
        try {
            JSONObject usuario = new JSONObject(estado_login);
            password=usuario.getString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActualizarDatosTaxistaPerfil tarea_actualizar=new ActualizarDatosTaxistaPerfil(this);
        tarea_actualizar.execute(datos_taxista.getCorreo(),password);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void cargar_promedio_taxista(){
        // The rating animates from 0 to the rounded average over two seconds. For example, an
        // average of 3.6 rounds to 4 stars.
        ObjectAnimator anim = ObjectAnimator.ofFloat(evaluacion, "rating", new float[] { 0f, Math.round((float) datos_taxista.getPromedio()) });
        anim.setDuration(2000);
        anim.start();
    }
    /**
     * Expects a JSON object with keys "mes", "hoy", "total", "saldo" and "credito". A missing key
     * throws and skips every update after it.
     */
    public void cargarDatos(String respuesta)
    {
        try {
            JSONObject datos_taxista = new JSONObject(respuesta);
            String mes = datos_taxista.get("mes").toString();
            String hoy = datos_taxista.get("hoy").toString();
            String total=datos_taxista.get("total").toString();
            String saldo=datos_taxista.get("saldo").toString();
            String credito=datos_taxista.get("credito").toString();
            // A JSON null value converts to the text "null", so each such amount is shown as 0.
            if (total.contains("null")){
                total="0";
            }
            if (mes.contains("null")){
                mes="0";
            }
            if (hoy.contains("null")){
                hoy="0";
            }
            if (saldo.contains("null")){
                saldo="0";
            }
            if (credito.contains("null")){
                credito="0";
            }
            this.total.setText(total+"$");
            this.mes.setText(mes+"$");
            this.hoy.setText(hoy+"$");
            // A negative balance is shown as 0, and that clamped value is also what the ride count
            // below uses.
            if(Double.parseDouble(saldo)<0)
            {
                saldo="0";
            }
            this.saldo.setText(saldo+"$");
            if(Double.parseDouble(credito)<0)
            {
                credito="0";
            }
            this.credito.setText(credito+"$");
            //Calculando la cantidad de carreras posibles a realizar
            Double calc=((Double.parseDouble(saldo)))*5;
            int carreras=calc.intValue();
            this.carreras.setText(Integer.toString(carreras)+" disp");
            // Cash is the month amount minus the clamped credit. For example, a month of 120 and
            // credit of 30 shows "90.0$".
            double efectivo=Double.parseDouble(mes)-Double.parseDouble(credito);
            this.efectivo.setText(String.valueOf(efectivo)+"$");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
