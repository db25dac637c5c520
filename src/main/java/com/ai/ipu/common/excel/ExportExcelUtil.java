/*
 * Writes tabular data to a one-sheet .xls workbook on disk with Apache POI HSSF, reading rows
 * either from maps keyed by column or from bean objects through their getters. Each public export
 * builds a new workbook, puts header cells in row 0 and then one row per record. Every value goes
 * through fillCell, which turns byte arrays into pictures, digit strings into numbers and anything
 * else into blue text. When the caller passes null for a style, the header and body styles come
 * from createHeaderStyle and createBodyStyle. The finished workbook is written through
 * createOutputStream, which prepares the target file and its directories.
 */
package com.ai.ipu.common.excel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

public class ExportExcelUtil<E> {
	private static final Logger logger = Logger.getLogger(ExportExcelUtil.class);
	/**
	 * Creates missing parent directories, then the file itself; a bare file name goes to the
	 * working directory. An existing file is overwritten from its start.
	 */
	private OutputStream createOutputStream(String realPath) throws IOException {
		File myFilePath1 = new File(realPath);
		File myFilePath = myFilePath1.getAbsoluteFile().getParentFile();
		if (!myFilePath.isDirectory()) {
			myFilePath.mkdirs();
		}
		if (!myFilePath1.exists()) {
			myFilePath1.createNewFile();
		}
		OutputStream out = new FileOutputStream(myFilePath1);
		return out;
	}

