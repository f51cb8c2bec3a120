// Stand-in for the synth's output port (see Synth): a receiver connected to it gets the synth's
// memory as a dump.
package midisynth;

import android.media.midi.IMidiDeviceServer;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.IOException;

@Implements(MidiOutputPort.class)
public class ShadowMidiOutputPort {

    @Implementation
    protected void __constructor__(IMidiDeviceServer server, IBinder token, FileDescriptor fd, int portNumber) {
    }

    @Implementation
    protected void onConnect(MidiReceiver receiver) throws IOException {
        Synth.dumpTo(receiver);
    }

    @Implementation
    protected void onDisconnect(MidiReceiver receiver) {
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void finalize() {
    }
}
