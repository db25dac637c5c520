package com.ixvodor.wewinprinter_utils;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * TTF字体属性解析类：从字体文件的name表中读取字体名称
 * （表目录与name表的格式见TrueType/OpenType规范）
 */
public class ixvodorPrinterTTFAttributesParser {

	// name表中的名称编号：1为字体族名称，4为完整名称
	private static final int NAME_ID_FAMILY = 1;
	private static final int NAME_ID_FULL = 4;

	private String fontName = "";

	/**
	 * 解析字体文件；文件不存在或不是TTF时，字体名称保持为空字符串
	 *
	 * @param fontPath 字体文件路径
	 */
	public void parse(String fontPath) {
		fontName = "";
		if (fontPath == null || fontPath.isEmpty()) return;
		try (RandomAccessFile file = new RandomAccessFile(fontPath, "r")) {
			file.seek(4);
			int numTables = file.readUnsignedShort();
			long nameOffset = -1;
			for (int i = 0; i < numTables; i++) {
				file.seek(12 + i * 16L);
				byte[] tag = new byte[4];
				file.readFully(tag);
				if ("name".equals(new String(tag, StandardCharsets.US_ASCII))) {
					file.seek(12 + i * 16L + 8);
					nameOffset = file.readInt() & 0xFFFFFFFFL;
					break;
				}
			}
			if (nameOffset < 0) return;
			file.seek(nameOffset + 2);
			int count = file.readUnsignedShort();
			long storage = nameOffset + file.readUnsignedShort();
			String best = "";
			int bestRank = Integer.MAX_VALUE;
			for (int i = 0; i < count; i++) {
				file.seek(nameOffset + 6 + i * 12L);
				int platformId = file.readUnsignedShort();
				int encodingId = file.readUnsignedShort();
				int languageId = file.readUnsignedShort();
				int nameId = file.readUnsignedShort();
				int length = file.readUnsignedShort();
				int offset = file.readUnsignedShort();
				if (nameId != NAME_ID_FAMILY && nameId != NAME_ID_FULL) continue;
				boolean unicode = platformId == 0 || (platformId == 3 && (encodingId == 1 || encodingId == 10));
				boolean roman = platformId == 1 && encodingId == 0;
				if (!unicode && !roman) continue;
				// 优先字体族名称，其次英文，其次Unicode编码
				int rank = (nameId == NAME_ID_FAMILY ? 0 : 4) + (languageId == 0x0409 || (roman && languageId == 0) ? 0 : 2) + (unicode ? 0 : 1);
				if (rank >= bestRank) continue;
				byte[] text = new byte[length];
				file.seek(storage + offset);
				file.readFully(text);
				String name = new String(text, unicode ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1).trim();
				if (!name.isEmpty()) {
					best = name;
					bestRank = rank;
				}
			}
			fontName = best;
		} catch (Exception e) {
			System.out.println("解析字体文件失败，原因：" + e.getMessage());
		}
	}

	/**
	 * 获取字体名称
	 *
	 * @return 返回字体名称，未解析到时为空字符串
	 */
	public String getFontName() {
		return fontName;
	}
}