	/**
	 * Builds the default body style: solid fill, thin borders on all four sides, centered both
	 * horizontally and vertically, and a normal-weight font. Each call adds a new style and font
	 * to the given workbook, so the style belongs to that workbook only.
	 */
	private HSSFCellStyle createBodyStyle(HSSFWorkbook workBook) {
		HSSFCellStyle hssfCellStyle = workBook.createCellStyle();
		// 设置单元格的背景颜色
		hssfCellStyle.setFillForegroundColor((short) 43);
		hssfCellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		hssfCellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN); // 下边框
		hssfCellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);// 左边框
		hssfCellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);// 右边框
		hssfCellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);// 上边框
		hssfCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER); // 居中
		hssfCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		HSSFFont font = workBook.createFont();// 设置字体
		font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		hssfCellStyle.setFont(font);
		return hssfCellStyle;
	}

	/**
	 * The caller has already created and styled the cell; index is its row number and i its column
	 * number. A null value leaves the cell empty but keeps its style.
	 */
	private void fillCell(HSSFWorkbook wb, HSSFSheet sheet, HSSFRow row, int index, HSSFCell cell, int i,
			Object valueObj) {
		if (null == valueObj) {
			return;
		}
		String textValue = null;
		HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
		if (valueObj instanceof byte[]) {
			// A picture cell gets a taller row and a fixed column width, and the cell holds no
			// text, because textValue stays null on this branch.
			row.setHeightInPoints((float) 60);
			sheet.setColumnWidth(i, 2856);
			byte[] bsValue = (byte[]) valueObj;
			// The anchor starts and ends in the same cell (column i, row index). The end offsets
			// 1023 and 255 are the largest HSSF allows, so the picture stretches over the whole
			// cell.
			HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 1023, 255, (short) i, index, (short) i, index);
			anchor.setAnchorType(2);
			// The bytes are registered as JPEG whatever their real format.
			patriarch.createPicture(anchor, wb.addPicture(bsValue, HSSFWorkbook.PICTURE_TYPE_JPEG));
		} else {
			textValue = valueObj.toString();
		}
		if (textValue != null) {
			// Only unsigned digits with an optional fraction count as numbers. "12.5" becomes 12.5
			// and "007" becomes 7.0, while "-3", "1e5", " 12" and "1,000" stay text.
			Pattern p = Pattern.compile("^\\d+(\\.\\d+)?$");
			Matcher matcher = p.matcher(textValue);
			if (matcher.matches()) {
				cell.setCellValue(Double.parseDouble(textValue));
			} else {
				// Text that is not numeric is stored as rich text with a blue font, and a new font
				// is created for every such cell.
				HSSFRichTextString richString = new HSSFRichTextString(textValue);
				HSSFFont font3 = wb.createFont();
				font3.setColor(HSSFColor.BLUE.index);
				richString.applyFont(font3);
				cell.setCellValue(richString);
			}
		}
	}

	/**
	 * Builds the default header style: solid fill, thin borders, horizontal centering only, and a
	 * bold 12-point violet font; like the body style, it is added to the given workbook.
	 */
	private HSSFCellStyle createHeaderStyle(HSSFWorkbook workBook) {
		HSSFCellStyle hssfCellStyle = workBook.createCellStyle();
		hssfCellStyle.setFillForegroundColor((short) 40);
		hssfCellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		hssfCellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN); // 下边框
		hssfCellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);// 左边框
		hssfCellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);// 右边框
		hssfCellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);// 上边框
		hssfCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER); // 居中
		HSSFFont font = workBook.createFont();// 设置字体
		font.setColor(HSSFColor.VIOLET.index);// 字体颜色
		font.setFontHeightInPoints((short) 12); // 字体高度
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD); // 宽度
		hssfCellStyle.setFont(font);
		return hssfCellStyle;
	}

	
	/**
	 * 将Map集合中的数据以EXCEL的形式导出到指定文件,使用默认样式
	 * 
	 * @param headers
	 *            表头,key为数据列的键,value为列名
	 * @param rows
	 *            需要显示的数据集合,每行为一个Map
	 * @param filePath
	 *            导出的文件路径
	 *             
	 */
	@SuppressWarnings("unchecked")
    public void exportExcel(Map<String, Object> headers, List<Map<String, Object>> rows,String filePath) {
		// Uses the sheet name "sheet1" and passes null for both styles, so the defaults are built.
		exportExcel("sheet1", headers, rows, filePath,null,null);
	}
	
	/**
	 * 将Map集合中的数据以EXCEL的形式导出到指定文件
	 * 
	 * @param title
	 *            表格标题名
	 * @param headers
	 *            表头,key为数据列的键,value为列名
	 * @param rows
	 *            需要显示的数据集合,每行为一个Map
	 * @param filePath
	 *            导出的文件路径
	 * @param headerStyleCustom
	 *            表头样式,为空时使用默认样式
	 * @param bodyStyleCustom
	 *            表体样式,为空时使用默认样式
	 *             
	 */
	@SuppressWarnings("unchecked")
    public void exportExcel(String title,Map<String, Object> headers, List<Map<String, Object>> rows,String filePath,HSSFCellStyle headerStyleCustom,HSSFCellStyle bodyStyleCustom) {
		HSSFWorkbook workBook = new HSSFWorkbook();
		HSSFSheet sheet = workBook.createSheet(title);
        sheet.setDefaultColumnWidth(15);
        // A null style argument is replaced by a default made in this new workbook.
        if(headerStyleCustom==null){
            headerStyleCustom = createHeaderStyle(workBook);
        }
        if(bodyStyleCustom==null){
            bodyStyleCustom = createBodyStyle(workBook);
        }
        HSSFRow row = sheet.createRow(0);
        // 给父表添加标题栏
        Set<String> headKeys = headers.keySet();
        // Column order follows the iteration order of headers.keySet(), so a HashMap gives no
        // fixed order and a LinkedHashMap gives insertion order. The keys array remembers that
        // order so the data rows line up with the headers.
        String[] headKeysArray=new String[headKeys.size()];
        Iterator<String> it = headKeys.iterator();
        int j=0;
        while (it.hasNext()) {
        	headKeysArray[j]=it.next();
        	String enColumn=headKeysArray[j];
        	// Header values are cast to String, so each value in headers must be a String or null.
        	String cnColumn=(String)headers.get(enColumn);
        	HSSFCell cell = row.createCell(j);
        	cell.setCellStyle(headerStyleCustom);
            HSSFRichTextString text = new HSSFRichTextString(cnColumn);
            cell.setCellValue(text);
            j++;
        }
        
        Map<Object, Object> formTypeMap=new HashMap<Object, Object> ();
        int index = 0;
        // Data rows start at row 1 because index is increased before createRow. An empty rows list
        // writes only the header row.
        for (int i_1 = 0; i_1 < rows.size(); i_1++) {
            Map<String, Object> rowData =  rows.get(i_1);
            index++;
            row = sheet.createRow(index);
            for (int cellNumberIndex = 0; cellNumberIndex < headKeysArray.length; cellNumberIndex++) {
            	String enColumn = headKeysArray[cellNumberIndex];
                HSSFCell cell = row.createCell(cellNumberIndex);
                cell.setCellStyle(bodyStyleCustom);
                // A key that is missing from a row's map gives null, which leaves a styled but
                // empty cell.
                Object valueObj = rowData.get(enColumn);
                this.fillCell(workBook,sheet, row, index, cell, cellNumberIndex, valueObj);
            }
        }
		OutputStream out = null;
		// I/O failures are logged and rethrown as unchecked exceptions, so callers know the file
		// was not written.
		try {
			// The whole workbook is built in memory first; the file is created or truncated only
			// at this point.
			out = this.createOutputStream(filePath);
			workBook.write(out);
		} catch (IOException e) {
			logger.error(e);
			throw new RuntimeException(e);
		} finally {
			// A failure while closing is only logged, so an export whose write succeeded does not
			// throw at this step.
			try {
				if (out != null){
					out.close(); 
				}
			} catch (IOException e) {
				logger.error(e);
			}
		}
	}
	
	/**
	 * 这是一个通用的方法，利用了JAVA的反射机制，可以将放置在JAVA集合中并且符合一定条件的数据以EXCEL
	 * 的形式导出到指定文件,使用默认样式
	 * 
	 * @param headers
	 *            表格属性列名数组
	 * @param dataset
	 *            需要显示的数据集合,集合中一定要放置符合java的bean类型的对象,属性值通过getter方法读取
	 * @param filePath
	 *            导出的文件路径
	 *             
	 */
	public void exportExcel(String[] headers, Collection<E> dataset,String filePath) {
		// Uses the sheet name "Sheet1" and default styles.
		exportExcel("Sheet1", headers, dataset, filePath,null,null);
	}
	
	/**
	 * 这是一个通用的方法，利用了JAVA的反射机制，可以将放置在JAVA集合中并且符合一定条件的数据以EXCEL
	 * 的形式导出到指定文件
	 * 
	 * @param title
	 *            表格标题名
	 * @param headers
	 *            表格属性列名数组
	 * @param dataset
	 *            需要显示的数据集合,集合中一定要放置符合java的bean类型的对象,属性值通过getter方法读取
	 * @param filePath
	 *            导出的文件路径
	 * @param headerStyleCustom
	 *            表头样式,为空时使用默认样式
	 * @param bodyStyleCustom
	 *            表体样式,为空时使用默认样式
	 *             
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void exportExcel(String title, String[] headers, Collection<E> dataset,String filePath,HSSFCellStyle headerStyleCustom,HSSFCellStyle bodyStyleCustom) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(title);
        sheet.setDefaultColumnWidth(15);
        if(headerStyleCustom==null){
            headerStyleCustom = createHeaderStyle(wb);
        }
        if(bodyStyleCustom==null){
            bodyStyleCustom = createBodyStyle(wb);
        }
        
		HSSFRow row = sheet.createRow(0);
		// The header labels are written in array order and are not matched to the bean fields in
		// any way. Label i names column i only if the field order happens to match.
		for (int i = 0; i < headers.length; i++) {
			HSSFCell cell = row.createCell(i);
			cell.setCellStyle(headerStyleCustom);
			HSSFRichTextString text = new HSSFRichTextString(headers[i]);
			cell.setCellValue(text);
		}
		
		
		Iterator<E> it = dataset.iterator();
		int index = 0;
		while (it.hasNext()) {
			index++;
			row = sheet.createRow(index);
			E e = it.next();
			// Only fields declared on the runtime class itself are read, in the order
			// getDeclaredFields returns them; inherited fields get no column.
			Field[] fields = e.getClass().getDeclaredFields();
			int column = 0;
			for (int i_1 = 0; i_1 < fields.length; i_1++) {
				// Static fields are skipped, and the column counter advances only for instance
				// fields, so the columns stay contiguous.
				if (Modifier.isStatic(fields[i_1].getModifiers())) {
					continue;
				}
				int col = column++;
				HSSFCell cell = row.createCell(col);
				cell.setCellStyle(bodyStyleCustom);
				String fieldName = fields[i_1].getName();
				// Builds the getter name by capitalizing the first letter of the field name. For
				// example, "name" gives "getName" and "id" gives "getId"; a boolean "isX" getter
				// is not found.
				String getMethodName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
				try {
					Class tCls = e.getClass();
					// getMethod finds only public methods, inherited ones included.
					Method getMethod = tCls.getMethod(getMethodName, new Class[] {});
					Object valueObj = getMethod.invoke(e, new Object[] {});
					this.fillCell(wb,sheet, row, index, cell, col, valueObj);
				} catch (SecurityException e1) {
					logger.error(e1);
				} catch (NoSuchMethodException e1) {
					logger.error(e1);
				} catch (IllegalArgumentException e1) {
					logger.error(e1);
				} catch (IllegalAccessException e1) {
					logger.error(e1);
				} catch (InvocationTargetException e1) {
					logger.error(e1);
				}
			}
		}
		
		OutputStream out = null;
		// As in the map overload, write failures are logged and rethrown.
		try {
			out = this.createOutputStream(filePath);
			wb.write(out);
		} catch (IOException e) {
			logger.error(e);
			throw new RuntimeException(e);
		} finally {
			try {
				if (out != null){
					out.close(); 
				}
			} catch (IOException e) {
				logger.error(e);
			}
		}
	}
}
