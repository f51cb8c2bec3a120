// Stand-in for the host's MIDI service, which has no device under Robolectric: a shadow of
// MidiManager that reports one device, the synth (see Synth).
package midisynth;

import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.os.Handler;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashSet;
import java.util.Set;

@Implements(MidiManager.class)
public class ShadowMidiManager {
    private final Set<MidiManager.DeviceCallback> callbacks = new HashSet<>();

    @Implementation
    protected MidiDeviceInfo[] getDevices() {
        return new MidiDeviceInfo[] {Synth.INFO};
    }

    @Implementation
    protected void registerDeviceCallback(MidiManager.DeviceCallback callback, Handler handler) {
        callbacks.add(callback);
    }

    @Implementation
    protected void unregisterDeviceCallback(MidiManager.DeviceCallback callback) {
        callbacks.remove(callback);
    }

    /** Hands the listener the opened synth, or null for a device that this host does not have. */
    @Implementation
    protected void openDevice(MidiDeviceInfo info, MidiManager.OnDeviceOpenedListener listener, Handler handler) {
        final MidiDevice device = info.getId() != Synth.INFO.getId() ? null
                : ReflectionHelpers.callConstructor(MidiDevice.class,
                        ClassParameter.from(MidiDeviceInfo.class, info),
                        ClassParameter.from(IMidiDeviceServer.class, null),
                        ClassParameter.from(IMidiManager.class, null),
                        ClassParameter.from(IBinder.class, null),
                        ClassParameter.from(IBinder.class, null));
        if (device != null) {
            Synth.opened(1);
        }
        if (handler == null) {
            listener.onDeviceOpened(device);
        } else {
            handler.post(() -> listener.onDeviceOpened(device));
        }
    }
}
