/*
 * Holds the country table for the current language and turns country codes into names and 50-pixel
 * flag bitmaps. loadCountries must run first, because the lookups read the arrays it fills. Name
 * searches use a case-insensitive binary search, fall back to an alias table, and return a country
 * code rather than a position. getFlagBitmap crops flags from a sprite sheet by code, keeps them
 * in an LruBitmapCache created with size 35, and substitutes a placeholder flag for unknown codes
 * or failed decodes.
 */
package app.client.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quataren.poker.QuatarenPoker;
import com.quataren.poker.R;

import app.support.LruBitmapCache;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public final class CountryFlags {
  private static final boolean useCache;
  private static final int cacheSize;

  /**
   * Maps a position in file order (the order of countryNames) to a country code; values are read
   * back with & 0xff so codes up to 255 survive the signed byte.
   */
  private byte[] indexToCode;
  /**
   * Indexed by country code; gives the position of that country's name in countryNames.
   */
  private byte[] codeToIndex;
  /**
   * Indexed by country code; the pixel height passed to the flag decoders when cropping that
   * country's cell.
   */
  private byte[] flagStyles;
  private String[] countryNames;
  private boolean useRegionFlags = false;
  private HashMap countryByAlias;
  private LruBitmapCache bitmapCache;
  private Bitmap unknownFlag;
  private static CountryFlags instance = new CountryFlags();

  // reads country names and flag styles from the raw flags resource of the current language
  public synchronized void loadCountries(Context context) throws IOException {
    InputStream is = null;
    try {
      String lang = QuatarenPoker.getLanguageCode().toLowerCase();
      // getIdentifier returns 0 when no raw resource named flags_<lang> exists, in which case
      // flags_en_us is read instead.
      int flagsFileResId = context.getResources().getIdentifier("flags_" + lang, "raw", context.getPackageName());
      if(flagsFileResId==0) {
        flagsFileResId = R.raw.flags_en_us;
      }

      is = context.getResources().openRawResource(flagsFileResId);
      DataInputStream in = new DataInputStream(new BufferedInputStream(is));

      // File layout: one unsigned byte with the record count, then per record an unsigned code
      // byte, a signed style byte and a name in DataInput modified UTF-8.
      int count = in.readUnsignedByte();
      if (count > 255) {
        throw new RuntimeException("too many countries");
      }

      countryNames = new String[count];
      flagStyles = new byte[count];
      // The arrays indexed by code are sized by the record count, so every code in the file must
      // be below the count or the loop throws ArrayIndexOutOfBoundsException.
      codeToIndex = new byte[count];
      indexToCode = new byte[count];

      for (int i = 0; i < count; i++) {
        int code = in.readUnsignedByte();
        byte flagStyle = in.readByte();
        String name = in.readUTF();
        // Names must appear in case-insensitive alphabetical order, because indexOfName
        // binary-searches countryNames with that ordering.
        countryNames[i] = name;
        flagStyles[code] = flagStyle;
        // (byte) i keeps only the low 8 bits; readers mask with 0xff, so position 200 is stored as
        // -56 and read back as 200.
        codeToIndex[code] = (byte) i;
        indexToCode[i] = (byte) code;
      }
    } finally {
      if (is != null)
        is.close();
    }
  }

  private int indexOfName(String name) {
    if (TextUtils.isEmpty(name) || countryNames == null) {
      return -1;
    }

    int i = Arrays.binarySearch(countryNames, name, new Comparator() {
      @Override
      public int compare(Object lhs, Object rhs) {
        return ((String)lhs).compareToIgnoreCase((String)rhs);
      }
    });

    // Converts the found position to its country code, e.g. if the name at position 3 has code 37
    // the result is 37.
    return i<0 ? -1 : indexToCode[i]&0xff;
  }

  private CountryFlags() {
  }

  public static CountryFlags getInstance() {
    return instance;
  }

  public String[] getCountryNames() {
    ArrayList<String> t = new ArrayList<String>(countryNames.length);
    for (String s : countryNames) {
      t.add(s);
    }

    // Sorts a copy in case-sensitive natural order, leaving countryNames in the file order that
    // the binary search and codeToIndex rely on.
    Collections.sort(t);

    return t.toArray(new String[countryNames.length]);
  }

  public String getCountryName(int code) {
    try {
      // A code beyond the loaded arrays throws IndexOutOfBoundsException, which becomes an empty
      // name.
      return countryNames[codeToIndex[code & 0xff] & 0xff];
    } catch (IndexOutOfBoundsException e) {
      return "";
    }
  }

  public int getIndexForCode(int code) {
    try {
      return codeToIndex[code & 0xff] & 0xff;
    } catch (IndexOutOfBoundsException e) {
      return -1;
    }
  }

  public int findCountryCode(String name) {
    if (TextUtils.isEmpty(name)) {
      return -1;
    }

    int i = indexOfName(name);
    if (i < 0) {
      // attempt to recognise common variations of the country names
      if (countryByAlias == null) {
        countryByAlias = new HashMap(27);
        countryByAlias.put("usa", "United States");
        countryByAlias.put("america", "United States");
        countryByAlias.put("united states of america", "United States");
        countryByAlias.put("the states", "United States");
        countryByAlias.put("u.s.a.", "United States");
        countryByAlias.put("u.s.a", "United States");
        countryByAlias.put("u.s.", "United States");
        countryByAlias.put("u.s", "United States");
        countryByAlias.put("uk", "United Kingdom");
        countryByAlias.put("great britain", "United Kingdom");
        countryByAlias.put("britain", "United Kingdom");
        countryByAlias.put("northern ireland", "United Kingdom");
        countryByAlias.put("eire", "Ireland");
        countryByAlias.put("hk", "China");
        countryByAlias.put("hong kong", "China");
        countryByAlias.put("hongkong", "China");
        countryByAlias.put("taiwan", "China");
        countryByAlias.put("italia", "Italy");
        countryByAlias.put("deutschland", "Germany");
        countryByAlias.put("holland", "Netherlands");
        countryByAlias.put("nederland", "Netherlands");
        countryByAlias.put("nederlands", "Netherlands");
        countryByAlias.put("españa", "Spain");
        countryByAlias.put("korea", "South Korea");
      }

      String s = (String) countryByAlias.get(name.toLowerCase());
      if (s != null) {
        // If the alias target is not among the loaded names, i stays negative and the method
        // returns -1.
        i = indexOfName(s);
      }

      if (i < 0) {
        return -1;
      }
    }

    return i;
  }

  public Bitmap getFlagBitmap(Context context, int countryCode) {
    // The placeholder is decoded once and reused for codes outside the table and for failed
    // decodes.
    if (unknownFlag == null) {
      unknownFlag = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_unknown50px);
    }

    int countryId = countryCode & 0xff;
    Bitmap bitmap = unknownFlag;

    // Codes beyond the loaded table keep the placeholder and skip the cache; null is returned only
    // if the placeholder itself failed to decode.
    if (countryId < flagStyles.length) {
      bitmap = null;
    } else if (bitmap == null) {
      return null;
    }

    //ziska prislusnou bitmapu z cache
    if (bitmap == null) {
      if (bitmapCache == null) {
        bitmapCache = new LruBitmapCache(cacheSize);
      }
      bitmap = bitmapCache.get(countryId);
    }

    // special case for Nepal
    if (countryId == 120) {
      bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.flag_nepal50px);
    }

    if (bitmap == null) {
      // The sheet has 16 cells per row: the high four bits pick the row and the low four the
      // column, e.g. code 37 gives row 2, column 5, the cell at x 250, y 100.
      int y = (countryId >>> 4);
      int x = (countryCode & 0xf);

      byte style = flagStyles[countryId];
      if (useRegionFlags) {
        bitmap = RegionFlagDecoder.getInstance2().decodeFlag(context, y, x, style);
        if (bitmap == null) {
          // A region decode failure switches to FlagDecoder for all later calls and clears the
          // cache before resizing it to 1.
          useRegionFlags = false;
          bitmapCache.clear();
          bitmapCache.resize(1);
          // falling back to old flag decoder
          bitmap = FlagDecoder.getInstance().decodeFlag(context, y, x, style);
        }
      } else {
        bitmap = FlagDecoder.getInstance().decodeFlag(context, y, x, style);
      }

      // A failed decode caches the placeholder under this code, so the decode is not retried while
      // that entry stays cached.
      if (bitmap == null)
        bitmap = unknownFlag;

      //vklada nactene bitmapy do cache
      bitmapCache.put(countryId, bitmap);
    }
    return bitmap;
  }

  static {
    useCache = true;
    cacheSize = 35;
  }
}
