/*
 * Tests the driver app's start-up and account screens against the HTTP stub that Prueba_base
 * starts: splash routing, login, the remembered-credentials checkbox, password recovery,
 * registration, and two validation helpers. Each test calls the activities' click handlers
 * directly with a null view. Where the work is asynchronous, it then polls with esperar until a
 * toast, a finishing flag or a newly started activity shows that the server round trip is done.
 * The assertions rely on stubs/datos_stub.json holding a taxista with id "1", name "Pedro", the
 * CORREO address and CLAVE as password.
 */
package cu.uci.luis.needtaxi_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cu.uci.luis.needtaxi_driver.Activitys.Login_Activiy;
import cu.uci.luis.needtaxi_driver.Activitys.Mapa_taxista_inicial;
import cu.uci.luis.needtaxi_driver.Activitys.Recuperar_pass_activity;
import cu.uci.luis.needtaxi_driver.Activitys.Registrar_activity;
import cu.uci.luis.needtaxi_driver.Activitys.SplashScreenActivity;
import cu.uci.luis.needtaxi_driver.Async_Task.Autenticar_Taxista_Async_Task;
import cu.uci.luis.needtaxi_driver.stubs.Servidor_web_stub;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/* El arranque, entrar, recordar datos, recuperar la contraseña y registrarse */
public class Inicio_Test extends Prueba_base {

    /**
     * Credentials the stub must accept: loguear finds the taxista by correo, then requires a
     * non-empty contrasena equal to the one sent.
     */
    private static final String CORREO = "pedro.perez@correo.cu", CLAVE = "taxi123";

    /**
     * The private "UserDetails" preferences, where the tests expect the logged-in taxista to be
     * kept as a JSON string under "usuario".
     */
    private SharedPreferences preferencias() {
        return app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
    }

    /**
     * setup takes the splash through create, start and resume; siguiente_actividad then polls for
     * up to about 20 seconds, long enough for the splash to hand over.
     */
    private Intent arrancar() throws InterruptedException {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return siguiente_actividad();
    }

    @Test
    public void arranque_abre_el_mapa_con_taxista_guardado_y_si_no_el_login() throws Exception {
        // Robolectric gives each test a fresh application, so no taxista is saved yet and the
        // splash must route to login.
        assertActividad(Login_Activiy.class, arrancar());

        // commit writes synchronously, so the next splash already sees the value; datos_taxista is
        // nested as a JSON string, just as the login test later parses that extra.
        preferencias().edit().putString("usuario", "{\"id_taxista\":\"1\",\"correo\":\"" + CORREO + "\",\"datos_taxista\":\"{}\"}").commit();
        Intent mapa = arrancar();
        assertActividad(Mapa_taxista_inicial.class, mapa);
        assertEquals("1", mapa.getStringExtra("id_taxista"));
        assertEquals(CORREO, mapa.getStringExtra("correo"));

        // Un taxista guardado al que le falta una clave lleva al login
        preferencias().edit().putString("usuario", "{\"id_taxista\":\"1\"}").commit();
        // A saved user needs at least id_taxista, correo and datos_taxista; this one has only
        // id_taxista, so the splash falls back to login.
        assertActividad(Login_Activiy.class, arrancar());

        // Quien sale del splash antes de tiempo no ve abrirse otra pantalla
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Leaving during the splash must cancel its pending launch; earlier arrancar calls already
        // consumed their intents, so any intent found after the sleep could only come from this
        // splash.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        Thread.sleep(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void entrar_guarda_al_taxista_y_abre_el_mapa() throws Exception {
        // entrar, in Prueba_base, fills the form, waits for the login to finish and returns the
        // Intent that opens the map.
        Intent mapa = entrar(CORREO, CLAVE);
        assertActividad(Mapa_taxista_inicial.class, mapa);
        assertEquals("1", mapa.getStringExtra("id_taxista"));
        // The datos_taxista extra is a JSON string built from the stub's loguear fields, so nombre
        // comes straight from the stub data.
        assertEquals("Pedro", new JSONObject(mapa.getStringExtra("datos_taxista")).getString("nombre"));
        JSONObject usuario = new JSONObject(preferencias().getString("usuario", "{}"));
        assertEquals("1", usuario.getString("id_taxista"));
        // The saved user keeps the password as typed under "password", besides the id.
        assertEquals(CLAVE, usuario.getString("password"));
    }

