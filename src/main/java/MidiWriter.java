/*
 * Builds a Standard MIDI File for a Score in a byte array and plays it. buildMidi sizes buffer
 * from the score, then writes the header, one tempo track from score.sequence and one note track
 * per Track. position is the write cursor shared by all the write helpers. play stores the bytes
 * as a record and creates a Player from that record. stop closes the player and deletes the
 * record, and play calls it first so each playback replaces the last.
 */
import java.util.Vector;

public final class MidiWriter
{
	public int position;
	public byte[] buffer;
	public int volume = 50;
	private Score score;
	/**
	 * Notes sounding while a track is written; each copy's time counts down the ticks left until
	 * its note-off.
	 */
	public Vector pendingNotes;
	/**
	 * -1 while no record is held; stop deletes a record only when this is non-negative.
	 */
	public int recordId;
	public javax.microedition.rms.RecordStore store;
	public javax.microedition.media.Player player;
	public javax.microedition.lcdui.Alert waitAlert;


	public MidiWriter(Score s)
	{
		score = s;
		recordId = -1;
		waitAlert = new javax.microedition.lcdui.Alert("Please wait...", "", null, javax.microedition.lcdui.AlertType.INFO);
		waitAlert.setTimeout(javax.microedition.lcdui.Alert.FOREVER);
		try {
		store = javax.microedition.rms.RecordStore.openRecordStore("Score", true);
		}
		catch(javax.microedition.rms.RecordStoreFullException rsfe)
		{
			rsfe.printStackTrace();
		}
		catch(javax.microedition.rms.RecordStoreNotFoundException rsnfe)
		{
			rsnfe.printStackTrace();
		}
		catch(javax.microedition.rms.RecordStoreException rse)
		{
			rse.printStackTrace();
		}
		pendingNotes = new Vector();
	}


	private int saveRecord()
	{
		// The constructor leaves store null when it cannot open it.
		if(store == null) return -1;
		try {
			waitAlert.setString("Writing data...");
			// Only the written part, position bytes, is stored. The failures map to -1 (not open),
			// -2 (full) and -3 (other errors).
			return store.addRecord(buffer, 0, position);
		}
		catch(javax.microedition.rms.RecordStoreNotOpenException rsnoe)
		{
			return -1;
		}
		catch(javax.microedition.rms.RecordStoreFullException rsfe)
		{
			return -2;
		}
		catch(javax.microedition.rms.RecordStoreException rse)
		{
			return -3;
		}
	}


