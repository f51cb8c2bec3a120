// Stand-in for the synth's opened MidiDevice (see Synth): its ports, with no service behind them.
package midisynth;

import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiOutputPort;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileDescriptor;

@Implements(MidiDevice.class)
public class ShadowMidiDevice {
    private boolean closed;

    @Implementation
    protected void __constructor__(MidiDeviceInfo info, IMidiDeviceServer server, IMidiManager manager,
            IBinder clientToken, IBinder deviceToken) {
    }

    @Implementation
    protected MidiDeviceInfo getInfo() {
        // Always returns Synth.INFO and ignores the info given to the constructor, which is what
        // the platform MidiDevice returns.
        return Synth.INFO;
    }

    @Implementation
    protected MidiInputPort openInputPort(int portNumber) {
        return ReflectionHelpers.callConstructor(MidiInputPort.class,
                ClassParameter.from(FileDescriptor.class, null), ClassParameter.from(int.class, portNumber));
    }

    @Implementation
    protected MidiOutputPort openOutputPort(int portNumber) {
        return ReflectionHelpers.callConstructor(MidiOutputPort.class,
                ClassParameter.from(FileDescriptor.class, null), ClassParameter.from(int.class, portNumber));
    }

    @Implementation
    protected void close() {
        if (!closed) {
            closed = true;
            Synth.opened(-1);
        }
    }

    @Implementation
    protected void finalize() {
    }
}
