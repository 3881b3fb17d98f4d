/*
 * Base for the Robolectric tests. Each test gets a fresh Servidor_web_stub on the port of
 * Datos_globales.Servidor_web_services, plus the application context, and both the stub and any
 * services a test ran are torn down afterwards. Helpers open activities and feed them a
 * connectivity broadcast, type into fields and log in. They poll for asynchronous results by
 * idling the main looper between short sleeps. Services the code starts are run only when a test
 * calls correr_servicio for their class.
 */
package cu.uci.luis.needtaxi_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import cu.uci.luis.needtaxi_driver.Activitys.Login_Activiy;
import cu.uci.luis.needtaxi_driver.stubs.Servidor_web_stub;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/* Lo común a las pruebas: el servidor stub en la dirección de Datos_globales, y la parte del
 * host que Robolectric no hace sola (esperar a las tareas, arrancar los servicios pedidos). */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba_base {

    protected Servidor_web_stub stub;
    protected Application app;
    /**
     * Services built by correr_servicio, kept so that parar_stub can destroy them and none
     * outlives its test.
     */
    private final List<ServiceController<?>> servicios = new ArrayList<>();

    @Before
    public void iniciar_stub() throws Exception {
        // The port is bound anew for each test; parar_stub must stop the server, or the next
        // test's bind fails.
        stub = new Servidor_web_stub(Datos_globales.Servidor_web_services);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void parar_stub() {
        for (ServiceController<?> servicio : servicios)
            servicio.destroy();
        stub.parar();
    }

    /* Corre el hilo principal hasta que se cumpla la condición (las tareas van en otros hilos) */
    protected void esperar(BooleanSupplier condicion) throws InterruptedException {
        // 400 rounds of 50 ms give about 20 seconds of sleeping before the test fails.
        for (int i = 0; i < 400; i++) {
            // idle runs the work posted to the main thread, such as results handed back by
            // background tasks, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        fail("no se cumplió a tiempo");
    }

    /* Android avisa de la conexión a quien registra el receptor; aquí lo hace la prueba */
    protected <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        T actividad = Robolectric.buildActivity(clase, intent).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast now, so the activity knows its connection state before the test
        // acts.
        shadowOf(Looper.getMainLooper()).idle();
        return actividad;
    }

    protected void escribir(Activity actividad, int id, String texto) {
        ((EditText) actividad.findViewById(id)).setText(texto);
    }

    /* Entra con el correo y la clave y devuelve el Intent con que se abre Mapa_taxista_inicial */
    protected Intent entrar(String correo, String clave) throws InterruptedException {
        Login_Activiy login = abrir(Login_Activiy.class, null);
        escribir(login, R.id.editText_Usuario, correo);
        escribir(login, R.id.editText2_Clave, clave);
        login.Entrar(null);
        // A finishing login screen is taken as a successful login.
        esperar(login::isFinishing);
        return siguiente_actividad();
    }

    protected Intent siguiente_actividad() throws InterruptedException {
        // The one-element array lets the lambda keep the Intent it polled. getNextStartedActivity
        // removes it from the queue, so each call consumes exactly one launch.
        Intent[] siguiente = new Intent[1];
        esperar(() -> (siguiente[0] = shadowOf(app).getNextStartedActivity()) != null);
        return siguiente[0];
    }

    /* Hace lo que el host hace con un startService: crea el servicio y le pasa el Intent */
    protected <T extends Service> ServiceController<T> correr_servicio(Class<T> clase) {
        Intent intent;
        do {
            // Started-service intents for other classes are taken off the queue and discarded;
            // running out of intents fails the test, naming the missing class.
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("no se inició " + clase.getSimpleName(), intent);
        } while (!intent.getComponent().getClassName().equals(clase.getName()));
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the host would
        // after a startService.
        ServiceController<T> servicio = Robolectric.buildService(clase, intent).create().startCommand(0, 1);
        servicios.add(servicio);
        return servicio;
    }

    protected void assertActividad(Class<?> esperada, Intent intent) {
        assertEquals(esperada.getName(), intent.getComponent().getClassName());
    }
}
