/*
 * Keeps a fixed-size table of name and score pairs, highest score first, in a MIDP RecordStore,
 * with record ID i+1 holding entry i. The store opens lazily: each public reader, and saveAll,
 * calls loadAll while recordStore is null, which opens the store, seeds an empty one with default
 * records, then decodes each record into the names and scores arrays. insertEntry edits those
 * arrays and saveAll rewrites every record in place. A failed write closes the store and sets
 * recordStore to null, so the next read reopens it and reloads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScoreTable implements GameData {
    private String recordName;
    private RecordStore recordStore;
    /**
     * The constructor sets this to 0, which makes openStore seed a new store with named entries
     * through fillDefaults; any other value seeds three bare score records instead.
     */
    private short initMode;
    private short count;
    private String[] names;
    /**
     * Parallel to names; index i mirrors record ID i+1, and insertEntry keeps the scores in
     * descending order.
     */
    private short[] scores;

    /**
     * Only sizes the arrays; the store is not opened until the first getter, findSlot, insertEntry
     * or saveAll call.
     */
    public HighScoreTable(String recordName, int count) {
        this.recordName = recordName;
        this.initMode = 0;
        this.count = (short) count;
        this.names = new String[count];
        this.scores = new short[count];
        this.recordStore = null;
    }

    private void writeDefaultScores() {
        this.appendScore((short) 0);
        this.appendScore((short) 0);
        this.appendScore((short) 0);
    }

    /**
     * Needs GameData.playerNames and playerScores to hold at least total entries; records are
     * appended in index order, so a fresh store gets IDs 1..total to match the array slots.
     */
    private void fillDefaults(int total) {
        for (int index = 0; index < total; index++) {
            this.appendEntry(GameData.playerNames[index], GameData.playerScores[index]);
            this.names[index] = GameData.playerNames[index];
            this.scores[index] = GameData.playerScores[index];
        }
    }

    private void openStore() {
        try {
            // The true flag creates the store if it does not exist; an empty store is seeded so
            // that loadAll and saveAll find records 1..count.
            this.recordStore = RecordStore.openRecordStore(this.recordName, true);
            if (this.recordStore.getNumRecords() == 0) {
                if (this.initMode == 0) {
                    this.fillDefaults(this.count);
                } else {
                    this.writeDefaultScores();
                }
            }
        } catch (RecordStoreException exception) {
            // If opening failed, recordStore stays null and the loops in loadAll and saveAll stop
            // at once.
            return;
        }
    }

    private void closeStore() {
        if (this.recordStore != null) {
            try {
                this.recordStore.closeRecordStore();
            } catch (RecordStoreException exception) {
                // ignore close errors
            }
            // Null marks the store closed, so the next getter reopens it through loadAll.
            this.recordStore = null;
        }
    }

    /**
     * The IOException is rethrown as RecordStoreException so that encoding and storing failures
     * share one handler, which closes the store; with no open store the encoded record is dropped.
     */
    public void appendScore(short score) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytes);
        try {
            byte[] data;
            try {
                dataOut.writeShort(score);
                data = bytes.toByteArray();
                dataOut.close();
            } catch (IOException exception) {
                throw new RecordStoreException();
            }
            if (this.recordStore != null) {
                this.recordStore.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException exception) {
            this.closeStore();
        }
    }

    /**
     * The record layout is a UTF name followed by a short, which is the order that loadAll reads
     * back.
     */
    public void appendEntry(String name, short score) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytes);
        try {
            byte[] data;
            try {
                dataOut.writeUTF(name);
                dataOut.writeShort(score);
                data = bytes.toByteArray();
                dataOut.close();
            } catch (IOException exception) {
                throw new RecordStoreException();
            }
            if (this.recordStore != null) {
                this.recordStore.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException exception) {
            this.closeStore();
        }
    }

    /**
     * Uses setRecord on IDs 1..count, so those records must already exist, as openStore's seeding
     * ensures; on an error the message is printed and the remaining entries stay unsaved.
     */
    public void saveAll() {
        try {
            if (this.recordStore == null) {
                this.loadAll();
            }
            for (int index = 0; index < this.count && this.recordStore != null; index++) {
                byte[] data;
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream dataOut = new DataOutputStream(bytes);
                    dataOut.writeUTF(this.names[index]);
                    dataOut.writeShort(this.scores[index]);
                    data = bytes.toByteArray();
                    dataOut.close();
                } catch (IOException exception) {
                    throw new RecordStoreException();
                }
                this.recordStore.setRecord(index + 1, data, 0, data.length);
            }
        } catch (RecordStoreException exception) {
            System.out.println(exception);
        }
    }

    /**
     * An absent record ID makes getRecord throw a RecordStoreException subclass, which ends the
     * whole load; an IOException on one record leaves that slot unchanged and moves on to the
     * next.
     */
    private void loadAll() {
        try {
            if (this.recordStore == null) {
                this.openStore();
            }
            for (int index = 0; index < this.count && this.recordStore != null; index++) {
                byte[] record = this.recordStore.getRecord(index + 1);
                if (record != null) {
                    try {
                        ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                        DataInputStream dataIn = new DataInputStream(bytes);
                        this.names[index] = dataIn.readUTF();
                        this.scores[index] = dataIn.readShort();
                        dataIn.close();
                    } catch (IOException exception) {
                        System.out.println(exception);
                    }
                }
            }
        } catch (RecordStoreException exception) {
            System.out.println(exception);
        }
    }

    /**
     * Opens and loads the store as a side effect, but returns the configured count whatever the
     * store holds.
     */
    public short getSize() {
        if (this.recordStore == null) {
            this.loadAll();
        }
        return this.count;
    }

    public String getName(int index) {
        if (index < this.count && index >= 0) {
            if (this.recordStore == null) {
                this.loadAll();
            }
            return this.names[index];
        }
        // An out-of-range index gives a text with the index appended, so index 7 yields "ERROE
        // RECORD7".
        return new StringBuffer().append("ERROE RECORD").append(Integer.toString(index)).toString();
    }

    public short getScore(int index) {
        if (index < this.count && index >= 0) {
            if (this.recordStore == null) {
                this.loadAll();
            }
            return this.scores[index];
        }
        // An out-of-range index returns the index itself cast to short.
        return (short) index;
    }

    /**
     * Returns the first slot whose stored score is not above the given one, so ties rank ahead of
     * older entries: with [500,300,100], a score of 300 gives 1 and 50 gives -1.
     */
    public int findSlot(int score) {
        if (this.recordStore == null) {
            this.loadAll();
        }
        for (int slot = 0; slot < this.count; slot++) {
            if (score >= this.scores[slot]) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Uses the same test as findSlot, then shifts the entries below that slot down by one,
     * dropping the last, and saves everything. Inserting ("X",300) into [500,300,100] gives
     * [500,X=300,300]. The score is cast to short, so 40000 is stored as -25536.
     */
    public boolean insertEntry(String name, int score) {
        if (this.recordStore == null) {
            this.loadAll();
        }
        for (int slot = 0; slot < this.count; slot++) {
            if (score >= this.scores[slot]) {
                for (int shift = this.count - 1; shift > slot; shift--) {
                    this.scores[shift] = this.scores[shift - 1];
                    this.names[shift] = this.names[shift - 1];
                }
                this.scores[slot] = (short) score;
                this.names[slot] = name;
                this.saveAll();
                return true;
            }
        }
        return false;
    }
}
