/*
 * Drives one running MIDlet through the host's commands, keys and taps, then checks the MIDlet's
 * fields, the canvas's highlight and feedback, and the MIDI saved for each play. The MIDlet starts
 * once for the whole class, so the tests share its interval, settings and record store. Two
 * helpers judge an action: it moved on if the anchor or interval changed within four tries, and it
 * replayed if both stayed the same and the record id grew. The menu helpers reach a setting from
 * the canvas and come back to it.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the running MIDlet, through MicroEmulator's Headless host. Each test puts back the
 * settings it changes.
 */
public class IntervalRecognitionTest
{
	static IntervalRecognition midlet;
	static IntervalCanvas canvas;
	/**
	 * Kept from start-up, because each later play saves a newer record, and Host.bytes would
	 * return that one instead.
	 */
	static byte[] firstBytes;
	static Sequence firstMidi;
	static int firstAnchor, firstInterval;


	@BeforeClass
	public static void startMidlet() throws Exception
	{
		midlet = Host.start();
		canvas = (IntervalCanvas)Host.display().getCurrent();
		firstBytes = Host.bytes();
		firstMidi = MidiSystem.getSequence(new java.io.ByteArrayInputStream(firstBytes));
		firstAnchor = midlet.anchorNote;
		firstInterval = midlet.currentInterval;
	}


	interface Action
	{
		void run() throws Exception;
	}


	/**
	 * Runs the action until the anchor or the interval changes, as a new interval does but for a
	 * 1 in 576 chance each time.
	 */
	static void assertNewInterval(Action action) throws Exception
	{
		// Up to four tries, so the chance repeat would have to happen four times running before
		// the test fails.
		for(int i = 0; i < 4; i++)
		{
			int anchor = midlet.anchorNote, interval = midlet.currentInterval;
			action.run();
			if(anchor != midlet.anchorNote || interval != midlet.currentInterval)
				return;
		}
		fail("no new interval");
	}


	/**
	 * Runs the action and checks that it played the same interval again.
	 */
	static void assertReplays(Action action) throws Exception
	{
		// Record ids grow with each save, so a larger id afterwards shows that a play happened
		// even though the anchor and interval stayed the same.
		int anchor = midlet.anchorNote, interval = midlet.currentInterval, record = Host.recordId();
		action.run();
		assertEquals(anchor, midlet.anchorNote);
		assertEquals(interval, midlet.currentInterval);
		assertTrue("played again", Host.recordId() > record);
	}


	static List<String> ascending(int a, int b)
	{
		// Expected events of a melodic interval: the first note sounds from tick 30 to 150 and the
		// second from 150 to 270. For example, a = 60 and b = 67 give 30 on 60, 150 off 60, 150 on
		// 67, 270 off 67.
		return Arrays.asList("30 on " + a, "150 off " + a, "150 on " + b, "270 off " + b);
	}


	/**
	 * From the canvas: Menu, then the item at index in the menu, then the item at choice in the list
	 * it opens (if any), then back to the canvas.
	 */
	static void menu(int index, int choice) throws Exception
	{
		Host.command("Menu", Command.CANCEL);
		Host.choose(index);
		// A negative choice skips the second pick, for items that open no list.
		if(choice >= 0)
			Host.choose(choice);
		Host.command("Back", Command.BACK);
		// Back must land on the same canvas object captured at start, since later key, tap and
		// highlight checks read that object.
		assertSame(canvas, Host.display().getCurrent());
	}


	static void highlight(int square) throws Exception
	{
		// At most 12 steps, one full cycle of the squares, so a square that cannot be reached ends
		// the loop instead of hanging.
		for(int i = 0; i < 12 && canvas.highlightedSquare != square; i++)
			Host.key(canvas.getKeyCode(Canvas.RIGHT));
	}


