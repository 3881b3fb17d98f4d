/* STUB: sustituto del servicio web de la app, que aquí no se puede tener.
 * Un servidor HTTP pequeño (com.sun.net.httpserver del JDK) que atiende cada ruta que llama la
 * app y calcula cada respuesta de su estado: taxistas, solicitudes de carrera y carreras hechas,
 * cargado de stubs/datos_stub.json. Lo arrancan las pruebas y Arrancar_app en 127.0.0.1. */
package cu.uci.luis.needtaxi_driver.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Servidor_web_stub {

    private static final String CONTROL = "/TaxiDriver/usuarios/AppControl/controlApp/";
    public final JSONArray taxistas, solicitudes, carreras;
    private final HttpServer servidor;

    /* direccion: la de Datos_globales, como "http://127.0.0.1:18089" */
    public Servidor_web_stub(String direccion) throws IOException, JSONException {
        JSONObject datos = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/datos_stub.json")), StandardCharsets.UTF_8));
        taxistas = datos.getJSONArray("taxistas");
        solicitudes = datos.getJSONArray("solicitudes");
        carreras = datos.getJSONArray("carreras");
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(direccion).getPort()), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    public void parar() {
        servidor.stop(0);
    }

    private void atender(HttpExchange intercambio) throws IOException {
        String respuesta;
        int codigo = 200;
        try {
            // La app no dice el juego de caracteres: HTTP toma ISO-8859-1
            JSONObject pedido = new JSONObject(new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            synchronized (this) {
                respuesta = responder(intercambio.getRequestURI().getPath(), pedido);
            }
            if (respuesta == null) {
                codigo = 404;
                respuesta = "{\"mensaje\":\"ruta desconocida\"}";
            }
        } catch (Exception e) {
            codigo = 400;
            respuesta = "{\"mensaje\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] cuerpo = respuesta.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        intercambio.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    private String responder(String ruta, JSONObject p) throws JSONException {
        switch (ruta) {
            case "/TaxiDriver/usuarios/usuarios/loguearTaxista":
            case "/TaxiDriver/modelo/usuarios/loguearTaxista":
                return loguear(p);
            case "/TaxiDriver/usuarios/usuarios/recuperarConstrasena":
            case "/TaxiDriver/usuarios/usuarios/existeCliente":
                return String.valueOf(buscar(taxistas, "correo", p.optString("correo")) != null);
            case "/TaxiDriver/usuarios/usuarios/registrarTaxista":
                return registrar(p);
            case CONTROL + "settaxistadisponible":
                JSONObject taxista = buscar(taxistas, "id_taxista", p.optString("idtaxista"));
                if (taxista == null)
                    return "false";
                taxista.put("disponible", true);
                return "true";
            case "/TaxiDriver2/v1/usuarios/AppControl/controlApp/existeSolicitud":
                return existeSolicitud(p.optString("id_taxista"), p.optString("coordenadas"));
            case CONTROL + "rechasarSolicitud":
                return rechazar(p.optString("id_cliente"), p.optString("id_taxista"));
            case CONTROL + "taxistaCancelaCarrera":
                return cambiar_estado(p, "cancelada_por_taxista");
            case CONTROL + "terminarCarrera":
                return terminar(p);
            case CONTROL + "clienteCanceloCarrera":
                JSONObject cancelada = carrera_de(p);
                return String.valueOf(cancelada != null && cancelada.optBoolean("cancelada_por_cliente"));
            case CONTROL + "taxistaLlego":
                JSONObject carrera = carrera_de(p);
                return String.valueOf(carrera != null && distancia(carrera.getString("punto"), p.getString("coordenadas")) < 100);
            default:
                return null;
        }
    }

    public static JSONObject buscar(JSONArray lista, String clave, String valor) {
        for (int i = 0; i < lista.length(); i++)
            if (lista.optJSONObject(i).optString(clave).equals(valor))
                return lista.optJSONObject(i);
        return null;
    }

    /* El taxista con sus cifras: total, mes y hoy suman sus carreras terminadas */
    private String loguear(JSONObject p) throws JSONException {
        JSONObject t = buscar(taxistas, "correo", p.optString("correo"));
        if (t == null || t.optString("contrasena").isEmpty() || !t.getString("contrasena").equals(p.optString("contrasena")))
            return "false";
        double total = 0, mes = 0, hoy = 0;
        for (int i = 0; i < carreras.length(); i++) {
            JSONObject c = carreras.getJSONObject(i);
            if (!c.getString("id_taxista").equals(t.getString("id_taxista")))
                continue;
            total += c.getDouble("costo");
            if (c.getString("fecha").startsWith(p.optString("mes", "-")))
                mes += c.getDouble("costo");
            if (c.getString("fecha").equals(p.optString("hoy")))
                hoy += c.getDouble("costo");
        }
        JSONObject r = new JSONObject();
        for (String clave : new String[]{"id_taxista", "nombre", "apellidos", "foto", "promedio", "saldo", "credito"})
            r.put(clave, t.get(clave));
        return r.put("total", total).put("mes", mes).put("hoy", hoy).toString();
    }

    private String registrar(JSONObject p) throws JSONException {
        if (buscar(taxistas, "correo", p.optString("correo")) != null)
            return "false";
        // Queda pendiente de completar el registro: sin contraseña no puede entrar aún
        taxistas.put(new JSONObject().put("id_taxista", String.valueOf(taxistas.length() + 1))
                .put("correo", p.getString("correo")).put("nombre", p.getString("nombre"))
                .put("apellidos", p.getString("apellidos")).put("telefono", p.optString("telefono"))
                .put("contrasena", "").put("foto", "").put("promedio", 0).put("saldo", 0).put("credito", 0));
        return "true";
    }

    /* Anota dónde está el taxista y, si está disponible, le ofrece la primera solicitud
     * pendiente que no haya rechazado, como una cadena JSON */
    private String existeSolicitud(String id_taxista, String coordenadas) throws JSONException {
        JSONObject t = buscar(taxistas, "id_taxista", id_taxista);
        if (t == null)
            return "false";
        t.put("coordenadas", coordenadas);
        if (!t.optBoolean("disponible"))
            return "false";
        for (int i = 0; i < solicitudes.length(); i++) {
            JSONObject s = solicitudes.getJSONObject(i);
            if (s.getString("estado").equals("pendiente") && !s.getJSONArray("rechazada_por").toString().contains("\"" + id_taxista + "\"")) {
                s.put("estado", "ofrecida").put("id_taxista", id_taxista);
                t.put("disponible", false);
                return JSONObject.quote(s.toString());
            }
        }
        return "false";
    }

    private String rechazar(String id_cliente, String id_taxista) throws JSONException {
        JSONObject s = buscar(solicitudes, "id", id_cliente);
        if (s == null)
            return "false";
        s.getJSONArray("rechazada_por").put(id_taxista);
        s.put("estado", "pendiente").remove("id_taxista");
        return "true";
    }

    private JSONObject carrera_de(JSONObject p) throws JSONException {
        JSONObject s = buscar(solicitudes, "id", p.optString("id_cliente"));
        return s != null && s.optString("id_taxista").equals(p.optString("idtaxista")) ? s : null;
    }

    private String cambiar_estado(JSONObject p, String estado) throws JSONException {
        JSONObject s = carrera_de(p);
        if (s == null)
            return "false";
        s.put("estado", estado);
        return "true";
    }

    private String terminar(JSONObject p) throws JSONException {
        if (cambiar_estado(p, "finalizada").equals("false"))
            return "false";
        carreras.put(new JSONObject().put("id_taxista", p.getString("idtaxista")).put("id_cliente", p.getString("id_cliente"))
                .put("costo", Double.parseDouble(p.getString("costo"))).put("direccion", p.getString("coordenadaFinal"))
                .put("descripcion", p.getString("descripcion")).put("fecha", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        return "true";
    }

    /* Metros entre dos puntos "lat,lng" (fórmula del haversine) */
    static double distancia(String a, String b) {
        String[] x = a.split(","), y = b.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(x[0].trim())), lat2 = Math.toRadians(Double.parseDouble(y[0].trim()));
        double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(y[1].trim()) - Double.parseDouble(x[1].trim()));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
