/*
 * Binds the trip item model to the typed database base, passing the helper and user flags straight
 * to its constructor.
 */
package com.ixvidex.essentialnz.eo.database;

import com.ixvidex.essentialnz.eo.model.ENZTripItem;

import nz.co.meldavia.android.database.JSATypedDbBase;
import nz.co.meldavia.android.database.JSATypedDbHelper;

/**
 * Provides a database object for a ENZTripItem object
 */
public class ENZDbTripItem extends JSATypedDbBase<ENZTripItem> {
	public ENZDbTripItem(JSATypedDbHelper helper, int userFlags) {
		super(helper, ENZTripItem.class, userFlags);
	}
}
