/*
 * Holds the show-hints option and stores it as a single boolean in the saved game stream, after
 * the high-score data.
 */
package lines;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class Options
{
    public boolean showHints;

    public void saveToStream(DataOutputStream dos)
    {
	try {
	    dos.writeBoolean(showHints);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * A failed read returns false, so load rejects the whole save.
     */
    public boolean loadFromStream(DataInputStream dis)
    {
	try {
	    showHints = dis.readBoolean();
	} catch (Exception e) {
	    return false;
	}
	return true;
    }
}
