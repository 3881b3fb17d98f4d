/*
 * Carries the profile data from the login JSON to perfil_taxista_activity as a Serializable Intent
 * extra. The constructor parses everything once, and the getters only return the stored values.
 */
package cu.uci.luis.needtaxi_driver.Model;

import android.util.Base64;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/* Datos del taxista que se muestran en su perfil, tomados del JSON que devuelve el login */
public class taxista_modelo implements Serializable {

    private byte[] foto;
    private String nombre, apellidos, correo;
    private double promedio;

    /**
     * Throws JSONException if "foto", "nombre", "apellidos" or "promedio" is missing, or if
     * "promedio" is not numeric. The email is passed in separately because it is not read from
     * this JSON.
     */
    public taxista_modelo(String datos_taxista, String correo) throws JSONException {
        JSONObject datos = new JSONObject(datos_taxista);
        // The Base64 text is decoded here, so getFoto returns the raw image bytes.
        this.foto = Base64.decode(datos.getString("foto"), Base64.DEFAULT);
        this.nombre = datos.getString("nombre");
        this.apellidos = datos.getString("apellidos");
        this.promedio = datos.getDouble("promedio");
        this.correo = correo;
    }

    public byte[] getFoto() {
        return foto;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApellidos() {
        return apellidos;
    }

    public String getCorreo() {
        return correo;
    }

    public double getPromedio() {
        return promedio;
    }
}
