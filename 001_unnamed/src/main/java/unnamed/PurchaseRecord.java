/*
 * Parses a colon-separated purchase line into six pipe-separated fields plus an optional payload,
 * and formats the six fields back with pipes.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.regex.Pattern;

public final class PurchaseRecord {
	  public int code;
	  public int flags;
	  public String name;
	  public String value;
	  public String extra;
	  public String payload;
	  private long timestamp;

	  PurchaseRecord() {}

	  public static PurchaseRecord parse(String data) {
	    TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
	    splitter.setString(data);
	    Iterator<String> iterator = splitter.iterator();
	    if (!iterator.hasNext()) {
	      throw new IllegalArgumentException("Blank response.");
	    }
	    String dataStr = iterator.next();
	    // Pieces after the second colon are ignored, and a missing payload becomes "".
	    String payloadStr = iterator.hasNext() ? iterator.next() : "";
	    // TextUtils.split takes a regular expression, so the pipe is quoted to split on the
	    // literal character.
	    String[] fields = TextUtils.split(dataStr, Pattern.quote("|"));
	    // Fields beyond the sixth are ignored.
	    if (fields.length < 6) {
	      throw new IllegalArgumentException("Wrong number of fields.");
	    }
	    PurchaseRecord record = new PurchaseRecord();
	    record.payload = payloadStr;
	    // Non-numeric code, flags or timestamp text makes parseInt or parseLong throw
	    // NumberFormatException; for example "1|0|n|v|e|100:p" gives code 1, flags 0, timestamp
	    // 100 and payload "p".
	    record.code = Integer.parseInt(fields[0]);
	    record.flags = Integer.parseInt(fields[1]);
	    record.name = fields[2];
	    record.value = fields[3];
	    record.extra = fields[4];
	    record.timestamp = Long.parseLong(fields[5]);
	    return record;
	  }

	  /**
	   * The payload is not written, so parsing this output yields a record whose payload is "".
	   */
	  public String toString() {
	    return TextUtils.join("|", new Object[] { Integer.valueOf(this.code), Integer.valueOf(this.flags), this.name, this.value, this.extra, Long.valueOf(this.timestamp) });
	  }
	}
