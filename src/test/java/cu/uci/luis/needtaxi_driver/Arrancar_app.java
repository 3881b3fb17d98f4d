/*
 * Starts the app under Robolectric the way a launcher would. It asks the package manager for the
 * launch Intent and builds and sets up that activity. It then opens whatever activity was started
 * next, printing each screen's title and visible texts to standard output. Nothing is asserted.
 */
package cu.uci.luis.needtaxi_driver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/* No es una prueba: arranca la app aquí, como lo haría el host. El servidor stub en la
 * dirección de Datos_globales y, en Robolectric, la actividad lanzadora del manifiesto;
 * imprime cada pantalla que se abre. mvn -q test -Dtest=Arrancar_app (ver el README) */
public class Arrancar_app extends Prueba_base {

    @Test
    public void arrancar() throws Exception {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity through create, start and resume, so its first screen and any
        // Intent it fires are in place before printing.
        mostrar(Robolectric.buildActivity(Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador).setup().get());
        Intent siguiente = siguiente_actividad();
        mostrar(abrir(Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class), siguiente));
    }

    private static void mostrar(Activity pantalla) {
        System.out.println("== " + pantalla.getClass().getSimpleName() + ": " + pantalla.getTitle());
        mostrar(pantalla.getWindow().getDecorView());
    }

    /**
     * An INVISIBLE or GONE view hides its whole subtree, so nothing under it is printed.
     */
    private static void mostrar(View vista) {
        if (vista.getVisibility() != View.VISIBLE)
            return;
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            // Buttons and EditTexts are also TextViews; an empty one prints its hint instead.
            System.out.println("   [" + vista.getClass().getSimpleName() + "] " + (texto.length() > 0 ? texto.getText() : texto.getHint()));
        }
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                mostrar(((ViewGroup) vista).getChildAt(i));
    }
}
