package GalveZo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps a five-entry table in the "CBHiscores" record store. Each record is a 4-byte score
 * followed by a name written with writeUTF.
 */
public class HighScores implements RecordFilter, RecordComparator {

	private RecordStore store = null;//Record store that we'll write to

	/**
	 * Static, so every instance shares this name filter. While it is null, matches rejects every
	 * record.
	 */
	public static String targetName = null;
	
	//These store all our high scores retrieved with enumerateRecords
	public  String[] names = {"Max", "Maxima", "Hans", "Mary", "Peter"};
	/**
	 * Shown until loadScores replaces them. Index 0 holds the highest score and index 4 the
	 * lowest.
	 */
	public  int[] scores = {250, 200, 150, 	100, 50};


	/** matches
	 * implementation of the matches method of the RecordFilter interface
	 */
	public final boolean matches(byte[] candidate) {
		if (targetName == null) {
			return false;
		}
		//looks for records that have name exactly the same as string that we store in "targetName"
		ByteArrayInputStream bais = new ByteArrayInputStream(candidate);
		DataInputStream dis = new DataInputStream(bais);
		String storedName = null;
		try {
			// Skips the score to reach the name. A failed read leaves storedName null, which never
			// equals targetName.
			dis.readInt();
			storedName = dis.readUTF();
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return (targetName.equals(storedName));
	}
	/** compare 
	 * implementation of the compare method of the recordComparator interface
	 */
	public final int compare(byte[] rec1, byte[] rec2) {
	
		ByteArrayInputStream bais1 = new ByteArrayInputStream(rec1);
		DataInputStream dis = new DataInputStream(bais1);

		ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2);
		DataInputStream dis2 = new DataInputStream(bais2);

		int val1 = 0;
		int val2 = 0;

		try {
			// Records sort ascending by score. An unreadable record keeps the value 0.
			val1 = dis.readInt();
			val2 = dis2.readInt();
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		//compares based on relative size of value of the int

		if (val1 < val2) return -1;

		else if (val1 > val2) return 1;

		return 0;//in case the ints have the same value

	}

	//******************* Declarations and Constructor for this object ***************

	public HighScores(){

		try {
			// Open RecordStore
			store = RecordStore.openRecordStore("CBHiscores", true);	

		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	//*********************** method to clear all scores ***********************
	/*
	 * Clears all Records that have been saved as play high scores for the game	
	 */
	public final void clearRecords(){
		try {
			int j = 0;

			// Get ids of all name records
			RecordEnumeration thisRec = store.enumerateRecords(null,null,false);

			// Deletes every record, so the store stays empty until scores are written again.
			while(thisRec.hasNextElement()){
				j = thisRec.nextRecordId();
				// Delete record (1st parameter is id)
				store.deleteRecord(j);
			}
		}catch (RecordStoreException es) {
			es.printStackTrace();
		}
	}
	//************************** clear all scores************************************
	
	//*********************** write a new high score  *************************

	/*
	 * Writes the score as an INT and the name as a STRING to the
	 * record store, which stores a set of non-volatile Records.
	 */
	public final void writeRecord(int score,
			String name) {
	/*	
	 *    Records are stored as byte arrays in this format, with the first four bytes holding an integer 
	 *    (scores), and arbitrary text (names) being stored as UTFs, in a ByteArrayOutputStream.
	 */
	
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(score);
			// writeUTF puts a 2-byte length before the text. addScore replaces null names before
			// calling this.
			dos.writeUTF(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] buf = baos.toByteArray();

		try {
			store.addRecord(buf, 0, buf.length);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}	
	}
	//************************** write a new high score ************************************
 

	//************************* enumerate all Records (high scores) *************************
	/*
	 * This takes all the high scores and writes them to 2 arrays
	 * Records are stored as byte arrays in this format, with the first four bytes holding an integer 
	 * (scores), and arbitrary text (names) being stored as UTFs, in a ByteArrayOutputStream.
	 */
	private void enumerateRecords(RecordEnumeration enum1) {
	    int j = 0;
	    // Records arrive lowest score first, so the first fills slot 4 and the fifth fills slot 0.
	    // Further records are ignored, and with fewer than five the remaining slots keep their
	    // values.
	    int cur = 4;
	    byte[] buf = new byte[100];
	    try {
	      while (enum1.hasNextElement() ) {
	        j     = enum1.nextRecordId();
	        int size = store.getRecordSize(j);
	        // The buffer is reused and only grown, with 40 spare bytes, when a record is larger.
	        // Bytes past the record are never read.
	        if (size > buf.length)
	          buf = new byte[size+40];
	       
	        
	        store.getRecord(j, buf, 0);
	       
	        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
	        DataInputStream dis = new DataInputStream(bais);
	        int score = dis.readInt(); 
	        String name = dis.readUTF();

	        if (cur>=0) {
	        	scores[cur] = score;
	        	names[cur] = name;
	        	cur--;
	        }
	      }
	    } catch (Exception e) {
	      // Any failed read ends the loop and leaves the slots not yet reached unchanged.
	      e.printStackTrace();
	    }
	  }
	//********************** enumerate all records (high scores) ********************
	
	/**
	 * This loads in all high scores. This will read all the high scores from the
	 * set of persistant Records and store them in the 2 arrays called names[] and 
	 * scores[].
	 */
	public final void loadScores() {
		try {
			// No filter is used and this object sorts the records. The enumeration is read at once,
			// so it does not follow later store changes.
			enumerateRecords(store.enumerateRecords(null, this, false) );
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
  }
  
  /** getLowestScore: load the scores in, and get the lowest one.
   * This both loads in the scores (just like the loadScores() method)
   * and also returns the lowest score.
   */
  public final int getLowestScore() {
    int j = 0;
    int cur = 4;
    byte[] buf = new byte[100];
    try {
      // Same loading as enumerateRecords: the lowest score lands in slot 4.
      RecordEnumeration enum1 = store.enumerateRecords(null, this, false);
      while (enum1.hasNextElement() ) {
        j     = enum1.nextRecordId();
        int size = store.getRecordSize(j);
        if (size > buf.length)
          buf = new byte[size+40];
        store.getRecord(j, buf, 0);

        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        DataInputStream dis = new DataInputStream(bais);
        int score = dis.readInt(); 
        String name = dis.readUTF();

        if (cur>=0) {
        	scores[cur] = score;
        	names[cur] = name;
        	cur--;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
      // With an empty store, this is whatever value the array already held.
      return scores[4];
  }
	//********************** enumerate all records (high scores) ********************	
	
	//*********************** save out high score **************************************
	/*
	 * This takes a new name/score that a player has earned and puts it in the highscore file.
	 * 
	 * It loads the scores first, puts the new score and the name into the scores and names
	 * arrays at its place, shifts the lower ones down and drops the last one, then rewrites
	 * all records.
	 */
	
	public final void addScore( int newScore, String newName) {
		
		// Loaded first, so the insertion works on the stored table rather than the defaults.
		loadScores();
		
		//The current score and name which we might end up inserting in the scores 
		//array from top to bottom
		int newest = newScore;
		String newestName = newName;
		
		// To be filled from 0 to 4.
		int[] sortedScores = new int[5];
		// Size 5 must match scores.length, which the loop below walks.
		String[] sortedNames = new String[5];
		
		// Gets the high scores 
		
		for (int i = 0; i < scores.length; i++) {
			sortedScores[i] = scores[i];
			sortedNames[i] = names[i];
			// The comparison is strict, so a new score tied with an entry goes below it. For
			// example, adding 180 to 250, 200, 150, 100, 50 gives 250, 200, 180, 150, 100: each
			// displaced entry is carried down a slot and 50 drops out.
			if (scores[i] < newest) {
			
				//Puts the new score and name in that place, and does a number shift 
				//of their position in the array.
				sortedScores[i] = newest; 
				sortedNames[i] = newestName; 
				newest = scores[i];
				newestName = names[i];
			}

			if (sortedScores[i] == 0) {
				sortedScores[i] = 0;
			}
			
			//This ensures that no null names are stored into the high score fields.
			if (sortedNames[i] == null) {
				sortedNames[i] = "-----";
			}
		}

		// Old records are removed before the five new ones are written. Writing order does not
		// matter because loading sorts by score.
		clearRecords();
		
		for (int i = 0; i < scores.length; i++) {
			writeRecord(sortedScores[i], sortedNames[i]);
		}
	}
}
