/*
 * Shows a fullscreen portrait splash, then after a fixed delay picks the next screen from the
 * saved session. The session is a JSON string stored under "usuario" in the "UserDetails"
 * preferences. A non-empty object opens the map screen with the driver id, email and driver data
 * as extras. An empty or unparsable value opens login instead. Cancelling the timer in onDestroy
 * stops a late launch.
 */
package cu.uci.luis.needtaxi_driver.Activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import cu.uci.luis.needtaxi_driver.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends ActionBarActivity 
{

	/**
	 * The delay is in milliseconds, so the next screen opens 2.5 seconds after creation.
	 */
	private static final long SPLASH_SCREEN_DELAY = 2500;
	private Timer timer;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{

		// The window feature must be requested before content is set, which is why this comes
		// before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash_screen);

		TimerTask task = new TimerTask()
		{

			@Override
			public void run() 
			{
				// This runs on the Timer's own background thread, not on the UI thread.
				SharedPreferences pref = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
				// The default "{}" makes a missing session parse to an empty object with length 0,
				// which sends the user to login.
				String estado_login = pref.getString("usuario", new JSONObject().toString());
				JSONObject usuario;
				try
				{
					usuario = new JSONObject(estado_login);
					// A non-empty object must also hold all three keys. A missing key makes
					// getString throw a JSONException, which falls to the login branch below.
					if (usuario.length() > 0)
					{
						Intent principal = new Intent(SplashScreenActivity.this, Mapa_taxista_inicial.class);
                        principal.setClass(SplashScreenActivity.this, Mapa_taxista_inicial.class);
                        principal.putExtra("id_taxista",usuario.getString("id_taxista"));
						principal.putExtra("correo",usuario.getString("correo"));
						principal.putExtra("datos_taxista",usuario.getString("datos_taxista"));
                        startActivity(principal);
					} else {
						Intent mainIntent = new Intent().setClass(SplashScreenActivity.this, Login_Activiy.class);
						startActivity(mainIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Intent mainIntent = new Intent().setClass(SplashScreenActivity.this, Login_Activiy.class);
					startActivity(mainIntent);
				}
				// close splash activity
				finish();
			}
		};

		timer = new Timer();
		timer.schedule(task, SPLASH_SCREEN_DELAY);
	}

	// Al salir del splash antes de tiempo el Timer no abre la siguiente pantalla
	@Override
	protected void onDestroy()
	{
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