    @Test
    public void entrar_con_clave_mala_campo_vacio_o_sin_conexion_lo_dice() throws Exception {
        Login_Activiy login = abrir(Login_Activiy.class, null);
        escribir(login, R.id.editText_Usuario, CORREO);
        // Only the email is filled in; the empty-field check answers at once, so no wait is needed
        // before reading the toast.
        login.Entrar(null);
        assertEquals("El correo o el usuario no pueden estar vacíos.", ShadowToast.getTextOfLatestToast());

        escribir(login, R.id.editText2_Clave, "otra");
        login.Entrar(null);
        // With the wrong password the stub answers "false". The toast appears only after the
        // request returns, hence the polling.
        esperar(() -> "Usuario/Contraseña Incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed login must leave no "usuario" entry behind.
        assertFalse(preferencias().contains("usuario"));

        // Removing the active network and broadcasting CONNECTIVITY_ACTION lets the activity's
        // receiver record the loss; idle delivers the broadcast before Entrar, which then refuses
        // even a correct password.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        escribir(login, R.id.editText2_Clave, CLAVE);
        login.Entrar(null);
        assertEquals("Sin conexión a Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordar_datos_los_pone_en_el_siguiente_login_y_sin_marcar_los_borra() throws Exception {
        Login_Activiy login = abrir(Login_Activiy.class, null);
        escribir(login, R.id.editText_Usuario, CORREO);
        escribir(login, R.id.editText2_Clave, CLAVE);
        // The checkbox starts unchecked in a fresh test, so one click checks it.
        login.findViewById(R.id.checkBox_recordar_datos).performClick();
        login.Entrar(null);
        // Finishing is the sign that the login succeeded and the remembered data has been stored.
        esperar(login::isFinishing);

        // A new login screen in the same test must come up pre-filled from what the first one
        // saved.
        Login_Activiy otro = abrir(Login_Activiy.class, null);
        CheckBox recordar = (CheckBox) otro.findViewById(R.id.checkBox_recordar_datos);
        assertTrue(recordar.isChecked());
        assertEquals(CORREO, ((EditText) otro.findViewById(R.id.editText_Usuario)).getText().toString());
        assertEquals(CLAVE, ((EditText) otro.findViewById(R.id.editText2_Clave)).getText().toString());
        // Unchecking before this login must erase the remembered data, which the third screen then
        // shows as empty fields.
        recordar.performClick();
        otro.Entrar(null);
        esperar(otro::isFinishing);

        Login_Activiy tercero = abrir(Login_Activiy.class, null);
        assertFalse(((CheckBox) tercero.findViewById(R.id.checkBox_recordar_datos)).isChecked());
        assertEquals("", ((EditText) tercero.findViewById(R.id.editText_Usuario)).getText().toString());
    }

    @Test
    public void recuperar_la_contrasena_dice_el_resultado() throws Exception {
        Login_Activiy login = abrir(Login_Activiy.class, null);
        // olvido_pass starts the recovery screen; its Intent is passed to abrir, so the screen
        // gets the same extras.
        login.olvido_pass(null);
        Recuperar_pass_activity recuperar = abrir(Recuperar_pass_activity.class, siguiente_actividad());

        recuperar.recuperar(null);
        assertEquals("El correo no puede estar vacío.", ShadowToast.getTextOfLatestToast());

        // The stub's recuperarConstrasena answers "false" for an unknown email; the app uses one
        // message for that and for a failed connection.
        escribir(recuperar, R.id.et_correo_recuperar, "nadie@correo.cu");
        recuperar.recuperar(null);
        esperar(() -> "El correo no está registrado o no hay conexión".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(recuperar.isFinishing());

        escribir(recuperar, R.id.et_correo_recuperar, CORREO);
        recuperar.recuperar(null);
        // On success the screen finishes, and the toast is read only after that.
        esperar(recuperar::isFinishing);
        assertEquals("Le hemos enviado su contraseña al correo", ShadowToast.getTextOfLatestToast());
    }

    private String mensaje_final() {
        // The registration screen shows its messages in a custom toast layout, so the text is read
        // from err_text_toast inside it rather than with getTextOfLatestToast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.err_text_toast)).getText().toString();
    }

    @Test
    public void registrarse_comprueba_el_correo_y_registra_al_taxista() throws Exception {
        Login_Activiy login = abrir(Login_Activiy.class, null);
        login.btn_registrar(null);
        Registrar_activity registro = abrir(Registrar_activity.class, siguiente_actividad());
        EditText correo = (EditText) registro.findViewById(R.id.edit_text_email_reg);
        View enviar = registro.findViewById(R.id.bt_driver_registrar);

        // The colour changes without any button press, so the field is checked as the text
        // changes; "nuevo@correo" has no dot domain.
        correo.setText("nuevo@correo");
        assertEquals(registro.getResources().getColor(R.color.rojo), correo.getCurrentTextColor());
        registro.btn_enviar_registro(null);
        assertEquals("El correo no es correcto", mensaje_final());

        // A valid address sets off the existeCliente request; the stub answers "true" for CORREO,
        // so the address is reported as taken.
        correo.setText(CORREO);
        esperar(() -> "El correo NO está libre".equals(ShadowToast.getTextOfLatestToast()));
        registro.btn_enviar_registro(null);
        assertEquals("El correo ya existe", mensaje_final());

        correo.setText("nuevo@correo.cu");
        // This waits on the activity's correo_existe flag rather than on a toast, because a free
        // address gives only the green colour.
        esperar(() -> !registro.correo_existe);
        assertEquals(registro.getResources().getColor(R.color.verdeClaro), correo.getCurrentTextColor());
        registro.btn_enviar_registro(null);
        // Name and surname are still empty, so the form is refused before anything is sent.
        assertEquals("No puede haber ningún campo vacío", mensaje_final());

        escribir(registro, R.id.edit_text_nombre_reg, "Luis");
        escribir(registro, R.id.edit_text_apellido_reg, "Martínez");
        // The send button stays hidden until the terms are accepted.
        assertEquals(View.INVISIBLE, enviar.getVisibility());
        registro.findViewById(R.id.checkBoxAcepTerm_Reg).performClick();
        assertEquals(View.VISIBLE, enviar.getVisibility());
        // Clicking the real button, rather than calling btn_enviar_registro, also exercises its
        // click wiring.
        enviar.performClick();
        assertActividad(Login_Activiy.class, siguiente_actividad());
        assertEquals("Pronto lo localizaremos para terminar el Registro.\nGracias!!!", mensaje_final());
        // registrar appended the new taxista to the stub's in-memory taxistas array with an empty
        // contrasena, which loguear rejects until the registration is completed.
        JSONObject nuevo = Servidor_web_stub.buscar(stub.taxistas, "correo", "nuevo@correo.cu");
        assertNotNull(nuevo);
        assertEquals("Martínez", nuevo.getString("apellidos"));
    }

    @Test
    public void validar_correo_acepta_solo_direcciones_completas() {
        // Built without abrir, since validar_correo needs no connectivity state.
        Registrar_activity registro = Robolectric.buildActivity(Registrar_activity.class).setup().get();
        assertTrue(registro.validar_correo("ana.diaz@correo.cu"));
        assertTrue(registro.validar_correo("a_b-c@uci.edu.cu"));
        assertFalse(registro.validar_correo("ana@correo"));
        assertFalse(registro.validar_correo("ana.correo.cu"));
        assertFalse(registro.validar_correo("ana@correo.c"));
        assertFalse(registro.validar_correo("ana díaz@correo.cu"));
    }

    @Test
    public void una_respuesta_sin_id_taxista_es_error() {
        // Cadena_es_error needs nothing from the constructor argument here, so null is enough.
        Autenticar_Taxista_Async_Task tarea = new Autenticar_Taxista_Async_Task(null);
        // Only a JSON object with an id_taxista counts as a good answer; both the stub's plain
        // "false" and an error object count as errors.
        assertFalse(tarea.Cadena_es_error("{\"id_taxista\":\"3\"}"));
        assertTrue(tarea.Cadena_es_error("{\"mensaje\":\"SQLSTATE\"}"));
        assertTrue(tarea.Cadena_es_error("false"));
    }
}
