/*
 * Shows the text passed in the "text" extra in a window without a title bar, and offers
 * readResource to load a raw resource as a string.
 */
package com.belmenix.pluslicznikdanych;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class ActivityLicense extends Activity {
	
	private static final String TAG = "@ ActivityLicense";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	    // Must come before setContentView, because Android refuses window features requested after
	    // the content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_license);
		TextView tv = (TextView)findViewById(R.id.text);
		tv.setText(getIntent().getStringExtra("text"));
	}

	//  #################################
	// ################################### ReadFile RAW
	// ##################################
	public static String readResource(Context context, int id) {
		InputStream in = null;
		try{
			Resources res = context.getResources();
			in = res.openRawResource(id);
			// Reads the whole resource in one read sized by available() and decodes the bytes as
			// windows-1250. Any failure is logged and yields an empty string, and the stream, once
			// opened, is closed in the finally block.
			byte[] b = new byte[in.available()];
			in.read(b);
			return new String(b, "windows-1250");
		}catch(Exception e){
			Logz.w(TAG, "Cannot read raw resource : "+id);
			Logz.printStackTrace(e);
			return "";

		}finally{
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
