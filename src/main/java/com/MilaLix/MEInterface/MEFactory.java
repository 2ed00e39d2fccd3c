/*
 * Supplies MESourceControl as the MEISourceControl implementation, so callers depend only on the
 * interface.
 */
package com.MilaLix.MEInterface;

import com.MilaLix.MESourceLayer.MESourceControl;

public class MEFactory {

	public static MEISourceControl Create_Source()
	{
		return new MESourceControl();
	}
}