	@Test
	public void startPlaysTheFirstInterval() throws Exception
	{
		assertSame(canvas, Host.display().getCurrent());
		// A type 1 file with a tempo track and one note track. The tempo track holds meta types 3,
		// 0x59 (key), 0x51 (tempo), 0x58 (time) and 0x2F (end of track).
		assertEquals(1, MidiSystem.getMidiFileFormat(new java.io.ByteArrayInputStream(firstBytes)).getType());
		assertEquals(2, firstMidi.getTracks().length);
		assertEquals(Arrays.asList(3, 0x59, 0x51, 0x58, 0x2F), Host.metas(firstMidi.getTracks()[0]));
		// 666666 microseconds per quarter note is 60000000 / 90 truncated, the 90 bpm that the bpm
		// test puts back.
		assertEquals(666666, Host.tempo(firstMidi));
		List<String> notes = Host.events(firstMidi.getTracks()[1]);
		// The note track opens with program 0 at tick 0; the notes follow.
		assertEquals("0 program 0", notes.get(0));
		assertEquals(ascending(firstAnchor, firstAnchor + firstInterval), notes.subList(1, notes.size()));
	}


	@Test
	public void keysMoveTheHighlightAndAnswer() throws Exception
	{
		highlight(0);
		Host.key(canvas.getKeyCode(Canvas.UP));
		// Moves wrap on the three rows of four: UP from square 0 lands on 8, and LEFT from 0 lands
		// on 11.
		assertEquals(8, canvas.highlightedSquare);
		Host.key(canvas.getKeyCode(Canvas.DOWN));
		Host.key(canvas.getKeyCode(Canvas.LEFT));
		assertEquals(11, canvas.highlightedSquare);
		assertNewInterval(new Action()
		{
			public void run() throws Exception
			{
				// Square n - 1 stands for an interval of n semitones, so this is the right answer,
				// and feedback 1 marks it.
				highlight(midlet.currentInterval - 1);
				Host.key(canvas.getKeyCode(Canvas.FIRE));
				assertEquals(1, canvas.feedback);
			}
		});
		// The sublist from 1 to 5 skips the program change at index 0.
		assertEquals(ascending(midlet.anchorNote, midlet.anchorNote + midlet.currentInterval), Host.notes().subList(1, 5));
		// Square currentInterval % 12 is one past the right square, wrapping 12 to square 0, so
		// FIRE there is a wrong answer.
		highlight(midlet.currentInterval % 12);
		assertReplays(new Action()
		{
			public void run() throws Exception
			{
				Host.key(canvas.getKeyCode(Canvas.FIRE));
			}
		});
		// A wrong answer replays the same interval and sets feedback to 2.
		assertEquals(2, canvas.feedback);
	}


	@Test
	public void tapsAnswerAndReplay() throws Exception
	{
		// across and down are pixel units, eight to a cell. A column is a quarter of the width.
		// Three rows share thirteen sixteenths of the height, less a header two large-font lines
		// tall.
		final int w = canvas.getWidth(), h = canvas.getHeight();
		// A square's centre is 4 units into its cell of 8, as showNotify lays them out.
		final int across = w / 4 / 8, down = (h / 16 * 13 - canvas.largeFontHeight * 2) / 3 / 8;
		assertNewInterval(new Action()
		{
			public void run() throws Exception
			{
				int square = midlet.currentInterval - 1;
				// For example, with across = 7 and square 5, x = 7 * (8 * 1 + 4) = 84, which is
				// inside the second column of pixels 56 to 111. y is measured down from the
				// header.
				Host.tap(across * (8 * (square % 4) + 4), canvas.largeFontHeight * 2 + down * (8 * (square / 4) + 4));
				assertEquals(square, canvas.highlightedSquare);
				assertEquals(1, canvas.feedback);
			}
		});
		assertReplays(new Action()
		{
			public void run() throws Exception
			{
				// A tap near the bottom middle, below the grid, replays the interval and leaves
				// feedback unchanged.
				Host.tap(w / 2, h - 2);
			}
		});
		assertEquals(1, canvas.feedback);
		// Right of the fourth column and below the third row, above the keyboard, select nothing.
		highlight(0);
		// Neither tap may save a record or move the highlight away from 0.
		int record = Host.recordId();
		Host.tap(w - 2, canvas.largeFontHeight * 2 + down * 4);
		// The third row ends at 24 units down, so 25 units plus two pixels falls just under the
		// grid.
		Host.tap(across * 4, canvas.largeFontHeight * 2 + down * 25 + 2);
		assertEquals(0, canvas.highlightedSquare);
		assertEquals(record, Host.recordId());
	}


