/*
 * Stand-in for the UnionPay client's UPPayAssistEx (billing; not served). startPay hands the order
 * to the UnionPay app for a result, and that app is absent here, so nothing is ever paid by it.
 * An answer, when one comes, reaches the caller's onActivityResult with the extra "pay_result"
 * (success / fail / cancel).
 */
package com.unionpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;

	/** 0 when the order was handed on, -1 when no UnionPay app takes it. */
	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent("com.unionpay.PAY").setPackage("com.unionpay")
				.putExtra("tn", orderInfo).putExtra("mode", mode);
		try {
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, REQUEST_CODE);
			} else {
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			return 0;
		} catch (ActivityNotFoundException e) {
			return -1;
		}
	}
}
