/*
 * Holds one mail count record with public fields and a no-argument constructor, the shape the
 * Firebase database maps to and from objects; toMap returns the same four values as a key/value
 * map.
 */
package com.miritor.lifemessage.b;

import com.google.firebase.database.j;
import com.google.firebase.database.l;

import java.util.HashMap;
import java.util.Map;

@l
public class MailCountData {

    public long allsec = 0L;
    public long mailCount = 0;
    public String timestamp = "3";
    public String updater = "4";

    public MailCountData() {
    }

    public MailCountData(long allsec, long mailCount, String timestamp, String updater) {
        this.allsec = allsec;
        this.mailCount = mailCount;
        this.timestamp = timestamp;
        this.updater = updater;
    }

    @j
    public Map<String, Object> toMap() {
        // The keys match the field names exactly, so the map and the object describe the same
        // record.
        HashMap<String, Object> result = new HashMap<>();
        result.put("allsec", allsec);
        result.put("mailCount", mailCount);
        result.put("timestamp", timestamp);
        result.put("updater", updater);

        return result;
    }
}
