/*
 * Keeps a copy of every Data row inserted through it in a list, and answers each query by scanning
 * that list. Raw contact ids come from a counter and nothing else about them is stored. addContact
 * drives it through the application's ContentResolver, so this provider has to be the one that
 * resolves the contacts URIs in the test run.
 */
package com.lanbevex.lanbevex.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts provider, which Robolectric lacks: it keeps what a run inserts the way
 * a contacts app does (a raw contact, then its name and phone rows in Data) and answers the two
 * queries the phone book screen makes (contacts, and the phones of one contact).
 */
public class ContactsStandIn extends ContentProvider {

    /**
     * Copies of the inserted Data rows, in insertion order.
     */
    private final List<ContentValues> mData = new ArrayList<ContentValues>();
    /**
     * The last raw contact id handed out. The first insert gets 1.
     */
    private long mLastRawContact = 0;

    /** Puts a contact with one phone number into the device's contacts. */
    public static void addContact(String name, String phone) {
        android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        // The returned URI ends in the new raw contact id, which parseId reads.
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        // The same ContentValues is reused, so the phone row also carries the raw contact id and
        // the display name. insert copies the values, so the name row stored earlier stays as it
        // was.
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, phone);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
            // A raw contact insert only hands out the next id: the first call returns the URI
            // ending in 1, the second the one ending in 2.
            return ContentUris.withAppendedId(uri, ++mLastRawContact);
        }
        mData.add(new ContentValues(values));
        // A Data row's id is the list size after the add, so ids run 1, 2, 3 and so on across
        // every contact.
        return ContentUris.withAppendedId(uri, mData.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only Phone.CONTENT_URI counts as the phones query. Any other URI is answered with the
        // contacts list.
        boolean phones = uri.equals(Phone.CONTENT_URI);
        MatrixCursor cursor = phones ? new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER })
                : new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
        for (ContentValues row : mData) {
            // The raw contact id serves as the contact id, since each contact here has exactly one
            // raw contact.
            String contact = row.getAsString(ContactsContract.Data.RAW_CONTACT_ID);
            if (phones && Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))
                    && contact.equals(selectionArgs[0])) {
                cursor.addRow(new Object[] { contact, row.getAsString(Phone.NUMBER) });
            } else if (!phones && StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                cursor.addRow(new Object[] { contact, row.getAsString(StructuredName.DISPLAY_NAME) });
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are reported for any URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted, and zero rows are reported.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is updated, and zero rows are reported.
        return 0;
    }
}
