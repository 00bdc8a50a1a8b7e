/*
 * Wraps three record stores, named "Ravan", "LEVEL" and "Score", which the constructor opens and
 * creates if absent. Ravan and level values are appended as text records, and the read methods
 * parse every record as an int and keep the last one. Scores are stored one int per record, and
 * loadScore reads one back by record ID. Every storage error is caught and ignored, so a store
 * that failed to open stays null and readers fall back to their cached last value.
 */
package Lanka;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 *
 * A class to wrap record management system operations for the game.
 *
 */
public final class RecordStorage {

    public RecordStore levelStore = null, scoreStore = null;
    private RecordStore ravanStore = null;
    /**
     * Cached results that the read methods return when a read fails; they start at 0.
     */
    private int lastRavan;
    private int lastLevel;
	private int lastScore;

    public RecordStorage() {
        try {
            ravanStore = RecordStore.openRecordStore("Ravan", true);
        } catch (Exception ex) {
        }
        try {
            levelStore = RecordStore.openRecordStore("LEVEL", true);
        } catch (Exception ex) {
        }


        try {
            scoreStore = RecordStore.openRecordStore("Score", true);
        } catch (Exception ex) {
        }
    }

  public final synchronized void appendRavan(String input) {
        byte[] rec = input.getBytes();
        try {
            ravanStore.addRecord(rec, 0, rec.length);
        } catch (Exception ex) {
        }

    }
    public final int readRavan() {
        try {
            // Starts with 5 bytes and grows as needed: a 7-byte record gets a new 7-byte array.
            byte b[] = new byte[5];
            // Record IDs start at 1, and the loop expects them to run 1..count without gaps. The
            // last record wins. An empty store or bad data returns the previous lastRavan.
            for (int i = 1; i <= ravanStore.getNumRecords(); i++) {
                if (ravanStore.getRecordSize(i) > b.length) {
                    b = new byte[ravanStore.getRecordSize(i)];
                }
                int size = ravanStore.getRecord(i, b, 0);
                String text = new String(b, 0, size);
                lastRavan = Integer.parseInt(text);
            }
        } catch (Exception ex) {
        }
        return lastRavan;
    }

  public final synchronized void appendLevel(String input) {
        byte[] rec = input.getBytes();
        try {
            levelStore.addRecord(rec, 0, rec.length);
        } catch (Exception ex) {
        }

    }
    /**
     * Same scan as readRavan over levelStore, returning the last record parsed as a decimal int.
     */
    public final int readLevel() {
        try {
            byte b[] = new byte[5];
            for (int i = 1; i <= levelStore.getNumRecords(); i++) {
                if (levelStore.getRecordSize(i) > b.length) {
                    b = new byte[levelStore.getRecordSize(i)];
                }
                int size = levelStore.getRecord(i, b, 0);
                String text = new String(b, 0, size);
                lastLevel = Integer.parseInt(text);
            }
        } catch (Exception ex) {
        }
        return lastLevel;
    }

     /**
      * Each score becomes its own new 4-byte big-endian record: {10, 20} adds two records. Earlier
      * records are kept, not overwritten.
      */
     public final void saveScores(int scores[]) {

        try {
             ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    DataOutputStream outstream = new DataOutputStream(buffer);
            
                 for(int i=0;i<scores.length;i++)
                {
                        outstream.writeInt(scores[i]);       
                        outstream.flush();
                        byte b[] = buffer.toByteArray();
                        scoreStore.addRecord(b, 0, b.length); 
                        // Clears the buffer so the next record holds only the next int.
                        buffer.reset();
                }
                buffer.close();
                    outstream.close();
        } 
        catch (Exception ex) {
        }
        
    }

    
    
  /**
   * i is a record ID, starting at 1, in the order saveScores appended them.
   */
  public final int loadScore(int i) {
    try{
      
		byte b[]=new byte[50];
		// The stream wraps b before getRecord fills it, and readInt sees the filled bytes.
		ByteArrayInputStream bis=new ByteArrayInputStream(b);
		DataInputStream dis=new DataInputStream(bis);
		scoreStore.getRecord(i, b, 0);
		lastScore=dis.readInt();
        bis.reset();
        bis.close();
        dis.close();
		
            }
        catch(Exception e)
        { }  
        // After a failed read, such as an unknown ID, this is the previous value, 0 at first.
        return lastScore; 
        }
    
}
