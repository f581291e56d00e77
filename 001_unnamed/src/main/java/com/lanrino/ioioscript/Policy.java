/*
 * Holds the last license state reported, starting as RETRY; allowAccess is true only while that
 * state is LICENSED.
 */
package com.lanrino.ioioscript;

import unnamed.LicenseState;
import unnamed.PurchaseRecord;

public class Policy
{
	private LicenseState state = LicenseState.RETRY;

	public void processServerResponse(LicenseState response, PurchaseRecord data)
	{
		state = response;
	}

	public boolean allowAccess()
	{
		return state == LicenseState.LICENSED;
	}
}
