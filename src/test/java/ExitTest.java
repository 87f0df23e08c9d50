/*
 * Starts the MIDlet, checks the one saved play in the record store "Score", then walks the exit
 * path. Menu item 5 shows an "Exit?" alert and Back returns to the menu. Confirming with OK
 * deletes the record and ends the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitAsksThenEndsAndDeletesTheRecord() throws Exception
	{
		IntervalRecognition midlet = Host.start();
		RecordStore store = RecordStore.openRecordStore("Score", false);
		// Starting plays the first interval, and each play saves one record.
		assertEquals(1, store.getNumRecords());
		Host.command("Menu", Command.CANCEL);
		Host.choose(5);
		assertEquals("Exit?", ((Alert)Host.display().getCurrent()).getTitle());
		Host.command("Back", Command.BACK);
		assertEquals("Menu", ((List)Host.display().getCurrent()).getTitle());
		Host.choose(5);
		// The MIDlet is gone after this, so nothing is left to wait on.
		midlet.commandAction(new Command("OK", Command.OK, 0), Host.display().getCurrent());
		assertEquals(0, store.getNumRecords());
		// The bridge no longer holds this MIDlet once it has ended.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
