package android.witsi.arqII;

import android.content.Context;

/** Stand-in for the reader SDK's security session; opening it is all the app does. */
public class ArqSecurity {

	public ArqSecurity(Context context, ArqService service) {
	}
}
