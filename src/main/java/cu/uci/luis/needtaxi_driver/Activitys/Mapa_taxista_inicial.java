/*
 * Shows the driver's GPS position, keeps the driver available for ride requests, and takes one
 * ride from request to acceptance to end. onCreate registers Receptor and asks for GPS fixes. The
 * first fix reaches ponerse_disponible through actualizar_posicion, which starts
 * Servicio_disponibilidad with that position. After that, broadcasts drive the screen: a request
 * fills panel_solicitud, a session check may send the driver to login, an arrival notice updates
 * the status, and "pantalla_inicial" makes the driver available again. Accepting starts two
 * ride-polling services using the shared id_cliente and id_taxista fields, and cancelling stops
 * them.
 */
package cu.uci.luis.needtaxi_driver.Activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import cu.uci.luis.needtaxi_driver.Async_Task.Cancelar_carrera_por_taxista_Async_Task;
import cu.uci.luis.needtaxi_driver.Async_Task.Rechazar_solicitud_Async_Task;
import cu.uci.luis.needtaxi_driver.Async_Task.SetTaxista_disponible_Async_Task;
import cu.uci.luis.needtaxi_driver.Model.taxista_modelo;
import cu.uci.luis.needtaxi_driver.R;
import cu.uci.luis.needtaxi_driver.Servicios.Servicio_Consultar_cancelacion_por_Cliente;
import cu.uci.luis.needtaxi_driver.Servicios.Servicio_consultar_llegada_de_taxista;
import cu.uci.luis.needtaxi_driver.Servicios.Servicio_disponibilidad;

import org.json.JSONException;
import org.json.JSONObject;

/* Pantalla principal del taxista: su posición, su disponibilidad, las solicitudes de carrera
 * que le llegan y la carrera en curso.
 * Servicio_disponibilidad la construye en un campo, por eso no hace nada en su constructor.*/
public class Mapa_taxista_inicial extends Activity {

