/*
 * Loads the country table from a raw resource once, via init, and answers lookups by name or id.
 * Countries keep two numberings: the position in the name-sorted list and the country id, linked
 * by the idToIdx and idxToId arrays. Name lookups use a case-insensitive binary search, with a
 * fixed map of other spellings as a fallback. Flags are cut from a single sprite sheet of 16 flags
 * per row.
 */
package com.quataren.poker.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quataren.poker.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public final class CountryDao {

	private static final String TAG="CountryDao";
	
	/**
	 * Each sprite sheet cell is 50 pixels wide and 50 pixels tall; a flag uses only the first
	 * flagHeights[id] rows of its cell.
	 */
	private static final int FLAG_MAX_HEIGHT=50;
	private static final int FLAG_WIDTH=50;
	
	// Holds all country names sorted by name.
	private String[] names;

	// Holds all flag heights in pixels. Index is country id.
	private byte[] flagHeights;
	
	// Array index will be name idx, value will be country id.
	private byte[] idxToId;

	/**
	 * Index is country id, value is the position in names; like idxToId, its entries are read back
	 * with & 0xff to get 0 to 255.
	 */
	private byte[] idToIdx;
	
	/**
	 * Sprite sheet, decoded on the first getFlag call and kept for later calls.
	 */
	private Bitmap mFlags;	

	private static CountryDao instance = new CountryDao();
			
	public static CountryDao getInstance() {
		return instance;
	}
	
	private CountryDao() {}
	
	/**
	 * The resource holds a count byte and then one record per country: an id byte, a height byte
	 * and a modified UTF-8 name. Records go into names in file order, so the file must list
	 * countries sorted by name, case-insensitively, for getId's binary search to work. Each id
	 * must be below the count, because it indexes flagHeights and idToIdx.
	 */
	public synchronized void init(Context c) throws IOException {
		InputStream is=null;
		try {
			is=c.getResources().openRawResource(R.raw.flags);
			
			DataInputStream dis=new DataInputStream(new BufferedInputStream(is));
			
			int count=dis.readUnsignedByte();
			if (count>255) throw new RuntimeException("too many countries");
			
			names=new String[count];
			flagHeights=new byte[count];
			idToIdx = new byte[count];
			idxToId= new byte[count];

			int idx=0;
			while (idx<count) {
				int id=dis.readUnsignedByte();
				byte height=dis.readByte();
				String name=dis.readUTF();

				names[idx]=name;
				flagHeights[id]=height;
				
				idToIdx[id] = (byte) idx;
				idxToId[idx] = (byte) id;
				
				idx++;
			}
			
		} finally {
			if (is!=null) is.close();
		}
	}
	
	private HashMap<String, String> other_names;
	
	public String[] getCountryNames() {
		return names;
	}
	
	public String getCountryName(int countryId) {
		try {
			// Ids outside the table land in the catch and give "" instead of a name.
			return names[idToIdx[countryId&0xff]&0xff];
		} catch (IndexOutOfBoundsException e) {
			return "";
		}
	}
	
	/**
	 * Example: "U.S.A." fails the direct search, is lowercased to "u.s.a.", maps to "United
	 * States" and is searched again; a name that fails both searches gives -1.
	 */
	public int getCountryId(String countryName) {
		int pos = getId(countryName);
		if (pos < 0) {
			// The alias map is built only the first time a direct search fails.
			if (other_names == null) {
				other_names = new HashMap<String, String>(27);
				other_names.put("usa", "United States");
				other_names.put("america", "United States");
				other_names.put("united states of america", "United States");
				other_names.put("the states", "United States");
				other_names.put("u.s.a.", "United States");
				other_names.put("u.s.a", "United States");
				other_names.put("u.s.", "United States");
				other_names.put("u.s", "United States");

				other_names.put("uk", "United Kingdom");
				other_names.put("great britain", "United Kingdom");
				other_names.put("britain", "United Kingdom");
				other_names.put("northern ireland", "United Kingdom");
				
				other_names.put("eire", "Ireland");

				other_names.put("hk", "China");
				other_names.put("hong kong", "China");
				other_names.put("hongkong", "China");
				other_names.put("taiwan", "China");
				
				other_names.put("italia", "Italy");
				other_names.put("deutschland", "Germany");
				
				other_names.put("holland", "Netherlands");
				other_names.put("nederland", "Netherlands");
				other_names.put("nederlands", "Netherlands");

				other_names.put("espa\u00f1a", "Spain");

				other_names.put("korea", "South Korea");
			}

			String countryName1 = other_names.get(countryName.toLowerCase());
			if (countryName1 != null) {
				pos = getId(countryName1);
			}

			if (pos < 0) {
				pos = -1;
			}
		}
		
		return pos;
	}

	private int getId(String countryName) {
		int idx = Arrays.binarySearch(names, countryName, new Comparator<String>() {

			@Override
			public int compare(String name1, String name2) {
				return name1.compareToIgnoreCase(name2);
			}
			
		});

		int id = -1;
		if (idx>=0) {
			// idx is the position in names; idxToId turns it into the country id.
			id = idxToId[idx]&0xff;
		}
		return id;
	}
	
	public Bitmap getFlag(Context context, int id) {
		id &= 0xff;
		// Ids past the table get the separate unknown-flag image, decoded again on each call.
		if (id >= flagHeights.length) {
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_unknown50px);
		}
		
		if (mFlags == null) {
			mFlags = BitmapFactory.decodeResource(context.getResources(), R.drawable.flags50px);
		}
		
		// Example: id 37 gives row 2 and column 5, so the flag is cut at x 250, y 100, 50 pixels
		// wide and flagHeights[37] pixels tall.
		int row = id >>> 4;
		int col = id & 0xf;
		
		int height = flagHeights[id];
		
        return Bitmap.createBitmap(
        					mFlags, col * FLAG_WIDTH, row * FLAG_MAX_HEIGHT, 
        					FLAG_WIDTH, height);
	}
	
}
