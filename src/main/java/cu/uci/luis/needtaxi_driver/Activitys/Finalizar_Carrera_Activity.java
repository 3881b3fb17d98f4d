/*
 * Lets the driver enter the fare for a finished trip, confirm it, and close the trip on the
 * server. terminar checks the fare text and opens a confirmation dialog; its accept button calls
 * terminar_carrera only while Receptor_conexion has left connection true. terminar_carrera stops
 * the two polling services and reverse-geocodes the drop-off point through dameDireccion, retrying
 * a few times. It then passes client, driver, fare, place and cause to
 * Finalizar_Carrera_Async_Task, broadcasts "pantalla_inicial" and finishes. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package cu.uci.luis.needtaxi_driver.Activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import cu.uci.luis.needtaxi_driver.Async_Task.Finalizar_Carrera_Async_Task;
import cu.uci.luis.needtaxi_driver.R;
import cu.uci.luis.needtaxi_driver.Servicios.Servicio_Consultar_cancelacion_por_Cliente;
import cu.uci.luis.needtaxi_driver.Servicios.Servicio_consultar_llegada_de_taxista;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/* esta es la Activity para finalizar la carrera, donde el taxista indica el costo
 * y confirma la finalización.
 */
@SuppressWarnings("deprecation")
public class Finalizar_Carrera_Activity extends Activity {
	
	/**
	 * The raw text of this field is what gets sent, not the double parsed in terminar.
	 */
	EditText costo;
	String id_cliente;
	String id_taxista;
	/**
	 * Read from the "coordenadas" extra; terminar_carrera dereferences it without a null check, so
	 * the launching intent must supply it.
	 */
	LatLng posicionFinal;
	BroadcastReceiver rcv;
	/**
	 * Starts true so the accept button works before any connectivity broadcast arrives; afterwards
	 * only Receptor_conexion changes it.
	 */
	public boolean connection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // orientación vertical
		setContentView(R.layout.layout_driver_pago_servicio_concluido);
		setTitle("Finalizar carrera");
		
		costo=(EditText)findViewById(R.id.et_costo);
		
		// obteniendo los datos que me llegaron
		id_cliente=this.getIntent().getStringExtra("id_cliente");
		id_taxista=this.getIntent().getStringExtra("id_taxista");
		posicionFinal=this.getIntent().getParcelableExtra("coordenadas");
		
