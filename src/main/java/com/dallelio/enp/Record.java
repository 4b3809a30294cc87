/*
 * Decodes one 12-byte device record into a timestamp and eleven graded test results, then turns it
 * into a CheckRecord for storage and editing. parse unpacks bit fields from four big-endian 16-bit
 * words. toCheckRecord maps each grade to display text and stores the record time in milliseconds
 * as idInDevice, which CheckRecordAccessService uses to find duplicates.
 */
package com.dallelio.enp;

import com.dallelio.checkitem.entity.CheckItemValueMap;
import com.dallelio.checkitem.entity.CheckRecord;

import java.util.Calendar;
import java.util.Date;

public class Record {
	/**
	 * 记录时间
	 */
	private Date date;
	/**
	 * 白细胞
	 */
	private int leu;
	/**
	 * 亚硝酸盐
	 */
	private int nit;
	/**
	 * 尿胆原
	 */
	private int ubg;
	/**
	 * 蛋白质
	 */
	private int pro;
	/**
	 * 酸碱度
	 */
	private int ph;
	/**
	 * 红细胞
	 */
	private int bld;
	/**
	 * 比重
	 */
	private int sg;
	/**
	 * 酮体
	 */
	private int ket;
	/**
	 * 胆红素
	 */
	private int bil;
	/**
	 * 葡萄糖
	 */
	private int glu;
	/**
	 * 维他命C
	 */
	private int vc;

	public Date getDate() {
		return date;
	}

	public int getLeu() {
		return leu;
	}

	public int getNit() {
		return nit;
	}

	public int getUbg() {
		return ubg;
	}

	public int getPro() {
		return pro;
	}

	public int getPh() {
		return ph;
	}

	public int getBld() {
		return bld;
	}

	public int getSg() {
		return sg;
	}

	public int getKet() {
		return ket;
	}

	public int getBil() {
		return bil;
	}

	public int getGlu() {
		return glu;
	}

	public int getVc() {
		return vc;
	}

	/**
	 * Seconds since the epoch, truncating the millisecond-based date.
	 */
	public long getId() {
		return date.getTime() / 1000;
	}

	public static Record parse(byte[] bytes) {
		// Bytes 0 to 3 are not read; only the four words in bytes 4 to 11 carry data.
		if (bytes.length != 12)
			return null;
		Record record = new Record();
		// Each pair is read big-endian; masking the shifted high byte with 0xFFFF drops the sign
		// bits that a negative byte would extend.
		int date = (0xFF & bytes[5]) | (0xFFFF & (bytes[4] << 8));
		int time = (0xFF & bytes[7]) | (0xFFFF & bytes[6] << 8);
		int di1 = (0xFF & bytes[9]) | (0xFFFF & bytes[8] << 8);
		int di2 = (0xFF & bytes[11]) | (0xFFFF & bytes[10] << 8);

		// get date
		int y = (date & 0x7F) + 2000;
		// The year is the low 7 bits plus 2000, the month sits in bits 7 to 10 and is moved to
		// Calendar's zero-based index, and the day is bits 11 to 15.
		int m = ((date >> 7) & 0x0F) - 1;
		int d = ((date >> 11) & 0x1F);
		// A time word of 6757 gives hour 5 from bits 0 to 4, minute 19 from bits 5 to 10 and,
		// below, leu 3 from bits 11 to 13.
		int h = (time & 0x1F);
		int min = (time >> 5) & 0x3F;
		Calendar c = Calendar.getInstance();
		c.set(y, m, d, h, min, 0);
		// Seconds and milliseconds are zeroed so identical records give identical idInDevice
		// values.
		c.set(Calendar.MILLISECOND, 0);
		record.date = c.getTime();

		// get leu
		record.leu = (time >> 11) & 0x7;
		// get nit
		record.nit = di1 & 0x7;
		// get ubg
		record.ubg = (di1 >> 3) & 0x7;
		// get pro
		record.pro = (di1 >> 6) & 0x7;
		// get ph
		record.ph = (di1 >> 9) & 0x7;
		// get bld
		record.bld = (di1 >> 12) & 0x7;
		// get sg
		record.sg = (di2) & 0x7;
		// get ket
		record.ket = (di2 >> 3) & 0x7;
		// get bil
		record.bil = (di2 >> 6) & 0x7;
		// get glu
		record.glu = (di2 >> 9) & 0x7;
		// get vc
		record.vc = (di2 >> 12) & 0x7;
		return record;
	}

	/**
	 * bil and ubg go up one level when nonzero, so 1 shows as "+" rather than "+-". A nit of 1
	 * sets key 10 to "+".
	 */
	public CheckRecord toCheckRecord() {
		CheckRecord checkRecord = new CheckRecord(0L, 1, date);
		checkRecord.setIdInDevice(date.getTime());
		CheckItemValueMap values = new CheckItemValueMap();
		values.put(8, toValue(leu));
		values.put(0, toValue(pro));
		values.put(3, toValue(bld));
		values.put(12, toValue(ket));
		values.put(11, toValue(glu));
		if (bil > 0) {
			values.put(14, toValue(bil + 1));
		} else {
			values.put(14, toValue(0));
		}
		if (ubg > 0) {
			values.put(13, toValue(ubg + 1));
		} else {
			values.put(13, toValue(0));
		}
		if (nit == 1) {
			values.put(10, toValue(2));
		} else {
			values.put(10, toValue(0));
		}
		// pH grades 0 to 6 map to 5.0 through 8.5; grade 7 leaves key 4 unset.
		if (ph == 0) {
			values.put(4, "5.0");
		} else if (ph == 1) {
			values.put(4, "6.0");
		} else if (ph == 2) {
			values.put(4, "6.5");
		} else if (ph == 3) {
			values.put(4, "7.0");
		} else if (ph == 4) {
			values.put(4, "7.5");
		} else if (ph == 5) {
			values.put(4, "8.0");
		} else if (ph == 6) {
			values.put(4, "8.5");
		}
		// Specific gravity is 1 plus 0.005 per grade, so grade 2 gives about 1.01.
		values.put(5, Float.toString(1f + sg * 0.005f));
		checkRecord.setItemValueMap(values);
		checkRecord.setIdInDevice(date.getTime());
		return checkRecord;
	}

	// maps a graded level to its display text
	private static String toValue(int v) {
		if (v == 0) {
			return "N";
		} else if (v == 1) {
			return "+-";
		} else if (v == 2) {
			return "+";
		} else if (v == 3) {
			return "++";
		} else if (v == 4) {
			return "+++";
		} else if (v == 5) {
			return "++++";
		} else {
			// Levels outside 0 to 5, such as 6 or 7, fall back to N as well.
			return "N";
		}
	}
}
