/*
 * Reads and writes the device address book through one ContentResolver taken from the
 * constructor's Context. getContact turns the Uri returned by the system contact picker into a
 * name and a phone number with two queries: the contact row gives the id, and the phone table
 * filtered by that id gives the number. getContacts lists every phone row sorted by display name.
 * addContact inserts an empty raw contact first, then attaches a name row and a mobile number row
 * to its id, so that insert has to come first.
 */
package com.telvolio.webapp.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.telvolio.webapp.modes.AddContact;
import com.telvolio.webapp.modes.ContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录：读取选中的联系人、全部联系人，新增联系人
 */
public class ContactHelper {

    /**
     * Shared by all three methods for the lifetime of the helper.
     */
    private ContentResolver resolver;

    public ContactHelper(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * 系统联系人选择页返回的联系人(姓名和第一个号码)，读不到时为 null
     */
    public ContactModel getContact(Intent data) {
        // A picker result without a data Uri returns null without querying.
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        // Only _ID and DISPLAY_NAME are projected, so column 0 is the id and column 1 the name
        // read below.
        Cursor cursor = resolver.query(uri, new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String id;
        String name;
        try {
            // An empty cursor returns null; the finally block still closes it.
            if (!cursor.moveToFirst()) {
                return null;
            }
            id = cursor.getString(0);
            name = cursor.getString(1);
        } finally {
            cursor.close();
        }
        // Stays empty when the contact has no numbers or the phone query returns no cursor, so a
        // name-only contact still yields a model.
        String phone = "";
        // The id is bound as a selection argument and no sort order is given, so the "first"
        // number is whichever row the provider returns first.
        Cursor phones = resolver.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                Phone.CONTACT_ID + " = ?", new String[]{id}, null);
        if (phones != null) {
            if (phones.moveToFirst()) {
                phone = phones.getString(0);
            }
            phones.close();
        }
        return new ContactModel(name, phone);
    }

    /**
     * 全部联系人，每个号码一条
     */
    public List<ContactModel> getContacts() {
        List<ContactModel> contacts = new ArrayList<>();
        // One row per number, so a contact with a home and a mobile number appears twice in the
        // list.
        Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER},
                null, null, Phone.DISPLAY_NAME);
        // A null cursor gives an empty list, never null.
        if (cursor == null) {
            return contacts;
        }
        while (cursor.moveToNext()) {
            contacts.add(new ContactModel(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return contacts;
    }

    /**
     * 新增联系人(姓名、手机号)，成功返回 true
     */
    public boolean addContact(AddContact contact) {
        // Empty values create a raw contact with defaults; the returned Uri ends in the new row
        // id.
        Uri rawUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        if (rawUri == null) {
            return false;
        }
        // parseId reads the trailing id segment, e.g. a Uri ending in /raw_contacts/42 gives 42.
        long rawId = ContentUris.parseId(rawUri);

        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        // MIMETYPE tells the Data table how to read the generic columns of this row; here they
        // hold a structured name.
        name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.DISPLAY_NAME, contact.getName());

        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, contact.getPhone());
        phone.put(Phone.TYPE, Phone.TYPE_MOBILE);

        // && short-circuits: if the name row fails, the phone row is never inserted and false is
        // returned.
        return resolver.insert(ContactsContract.Data.CONTENT_URI, name) != null
                && resolver.insert(ContactsContract.Data.CONTENT_URI, phone) != null;
    }
}