	/**
	 * id_cliente is set only by mostrar_solicitud, and Aceptar, Rechazar, Cancelar_carrera and
	 * Finalizar_carrera then reuse it for that request.
	 */
	String id_taxista, correo, datos_taxista, id_cliente;
	/**
	 * Holds the latest GPS fix; it stays null until the first one arrives, which is how
	 * actualizar_posicion recognises the first fix.
	 */
	Location posicion;
	LocationManager locManager;
	LocationListener locListener;
	BroadcastReceiver rcv;
	TextView tv_posicion, tv_estado, tv_solicitud;
	View panel_solicitud, panel_carrera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_driver_mapa_taxista_inicial);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// obteniendo los datos que me llegaron
		id_taxista=getIntent().getStringExtra("id_taxista");
		correo=getIntent().getStringExtra("correo");
		datos_taxista=getIntent().getStringExtra("datos_taxista");

		tv_posicion=(TextView)findViewById(R.id.tv_posicion);
		tv_estado=(TextView)findViewById(R.id.tv_estado);
		tv_solicitud=(TextView)findViewById(R.id.tv_solicitud);
		panel_solicitud=findViewById(R.id.panel_solicitud);
		panel_carrera=findViewById(R.id.panel_carrera);
		try {
			// If datos_taxista lacks "nombre" or "apellidos" or is not JSON, the error is only
			// printed and the name label keeps its layout text.
			JSONObject datos=new JSONObject(datos_taxista);
			((TextView)findViewById(R.id.tv_nombre_taxista)).setText(datos.getString("nombre")+" "+datos.getString("apellidos"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only these four actions reach Receptor, so its final else branch handles just
		// "pantalla_inicial".
		IntentFilter filter = new IntentFilter();
		filter.addAction(Servicio_disponibilidad.ACTION_LLEGO_CARRERA);
		filter.addAction(Servicio_disponibilidad.ACTION_SESION_CHECK);
		filter.addAction(Servicio_consultar_llegada_de_taxista.ACTION_LLEGO_TAXISTA);
		filter.addAction("pantalla_inicial");
		rcv = new Receptor();
		registerReceiver(rcv, filter);

		// La posición del taxista
		locManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
		locListener=new LocationListener() {
			public void onLocationChanged(Location location) { actualizar_posicion(location); }
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			public void onProviderEnabled(String provider) {}
			public void onProviderDisabled(String provider) {}
		};
		// Updates come at most every 5000 ms with no minimum distance. A last known fix is applied
		// at once, so availability does not wait for the next update.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locListener);
		Location ultima=locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(ultima!=null)
			actualizar_posicion(ultima);
	}

	// Con la primera posición el taxista queda disponible
	public void actualizar_posicion(Location location)
	{
		// posicion is null only before the first fix, so this flag is true once. Later fixes just
		// refresh the label and the position that ponerse_disponible and Finalizar_carrera read.
		boolean primera=posicion==null;
		posicion=location;
		tv_posicion.setText("Su posición: "+location.getLatitude()+", "+location.getLongitude());
		if(primera)
			ponerse_disponible();
	}

	/**
	 * Requires posicion to be set, because it sends it to Servicio_disponibilidad as "lat,lng"
	 * text. It also hides both panels, so it serves as the reset after a rejected, cancelled or
	 * finished ride.
	 */
	public void ponerse_disponible()
	{
		panel_solicitud.setVisibility(View.GONE);
		panel_carrera.setVisibility(View.GONE);
		tv_estado.setText("Disponible, esperando solicitudes");
		new SetTaxista_disponible_Async_Task().execute(id_taxista);
		Intent servicio=new Intent(this, Servicio_disponibilidad.class);
		servicio.putExtra("coordenadas", posicion.getLatitude()+","+posicion.getLongitude());
		servicio.putExtra("correo", correo);
		servicio.putExtra("id_taxista", id_taxista);
		startService(servicio);
	}

	public void mostrar_solicitud(Intent intent)
	{
		// Any missing extra is concatenated into the text as "null".
		id_cliente=intent.getStringExtra("id_cliente");
		tv_estado.setText("Nueva solicitud de carrera");
		tv_solicitud.setText("Cliente: "+intent.getStringExtra("nombre_client")
				+"\nTeléfono: "+intent.getStringExtra("celular_cliente")
				+"\nDirección: "+intent.getStringExtra("dir_cliente")
				+"\nReferencia: "+intent.getStringExtra("referencia_cliente")
				+"\nPago: "+intent.getStringExtra("pago")
				+"\nEmpresa: "+intent.getStringExtra("empresa"));
		panel_solicitud.setVisibility(View.VISIBLE);
	}

	// Si ya no hay sesión guardada se deja de estar disponible
	public void verificar_sesion()
	{
		// Only the presence of the "usuario" key is checked; its value is never read.
		SharedPreferences pref = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
		if(!pref.contains("usuario"))
		{
			stopService(new Intent(this, Servicio_disponibilidad.class));
			ir_a_login();
		}
	}

	public void ir_a_login()
	{
		Intent intent=new Intent();
		intent.setClass(this, Login_Activiy.class);
		// finish() below takes this screen off the back stack, and its onDestroy then unregisters
		// the receiver and the GPS listener.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.entrada_atras,R.anim.salida_atras);
		finish();
	}

	/**
	 * Both ride-polling services read these two extras in onStartCommand, and
	 * Finalizar_Carrera_Activity receives the same pair.
	 */
	private Intent intent_carrera(Class<?> destino)
	{
		Intent intent=new Intent(this, destino);
		intent.putExtra("id_cliente", id_cliente);
		intent.putExtra("id_taxista", id_taxista);
		return intent;
	}

	private void parar_servicios_carrera()
	{
		stopService(new Intent(this, Servicio_Consultar_cancelacion_por_Cliente.class));
		stopService(new Intent(this, Servicio_consultar_llegada_de_taxista.class));
	}

	/**
	 * Starts the cancellation watcher before the arrival watcher; each polls the server every 5
	 * seconds on its own timer.
	 */
	public void Aceptar(View v)
	{
		panel_solicitud.setVisibility(View.GONE);
		panel_carrera.setVisibility(View.VISIBLE);
		tv_estado.setText("Carrera aceptada, vaya a recoger al cliente");
		startService(intent_carrera(Servicio_Consultar_cancelacion_por_Cliente.class));
		startService(intent_carrera(Servicio_consultar_llegada_de_taxista.class));
	}

	public void Rechazar(View v)
	{
		// The argument order here is taxista then cliente, the reverse of the order
		// Cancelar_carrera passes to its task.
		new Rechazar_solicitud_Async_Task().execute(id_taxista, id_cliente);
		ponerse_disponible();
	}

	public void Cancelar_carrera(View v)
	{
		new Cancelar_carrera_por_taxista_Async_Task().execute(id_cliente, id_taxista);
		// Both watchers are stopped before going available, so neither keeps polling the server
		// about the dropped ride.
		parar_servicios_carrera();
		ponerse_disponible();
	}

	public void Finalizar_carrera(View v)
	{
		Intent intent=intent_carrera(Finalizar_Carrera_Activity.class);
		// Sends the current fix as a LatLng, which is Parcelable, under "coordenadas". posicion is
		// non-null here because a ride can only be accepted after ponerse_disponible has used it.
		intent.putExtra("coordenadas", new LatLng(posicion.getLatitude(), posicion.getLongitude()));
		startActivity(intent);
		overridePendingTransition(R.anim.entrada,R.anim.salida);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_mapa_taxista_inicial, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		if(id==R.id.perfil)
		{
			try {
				Intent intent=new Intent(this, perfil_taxista_activity.class);
				// taxista_modelo parses datos_taxista again and decodes the photo. If that JSON
				// fails, the profile does not open, but the item is still reported as handled.
				intent.putExtra("datos_taxista", new taxista_modelo(datos_taxista, correo));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		if(id==R.id.desloguear)
		{
			// Stops availability polling, then removes the saved session key so verificar_sesion
			// and the next launch find no session, then goes to login.
			stopService(new Intent(this, Servicio_disponibilidad.class));
			getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit().remove("usuario").apply();
			ir_a_login();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A non-static inner class so it can call the activity's methods. It is registered without a
	 * handler, so onReceive runs on the main thread even when the sending service works on a timer
	 * thread.
	 */
	public class Receptor extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String accion=intent.getAction();
			if(Servicio_disponibilidad.ACTION_LLEGO_CARRERA.equals(accion))
				mostrar_solicitud(intent);
			else if(Servicio_disponibilidad.ACTION_SESION_CHECK.equals(accion))
				verificar_sesion();
			else if(Servicio_consultar_llegada_de_taxista.ACTION_LLEGO_TAXISTA.equals(accion))
			{
				tv_estado.setText("Ha llegado al punto de recogida");
				Toast.makeText(Mapa_taxista_inicial.this, "Ha llegado al punto de recogida", Toast.LENGTH_LONG).show();
			}
			else // "pantalla_inicial": terminó o se canceló la carrera
				ponerse_disponible();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver and requestLocationUpdates calls made in onCreate.
		unregisterReceiver(rcv);
		locManager.removeUpdates(locListener);
	}
}
