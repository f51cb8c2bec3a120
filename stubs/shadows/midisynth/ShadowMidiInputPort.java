// Stand-in for the synth's input port (see Synth): what it is sent goes into the synth's memory.
package midisynth;

import android.media.midi.IMidiDeviceServer;
import android.media.midi.MidiInputPort;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;

@Implements(MidiInputPort.class)
public class ShadowMidiInputPort {

    @Implementation
    protected void __constructor__(IMidiDeviceServer server, IBinder token, FileDescriptor fd, int portNumber) {
    }

    @Implementation
    protected void onSend(byte[] msg, int offset, int count, long timestamp) {
        Synth.receive(msg, offset, count);
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void finalize() {
    }
}
