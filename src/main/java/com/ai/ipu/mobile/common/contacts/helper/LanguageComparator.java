package com.ai.ipu.mobile.common.contacts.helper;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按中文习惯（拼音顺序）比较联系人名字
 */
public class LanguageComparator implements Comparator<ContactsRecord> {
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(ContactsRecord lhs, ContactsRecord rhs) {
		return collator.compare(lhs.getValue(), rhs.getValue());
	}
}
