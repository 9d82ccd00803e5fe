package com.belmenix.pluslicznikdanych;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belmenix.pluslicznikdanych.services.BaseCMD;
import com.belmenix.pluslicznikdanych.services.ExecutableCmd;
import com.belmenix.pluslicznikdanych.services.SmsCMD;
import com.belmenix.pluslicznikdanych.services.UssdCMD;

import java.util.LinkedList;

/**
 * Commands of one category: name, description and the enable, disable and status buttons that
 * the command offers; each button runs the command in its mode.
 */
public class AdapterServices extends ArrayAdapter<BaseCMD> {

	public AdapterServices(LinkedList<BaseCMD> list, Context context) {
		super(context, R.layout.row_service, list);
	}

	/**
	 * A command that takes a parameter (a USSD number with "%", an SMS with content_all or
	 * content_other) is enabled through the dialog that asks for it.
	 */
	private static int enableMode(BaseCMD cmd) {
		// A "%" in the USSD number, or SMS content for all or other recipients, sends enable
		// through the parameter dialog.
		if (cmd instanceof UssdCMD && cmd.number.contains("%"))
			return ExecutableCmd.MODE_ENABLE_OTHER;
		if (cmd instanceof SmsCMD && (((SmsCMD) cmd).content_all != null || ((SmsCMD) cmd).content_other != null))
			return ExecutableCmd.MODE_ENABLE_OTHER;
		return ExecutableCmd.MODE_ENABLE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled through convertView, so every text, button state and listener below is
		// set again for the current command.
		View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.row_service, parent, false);
		final BaseCMD cmd = getItem(position);
		((TextView) v.findViewById(R.id.service_name)).setText(cmd.displayName);
		((TextView) v.findViewById(R.id.service_description)).setText(cmd.description);
		// Only enable picks its mode from the command; disable and status always use their fixed
		// modes.
		bind(v, R.id.btn_enable, cmd, cmd.buttonStatus_enable(), enableMode(cmd));
		bind(v, R.id.btn_disable, cmd, cmd.buttonStatus_disable(), ExecutableCmd.MODE_DISABLE);
		bind(v, R.id.btn_status, cmd, cmd.buttonStatus_status(), ExecutableCmd.MODE_STATUS);
		return v;
	}

	private void bind(View row, int id, final BaseCMD cmd, boolean shown, final int mode) {
		Button b = (Button) row.findViewById(id);
		// Visibility is set both ways because a recycled row still shows the previous command's
		// buttons.
		b.setVisibility(shown ? View.VISIBLE : View.GONE);
		b.setOnClickListener(new View.OnClickListener() {
			// The cast requires every command in this list to implement ExecutableCmd.
			public void onClick(View v) {
				((ExecutableCmd) cmd).execute(getContext(), mode);
			}
		});
	}
}
