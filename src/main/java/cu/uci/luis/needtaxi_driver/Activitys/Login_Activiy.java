/*
 * Login screen for drivers. onCreate opens or creates a one-table SQLite file in the cache
 * directory that holds remembered credentials and fills the fields from it. It also registers a
 * receiver that keeps conectado current. loguear checks that both fields are filled and the device
 * is connected, then runs Autenticar_Taxista_Async_Task with email and password.
 * autenticado_go_a_Perfil parses the server's JSON, stores a user record in the "UserDetails"
 * preferences and opens Mapa_taxista_inicial. Guardar_datos_actividad saves or clears the
 * remembered credentials according to the checkbox.
 */
package cu.uci.luis.needtaxi_driver.Activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cu.uci.luis.needtaxi_driver.Async_Task.Autenticar_Taxista_Async_Task;
import cu.uci.luis.needtaxi_driver.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/* Esta clase Login_Activity.java
 * 
 * Es la que se encarga de proporcionarnos la interfaz donde el usuario puede Loguearse(entrar a su cuenta del sistema)*/
public class Login_Activiy extends Activity {

	// Variables ,usuario,clave
	String email,password;  

	/**
	 * Static and set by trabajoBaseDatos; every database method depends on it, so trabajoBaseDatos
	 * must run first.
	 */
	private static File dbFile;
	/**
	 * Each database method reopens this handle; Poner_datos_EditTexts and Verificar_existen_tuplas
	 * leave it open.
	 */
	SQLiteDatabase dbGuardados; // Base de datos donde guardamos nuestros datos

	// Un checkBox para guardar los datos a conveniencia del usuario
	CheckBox CB_recordar_datos;
	// Botón para lanzar el proceso, seria el de entrar
	ImageButton imbtn_acept_solic;
	//TextView con acción de olvidar clave
	private TextView tv_olvido_pass;

	private Autenticar_Taxista_Async_Task tarea_autenticar_usuario;
	