	@Test
	public void keysOneAndThreeReplayAndMoveOn() throws Exception
	{
		// Key '1' replays the interval; key '3' moves on.
		assertReplays(new Action()
		{
			public void run() throws Exception
			{
				Host.key('1');
			}
		});
		// Feedback is set to 2 first so that its reset to 0 by a new interval shows.
		canvas.feedback = 2;
		assertNewInterval(new Action()
		{
			public void run() throws Exception
			{
				Host.key('3');
				assertEquals(0, canvas.feedback);
			}
		});
	}


	@Test
	public void intervalMenuRepeatsAndMovesOn() throws Exception
	{
		// The Interval list stays open after item 0, which replays. Item 1 moves on and returns to
		// the canvas.
		Host.command("Interval", Command.OK);
		assertReplays(new Action()
		{
			public void run() throws Exception
			{
				Host.choose(0);
			}
		});
		Host.command("Back", Command.BACK);
		assertNewInterval(new Action()
		{
			public void run() throws Exception
			{
				canvas.feedback = 2;
				Host.command("Interval", Command.OK);
				Host.choose(1);
				assertSame(canvas, Host.display().getCurrent());
				assertEquals(0, canvas.feedback);
			}
		});
	}


	@Test
	public void selectIntervals() throws Exception
	{
		Host.command("Interval", Command.OK);
		// Item 2 opens the twelve-item list of which intervals to use.
		Host.choose(2);
		javax.microedition.lcdui.List list = (javax.microedition.lcdui.List)Host.display().getCurrent();
		Host.command("Select none", Command.OK);
		list.setSelectedIndex(4, true);
		Host.command("OK", Command.OK);
		// A selection with only index 4 marked is refused with an Error alert, and useIntervals
		// keeps all twelve set.
		assertEquals("Error", ((Alert)Host.display().getCurrent()).getTitle());
		assertTrue(Arrays.equals(new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true}, midlet.useIntervals));
		assertSame(list, Host.waitFor(javax.microedition.lcdui.List.class));
		Host.command("Back", Command.BACK);
		// After Back, the list shows the unchanged useIntervals again, with both ends marked.
		assertTrue(list.isSelected(0) && list.isSelected(11));
		Host.choose(2);
		Host.command("Select none", Command.OK);
		assertEquals(0, list.getSelectedFlags(new boolean[12]));
		list.setSelectedIndex(0, true);
		list.setSelectedIndex(6, true);
		Host.command("OK", Command.OK);
		assertSame(canvas, Host.display().getCurrent());
		// Only indices 0 and 6 are on, so twelve draws must each give 1 or 7 semitones; index i
		// stands for i + 1 semitones.
		for(int i = 0; i < 12; i++)
		{
			assertEquals(i == 0 || i == 6, midlet.useIntervals[i]);
			Host.key('3');
			assertTrue(midlet.currentInterval == 1 || midlet.currentInterval == 7);
		}
		Host.command("Interval", Command.OK);
		Host.choose(2);
		// Select all brings every interval back for the tests that follow.
		Host.command("Select all", Command.OK);
		assertEquals(12, list.getSelectedFlags(new boolean[12]));
		Host.command("OK", Command.OK);
		assertTrue(midlet.useIntervals[11]);
	}


	@Test
	public void modes() throws Exception
	{
		// Mode 1 plays downward: the second note is the anchor minus the interval, with the same
		// timing as ascending.
		menu(1, 1);
		Host.key('3');
		int a = midlet.anchorNote, b = a - midlet.currentInterval;
		assertEquals(1, midlet.currentIntervalMode);
		assertEquals(ascending(a, b), Host.notes().subList(1, 5));
		// Mode 3 starts both notes at tick 30 and ends both at 150.
		menu(1, 3);
		Host.key('3');
		a = midlet.anchorNote;
		b = a + midlet.currentInterval;
		assertEquals(Arrays.asList("30 on " + a, "30 on " + b, "150 off " + a, "150 off " + b), Host.notes().subList(1, 5));
		// Mode 0 sets back the upward mode that the other tests expect.
		menu(1, 0);
	}


	/**
	 * Square 0 as the canvas draws it.
	 */
	static int[] firstSquare()
	{
		// Paints the screen into an offscreen image, then copies square 0's cell. The cell is a
		// quarter of the width across and one large-font line tall, starting below the header.
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(canvas.getWidth(), canvas.getHeight());
		org.microemu.MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().paint(image.getGraphics());
		int[] pixels = new int[canvas.getWidth() / 4 * canvas.largeFontHeight];
		image.getRGB(pixels, 0, canvas.getWidth() / 4, 0, canvas.largeFontHeight * 2, canvas.getWidth() / 4, canvas.largeFontHeight);
		return pixels;
	}


	@Test
	public void displayChoosesTheLabels() throws Exception
	{
		// Display setting 0 is in use at first. Each of the three settings must draw square 0
		// differently.
		menu(2, 0);
		assertEquals(0, midlet.display);
		int[] semitones = firstSquare();
		menu(2, 2);
		int[] noteName = firstSquare();
		menu(2, 1);
		int[] intervalName = firstSquare();
		assertFalse(Arrays.equals(semitones, noteName));
		assertFalse(Arrays.equals(semitones, intervalName));
		assertFalse(Arrays.equals(noteName, intervalName));
	}


	/**
	 * Menu, then the value box at index, filled with value and confirmed.
	 */
	static void setValue(int index, String value) throws Exception
	{
		// The menu is opened only from the canvas, and a box is picked only when none is showing.
		// A refused value can then be retried in the box still on screen.
		if(Host.display().getCurrent() == canvas)
			Host.command("Menu", Command.CANCEL);
		if(!(Host.display().getCurrent() instanceof TextBox))
			Host.choose(index);
		((TextBox)Host.display().getCurrent()).setString(value);
		Host.command("OK", Command.OK);
	}


	@Test
	public void bpm() throws Exception
	{
		setValue(3, "150");
		assertEquals(150, midlet.bpm);
		Host.command("Back", Command.BACK);
		Host.key('1');
		// 150 bpm gives 60000000 / 150 = 400000 microseconds per quarter note, after a replay and
		// after a new interval alike.
		assertEquals(400000, Host.tempo(Host.midi()));
		Host.key('3');
		assertEquals(400000, Host.tempo(Host.midi()));
		// At this tempo the first note starts at tick 60, not 30.
		assertEquals("60 on " + midlet.anchorNote, Host.notes().get(1));
		// An empty string, a lone minus sign and zero are all refused: the box stays open and bpm
		// keeps 150.
		String[] refused = {"", "-", "0"};
		for(int i = 0; i < refused.length; i++)
		{
			setValue(3, refused[i]);
			assertTrue(Host.display().getCurrent() instanceof TextBox);
			assertEquals(150, midlet.bpm);
		}
		setValue(3, "90");
		Host.command("Back", Command.BACK);
	}


	@Test
	public void volume() throws Exception
	{
		// Volume takes 0 to 100, so 101 and a lone minus sign leave the box showing.
		setValue(4, "101");
		assertTrue(Host.display().getCurrent() instanceof TextBox);
		setValue(4, "-");
		assertTrue(Host.display().getCurrent() instanceof TextBox);
		// Both ends are stored and shown again when the box reopens.
		setValue(4, "0");
		Host.choose(4);
		assertEquals("0", ((TextBox)Host.display().getCurrent()).getString());
		setValue(4, "100");
		Host.choose(4);
		assertEquals("100", ((TextBox)Host.display().getCurrent()).getString());
		setValue(4, "50");
		Host.command("Back", Command.BACK);
	}


	@Test
	public void chooseInstrument() throws Exception
	{
		// Item 0 opens instrument groups titled with the current instrument.
		Host.command("Menu", Command.CANCEL);
		Host.choose(0);
		assertEquals("Groups -- (Acoustic Grand Piano)", Host.display().getCurrent().getTitle());
		// Item 2 in group 3 is program 26, as the next play's program change shows.
		Host.choose(3);
		assertEquals("Guitar", Host.display().getCurrent().getTitle());
		Host.choose(2);
		Host.command("Back", Command.BACK);
		Host.key('3');
		assertEquals("0 program 26", Host.notes().get(0));
		Host.command("Menu", Command.CANCEL);
		Host.choose(0);
		assertEquals("Groups -- (Elec Guitar (Jazz))", Host.display().getCurrent().getTitle());
		// Item 0 of group 0 sets back program 0, the instrument seen at start.
		Host.choose(0);
		Host.choose(0);
		Host.command("Back", Command.BACK);
	}
}
