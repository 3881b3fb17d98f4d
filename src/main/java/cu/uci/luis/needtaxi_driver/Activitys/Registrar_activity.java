/*
 * Runs the driver registration form. Every edit of the email field checks the address against a
 * regular expression. If the format passes, it starts an asynchronous existence check; otherwise
 * it paints the text red. The shared flags correo_valido and correo_existe hold the state between
 * that watcher and the submit handler. Submit starts the registration task only when the format is
 * valid, correo_existe is false, and the name fields are filled. The terms checkbox shows and
 * hides the submit button.
 */
package cu.uci.luis.needtaxi_driver.Activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cu.uci.luis.needtaxi_driver.Async_Task.Registrar_Taxista_verificar_correo_Async_task;
import cu.uci.luis.needtaxi_driver.Async_Task.Registrar_Usuario_Async_Task;
import cu.uci.luis.needtaxi_driver.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Registrar_activity extends Activity implements android.view.View.OnClickListener
{

	private int day;
	private int month;
	private int year;
	private Calendar cal;
	private ImageView ib;
	public int color_inicial_edit_text;
	/**
	 * correo_existe starts true and is set back to true on each edit, so submit refuses the
	 * address until something sets it to false. In the code shown, claves_iguales is only ever set
	 * in onCreate.
	 */
	public Boolean correo_valido, correo_existe, claves_iguales;
	public EditText correo,pass,repetir_pass,fecha_nac;
	public Button btn_enviar_registro;
	public CheckBox chb_terminos;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_driver_registro_taxista);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitle("Formulario de Registro");
		correo_valido=false;
		correo_existe=true;
		claves_iguales=false;
		btn_enviar_registro=(Button)findViewById(R.id.bt_driver_registrar);
		chb_terminos=(CheckBox)findViewById(R.id.checkBoxAcepTerm_Reg);
		correo=(EditText)findViewById(R.id.edit_text_email_reg);
		//////////////////////EVENTOS//////////////////////////


		correo.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			public void afterTextChanged(Editable s)
			{
				// The whole text is re-validated on every change, so "a@b" fails until a dot and
				// at least two letters follow the domain.
				correo_valido=validar_correo(correo.getText().toString());
				correo_existe=true; // hasta que responda la comprobación de este correo
				if(correo_valido)
				{
					// Only well-formed addresses start an existence check, so partial typing does
					// not start tasks for every keystroke.
					Verificar_existencia_de_correo(correo.getText().toString());
				}
				else
				{
					correo.setTextColor(getResources().getColor(R.color.rojo));
				}
			}
		});
	}
	public void Verificar_existencia_de_correo(String correo)
	{
		
		// The task is built with this activity, so a fresh task runs for each valid edit.
		Registrar_Taxista_verificar_correo_Async_task tarea_verificar_correo=new Registrar_Taxista_verificar_correo_Async_task(this);
		
		
		tarea_verificar_correo.execute(correo);
		
	}
	
	public void onBackPressed()
	{
		finish();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_registrar_activity, menu);
		return true;
	}
	public boolean validar_correo(String correo_registro)
	{
	     String EMAIL_PATTERN="^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	     // The pattern is recompiled on every call, which means once per text change.
	     Pattern pattern = Pattern.compile(EMAIL_PATTERN);//compila y devuelve el valor del patron dado
	     Matcher matcher = pattern.matcher(correo_registro);
	     return matcher.matches();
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
	
	/**
	 * The checks run in order: email format, existence flag, then required fields. The phone field
	 * may be empty.
	 */
	public void btn_enviar_registro(View v)
	{
		if(correo_valido)
		{
			if(!correo_existe)
			{
				// execute() returns right away, so this dialog is cancelled just after the task is
				// started. It does not stay open for the whole request.
				ProgressDialog pd=ProgressDialog.show(Registrar_activity.this, "", "Cargando. espere un momento...",true );
				EditText et_correo=(EditText)findViewById(R.id.edit_text_email_reg);
				EditText et_nombre=(EditText)findViewById(R.id.edit_text_nombre_reg);
				EditText et_apellidos=(EditText)findViewById(R.id.edit_text_apellido_reg);
				EditText et_telefono=(EditText)findViewById(R.id.edit_text_cel_reg);
				String correo=et_correo.getText().toString();
				String nombre=et_nombre.getText().toString();
				String apellidos=et_apellidos.getText().toString();
				String telefono=et_telefono.getText().toString();
				if(!correo.isEmpty() && !nombre.isEmpty() && !apellidos.isEmpty())
				{
					Registrar_Usuario_Async_Task registrar_usuario=new Registrar_Usuario_Async_Task(this);
					// Six arguments are passed: an empty string, email, name, surname, phone and
					// another empty string, in that order.
					registrar_usuario.execute("",correo,nombre,apellidos,telefono,"");
				}
				else
				{
					mensaje_final("No puede haber ningún campo vacío");
				}
				pd.cancel();
			}
			else
			{
				mensaje_final("El correo ya existe");
			}

		}
		else
		{
			mensaje_final("El correo no es correcto");
		}
	}
	/**
	 * Visibility, enabled state and clickability are changed together, so a hidden button can
	 * never be pressed.
	 */
	public void terminos_checked(View v)
	{
		if(chb_terminos.isChecked())
		{
			btn_enviar_registro.setEnabled(true);
			btn_enviar_registro.setClickable(true);
			btn_enviar_registro.setVisibility(View.VISIBLE);
		}
		else
		{
			btn_enviar_registro.setVisibility(View.INVISIBLE);
			btn_enviar_registro.setEnabled(false);
			btn_enviar_registro.setClickable(false);
		}
	}
	/**
	 * Opens the login screen with the backward transition and shows the closing message using the
	 * long toast duration.
	 */
	public void Usuario_ya_registrado()
	{
		Intent intent_login =new Intent();
		intent_login.setClass(this, Login_Activiy.class);
		startActivity(intent_login);
		overridePendingTransition(R.anim.entrada_atras, R.anim.salida_atras);
		mensaje_final("Pronto lo localizaremos para terminar el Registro.\nGracias!!!",true);
	}	
	/**
	 * The inflated custom layout carries the message. Because setView replaces the toast's own
	 * view, the string resource passed to makeText is not what gets displayed.
	 */
	public void mensaje_final(String mensaje_final)
	{
		LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_error_autenticacion,(ViewGroup) findViewById(R.id.toast_layout_root));

        TextView textToast=(TextView)layout.findViewById(R.id.err_text_toast);
        textToast.setText(mensaje_final);
        Toast toast = Toast.makeText(this, R.string.verificar_problema_correo, Toast.LENGTH_SHORT);
	    toast.setView(layout);
	    toast.show();
	}
	/**
	 * Differs from the one-argument version only in using LENGTH_LONG; the Boolean value is not
	 * read.
	 */
	public void mensaje_final(String mensaje_final,Boolean valor)
	{
		LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_error_autenticacion,(ViewGroup) findViewById(R.id.toast_layout_root));

        TextView textToast=(TextView)layout.findViewById(R.id.err_text_toast);
        textToast.setText(mensaje_final);
        Toast toast = Toast.makeText(this, R.string.verificar_problema_correo, Toast.LENGTH_LONG);
	    toast.setView(layout);
	    toast.show();
	}
	@Override
	public void onClick(View v)
	{
		// Any click routed through this listener requests managed dialog id 0.
		showDialog(0);		
	}
}