	/**
	 * Set only by Receptor_conexion; loguear unboxes it, so it must hold a value before the first
	 * login tap.
	 */
	Boolean conectado; // Variable para decir si estas conectado o no
	Receptor_conexion rcv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_driver_loguin_taxista);
		setTitle("Need Taxi para Conductores"); // cambiando el título
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // impedir que gire la Activity
		tv_olvido_pass=(TextView)findViewById(R.id.tv_olvido_pass);
		// Runs before the extra check below, so a request to blank the fields overrides any values
		// loaded from the database.
		trabajoBaseDatos(); // Cremos o abrimos la base de datos

		// poniendo el texto y la pass vacios
		String elimina_text_view=this.getIntent().getStringExtra("elimina_text_view");
		// Any non-null value of the "elimina_text_view" extra clears both fields.
		if(elimina_text_view!=null)
		{
			EditText userN=(EditText)findViewById(R.id.editText_Usuario);
			EditText passW=(EditText)findViewById(R.id.editText2_Clave);

			userN.setText("");
			passW.setText("");
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		rcv = new Receptor_conexion();
		registerReceiver(rcv, filter); 
	}

	public void cargarMaps(){

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:41.3825581,2.1704375?z=16&q=41.3825581,2.1704375(Barcelona)"));
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		startActivity(intent);
	}

	// Método para darle manejo a la base de datos
	//Base de datos donde guardaremos el usuario y la contraseña para que se recusen automáticamente
	public void trabajoBaseDatos()
	{
		// The file lives in the cache directory, which Android may clear; trabajoBaseDatos then
		// recreates it empty on the next start.
		dbFile = new File(getCacheDir(), "/datos_guardados.db");  

		CB_recordar_datos=(CheckBox)findViewById(R.id.checkBox_recordar_datos);

		// Verificando si la base de datos está o no creada
		if(dbFile.exists())
		{
			// The checkbox is ticked and the fields are filled only when at least one saved row
			// exists.
			if(Verificar_existen_tuplas()){
				CB_recordar_datos.setChecked(true);
				Poner_datos_EditTexts();
			}
		}else
		{   
			try {
				// First run, or the cache was cleared: this creates the file and table, and the
				// fields stay empty.
				Crear_Bd();
			} catch (IOException e) {
				Log.v("Exceptio", e.toString());
				e.printStackTrace();
			}
		}
	}
	/*Método para crear La base de datos guardados */
	public void Crear_Bd() throws IOException
	{
		// Creates the parent directory and an empty file, which SQLite then opens as a new
		// database.
		dbFile.getParentFile().mkdirs();
		dbFile.createNewFile(); // creandola si no existe
		// Ya creada la base de datos vamos entonces a crearnos la tabla guardados
		dbGuardados=SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, 0);

		// Column 0 is usuario and column 1 is pass, which is the order Poner_datos_EditTexts reads
		// them in.
		dbGuardados.execSQL("CREATE TABLE 'guardados' ('usuario' TEXT  PRIMARY KEY , 'pass' TEXT );");
		dbGuardados.close();
	}


	public void Poner_datos_EditTexts()
	{
		// Abriendo la Base de Datos
		dbGuardados=SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, 0);
		String query = "SELECT * FROM 'guardados'";  
		Cursor cursor = dbGuardados.rawQuery(query, null);
		cursor.moveToFirst();

		EditText userN=(EditText)findViewById(R.id.editText_Usuario);
		EditText passW=(EditText)findViewById(R.id.editText2_Clave);

		// With several rows the last one would win, but Guardar_Datos never leaves more than one.
		while (!cursor.isAfterLast()) {

			userN.setText(cursor.getString(0));
			passW.setText(cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
	}

	public Boolean Verificar_existen_tuplas()
	{
		//Abriendo la Base de datos
		dbGuardados=SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, 0);
		String query = "SELECT * FROM 'guardados'";  
		Cursor cursor = dbGuardados.rawQuery(query, null);
		cursor.moveToFirst(); // poner el cursor al frente

		int contador=0;
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop never
		// runs and contador stays 0.
		while (!cursor.isAfterLast()) {
			cursor.moveToNext();
			contador ++;
		}
		cursor.close();

		if(contador!=0){
			return true;
		}else
		{
			return false;
		}
	}

	// Metodo para Entrar, implementando el evento del boton
	public void Entrar(View v)
	{
		loguear(v);
	}

	/* Método que se llama al entrar para autenticarse en el sistema */
	public void loguear(View view) {


		// Cogiendo los datos requeridos
		EditText userN=(EditText)findViewById(R.id.editText_Usuario);
		EditText passW=(EditText)findViewById(R.id.editText2_Clave);

		email=userN.getText().toString(); // Cogiendo el email
		password=passW.getText().toString(); // Cogiendo la pass

		//Verificar si estos son vacios o no
		if((!email.isEmpty()) && (!password.isEmpty()))
		{

			//Ejecutando la funcionalidad para eso ,usando tomar en consideración
			// si estamos conectados o no a internet
			if(conectado)
			{
				try
				{
					//Autenticar al taxista en segundo plano
					tarea_autenticar_usuario=new Autenticar_Taxista_Async_Task(Login_Activiy.this);
					// Runs in the background; the task gets this activity so it can reach it when
					// it is done.
					tarea_autenticar_usuario.execute(new String[]{email,password});

				}catch (Exception e) {
					// Catches only exceptions raised while creating or starting the task, not
					// failures inside it.
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
					Toast.makeText(this,R.string.hay_un_problema_mensaje, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, "Sin conexión a Internet", Toast.LENGTH_SHORT).show();
			}

		}
		else
		{
			Toast.makeText(this, "El correo o el usuario no pueden estar vacíos.", Toast.LENGTH_SHORT).show();
		}

	}

	/* El Evento del OnClick del TextView , el cual nos remite al Activity donde el usuario
	 * podrá recuperar su contraseña*/
	public void olvido_pass(View v)
	{
		Intent intent_recuperar_clave=new Intent(); // creando un Intent(así le llamaremos a los mensajes entre Activities)
		intent_recuperar_clave.setClass(this,Recuperar_pass_activity.class); // llamando a la Actividad Recuperar clave
		startActivity(intent_recuperar_clave);  // Comenzando la actividad Recuperar clave
		// Seteando un efecto para que se vea mejor

		overridePendingTransition(R.anim.entrada,R.anim.salida);
	}

	// Evento del OnClick para llamar desde el BTN Registrar a la Activty Registrar.
	public void btn_registrar(View v)
	{
		Intent intent_registrar=new Intent(); // creando un Intent(así le llamaremos a los mensajes entre Activities)
		intent_registrar.setClass(this,Registrar_activity.class); // llamando a la Actividad Registrar
		startActivity(intent_registrar);  // Comenzando la actividad Registrar
		// Seteando un efecto para que se vea mejor

		overridePendingTransition(R.anim.entrada,R.anim.salida);
	}


	/**
	 * cadena must be a JSON object with all ten keys read below; a missing key makes get throw
	 * JSONException. That path dismisses the dialog and shows a toast without navigating, so the
	 * dialog is dismissed on both paths.
	 */
	public void autenticado_go_a_Perfil(String cadena, ProgressDialog dialogo, String password)
	{

		try {
			// Parsear la cadena a JSONObject

			JSONObject datos_taxista= new JSONObject(cadena);

			String id_taxista = datos_taxista.get("id_taxista").toString();
			String mes = datos_taxista.get("mes").toString();
			String hoy = datos_taxista.get("hoy").toString();
			String foto = datos_taxista.get("foto").toString();
			String nombre = datos_taxista.get("nombre").toString();
			String apellidos = datos_taxista.get("apellidos").toString();
			String promedio = datos_taxista.get("promedio").toString();
			String total = datos_taxista.get("total").toString();
			String saldo = datos_taxista.get("saldo").toString();
			String credito = datos_taxista.get("credito").toString();

			// Private to this app; the key "usuario" is overwritten on every successful login.
			SharedPreferences prefs = getSharedPreferences("UserDetails",Context.MODE_PRIVATE); // preferencias compartidas privadas de la aplicación
			SharedPreferences.Editor editor = prefs.edit(); // Devolviendo el Editor que nos permite manejar las preferencias

			// Aqui haremos el objeto JSON con los campos y en datos_taxista poniendolo en un String con el toString
			JSONObject usuario= new JSONObject();

			// Datos
			usuario.put("id_taxista",id_taxista);
			// email comes from the field set in loguear, while password is this method's
			// parameter.
			usuario.put("correo",email);
			// The server object is stored as a string inside usuario, so readers must parse it
			// twice.
			usuario.put("datos_taxista",datos_taxista.toString());
			usuario.put("password",password);

			editor.putString("usuario", usuario.toString());
			// apply writes asynchronously, so the next activity may start before the write reaches
			// disk.
			editor.apply();

			// Creando un nuevo Intent
			Intent entrar_intent=new Intent();
			entrar_intent.setClass(this, Mapa_taxista_inicial.class);
			// The same identifiers travel as extras, so Mapa_taxista_inicial does not have to read
			// the preferences.
			entrar_intent.putExtra("id_taxista", id_taxista);
			entrar_intent.putExtra("correo", email);
			entrar_intent.putExtra("datos_taxista", datos_taxista.toString());

			startActivity(entrar_intent);
			overridePendingTransition(R.anim.entrada,R.anim.salida); // poniendo bonita la animación. 
			// This activity is not finished, so it stays on the back stack beneath the map screen.
			dialogo.dismiss();
		}catch (JSONException e) {
			Log.v("/Login_Activiy.java", e.toString());
			e.printStackTrace();
			dialogo.dismiss();
			Toast.makeText(this,R.string.hay_un_problema_mensaje, Toast.LENGTH_LONG).show();
		}
	}

	// Método para guardar la clave y la contraseña
	public void Guardar_Datos(String user, String pass) throws IOException
	{
		
		//Abriendo la Base de datos
		dbGuardados=SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, 0);
		// Deleting everything before inserting keeps at most one row. Example: saving ("a","x")
		// after ("b","y") leaves only ("a","x").
		dbGuardados.delete("guardados",null,null);
		dbGuardados.close();
		// Abriendo de nuevo la base de datos
		dbGuardados=SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, 0);
		ContentValues values=new ContentValues();
		values.put("usuario", user);
		values.put("pass", pass);
		dbGuardados.insert("guardados", null, values);
		dbGuardados.close();
	}

	public void Guardar_datos_actividad() throws IOException
	{
		// Uses the email and password captured by the last loguear, not whatever the fields show
		// now.
		if(CB_recordar_datos.isChecked())
		{
			Guardar_Datos(email, password);
		}else
		{
			Borrar_datos();
		}
	}

	// Borrar datos guardados
	public void Borrar_datos()
	{
		try
		{
			//Borrando los datos, en caso de que existan
			dbGuardados.delete("guardados",null,null);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/*Método que se ejecuta cuando el CheckBox cuadro de verificación es modificado */
	public void escuchar_check_box(View v)
	{
		CheckBox guardar_datos=(CheckBox)findViewById(R.id.checkBox_recordar_datos);
		EditText userN=(EditText)findViewById(R.id.editText_Usuario);
		EditText passW=(EditText)findViewById(R.id.editText2_Clave);     

		// A ticked checkbox locks both fields and an unticked one unlocks them.
		if(guardar_datos.isChecked())
		{
			userN.setEnabled(false);
			passW.setEnabled(false);  
		}else{

			userN.setEnabled(true);
			passW.setEnabled(true);
		}
	}

	public class Receptor_conexion extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			//Para saber el tipo de red
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conMan.getActiveNetworkInfo();   
			// Same rule as the other screen: an active Wi-Fi or mobile network sets conectado
			// true, and anything else sets it false.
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
			conectado=false;
	}

	private void action_when_conected() {
			conectado=true;
	}

	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		unregisterReceiver(this.rcv);
	}
	
}
