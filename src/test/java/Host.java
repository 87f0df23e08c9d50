import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts IntervalRecognition in MicroEmulator's Headless host and reaches it as the
 * host does.
 */
public final class Host
{
	static IntervalRecognition midlet;


	static IntervalRecognition start() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "IntervalRecognition"});
		midlet = (IntervalRecognition)MIDletBridge.getCurrentMIDlet();
		waitFor(IntervalCanvas.class);
		return midlet;
	}


	static Display display()
	{
		return Display.getDisplay(midlet);
	}


	/**
	 * Waits until the host's event thread has handled all that was sent before.
	 */
	static void settle() throws Exception
	{
		final CountDownLatch done = new CountDownLatch(1);
		display().callSerially(new Runnable()
		{
			public void run()
			{
				done.countDown();
			}
		});
		if(!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("event thread did not answer");
	}


	static Displayable waitFor(Class type) throws Exception
	{
		for(int i = 0; i < 200; i++)
		{
			Displayable d = display().getCurrent();
			if(type.isInstance(d))
				return d;
			Thread.sleep(50);
		}
		throw new AssertionError("screen is " + display().getCurrent() + ", not a " + type.getName());
	}


	/**
	 * Sends a command to the current screen, told apart by its label as the MIDlet does.
	 */
	static void command(String label, int type) throws Exception
	{
		midlet.commandAction(new Command(label, type, 0), display().getCurrent());
		settle();
	}


	static void key(int keyCode) throws Exception
	{
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
		settle();
	}


	static void tap(int x, int y) throws Exception
	{
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().pointerPressed(x, y);
		settle();
	}


	/**
	 * Picks the item at index in the current list and confirms it, as its select command does.
	 */
	static void choose(int index) throws Exception
	{
		((javax.microedition.lcdui.List)display().getCurrent()).setSelectedIndex(index, true);
		command("OK", Command.OK);
	}


	/**
	 * Id of the record that was saved last in the record store "Score"; each play saves one.
	 */
	static int recordId() throws Exception
	{
		return RecordStore.openRecordStore("Score", false).getNextRecordID() - 1;
	}


	static byte[] bytes() throws Exception
	{
		return RecordStore.openRecordStore("Score", false).getRecord(recordId());
	}


	/**
	 * The MIDI that the program saved last.
	 */
	static Sequence midi() throws Exception
	{
		return MidiSystem.getSequence(new ByteArrayInputStream(bytes()));
	}


	static List<Integer> metas(Track track)
	{
		List<Integer> list = new ArrayList<Integer>();
		for(int i = 0; i < track.size(); i++)
			if(track.get(i).getMessage() instanceof MetaMessage)
				list.add(((MetaMessage)track.get(i).getMessage()).getType());
		return list;
	}


	/**
	 * Microseconds per quarter note in the tempo track.
	 */
	static int tempo(Sequence s)
	{
		Track track = s.getTracks()[0];
		for(int i = 0; i < track.size(); i++)
			if(track.get(i).getMessage() instanceof MetaMessage && ((MetaMessage)track.get(i).getMessage()).getType() == 0x51)
			{
				byte[] d = ((MetaMessage)track.get(i).getMessage()).getData();
				return (d[0] & 0xFF) << 16 | (d[1] & 0xFF) << 8 | d[2] & 0xFF;
			}
		return -1;
	}


	/**
	 * The channel events of one track as "tick on pitch", "tick off pitch" or "tick program n".
	 */
	static List<String> events(Track track)
	{
		List<String> list = new ArrayList<String>();
		for(int i = 0; i < track.size(); i++)
		{
			MidiEvent e = track.get(i);
			if(!(e.getMessage() instanceof ShortMessage))
				continue;
			ShortMessage m = (ShortMessage)e.getMessage();
			String name = m.getCommand() == ShortMessage.NOTE_ON ? "on" : m.getCommand() == ShortMessage.NOTE_OFF ? "off" : "program";
			list.add(e.getTick() + " " + name + " " + m.getData1());
		}
		return list;
	}


	static List<String> notes() throws Exception
	{
		return events(midi().getTracks()[1]);
	}
}
