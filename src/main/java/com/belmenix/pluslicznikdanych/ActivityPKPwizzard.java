/*
 * Screen whose set button opens a dialog with one text field and passes the entered text to
 * Config.setPK5 when the positive button is pressed, while the close button ends the activity. A
 * new dialog and layout are inflated on each click, so no typed text carries over between
 * openings.
 */
package com.belmenix.pluslicznikdanych;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActivityPKPwizzard extends ActivityBase{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Kod PK5");
		setContentView(R.layout.activity_pk5_wizz);
		Button set = (Button)findViewById(R.id.button_setpk5);
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPKPwizzard.this);
				LayoutInflater inflater = getLayoutInflater();
				View popupView= inflater.inflate(R.layout.pk5_dialog, null);
				// Declared final so the positive-button listener, which runs only after the dialog
				// is shown and confirmed, can read the typed text.
				final TextView pass = (TextView) popupView.findViewById(R.id.password);
				builder.setView(popupView)
				.setPositiveButton("Zastosuj", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	Config.setPK5(pass.getText().toString(), ActivityPKPwizzard.this);
			    }
			})
			
			.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			        dialog.cancel();
			    }
			});
				
				// The title is set on the created dialog rather than on the builder; cancelling
				// closes the dialog without calling Config, so nothing is stored.
				AlertDialog dialog = builder.create();
				dialog.setTitle("Konfiguracja kodu PK5");
				dialog.show();
				
			}
		});
		
		Button finish = (Button)findViewById(R.id.button_close);
		finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	
}
