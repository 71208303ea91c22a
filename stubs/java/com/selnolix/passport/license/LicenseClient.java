// Stand-in for the vendor TV passport licence client, which cannot be had:
// it always refuses (getLicense() returns null, so UpmImpl shows its Toast and answers 602).
package com.selnolix.passport.license;

import android.content.Context;

public class LicenseClient {
	public LicenseClient(Context context) {
	}

	public String getLicense() {
		return null;
	}
}