	public final void stop()
	{
		if(player != null)
			player.close();
		if(recordId >= 0)
		{
			try
			{
				store.deleteRecord(recordId);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			recordId = -1;
		}
	}


	public final boolean play()
	{
		// Releases the previous player and record before building new data.
		stop();
		// create midi data here
		buildMidi();
		recordId = saveRecord();
		try
		{
			 // create a new player from the stored record and start it
			player = javax.microedition.media.Manager.createPlayer(new java.io.ByteArrayInputStream(store.getRecord(recordId)), "audio/midi");
			player.start();
		    javax.microedition.media.control.VolumeControl vc = (javax.microedition.media.control.VolumeControl)player.getControl("VolumeControl");
		    if (vc != null)
		      vc.setLevel(volume);
			return true;
		}
		catch(java.io.IOException ioe)
		{
			ioe.printStackTrace();
		}
		catch(javax.microedition.media.MediaException me)
		{
			me.printStackTrace();
		}
		catch(javax.microedition.rms.RecordStoreNotOpenException rsnoe)
		{
			rsnoe.printStackTrace();
		}
		catch(javax.microedition.rms.InvalidRecordIDException irie)
		{
			irie.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}


	private void buildMidi()
	{
		waitAlert.setString("Preparing midi data...");
		// write header
		// calculate size...
		int size;
		// Buffer size is estimated at 10 bytes per note or meta event, plus each track name's
		// length and 50 bytes per track, plus 100 overall.
		size = 0;
		for(int t = 0; t < score.tracks.size(); t++)
		{
			size += score.getTrack(t).eventCount() * 10;
			size += score.getTrack(t).name.length();
			size += 50;
		}
		size += score.sequence.entries.size() * 10;
		size += 100;
		buffer = new byte[size];
		position = 0;
		// Header chunk: length 6, format 1, a track count that includes the tempo track, then
		// score.tempo as the division field.
		writeString("MThd");
		writeInt(6, 4);
		writeRawByte(0);
		writeRawByte(1);
		writeInt(score.tracks.size() + 1, 2);
		writeInt(score.tempo, 2);
		// write tempo track
		// write tempo track header
		int r;
		writeString("MTrk");
		// Notes where the 4-byte chunk length goes and skips it; the length is filled in once the
		// track is complete.
		r = position;
		position += 4;
		// Delta time 0 for the track-name meta event.
		writeRawByte(0);
		writeTrackName(score.title);
		// write tempo track data
		waitAlert.setString("Creating tempo track...");
		byte[] eventBytes;
		EventSequence seq;
		seq = score.sequence;
		for(int q = 0; q < seq.entries.size(); q++)
		{
			if( (eventBytes = seq.getEventBytes(q)) != null)
			{
				// The entry's tick is written as the delta time, followed by the bytes from
				// getEventBytes.
				writeVarLength(((TimedEvent)seq.entries.elementAt(q)).tick);
				for(int x = 0; x < eventBytes.length; x++)
				{
					buffer[position] = eventBytes[x];
					position++;
				}
			}
		}
		writeRawByte(0);
		writeEndOfTrack();
		// save position
		int e;
		e = position;
		// write correct length
		position = r;
		r = (e - r) - 4;
		writeInt(r, 4);
		position = e;
		// write note tracks
		int dt, t;
		pendingNotes.removeAllElements();
		for(t = 0; t < score.tracks.size(); t++)
		{
			System.out.println("saving track " + t);
			waitAlert.setString("Creating track " + t + " of " + score.tracks.size() + "...");
			writeString("MTrk");
			r = position;
			position += 4;
			Track tr;
			tr = score.getTrack(t);
			// write track name as just text
			writeRawByte(0);
			writeTrackName(tr.name);
			// write track data here
			byte channel;
			channel = tr.channel;
			NoteEvent n;
			dt = 0;
			// Delta 0, then a program change on the track's channel, starts each note track.
			writeByte((byte)0);
			writeByte((byte)(0xC0 | tr.channel));
			writeByte(tr.program);
			n = tr.getEvent(0);
			if(n.pitch > 0)
			{
				dt = 0;
			}
			// dt collects the ticks since the last written event. A rest only adds to it, and a
			// tie end writes no note-on, so a tied pair gives one note-on.
			for(int q = 0; q < tr.eventCount(); q++)
			{
				n = tr.getEvent(q);
				if((n.pitch == 0) || (n.tieEnd)) // it's a rest or part of a longer note...
				{
					if(n.pitch == 0)
						dt += n.deltaTime;
					else if(n.tieEnd)
					{
						for(int p = 0; p < pendingNotes.size(); p++)
							System.out.println("pn = " + ((NoteEvent)pendingNotes.elementAt(p)));
					}
				}
				else
				{
					// Before a note-on, pending notes other than tie ends are counted down by the
					// delay held in dt.
					advanceTimesSkippingTieEnds(dt);
					writeVarLength(dt);
					writeByte((byte)(0x90 | channel));
					writeByte(n.pitch);
					writeByte(n.velocity);
					dt = 0;
				}
				if(n.pitch != 0)
				{
					// A copy is stored, so the count-downs leave the Track's own event unchanged.
					pendingNotes.addElement(new NoteEvent(n));
				}
				int eventDelta = n.deltaTime;
				int timeLeft = minTimeLeft();
				// the shortest pending note outlasts this event: just move time on
				if(timeLeft > eventDelta && n.pitch != 0 && !n.tieEnd)
				{
					dt += eventDelta;
					advanceTimes(eventDelta);
				}
				else if(timeLeft > eventDelta && n.pitch != 0)
				{
					advanceTimes(eventDelta);
				}
				// remaining is the part of this event's delta not yet turned into elapsed time. It
				// is 0 when nothing ends within the event, because that time was already added to
				// dt.
				int remaining = eventDelta;
				if(timeLeft > eventDelta && !n.tieEnd)
					remaining = 0;
				NoteEvent smallestNote;
				NoteEvent n2;
				// release pending notes that end within this event's time
				for(; eventDelta >= timeLeft; timeLeft = minTimeLeft())
				{
					remaining -= timeLeft;
					System.out.println("dt = " + dt);
					// Takes a note reaching zero first. A plain note gets a note-off after
					// timeLeft+dt ticks; a tie start only adds its time to dt. E.g. dt 0, pending
					// times 96 and 192, eventDelta 192: an off at delta 96, a count-down to 0 and
					// 96, then a second off at delta 96.
					smallestNote = takeNoteAtTime(timeLeft);
					if(smallestNote.tieStart == false)
					{
						writeVarLength(timeLeft + dt);
						writeByte((byte)(0x80 | channel));
						writeByte(smallestNote.pitch);
						writeByte(smallestNote.velocity);
						dt = 0;
					}
					else
					{
						System.out.println("dt adding currentsmallest...");
						dt += timeLeft;
					}
					advanceTimes(timeLeft);
					// Any other notes now at zero end at the same moment; after the first note-off
					// their deltas are 0.
					n2 = takeNoteAtTime(0);
					while(n2 != null)
					{
						if(n2.tieStart == false)
						{
							writeVarLength(dt);
							writeByte((byte)(0x80 | channel));
							writeByte(n2.pitch);
							writeByte(n2.velocity);
							dt = 0;
						}
						n2 = takeNoteAtTime(0);
					}
				}
				if(remaining > 0)
					dt += remaining;
			}
			// After the last event, the notes still pending are closed in order of time, each
			// delta counted from the previous note-off.
			while(pendingNotes.size() > 0)
			{
				int smallestTime;
				smallestTime = minTimeLeft();
				NoteEvent smallestNote = takeNoteAtTime(smallestTime);
				writeVarLength(dt + smallestTime);
				writeByte((byte)(0x80 | channel));
				writeByte(smallestNote.pitch);
				writeByte(smallestNote.velocity);
				advanceTimes(smallestTime);
				dt = 0;
			}
			// Delta 0 for the end-of-track meta event.
			writeVarLength(0);
			writeEndOfTrack();
			// save current position
			e = position;
			// move to beginning of track body and write correct length
			position = r;
			r = e - r - 4;
			writeInt(r, 4);
			// return to end of track's data for next track
			position = e;
		}
	}


	// write just one byte raw, not as a variable length...
	private void writeByte(byte b)
	{
		buffer[position] = b;
		position++;
	}


	// doesn't write variable length
	// writes "blocks" of raw bytes - big-endian
	private void writeInt(int i, int size)
	{
		// E.g. writeInt(6, 4) writes 00 00 00 06.
		for(int n = size - 1; n >= 0; n--)
			writeRawByte((i >> (n*8)) & 0xff);
	}


	private int minTimeLeft()
	{
		// 1000000 stands for no pending note, so an empty list outlasts any shorter event delta.
		int t = 1000000;
		NoteEvent ne;
		for(int i = 0; i < pendingNotes.size(); i++)
		{
			if( (ne = (NoteEvent)pendingNotes.elementAt(i)).time < t)
			{
				t = ne.time;
			}
		}
		return t;
	}


	private NoteEvent takeNoteAtTime(final int t)
	{
		NoteEvent n;
		for(int i = 0; i < pendingNotes.size(); i++)
		{
			if( (n = (NoteEvent)pendingNotes.elementAt(i)).time == t)
			{
				pendingNotes.removeElementAt(i);
				return n;
			}
		}
		return null;
	}


	private void advanceTimes(final int t)
	{
		for(int i = 0; i < pendingNotes.size(); i++)
		{
			((NoteEvent)pendingNotes.elementAt(i)).time = ((NoteEvent)pendingNotes.elementAt(i)).time - t;
		}
	}


	private void advanceTimesSkippingTieEnds(int ticks)
	{
		// Tie-end copies keep their time.
		for(int i = 0; i < pendingNotes.size(); i++)
		{
			if(!((NoteEvent)pendingNotes.elementAt(i)).tieEnd)
			{
				((NoteEvent)pendingNotes.elementAt(i)).time = ((NoteEvent)pendingNotes.elementAt(i)).time - ticks;
			}
		}
	}


	// writes "blocks" of raw characters
	private void writeString(String s)
	{
		for(int i  = 0; i < s.length(); i++)
		{
			// Each char is cut to its low 8 bits, so the byte count equals the string length.
			buffer[position] = (byte)s.charAt(i);
			position++;
		}
	}


	private void writeVarLength(int value)
	{
		// Builds the 7-bit groups in one int. Each shift moves the earlier groups up a byte and
		// adds the next higher group with bit 7 set in the low byte. The output loop then writes
		// the most significant group first and stops at the byte without bit 7. E.g. 200: 0x48,
		// then 0x4881, written as 81 48; 0 writes a single 00.
		int packed = value & 0x7F;
		while( (value >>= 7) > 0)
		{
			packed <<= 8;
			packed |= 0x80;
			packed += (value & 0x7F);
		}
		while(true)
		{
			buffer[position] = (byte)packed;
			position++;
			if ((packed & 0x80) != 0)
				packed >>= 8;
			else
				break;
		}
	}


	private void writeRawByte(int b)
	{
		buffer[position] = (byte)b;
		position++;
	}


	private void writeTrackName(String name)
	{
		// FF 03 track-name meta event with a variable-length text length; the caller writes the
		// delta first.
		writeRawByte(0xFF);
		writeRawByte(0x03);
		writeVarLength(name.length());
		writeString(name);
	}


	private void writeEndOfTrack()
	{
		// FF 2F 00 end-of-track meta event; callers write its delta first.
		writeRawByte(0xFF);
		writeRawByte(0x2F);
		writeRawByte(0);
	}
}
