package fixed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Record store of (score, name) entries. Records are ordered ascending by their first four bytes
 * read as an int.
 */
public class ScoreStore implements RecordComparator {
    RecordStore store = null;
    private int maxRecords = 4;

    public int compare(byte[] rec1, byte[] rec2) {

        ByteArrayInputStream bais;
        DataInputStream dis;
        bais = new ByteArrayInputStream(rec1);
        dis = new DataInputStream(bais);
        ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2);
        DataInputStream dis2 = new DataInputStream(bais2);
        // A record whose first int cannot be read compares as 0.
        int def1 = 0, def2 = 0;

        try {
            def1 = dis.readInt();
            def2 = dis2.readInt();
        } catch (Exception e) {
        }

        if (def1 < def2) {
            return RecordComparator.PRECEDES;
        } else if (def1 > def2) {
            return RecordComparator.FOLLOWS;
        } else {
            return RecordComparator.EQUIVALENT;
        }
    }

    /**
     * Records are ordered by their first four bytes as an int, which for an 8-byte long record are
     * its high 32 bits. Returns the long of the last record in that order, or 0 when the store is
     * empty.
     */
    long readStoredLong() {
        long def = 0;
        int id;
        RecordEnumeration re;

        try {
            re = store.enumerateRecords(null, this, true);
            DataInputStream dis;
            while (re.hasNextElement()) {
                id = re.nextRecordId();

                ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(id));

                dis = new DataInputStream(bais);
                def = dis.readLong();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Opens or creates the store and seeds defaults only when it is empty. If opening fails, store
     * stays null and every method falls back to its default result.
     */
    public ScoreStore(String table) {
        try {
            store = RecordStore.openRecordStore(table, true);

            if (store.getNumRecords() == 0) {
                addDefaults();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Like the one-argument form, but defaults are seeded only when manualDefaults is true.
     */
    public ScoreStore(String table, boolean manualDefaults) {
        try {
            store = RecordStore.openRecordStore(table, true);

            if (manualDefaults && store.getNumRecords() == 0) {
                addDefaults();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Walks backwards, so the highest score comes first. Slot 2i holds the name and 2i+1 the score
     * as text, for up to 4 rows. A fifth row overflows the array; that exception is caught and the
     * record skipped. Unreadable records use no row, and unused slots stay "".
     */
    private String[] readEntries(RecordEnumeration re) {
        DataInputStream dis;
        ByteArrayInputStream bais;
        String[] m = {"", "", "", "", "", "", "", ""};

        try {
            int id;
            int i = 0;
            while (re.hasPreviousElement()) {

                id = re.previousRecordId();

                bais = new ByteArrayInputStream(store.getRecord(id));
                dis = new DataInputStream(bais);

                try {
                    m[1 + i * 2] = String.valueOf(dis.readInt());
                    m[i * 2] = dis.readUTF();
                    i++;
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        return m;
    }

    /**
     * Returns a single-element {""} when enumeration fails, and 8 elements otherwise.
     */
    public String[] getEntries() {
        RecordEnumeration re;
        String[] m = {""};

        try {

            re = store.enumerateRecords(null, this, true);
            m = readEntries(re);
            re.destroy();
        } catch (Exception e) {
        }

        return m;
    }

    /**
     * First in ascending order, so this is the lowest score. Returns -1 when the store is empty or
     * reading fails.
     */
    public int getLowestScore() {
        RecordEnumeration re;
        DataInputStream dis;
        ByteArrayInputStream bais;
        int score = -1;

        try {
            re = store.enumerateRecords(null, this, true);

            int id;

            if (re.hasNextElement()) {

                id = re.nextRecordId();

                bais = new ByteArrayInputStream(store.getRecord(id));
                dis = new DataInputStream(bais);

                try {
                    score = dis.readInt();
                } catch (Exception e) {
                }
            }
            re.destroy();
        } catch (Exception e) {
        }

        return score;
    }

    /**
     * Deletes the lowest-score record.
     */
    public void removeLowest() {
        try {
            RecordEnumeration re = store.enumerateRecords(null, this, true);
            int id;
            if (re.hasNextElement()) {
                id = re.nextRecordId();
                store.deleteRecord(id);
            }
            re.destroy();

        } catch (Exception e) {
        }
    }

    /**
     * At 4 or more records the lowest is dropped first, even when the new score is lower. Record
     * layout: int score, then the name in modified UTF-8.
     */
    public void addEntry(int score, String name) {
        try {
            if (store.getNumRecords() >= maxRecords) removeLowest();
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeInt(score);
            dos.writeUTF(name);
        } catch (Exception e) {
        }

        byte[] record = baos.toByteArray();

        try {
            store.addRecord(record, 0, record.length);
        } catch (Exception e) {
        }
    }

    public int getCount() {
        int count = 0;
        try {
            count = store.getNumRecords();
        } catch (Exception e) {
        }

        return count;
    }

    /**
     * Adds an 8-byte record without the four-record limit that addEntry applies.
     */
    void saveLong(long def) {

        // Code to create byte array
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeLong(def);
        } catch (Exception e) {
        }

        byte[] record = baos.toByteArray();

        try {
            store.addRecord(record, 0, record.length);
        } catch (Exception e) {
        }

    }

    /**
     * Four entries fill the store exactly to maxRecords.
     */
    public void addDefaults() {
        addEntry(10, "+++++");
        addEntry(20, "xxxxx");
        addEntry(30, "+++++");
        addEntry(40, "xxxxx");
    }

}
