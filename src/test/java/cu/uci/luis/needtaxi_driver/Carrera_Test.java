/*
 * Robolectric tests of the driver's ride flow against Servidor_web_stub. They cover becoming
 * available, receiving, rejecting, accepting, cancelling and finishing a ride, the client
 * cancelling, arrival detection, the profile figures and ending the session. The helpers build on
 * each other: mapa logs in and sets a GPS fix before opening the map, esperar_solicitud runs the
 * availability service until a request shows, and carrera_aceptada accepts it. Polling services
 * are run on demand, the tests wait on UI or stub state, and started and stopped services are read
 * from the application shadow's queues.
 */
package cu.uci.luis.needtaxi_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cu.uci.luis.needtaxi_driver.Activitys.Finalizar_Carrera_Activity;
import cu.uci.luis.needtaxi_driver.Activitys.Login_Activiy;
import cu.uci.luis.needtaxi_driver.Activitys.Mapa_taxista_inicial;
import cu.uci.luis.needtaxi_driver.Activitys.Solicitud_NO_aprobada_activity;
import cu.uci.luis.needtaxi_driver.Activitys.perfil_taxista_activity;
import cu.uci.luis.needtaxi_driver.Servicios.Servicio_Consultar_cancelacion_por_Cliente;
import cu.uci.luis.needtaxi_driver.Servicios.Servicio_consultar_llegada_de_taxista;
import cu.uci.luis.needtaxi_driver.Servicios.Servicio_disponibilidad;
import cu.uci.luis.needtaxi_driver.stubs.Servidor_web_stub;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/* Estar disponible, las solicitudes, la carrera, el perfil y la sesión */
@Config(shadows = Carrera_Test.Geocoder_de_prueba.class)
public class Carrera_Test extends Prueba_base {

