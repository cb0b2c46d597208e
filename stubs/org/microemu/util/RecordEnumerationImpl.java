/*
 * Stand-in for MicroEmulator 2.0.4's RecordEnumerationImpl, whose fresh enumeration answers
 * hasPreviousElement() false although MIDP says that the first previousRecord after creation
 * returns the last record. It takes the emulator's place because the project's classes come first
 * on the class path. The records are listed when it is created and on rebuild(); keepUpdated only
 * keeps the flag.
 */
package org.microemu.util;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStoreException;

public class RecordEnumerationImpl implements RecordEnumeration
{
    RecordStoreImpl store;
    RecordFilter filter;
    RecordComparator comparator;
    boolean keepUpdated;
    // record ids and their data, in the comparator's order
    Vector ids = new Vector();
    Vector records = new Vector();
    // index of the last record returned; -1 before the first step
    int current = -1;

    public RecordEnumerationImpl(RecordStoreImpl store, RecordFilter filter, RecordComparator comparator, boolean keepUpdated)
    {
        this.store = store;
        this.filter = filter;
        this.comparator = comparator;
        this.keepUpdated = keepUpdated;
        rebuild();
    }

    public void rebuild()
    {
        ids.removeAllElements();
        records.removeAllElements();
        try
        {
            for(int id = 1; id < store.getNextRecordID(); id++)
            {
                byte[] data;
                try
                {
                    data = store.getRecord(id);
                }
                catch(InvalidRecordIDException e)
                {
                    continue;
                }
                if(filter != null && !filter.matches(data)) continue;
                // insert after every record that does not follow it
                int i = records.size();
                while(comparator != null && i > 0 && comparator.compare((byte[]) records.elementAt(i - 1), data) == RecordComparator.FOLLOWS) i--;
                ids.insertElementAt(new Integer(id), i);
                records.insertElementAt(data, i);
            }
        }
        catch(RecordStoreException e)
        {
        }
        reset();
    }

    public int numRecords()
    {
        return ids.size();
    }

    public boolean hasNextElement()
    {
        return current < ids.size() - 1;
    }

    public boolean hasPreviousElement()
    {
        return current == -1 ? ids.size() > 0 : current > 0;
    }

    public int nextRecordId() throws InvalidRecordIDException
    {
        if(!hasNextElement()) throw new InvalidRecordIDException();
        return ((Integer) ids.elementAt(++current)).intValue();
    }

    public int previousRecordId() throws InvalidRecordIDException
    {
        if(!hasPreviousElement()) throw new InvalidRecordIDException();
        current = (current == -1 ? ids.size() : current) - 1;
        return ((Integer) ids.elementAt(current)).intValue();
    }

    public byte[] nextRecord() throws InvalidRecordIDException
    {
        nextRecordId();
        return (byte[]) records.elementAt(current);
    }

    public byte[] previousRecord() throws InvalidRecordIDException
    {
        previousRecordId();
        return (byte[]) records.elementAt(current);
    }

    public void reset()
    {
        current = -1;
    }

    public void keepUpdated(boolean keepUpdated)
    {
        this.keepUpdated = keepUpdated;
    }

    public boolean isKeptUpdated()
    {
        return keepUpdated;
    }

    public void destroy()
    {
        ids.removeAllElements();
        records.removeAllElements();
    }
}
