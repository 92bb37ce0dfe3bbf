/*
 * Reads the device's contacts through the ContentResolver and pairs each display name with one
 * phone number. All three methods repeat the same loop. Each queries every contact ordered by
 * DISPLAY_NAME with localized collation. For a contact whose HAS_PHONE_NUMBER is above zero, it
 * runs a second query on that contact's phone rows and keeps the first number. Results go into a
 * name-to-number map, a list of Contact, or a list of Contact that also carries an index letter
 * derived through CharacterParser. These queries need the READ_CONTACTS permission.
 */
package cn.com.lanrator.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import cn.com.lanrator.sort.CharacterParser;
import cn.com.lanrator.vo.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConstactUtil {
	/**
	 * Keys are display names, so two contacts with the same name keep only the later one's number.
	 * The HashMap also drops the localized sort order, and a contact without a phone maps to null.
	 */
	public static  Map<String, String> getAllCallRecords(Context cxt) {
		  Map<String, String> numberList = new HashMap<String, String>();  
		  ContentResolver cr = cxt.getContentResolver();
		  Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		  if(cursor.moveToFirst()){
			  do{
			  String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			  String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			  //得到手机号码
			  String number = null;
			  String phoneNumber = null;
			  // HAS_PHONE_NUMBER holds 1 or 0, so the nested query runs only for contacts with at
			  // least one number.
			  int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			  //如果包含手机号码
			  if (phoneCount>0) {
                  //得到手机号码
                  Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,null, null);

                  // Only the first phone row is kept, and no sort order is passed, so which of
                  // several numbers wins is whatever row the provider returns first.
                  if (phones.moveToFirst()) {
                      phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                      number = phoneNumber;
                  }
                  // Closed inside the loop, so at most one nested cursor is open at a time.
                  phones.close();
              }
			  numberList.put(name, number);
			  }while(cursor.moveToNext());
		  }
		  cursor.close();
		  return numberList;
		 }
	
	 /**
	  * Unlike the map version, this keeps every contact, duplicates included, in the query's name
	  * order; contactNumber stays null for contacts without a phone.
	  */
	 public static List<Contact>  getAllCallRecordList(Context cxt) {
		  List<Contact> numberList = new ArrayList<Contact>();  
		  ContentResolver cr = cxt.getContentResolver();
		  Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		  if(cursor.moveToFirst()){
			  do{
			  String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			  String  name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			  //得到手机号码
			  String number = null;
			  String phoneNumber = null;
			  int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			  //如果包含手机号码
			  if (phoneCount>0) {
                  //得到手机号码
                  Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,null, null);

                  if (phones.moveToFirst()) {
                      phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                      number = phoneNumber;
                  }
                  phones.close();
              }
			  Contact contact = new Contact();
			  contact.contactName = name;
			  contact.contactNumber = number;
			  numberList.add(contact);
			  }while(cursor.moveToNext());
		  }
		  cursor.close();
		  return numberList;
		 }
	 
	
	
	
	 /**
	  * Same as the list version, plus sortLetters, a single grouping letter taken from the
	  * spelling CharacterParser returns for the name.
	  */
	 public static   List<Contact>  getAllCallRecordList(Context cxt,CharacterParser characterParser) {
		  List<Contact> numberList = new ArrayList<Contact>();  
		  ContentResolver cr = cxt.getContentResolver();
		  Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		  if(cursor.moveToFirst()){
			  do{
			  String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			  String  name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			  //得到手机号码
			  String number = null;
			  String phoneNumber = null;
			  int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			  //如果包含手机号码
			  if (phoneCount>0) {
                  //得到手机号码
                  Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,null, null);

                  if (phones.moveToFirst()) {
                      phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                      number = phoneNumber;
                  }
                  phones.close();
              }
			  Contact contact = new Contact();
			  contact.contactName = name;
			  contact.contactNumber = number;
			  String selling = characterParser.getSelling(name);
			  // getSelling must return a non-empty string, since substring(0, 1) throws on an
			  // empty one; if it returns "zhangsan", sortStr is "Z".
			  String sortStr = selling.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortStr.matches("[A-Z]")) {
				contact.sortLetters = sortStr.toUpperCase();
			} else {
				// Anything outside A to Z after upper-casing, such as a spelling starting with a
				// digit like "3abc", falls into the "#" group.
				contact.sortLetters = "#";
			}
			numberList.add(contact); 
			  }while(cursor.moveToNext());
		  }
		  cursor.close();
		  return numberList;
		 }
	


}