    /* El Geocoder es del host: Finalizar_Carrera_Activity crea uno cada vez, así que la
     * dirección que devuelve es de la clase y no de cada instancia */
    @Implements(Geocoder.class)
    public static class Geocoder_de_prueba {
        /**
         * Static and shared by every test in the class, so tests that need an address assign it
         * before finishing a ride. An empty list makes Finalizar_Carrera_Activity record the
         * coordinates instead.
         */
        static List<Address> direcciones = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
            return direcciones;
        }
    }

    /**
     * Uses the same "lat,lng" text the app sends. The arrival test needs CERCA to count as at the
     * pickup point and LEJOS not to.
     */
    private static final String CERCA = "23.1392,-82.3832", LEJOS = "23.1500,-82.4000";

    private void mover_a(String punto) {
        String[] p = punto.split(",");
        Location posicion = new Location(LocationManager.GPS_PROVIDER);
        posicion.setLatitude(Double.parseDouble(p[0]));
        posicion.setLongitude(Double.parseDouble(p[1]));
        // Idling the main looper delivers the fix to any registered listener right away. Before
        // the map exists, the fix becomes the last known GPS fix that onCreate picks up.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(posicion);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Setting the fix before opening means onCreate finds a last known position and calls
     * ponerse_disponible immediately.
     */
    private Mapa_taxista_inicial mapa(String punto) throws Exception {
        Intent intent = entrar("pedro.perez@correo.cu", "taxi123");
        mover_a(punto);
        return abrir(Mapa_taxista_inicial.class, intent);
    }

    private String texto(android.app.Activity actividad, int id) {
        return ((TextView) actividad.findViewById(id)).getText().toString();
    }

    /* Corre el Servicio_disponibilidad que pidió el mapa hasta que muestra una solicitud */
    private void esperar_solicitud(Mapa_taxista_inicial mapa) throws InterruptedException {
        correr_servicio(Servicio_disponibilidad.class);
        esperar(() -> mapa.findViewById(R.id.panel_solicitud).getVisibility() == View.VISIBLE);
    }

    private Mapa_taxista_inicial carrera_aceptada(String punto) throws Exception {
        Mapa_taxista_inicial mapa = mapa(punto);
        esperar_solicitud(mapa);
        mapa.Aceptar(null);
        return mapa;
    }

    /* Sin carrera en pantalla y con un Servicio_disponibilidad nuevo pedido */
    private void assertDisponible_otra_vez(Mapa_taxista_inicial mapa) {
        assertEquals(View.GONE, mapa.findViewById(R.id.panel_carrera).getVisibility());
        correr_servicio(Servicio_disponibilidad.class);
    }

    private JSONObject solicitud(String id) {
        return Servidor_web_stub.buscar(stub.solicitudes, "id", id);
    }

    /**
     * Consumes the stopped-services queue until the class appears, skipping other services.
     * Entries read here are gone, so several calls must follow the order in which the app stops
     * the services.
     */
    private void assertServicioParado(Class<?> clase) {
        Intent parado;
        do {
            parado = shadowOf(app).getNextStoppedService();
            assertNotNull("no se paró " + clase.getSimpleName(), parado);
        } while (!parado.getComponent().getClassName().equals(clase.getName()));
    }

    @Test
    public void disponible_recibe_y_muestra_una_solicitud() throws Exception {
        Mapa_taxista_inicial mapa = mapa(CERCA);
        assertEquals("Pedro Pérez Gómez", texto(mapa, R.id.tv_nombre_taxista));
        esperar_solicitud(mapa);
        JSONObject taxista = Servidor_web_stub.buscar(stub.taxistas, "id_taxista", "1");
        // The availability service sent the fix set by mover_a, and the stub assigned request "7"
        // to driver "1".
        assertEquals(CERCA, taxista.getString("coordenadas"));
        assertEquals("1", solicitud("7").getString("id_taxista"));
        String mostrada = texto(mapa, R.id.tv_solicitud);
        // Every field mostrar_solicitud puts in the text must appear.
        for (String dato : new String[]{"María López", "53777777", "Calle 23 y L, Vedado", "Frente al hotel", "Efectivo", "Cubataxi"})
            assertTrue(mostrada, mostrada.contains(dato));
    }

    @Test
    public void rechazar_no_la_vuelve_a_ofrecer() throws Exception {
        Mapa_taxista_inicial mapa = mapa(CERCA);
        esperar_solicitud(mapa);
        mapa.Rechazar(null);
        // Rechazar's task runs in the background, so the test waits until the stub records driver
        // "1" among that request's rejections.
        esperar(() -> solicitud("7").optJSONArray("rechazada_por").toString().contains("\"1\""));
        assertEquals(View.GONE, mapa.findViewById(R.id.panel_solicitud).getVisibility());
        // The next offer must come from a different client, since the rejected request is not
        // offered again.
        esperar_solicitud(mapa);
        assertTrue(texto(mapa, R.id.tv_solicitud).contains("Jorge Ruiz"));
    }

    @Test
    public void aceptar_y_cancelar_la_carrera() throws Exception {
        Mapa_taxista_inicial mapa = carrera_aceptada(CERCA);
        assertEquals(View.VISIBLE, mapa.findViewById(R.id.panel_carrera).getVisibility());
        // The queue returns services in start order, so the cancellation watcher, which Aceptar
        // starts first, comes before the arrival watcher. Its extras come from intent_carrera.
        Intent cancelacion = shadowOf(app).getNextStartedService();
        assertEquals(Servicio_Consultar_cancelacion_por_Cliente.class.getName(), cancelacion.getComponent().getClassName());
        assertEquals("7", cancelacion.getStringExtra("id_cliente"));
        assertEquals(Servicio_consultar_llegada_de_taxista.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        mapa.Cancelar_carrera(null);
        esperar(() -> solicitud("7").optString("estado").equals("cancelada_por_taxista"));
        // Checked in the order parar_servicios_carrera stops them, because assertServicioParado
        // consumes the queue.
        assertServicioParado(Servicio_Consultar_cancelacion_por_Cliente.class);
        assertServicioParado(Servicio_consultar_llegada_de_taxista.class);
        assertDisponible_otra_vez(mapa);
    }

    @Test
    public void finalizar_la_carrera_la_anota_en_el_servidor() throws Exception {
        Mapa_taxista_inicial mapa = carrera_aceptada(CERCA);
        mapa.Finalizar_carrera(null);
        Finalizar_Carrera_Activity finalizar = abrir(Finalizar_Carrera_Activity.class, siguiente_actividad());

        // With the cost empty, the activity only shows the toast and sends nothing.
        finalizar.terminar(null);
        assertEquals("El costo no puede estar vacío", ShadowToast.getTextOfLatestToast());

        Address direccion = new Address(Locale.getDefault());
        direccion.setAddressLine(0, "Calle 23 y L");
        direccion.setAddressLine(1, "Plaza de la Revolución");
        // Per the assertion below, the two address lines are expected to be joined as "line0-
        // line1" with the accent removed.
        Geocoder_de_prueba.direcciones = Collections.singletonList(direccion);
        escribir(finalizar, R.id.et_costo, "15.5");
        finalizar.terminar(null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_toast_aceptar_terminar).performClick();
        // The stub starts with two rides, so the new one lands at index 2.
        esperar(() -> stub.carreras.length() == 3);
        JSONObject carrera = stub.carreras.getJSONObject(2);
        assertEquals(15.5, carrera.getDouble("costo"), 0);
        assertEquals("Calle 23 y L- Plaza de la Revolucion", carrera.getString("direccion"));
        assertEquals("Carrera Finalizada", carrera.getString("descripcion"));
        assertTrue(finalizar.isFinishing());
        assertServicioParado(Servicio_Consultar_cancelacion_por_Cliente.class);
        assertDisponible_otra_vez(mapa);
    }

    /* Termina la carrera aceptada con el Geocoder dando esas direcciones y devuelve el lugar anotado */
    private String terminar_con(Mapa_taxista_inicial mapa, Address... direcciones) throws Exception {
        Geocoder_de_prueba.direcciones = List.of(direcciones);
        mapa.Finalizar_carrera(null);
        Finalizar_Carrera_Activity finalizar = abrir(Finalizar_Carrera_Activity.class, siguiente_actividad());
        escribir(finalizar, R.id.et_costo, "10");
        finalizar.terminar(null);
        int anotadas = stub.carreras.length();
        // Counting before the click makes anotadas the index of the ride this click adds.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_toast_aceptar_terminar).performClick();
        esperar(() -> stub.carreras.length() > anotadas);
        assertTrue(finalizar.isFinishing());
        return stub.carreras.getJSONObject(anotadas).getString("direccion");
    }

    @Test
    public void finalizar_sin_direccion_anota_las_coordenadas_y_con_una_linea_solo_esa() throws Exception {
        Mapa_taxista_inicial mapa = carrera_aceptada(CERCA);
        // With no geocoder result, the fix itself is recorded, which is CERCA.
        assertEquals(CERCA, terminar_con(mapa));
        assertDisponible_otra_vez(mapa);
        // After the first ride ends, a fresh availability service runs, so another request must
        // show before the second Aceptar.
        esperar(() -> mapa.findViewById(R.id.panel_solicitud).getVisibility() == View.VISIBLE);
        mapa.Aceptar(null);
        Address una_linea = new Address(Locale.getDefault());
        una_linea.setAddressLine(0, "Calle 23 y L");
        assertEquals("Calle 23 y L", terminar_con(mapa, una_linea));
    }

    @Test
    public void el_cliente_cancela_y_el_taxista_queda_disponible() throws Exception {
        Mapa_taxista_inicial mapa = carrera_aceptada(CERCA);
        // Flags the stub so the cancellation service's next poll gets "true".
        solicitud("7").put("cancelada_por_cliente", true);
        correr_servicio(Servicio_Consultar_cancelacion_por_Cliente.class);
        Solicitud_NO_aprobada_activity aviso = abrir(Solicitud_NO_aprobada_activity.class, siguiente_actividad());
        // respuesta_afirmativa stops the arrival watcher before it opens the notice.
        assertServicioParado(Servicio_consultar_llegada_de_taxista.class);

        aviso.Aceptar(null);
        // Idling lets the map's receiver handle what the notice sends, so the driver becomes
        // available again.
        shadowOf(Looper.getMainLooper()).idle();
        assertDisponible_otra_vez(mapa);
    }

    @Test
    public void avisa_cuando_llega_al_punto_de_recogida() throws Exception {
        Mapa_taxista_inicial mapa = carrera_aceptada(LEJOS);
        correr_servicio(Servicio_consultar_llegada_de_taxista.class);
        // The first tick runs at once; the pause lets it answer with the far position, so the
        // status is checked after a negative reply.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texto(mapa, R.id.tv_estado).startsWith("Ha llegado"));
        // The next tick, up to 5 seconds later, reads the new last known fix and gets "true".
        mover_a(CERCA);
        esperar(() -> texto(mapa, R.id.tv_estado).equals("Ha llegado al punto de recogida"));
    }

    /* El perfil, abierto desde el menú del mapa, con las cifras ya pedidas al servidor */
    private perfil_taxista_activity perfil() throws Exception {
        Mapa_taxista_inicial mapa = mapa(CERCA);
        shadowOf(mapa).clickMenuItem(R.id.perfil);
        perfil_taxista_activity perfil = abrir(perfil_taxista_activity.class, siguiente_actividad());
        // The figures come from a server request, so the profile is returned only once the total
        // is filled in.
        esperar(() -> !texto(perfil, R.id.totaltext).isEmpty());
        return perfil;
    }

    @Test
    public void el_perfil_muestra_las_cifras_del_servidor() throws Exception {
        // Adds a ride dated today for driver "1" with cost 10, which both the month and today
        // figures must count.
        stub.carreras.put(new JSONObject().put("id_taxista", "1").put("costo", 10)
                .put("fecha", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        perfil_taxista_activity perfil = perfil();
        // Name and surnames are shown in upper case.
        assertEquals("PEDRO PÉREZ GÓMEZ", texto(perfil, R.id.nombre_apellidos));
        assertEquals("70$", texto(perfil, R.id.totaltext));
        assertEquals("10$", texto(perfil, R.id.mestext));
        assertEquals("10$", texto(perfil, R.id.hoytext));
        assertEquals("12.5$", texto(perfil, R.id.valorSaldo));
        assertEquals("30$", texto(perfil, R.id.valorCredito));
        assertEquals("62 disp", texto(perfil, R.id.valorCarreras));
        assertEquals("-20.0$", texto(perfil, R.id.valorEfectivo));
        // The rating is checked only after the main looper has advanced three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4f, ((RatingBar) perfil.findViewById(R.id.ratingBar)).getRating(), 0);
    }

    @Test
    public void cargarDatos_pone_cero_en_nulos_y_negativos() throws Exception {
        perfil_taxista_activity perfil = perfil();
        // Nulls and negatives all come out as zero, including the ride count and cash figures.
        perfil.cargarDatos("{\"mes\":null,\"hoy\":null,\"total\":null,\"saldo\":-3,\"credito\":-1}");
        assertEquals("0$", texto(perfil, R.id.totaltext));
        assertEquals("0$", texto(perfil, R.id.mestext));
        assertEquals("0$", texto(perfil, R.id.valorSaldo));
        assertEquals("0$", texto(perfil, R.id.valorCredito));
        assertEquals("0 disp", texto(perfil, R.id.valorCarreras));
        assertEquals("0.0$", texto(perfil, R.id.valorEfectivo));
    }

    @Test
    public void sin_sesion_guardada_deja_de_estar_disponible() throws Exception {
        Mapa_taxista_inicial mapa = mapa(CERCA);
        // While "usuario" is still saved, the check changes nothing.
        app.sendBroadcast(new Intent(Servicio_disponibilidad.ACTION_SESION_CHECK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mapa.isFinishing());

        // commit writes synchronously, so the next check already sees no session.
        app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit().remove("usuario").commit();
        app.sendBroadcast(new Intent(Servicio_disponibilidad.ACTION_SESION_CHECK));
        shadowOf(Looper.getMainLooper()).idle();
        // Losing the session must stop availability polling and open login.
        assertServicioParado(Servicio_disponibilidad.class);
        assertActividad(Login_Activiy.class, siguiente_actividad());
        assertTrue(mapa.isFinishing());
    }

    @Test
    public void cerrar_sesion_desde_cada_menu_abre_el_login() throws Exception {
        Mapa_taxista_inicial mapa = mapa(CERCA);
        shadowOf(mapa).clickMenuItem(R.id.desloguear);
        assertServicioParado(Servicio_disponibilidad.class);
        assertFalse(app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).contains("usuario"));
        assertActividad(Login_Activiy.class, siguiente_actividad());

        // The same logout item on these two screens, each opened without an Intent, must also open
        // login and finish the screen.
        for (Class<? extends android.app.Activity> pantalla : List.of(Finalizar_Carrera_Activity.class, Solicitud_NO_aprobada_activity.class)) {
            android.app.Activity actividad = abrir(pantalla, null);
            shadowOf(actividad).clickMenuItem(R.id.desloguear);
            assertActividad(Login_Activiy.class, siguiente_actividad());
            assertTrue(actividad.isFinishing());
        }
    }
}
