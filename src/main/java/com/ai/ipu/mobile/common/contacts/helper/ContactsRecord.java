package com.ai.ipu.mobile.common.contacts.helper;

/**
 * 一条联系人记录，value为显示并用于归类排序的名字
 */
public class ContactsRecord {
	private String value;

	public ContactsRecord(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
