/*
 * Lets the driver ask for password recovery by email: recuperar reads the email field and passes
 * it to Recuperar_correo_Async_Task, which gets this activity as its context.
 */
package cu.uci.luis.needtaxi_driver.Activitys;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cu.uci.luis.needtaxi_driver.Async_Task.Recuperar_correo_Async_Task;
import cu.uci.luis.needtaxi_driver.R;

/* Activity donde el taxista pide que le envíen su contraseña al correo */
public class Recuperar_pass_activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_driver_recuperar_pass);
		setTitle("Recuperar contraseña");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// Evento del OnClick del botón recuperar
	public void recuperar(View v)
	{
		String correo = ((EditText)findViewById(R.id.et_correo_recuperar)).getText().toString();
		// Only an empty field is refused; spaces or a malformed address still go to the task.
		if(correo.isEmpty())
		{
			Toast.makeText(this, "El correo no puede estar vacío.", Toast.LENGTH_SHORT).show();
			return;
		}
		new Recuperar_correo_Async_Task(this).execute(correo);
	}
}
