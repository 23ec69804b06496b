/*
 * Host stand-in for the device's contacts provider: ContactsContract.Contacts only
 * (content://com.android.contacts/contacts and .../contacts/<id>) with _id, display_name and
 * custom_ringtone, in an in-memory SQLite table. Insert stands in for the device's contacts app.
 */
package com.rallario.stubs;

public class ContactsProvider extends TableProvider {
	public ContactsProvider() {
		super("contacts", 1, "contacts");
	}

	@Override
	public boolean onCreate() {
		return create("display_name TEXT, custom_ringtone TEXT");
	}
}
