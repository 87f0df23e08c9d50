/*
 * A MIDlet ear-training game that plays a random two-note interval and lets the user change
 * instrument, mode, display, tempo, volume and the allowed intervals through menus. startApp
 * builds every screen, fills the defaults and then calls nextInterval, which chains pickInterval
 * (choose interval and anchor), the mode choice and makeScore (rebuild and play the score).
 * commandAction is the single listener for every screen: it branches first on which displayable
 * fired and then on command or item labels, so those strings must match exactly. Settings are
 * fields shared with the canvas through its recognizer reference, and most changes take effect
 * only on the next built score.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class IntervalRecognition extends MIDlet implements CommandListener
{

	/**
	 * The canvas gets a back-reference to this MIDlet in startApp and is the screen every menu
	 * returns to.
	 */
	private IntervalCanvas mainCanvas;

	public Image splashImg;

	// commands
	private Command okCommand;
	private Command backCommand;
	/**
	 * The two selection commands share type OK and priority 1 with each other, so commandAction
	 * tells them apart only by label.
	 */
	private Command selectAllCommand;
	private Command selectNoneCommand;

	// lists
	private List menuList;
	private List instrumentList;
	private List groupList;
	private List intervalMenu;
	private List intervalSelectList;
	private List modeList;
	private List displayList;
	/**
	 * Exactly 128 names, eight per group, in the same order as instrumentGroupNames, so group g
	 * covers indices g*8 to g*8+7.
	 */
	public String[] instrumentNames;
	private String[] instrumentGroupNames;

	private Score score;

	private TextBox valueBox;
	/**
	 * Chooses what valueBox edits: 0 for tempo, 1 for volume; set just before the box is shown.
	 */
	private int valueBoxMode = 0;
	private TextBox nameBox;
	/**
	 * Commands on the exit alert act only while this is 0.
	 */
	private int exitConfirmed = 0;

	private Alert exitAlert;
	private Alert errorAlert;

	// settings
	public String[] noteNames = {"C", "C#", "D", "Eb", "E", "F", "F#", "G", "G#", "A", "Bb", "B"};
	/**
	 * The two name arrays each hold 12 entries, in the same order as the interval selection list.
	 */
	public String[] intervalNamesLine1 = {"Minor", "Major",   "Minor", "Major", "P",   "Aug", "P",   "Minor", "Major",   "Minor",  "Major", "8ve"};
	public String[] intervalNamesLine2 = {"2nd",   "2nd", "3rd",   "3rd", "4th", "4th", "5th", "6th",   "6th", "7th",  "7th", ""};

	/**
	 * Index into the mode list: 0 ascending, 1 descending, 2 either, 3 harmonic.
	 */
	private int modeIndex = 0;
	/**
	 * Direction of the current interval: 0 plays the second note above the anchor, 1 below it.
	 */
	public int currentIntervalMode = 0;

	public int bpm = 90;
	/**
	 * Index into the display list, so the default 1 means "Interval name".
	 */
	public int display = 1;
	/**
	 * Program number computed as group*8+item, so it stays within 0..127 and fits a byte.
	 */
	private byte instrumentIndex;
	/**
	 * Entry i allows the interval of i+1 semitones, so index 0 is the minor second and 11 the
	 * octave.
	 */
	public boolean[] useIntervals;

	/**
	 * Overwritten by pickInterval before the first score is built.
	 */
	public int anchorNote = 65;


	// game values
	public int currentInterval = 0;


	public IntervalRecognition()
	{
	}


	public void startApp()
	{
		// The score must exist before nextInterval runs at the end of this method.
		score = new Score();

		// set defaults
		useIntervals = new boolean[12];
		// All twelve intervals start enabled, which pickInterval's retry loop needs in order to
		// terminate.
		for(int x=0;x<12;x++) { useIntervals[x] = true; }
		instrumentIndex = 0;


		// create commands
		okCommand = new Command("OK", Command.OK, 0);
		backCommand = new Command("Back", Command.BACK, 0);
		selectAllCommand = new Command("Select all", Command.OK, 1);
		selectNoneCommand = new Command("Select none", Command.OK, 1);

		// main menu list
		String[] menuElements = {"Choose instrument", "Set mode", "Set display", "Set BPM", "Set volume", "Exit"};
		menuList = new List("Menu", List.IMPLICIT, menuElements, null);
		menuList.setSelectCommand(okCommand);
		menuList.addCommand(backCommand);
		menuList.setCommandListener(this);

		// mode menu list
		String[] modeElements = {"Ascending", "Descending", "Ascending and descending", "Harmonic"};
		modeList = new List("Mode menu", List.IMPLICIT, modeElements, null);
		modeList.setSelectCommand(okCommand);
		modeList.addCommand(backCommand);
		modeList.setCommandListener(this);

		// display menu list
		String[] displayElements = {"Semitones", "Interval name", "Note name"};
		displayList = new List("Display menu", List.IMPLICIT, displayElements, null);
		displayList.setSelectCommand(okCommand);
		displayList.addCommand(backCommand);
		displayList.setCommandListener(this);

		// interval menu list
		String[] intervalElements = {"Repeat", "Next", "Select intervals"};
		intervalMenu = new List("Interval", List.IMPLICIT, intervalElements, null);
		intervalMenu.setSelectCommand(okCommand);
		intervalMenu.addCommand(backCommand);
		intervalMenu.setCommandListener(this);

		// interval select mode menu list
		String[] intervalSelectElements = {"Minor 2nd", "Major 2nd", "Minor 3rd", "Major 3rd", "Perfect 4th", "Tritone", "Perfect 5th", "Minor 6th", "Major 6th", "Minor 7th", "Major 7th", "Octave"};
		intervalSelectList = new List("Interval", List.MULTIPLE, intervalSelectElements, null);
		intervalSelectList.addCommand(okCommand);
		intervalSelectList.addCommand(backCommand);
		intervalSelectList.addCommand(selectAllCommand);
		intervalSelectList.addCommand(selectNoneCommand);
		intervalSelectList.setCommandListener(this);
		// Every checkbox starts ticked to match the all-true useIntervals defaults.
		for(int i=0;i<12;i++)
		{
			intervalSelectList.setSelectedIndex(i, true);
		}


		// instruments
		instrumentGroupNames = new String[] {
			"Piano",
			"Vibes",
			"Organ",
			"Guitar",
			"Bass",
			"Violin",
			"Strings",
			"Brass",
			"Reed",
			"Woodwind",
			"Synth lead",
			"Synth pad",
			"Synth FX",
			"Ethnic",
			"Percussion",
			"Sound FX",
		};

		instrumentNames = new String[] {
			"Acoustic Grand Piano", 	// instruments group 1
			"Bright Acoustic Piano",
			"Electric Grand Piano",
			"Honky Tonk Piano",
			"Elec Piano 1",
			"Elec Piano 2",
			"Harpsichord",
			"Clavichord",
			"Celesta", 	// instruments group 2
			"Glokenspiel",
			"Music box",
			"Vibraphone",
			"Marimba",
			"Xylophone",
			"Tubular Bells",
			"Dulcimer",
			"Drawbar Organ", 	// instruments group 3
			"Percussive Organ",
			"Rock Organ",
			"Church Organ",
			"Reed Organ",
			"Accordion",
			"Harmonica",
			"Tango Accordion",
			"Acc Guitar(Nylon)", 	// instruments group 4
			"Acc Guitar(Clean)",
			"Elec Guitar (Jazz)",
			"Elec Guitar (Clean)",
			"Electric Guitar (Muted)",
			"Overdriven Guitar",
			"Distortion Guitar",
			"Guitar Harmonics",
			"Acoustic Bass", 	// instruments group 5
			"Electric Bass(Finger)",
			"Electric Bass(Pick)",
			"Fretless Bass",
			"Slap Bass 1",
			"Slap Bass 2",
			"Synth Bass 1",
			"Synth Bass 2",
			"Violin", 			// instruments group 6
			"Viola",
			"Cello",
			"Contra Bass",
			"Tremolo Strings",
			"Pizzicato Strings",
			"Orchestral Harp",
			"Timpani",
			"Strings 1", 		// instruments group 7
			"Strings 2",
			"Synth Strings 1",
			"Synth Strings 2",
			"Choir Aahs",
			"Choir Oohs",
			"Synth Voice",
			"Orchestral Hit",
			"Trumpet", 			// instruments group 8
			"Trombone",
			"Tuba",
			"Muted Trumpet",
			"French Horn",
			"Brass Section",
			"Synth Brass 1",
			"Synth Brass 2",
			"Soprano Sax", 		// instruments group 9
			"Alto Sax",
			"Tenor Sax",
			"Baritone Sax",
			"Oboe",
			"English Horn",
			"Bassoon",
			"Clarinet",
			"Piccolo", 			// instruments group 10
			"Flute",
			"Recorder",
			"Pan Flute",
			"Blown Bottle",
			"Shakuhachi",
			"Whistle",
			"Ocarina",
			"Square Wave", 		// instruments group 11
			"Sawtooth",
			"Calliope",
			"Chiffer",
			"Charang",
			"Voice",
			"Fifth",
			"Bass",
			"New Age", 			// instruments group 12
			"Warm",
			"Polysynth",
			"Choir",
			"Bowed",
			"Metallic",
			"Halo",
			"Sweep",
			"Rain", 			// instruments group 13
			"Soundtrack",
			"Crystal",
			"Atmosphere",
			"Brightness",
			"Goblins",
			"Echoes",
			"Sci-Fi",
			"Sitar", 			// instruments group 14
			"Banjo",
			"Shamisen",
			"Koto",
			"Kalimba",
			"Bagpipe",
			"Fiddle",
			"Shanai",
			"Tinkle Bell", 		// instruments group 15
			"Agogo",
			"Steel Drums",
			"Woodblock",
			"Taiko Drum",
			"Melodic Drum",
			"Synth Drum",
			"Reverse Cymbal",
			"Fret Noise", 		// instruments group 16
			"Breath Noise",
			"Seashore",
			"Bird Tweet",
			"Telephone Ring",
			"Helicopter",
			"Applause",
			"Gunshot",
		};




		// alerts
		errorAlert = new Alert("Error");
		errorAlert.setTimeout(2000);
		errorAlert.setType(AlertType.ERROR);

		// Placeholder entry, replaced whenever a group is chosen.
		String[] tempArray = {"Empty"};
		groupList = new List("Instruments Groups", List.IMPLICIT, instrumentGroupNames, null);
		groupList.setSelectCommand(okCommand);
		groupList.addCommand(backCommand);
		groupList.setCommandListener(this);

		instrumentList = new List("Instruments", List.IMPLICIT, tempArray, null);
		instrumentList.setTitle("Instruments");
		instrumentList.setSelectCommand(okCommand);
		instrumentList.addCommand(backCommand);
		instrumentList.setCommandListener(this);

		// set up value box
		valueBox = new TextBox("Note size", "0", 4, TextField.NUMERIC);
		valueBox.addCommand(okCommand);
		valueBox.addCommand(backCommand);
		valueBox.setCommandListener(this);

		// set up name box
		nameBox = new TextBox("Name", "", 300, TextField.ANY);
		nameBox.addCommand(okCommand);
		nameBox.addCommand(backCommand);
		nameBox.setCommandListener(this);

		// set up alert box
		exitAlert = new Alert("Are you sure?", "Are you sure?", null, AlertType.CONFIRMATION);
		exitAlert.addCommand(okCommand);
		exitAlert.addCommand(backCommand);
		exitAlert.setCommandListener(this);


		// create canvas commands
		Command intervalCommand = new Command("Interval", Command.OK, 1);
		Command menuCommand = new Command("Menu", Command.CANCEL, 1);


		// set up canvas, add commands and set ourselves as listener
		mainCanvas = new IntervalCanvas(false);
		mainCanvas.recognizer = this;
		mainCanvas.addCommand(intervalCommand);
		mainCanvas.addCommand(menuCommand);
		mainCanvas.setCommandListener(this);

		// Runs before the canvas is shown, so the first interval is already built and played at
		// start-up.
		nextInterval();


		mainCanvas.setCommandListener(this);

		Display.getDisplay(this).setCurrent(mainCanvas);

	}

	/**
	 * Picks a new interval, fixes its direction from the mode, then rebuilds and plays the score.
	 */
	public void nextInterval() {

		pickInterval();

		// Ascending and harmonic both build upward from the anchor; harmonic reads
		// currentIntervalMode as 0 too.
		if(modeIndex==0 || modeIndex==3)
		{
			currentIntervalMode = 0;
		}
		else if(modeIndex==2)
		{
			// Mode 2 picks a direction at random for each interval.
			currentIntervalMode = new Random().nextInt(2);
		}
		else
		{
			currentIntervalMode = 1;
		}

		makeScore();

	}

	/**
	 * Rebuilds the single track from scratch for the current interval, instrument and tempo, then
	 * starts playback.
	 */
	public void makeScore()
	{
			// reset the score
			System.out.println("making score...");
			score.reset();
// The instrument and tempo are reapplied after the reset, so every new score carries the current
// settings.
System.out.println("mode = "+modeIndex+" notes = "+score.getTrack(0).events.size());
			// set the instrument
			score.getTrack(0).program = instrumentIndex;

			// set BPM
			score.sequence.getTempo(0).setBpm(bpm);


			// add a silent lead-in event, longer at higher tempos
			if(bpm > 120) { score.getTrack(0).addEvent(new NoteEvent((byte)0,(byte)0,60,60)); }
			else { score.getTrack(0).addEvent(new NoteEvent((byte)0,(byte)0,30,30)); }

			// Pitches come from anchorNote in 34..81 plus or minus 1..12, so they range from 22 to
			// 93 and always fit a byte; for example, anchor 60 with a descending major 3rd (4)
			// plays 60 then 56.
			if(modeIndex==0)
			{
				// ascending
				score.getTrack(0).addEvent(new NoteEvent((byte)anchorNote,(byte)127,120, 120));
				score.getTrack(0).addEvent(new NoteEvent((byte)(anchorNote+currentInterval),(byte)127,120));
			}
			else if(modeIndex==1)
			{
				// descending
				score.getTrack(0).addEvent(new NoteEvent((byte)anchorNote,(byte)127,120,120));
				score.getTrack(0).addEvent(new NoteEvent((byte)(anchorNote-currentInterval),(byte)127,120,120));
			}
			else if(modeIndex==2)
			{
				// ascending or descending
				score.getTrack(0).addEvent(new NoteEvent((byte)anchorNote,(byte)127,120,120));
				if(currentIntervalMode==0)
				{
					score.getTrack(0).addEvent(new NoteEvent((byte)(anchorNote+currentInterval),(byte)127,120, 120));
				}
				else
				{
					score.getTrack(0).addEvent(new NoteEvent((byte)(anchorNote-currentInterval),(byte)127,120,120));
				}
			}
			else if(modeIndex==3)
			{
				// harmonic: both notes start together
				System.out.println("adding harmonic notes hopefully");
				score.getTrack(0).addEvent(new NoteEvent((byte)(anchorNote),(byte)127,0,120));
				score.getTrack(0).addEvent(new NoteEvent((byte)(anchorNote+currentInterval),(byte)127,0,120));
			}

		// Playback begins as soon as the score is rebuilt, so each call to nextInterval sounds the
		// new interval at once.
		score.writer.play();


	}


	/**
	 * Dispatches on the source screen first, then on the command label or the selected item's
	 * text.
	 */
	public void commandAction(Command c, Displayable d) {

		if(d.equals(mainCanvas)){
			if (c.getLabel().equals("Menu")) {
				Display.getDisplay(this).setCurrent(menuList);
			}else if (c.getLabel().equals("Interval")) {
				Display.getDisplay(this).setCurrent(intervalMenu);
			}
		}else if(d.equals(menuList)) {
			if(c.getLabel().equals("Back")) {
				Display.getDisplay(this).setCurrent(mainCanvas);
			}else if(menuList.getString(menuList.getSelectedIndex()).equals("Choose instrument")) {
				// The group list title shows the instrument currently in use.
				groupList.setTitle("Groups -- ("+instrumentNames[instrumentIndex]+")");
				Display.getDisplay(this).setCurrent(groupList);
			}else if(menuList.getString(menuList.getSelectedIndex()).equals("Set mode")) {
				Display.getDisplay(this).setCurrent(modeList);
			}else if(menuList.getString(menuList.getSelectedIndex()).equals("Set display")) {
				Display.getDisplay(this).setCurrent(displayList);
			}else if(menuList.getString(menuList.getSelectedIndex()).equals("Set BPM")) {
				// set the BPM
				valueBoxMode = 0;
				valueBox.setTitle("Set BPM");
				valueBox.setString(String.valueOf(bpm));
				Display.getDisplay(this).setCurrent(valueBox);
			}else if(menuList.getString(menuList.getSelectedIndex()).equals("Set volume")) {
				// set the volume
				valueBoxMode = 1;
				valueBox.setTitle("Set volume");
				valueBox.setString(String.valueOf(score.writer.volume));
				Display.getDisplay(this).setCurrent(valueBox);
			}else if(menuList.getString(menuList.getSelectedIndex()).equals("Play song")) {
				return;
			}else if(menuList.getString(menuList.getSelectedIndex()).equals("Exit")) {
				exitConfirmed = 0;
				exitAlert.setTitle("Exit?");
				exitAlert.setString("Interval Recognition 1.1  \n\nwww.musictrainer.example");
				Display.getDisplay(this).setCurrent(exitAlert);
			}
		}else if(d.equals(intervalMenu)) {
			if(c.getLabel().equals("Back")) {
				Display.getDisplay(this).setCurrent(mainCanvas);
			}else if (intervalMenu.getString(intervalMenu.getSelectedIndex()).equals("Repeat")) {
				// Replays the existing score, so the same anchor and interval sound again.
				playInterval();
			}else if (intervalMenu.getString(intervalMenu.getSelectedIndex()).equals("Next")) {
				nextInterval();
				// Clears the canvas's feedback value before the new interval is shown.
				mainCanvas.feedback = 0;
				Display.getDisplay(this).setCurrent(mainCanvas);
			}else if (intervalMenu.getString(intervalMenu.getSelectedIndex()).equals("Results")) {
				return;
			}else if (intervalMenu.getString(intervalMenu.getSelectedIndex()).equals("Select intervals")) {
				Display.getDisplay(this).setCurrent(intervalSelectList);
			}
		}else if(d.equals(displayList)) {
			if(c.getLabel().equals("Back")) {
				Display.getDisplay(this).setCurrent(menuList);
			}else{
				// A new mode or display choice changes only the stored index; a new mode applies
				// from the next interval built.
				display = displayList.getSelectedIndex();
				Display.getDisplay(this).setCurrent(menuList);
			}
		}else if(d.equals(modeList)) {
			if(c.getLabel().equals("Back")) {
				Display.getDisplay(this).setCurrent(menuList);
			}else{
				modeIndex = modeList.getSelectedIndex();
				Display.getDisplay(this).setCurrent(menuList);
			}
		}else if(d.equals(intervalSelectList)) {
			if(c.getLabel().equals("Back")) {
				// Back discards unconfirmed checkbox changes by restoring the last accepted
				// selection.
				for(int i=0;i<12;i++)
				{
					intervalSelectList.setSelectedIndex(i, useIntervals[i]);
				}
				Display.getDisplay(this).setCurrent(intervalMenu);
			}else
			if(c.getLabel().equals("Select all")) {
				for(int i=0;i<intervalSelectList.size();i++)
				{
					intervalSelectList.setSelectedIndex(i, true);
				}
			}else
			if(c.getLabel().equals("Select none")) {
				for(int i=0;i<intervalSelectList.size();i++)
				{
					intervalSelectList.setSelectedIndex(i, false);
				}
			}else
			if(c.getLabel().equals("OK")) {
				// count the selected
				int selected = 0;
				for(int i=0;i<12;i++)
				{
					if(intervalSelectList.isSelected(i)) { selected++; }
				}
				// At least two intervals are required; one ticked interval would still let
				// pickInterval finish, but none would make it loop forever.
				if(selected >= 2)
				{
					// set the choices
					for(int i=0;i<12;i++)
					{
						useIntervals[i] = intervalSelectList.isSelected(i);
					}
					Display.getDisplay(this).setCurrent(mainCanvas);
				}
				else
				{
					errorAlert.setString("Error - please select at least 2 intervals...");
					// The alert times out after two seconds and then returns to the selection
					// list, leaving the ticks as they were.
					Display.getDisplay(this).setCurrent(errorAlert);
				}
			}
		}else
		if(d.equals(groupList)) {
			if(c.getLabel().equals("Back")) {
				Display.getDisplay(this).setCurrent(menuList);
			}else{
				// fill up the instrument list
				instrumentList.deleteAll();
				// Fills the list with the eight names of the chosen group; for group 3 (Guitar),
				// indices 24 to 31 are added.
				for(int i=groupList.getSelectedIndex()*8;i<groupList.getSelectedIndex()*8+8;i++)
				{
					instrumentList.append(instrumentNames[i],null);
				}
				instrumentList.setTitle(instrumentGroupNames[groupList.getSelectedIndex()]);
				Display.getDisplay(this).setCurrent(instrumentList);
			}
		}else if(d.equals(instrumentList)) {
			if(c.getLabel().equals("Back")) {
				Display.getDisplay(this).setCurrent(groupList);
			}else{
				// For example, group 3 with item 2 gives 26, "Elec Guitar (Jazz)".
				instrumentIndex = (byte)(groupList.getSelectedIndex()*8 + instrumentList.getSelectedIndex());
				// set the instrument
				score.getTrack(0).program = instrumentIndex;
				Display.getDisplay(this).setCurrent(menuList);
			}
		}else if(d.equals(exitAlert)) {
			if(c.getLabel().equals("Back")) {
				if(exitConfirmed==0) {
					Display.getDisplay(this).setCurrent(menuList);
				}
			}else{
				if(exitConfirmed==0) {
					// exit
					notifyDestroyed();
					score.writer.stop();
					return;
				}
			}
		}else if(d.equals(valueBox)) {
			if(c.getLabel().equals("Back")) {
				if(valueBoxMode == 0 || valueBoxMode == 1)
				{
					Display.getDisplay(this).setCurrent(menuList);
				}
			}else{
				if(valueBoxMode == 0) {
					// parse the BPM
					int x;
					// Non-numeric text returns and leaves the box on screen so the user can
					// correct it.
					try { x = Integer.parseInt(valueBox.getString()); }
					catch(NumberFormatException e) { return; }
					// Values below 1 are ignored and the box stays shown; valid values also update
					// the current score's tempo at once.
					if(x >= 1)
					{
						// set the bpm
						bpm = x;
						score.sequence.getTempo(0).setBpm(bpm);
						Display.getDisplay(this).setCurrent(menuList);
					}
				}else if(valueBoxMode == 1)
				{
					int x;
					try { x = Integer.parseInt(valueBox.getString()); }
					catch(NumberFormatException e) { return; }
					// Only 0..100 is accepted; anything else leaves the box open.
					if(x >= 0 && x <= 100)
					{
						score.writer.volume = x;
						Display.getDisplay(this).setCurrent(menuList);
					}
				}
			}
		}
	}
	public void pauseApp() { }
	/**
	 * Stops playback when the platform destroys the MIDlet.
	 */
	public void destroyApp(boolean unconditional) {
		System.out.println("exiting...");
		score.writer.stop();
	}

	/**
	 * Draws random semitone counts in 1..12 until one is enabled in useIntervals, then picks a
	 * fresh anchor in 34..81; the loop ends only if at least one entry is true.
	 */
	public void pickInterval()
	{
		Random  generator  =  new  Random();
		currentInterval = generator.nextInt(12)+1;
		while(useIntervals[currentInterval-1]==false)
		{ currentInterval = generator.nextInt(12)+1; }
		anchorNote = generator.nextInt(48)+34;
	}
	/**
	 * Replays the current score without rebuilding it.
	 */
	public void playInterval()
	{

score.writer.play();
	}

}
