// Stand-in for a phone library that is not served (the sincetimes billing SDK).
// It is a plain stand-in: a trial counted in launches, kept in a record store. No real purchase
// is made; after the trial the purchase always answers unpaid.
package com.sincetimes.billing.midp;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class TrialOnLaunches {

    /** Name of the record store that holds the launch count. */
    public static final String STORE_NAME = "trial";

    /** Number of launches allowed without payment. */
    public static final int TRIAL_LAUNCHES = 5;

    /** Paid state: in memory only, false by default; only a test's own call sets it. */
    private static boolean paid = false;

    private TrialOnLaunches() {
    }

    /** For tests only: marks the purchase as paid (true) or unpaid (false). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Counts one launch. Returns true while the launch count is within the trial or the
     * purchase is paid; otherwise the purchase answers unpaid and this returns false. If the
     * record store cannot be opened or updated, the answer is false (unpaid).
     */
    public static boolean checkOnLaunchesBilling(MIDlet midlet) {
        int launches;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            launches = readCount(rs) + 1;
            writeCount(rs, launches);
        } catch (Exception e) {
            return false;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        if (launches <= TRIAL_LAUNCHES) {
            return true;
        }
        return purchase();
    }

    /** The purchase step: a stand-in with no payment channel, so only setPaid can pass it. */
    private static boolean purchase() {
        return paid;
    }

    private static int readCount(RecordStore rs) throws Exception {
        if (rs.getNumRecords() == 0) {
            return 0;
        }
        byte[] b = rs.getRecord(1);
        if (b == null || b.length < 4) {
            return 0;
        }
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    private static void writeCount(RecordStore rs, int count) throws Exception {
        byte[] b = new byte[] {(byte) (count >>> 24), (byte) (count >>> 16), (byte) (count >>> 8), (byte) count};
        if (rs.getNumRecords() == 0) {
            rs.addRecord(b, 0, b.length);
        } else {
            rs.setRecord(1, b, 0, b.length);
        }
    }
}
