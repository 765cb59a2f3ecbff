package com.jalnotor.cabdigital;

/**
 * Element type of Favorite_Fragment's contactList; nothing reads or writes its members.
 */
public class CONTACT {
}
