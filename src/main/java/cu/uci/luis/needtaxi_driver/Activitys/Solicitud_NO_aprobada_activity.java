/*
 * Shows the screen for a driver whose request has not been approved. The menu can close the screen
 * or log out to the login screen. The Aceptar button sends the "pantalla_inicial" broadcast and
 * then closes this screen.
 */
package cu.uci.luis.needtaxi_driver.Activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cu.uci.luis.needtaxi_driver.R;

public class Solicitud_NO_aprobada_activity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_driver_activity_solicitud__no_aprobada_activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_solicitud__no_aprobada_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		
		int id = item.getItemId();

		if (id == R.id.action_settings) 
		{
			
			finish();
			return true;
		}
		// After logging out, this branch still falls through to the superclass call instead of
		// returning true.
		if(id== R.id.desloguear)
		{
			Intent intent_login =new Intent();
			intent_login.setClass(this, Login_Activiy.class);
			// CLEAR_TOP together with SINGLE_TOP reuses an existing login instance in the task and
			// removes the activities above it, rather than stacking a new copy.
			intent_login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent_login);
			overridePendingTransition(R.anim.entrada_atras, R.anim.salida_atras);
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
	public void Aceptar(View v)
	{
		// Receivers registered for the "pantalla_inicial" action get this broadcast; it carries no
		// extras.
		Intent pantalla_inicial = new Intent("pantalla_inicial");
		sendBroadcast(pantalla_inicial);
		finish();
	}
}