		connection = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		rcv = new Receptor_conexion();
		// rcv keeps this instance so onDestroy can unregister the same receiver.
		registerReceiver(rcv, filter); 
	}

	// Crear el Menu de la actividad
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_finalizar__carrera_, menu);
		return true;
	}
	
	/*Funcion que es llamada cada ve que se pulsa una opcion del Menu de la Activity*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
	    // Handle item selection
	    int id=item.getItemId();
	    // This item only closes the screen; no service is stopped and nothing is sent.
	    if (id==R.id.action_settings) {
	    	this.finish();
	    	return true;       
	    }
	    else if(id==R.id.desloguear)
		{
	    	Intent intent=new Intent();
			intent.setClass(this, Login_Activiy.class);
		    // CLEAR_TOP with SINGLE_TOP reuses a login screen already in the task and drops the
		    // activities above it instead of stacking a new one.
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.entrada_atras,R.anim.salida_atras);
			finish();
		}
	    // The logout branch has no return of its own, so it also ends here with the superclass
	    // result.
	    return super.onOptionsItemSelected(item);
	}
	
	public void terminar(View v)
	{
		// Example: "" shows the empty-fare toast, "abc" fails parseDouble and shows the
		// invalid-fare toast, and "12.5" opens the dialog quoting 12.5 USD.
		if(! costo.getText().toString().isEmpty())
		{
			/*Ejecutar las operaciones futuras si costo no es vacio*/
			double valor_costo;
			try {
				// The parsed value is used only for validation and for the dialog text, so "5" is
				// shown as 5.0 but sent as "5".
				valor_costo=Double.parseDouble(costo.getText().toString());
			} catch (NumberFormatException e) {
				Toast.makeText(this, "El costo no es válido", Toast.LENGTH_SHORT).show();
				return;
			}
			final AlertDialog.Builder dialogo_terminar = new AlertDialog.Builder(this);
			LayoutInflater inflater=this.getLayoutInflater();
			View dialog_layout=inflater.inflate(R.layout.layout_driver_dialogo_terminar_carrera, null);
			dialogo_terminar.setView(dialog_layout);
			
			Button boton_aceptar=(Button)dialog_layout.findViewById(R.id.btn_toast_aceptar_terminar);
			Button boton_cancelar=(Button)dialog_layout.findViewById(R.id.btn_toast_cancelar_terminar);
			TextView texto_costo=(TextView)dialog_layout.findViewById(R.id.tv_toast_sms_terminar);
			texto_costo.setText("¿Está seguro que desea TERMINAR la carrera cobrando al usuario " + valor_costo + " USD?");
			
			final AlertDialog alert = dialogo_terminar.create();
			
			alert.show();
			
			boton_aceptar.setOnClickListener(new View.OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					// Connectivity is checked at the moment of the tap; when offline the dialog
					// still closes and the fare stays, so the driver can tap again.
					if(connection){
						terminar_carrera();
					}else{
						Toast.makeText(Finalizar_Carrera_Activity.this, "Error de Conexión", Toast.LENGTH_SHORT).show();
					}
					alert.cancel();
				}
			});
			
			boton_cancelar.setOnClickListener(new View.OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					alert.cancel();
				}
			});
			
		}else
		{
			Toast.makeText(this, "El costo no puede estar vacío", Toast.LENGTH_SHORT).show();
		}
	}
	
	/*Esta función finaliza la carrera: detiene los servicios de consulta, envía al servidor
	 * los datos de la carrera finalizada y avisa a la pantalla inicial antes de cerrar la Activity.
	 * */
	public void terminar_carrera()
	{
		// Quitanos el layout
		View viewToRemove = findViewById(R.id.content_data_actions_botons);
		// The view is detached only when it exists, still has a parent and is a ViewGroup;
		// otherwise this step is skipped.
		if ((viewToRemove != null) && (viewToRemove.getParent() != null) && (viewToRemove instanceof ViewGroup)) {
	           ((ViewGroup)viewToRemove.getParent()).removeView(viewToRemove);
	       }
		
		/* parando el servicio que continuamente esta verificando si alguien canceló la carrera*/
		Intent intent_parar_servicio=new Intent(Finalizar_Carrera_Activity.this,Servicio_Consultar_cancelacion_por_Cliente.class);
		// Both polling services are stopped before the finish request is sent.
		stopService(intent_parar_servicio);
		
		/* parando el servicio que continuamente vigila si el taxista ya llegó */
		Intent tumbaservicio =new Intent(this,Servicio_consultar_llegada_de_taxista.class);
		stopService(tumbaservicio);
		
		// Obtener la dirección del punto final
		Location location=new Location("Test");
		// The Location object only carries the coordinates into dameDireccion, which reads nothing
		// but latitude and longitude.
		location.setLatitude(posicionFinal.latitude);
		location.setLongitude(posicionFinal.longitude);
		location.setTime(new Date().getTime());
		
		Address direccion=dameDireccion(location);
		
		final Finalizar_Carrera_Async_Task finalizar_carrera_async_task=new Finalizar_Carrera_Async_Task();
		
		// Counts the extra geocoding attempts after the first one.
		int contador=0;
		
		// reintentar unas veces para obtener la dirección; sin ella se envían las coordenadas
		while(direccion==null && contador<3)
		{
			// At most three retries, so up to four geocoder calls; each failed call also shows the
			// connection toast.
			direccion=dameDireccion(location);
			Log.e("contandoveces", " "+ contador);
			contador++;
		}
		
		finalizar_carrera_async_task.execute(new String[] {
				
			/* ID_cliente
			 * ID_taxista
			 * precio
			 * lugar_llegada
			 * Causa
			 */
			id_cliente,
			id_taxista,
			costo.getText().toString(),
			direccion==null ? posicionFinal.latitude + "," + posicionFinal.longitude
				: direccion.getAddressLine(0).toString() + (direccion.getMaxAddressLineIndex() > 0 ? "- " + direccion.getAddressLine(1) : ""),
			"Carrera Finalizada",
			
		});
		
		// Sent before finish so receivers of the "pantalla_inicial" action are notified even
		// though this screen closes.
		Intent intent = new Intent("pantalla_inicial");
		sendBroadcast(intent);
		
		// Closes without waiting for the async task's result.
		this.finish(); // cerrar la Activity actual
	}
	
	
	/* Este Método no es más que la función que nos devuelve la dirección hacia donde iba
	 * la persona ,su ciudad, etc, a partir de una coordenada de latitud y longitud*/
	public Address dameDireccion(Location localizacion)
	{
		// The outer catch turns any failure into a toast and a null result. That includes get on a
		// null list after a swallowed IOException, or on an empty list.
		try {
			Geocoder geocoder= new Geocoder(this,Locale.getDefault());

			List<Address> direccion = null;

			try {
				// Asks for up to three matches, but only the first one is returned.
				direccion= geocoder.getFromLocation(localizacion.getLatitude(), localizacion.getLongitude(), 3);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return direccion.get(0); // devolviendo la dirección

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Problemas con su conexión a internet", Toast.LENGTH_SHORT).show();
		}
		return null;  
	}
	
	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing, so leaving this screen
		// normally requires ending the trip or using the menu.
		moveTaskToBack(true);
	}
	
	public class Receptor_conexion extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			//Para saber el tipo de red
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conMan.getActiveNetworkInfo();   
			// A Wi-Fi or mobile active network counts as connected; no active network, or any
			// other type, counts as disconnected.
			if(netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI){
				action_when_conected();
			}
			else if(netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE){
				action_when_conected();
			}
			else{
				action_when_not_conected();
			}
		}
	}

	private void action_when_not_conected() {
		connection=false;
	}

	private void action_when_conected() {
		connection=true;
	}
	
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.rcv);
	}
	
}
