/*
 * Click handler whose onClick does nothing, for a button that needs no action of its own.
 */
package com.tormelin.payment;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
	final PaymentResultHandler owner;
	
	EmptyClickListener(PaymentResultHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface d, int w) {
	}
}
