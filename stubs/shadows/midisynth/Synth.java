// Stand-in for the MIDI synth, a device: one input port that keeps what it is sent, in order, as
// its memory, and one output port that dumps that memory to a connected receiver. The memory
// starts from the .syx file that the system property synth.dump names, where it is set. It counts
// how many times it is open, from each open to its close. The Shadow* classes beside this file put
// it behind android.media.midi.
package midisynth;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiReceiver;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Synth {
    public static final String NAME = "Stand-in Synth";
    /** The largest block that the synth sends at a time; a message can span blocks. */
    private static final int DUMP_BLOCK = 64;
    public static final MidiDeviceInfo INFO = newInfo();

    private static final ByteArrayOutputStream memory = new ByteArrayOutputStream();
    private static final List<Integer> packetSizes = new ArrayList<>();
    private static int openDevices;

    static {
        reset();
    }

    private Synth() {
    }

    private static MidiDeviceInfo newInfo() {
        Bundle properties = new Bundle();
        properties.putString(MidiDeviceInfo.PROPERTY_NAME, NAME);
        return new MidiDeviceInfo(MidiDeviceInfo.TYPE_VIRTUAL, 1, 1, 1, new String[] {"in"},
                new String[] {"out"}, properties, false, MidiDeviceInfo.PROTOCOL_UNKNOWN);
    }

    /** Empties the memory, then loads the file that synth.dump names, if set. */
    public static synchronized void reset() {
        memory.reset();
        packetSizes.clear();
        openDevices = 0;
        String dump = System.getProperty("synth.dump");
        if (dump != null) {
            try {
                memory.write(Files.readAllBytes(Paths.get(dump)));
            } catch (IOException e) {
                throw new IllegalStateException("synth.dump: " + dump, e);
            }
        }
    }

    static synchronized void receive(byte[] data, int offset, int count) {
        memory.write(data, offset, count);
        packetSizes.add(count);
    }

    static synchronized void opened(int change) {
        openDevices += change;
    }

    /** How many times the synth is open now: each open counts until its close. */
    public static synchronized int openDevices() {
        return openDevices;
    }

    /** What the synth holds now. */
    public static synchronized byte[] memory() {
        return memory.toByteArray();
    }

    /** The size of each packet that reached the input port since the last reset. */
    public static synchronized List<Integer> packetSizes() {
        return new ArrayList<>(packetSizes);
    }

    static void dumpTo(MidiReceiver receiver) throws IOException {
        byte[] dump = memory();
        for (int start = 0; start < dump.length; start += DUMP_BLOCK) {
            byte[] block = Arrays.copyOfRange(dump, start, Math.min(dump.length, start + DUMP_BLOCK));
            receiver.send(block, 0, block.length);
        }
    }
}
