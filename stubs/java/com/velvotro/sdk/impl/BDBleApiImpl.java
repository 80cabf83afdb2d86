// Stand-in for the heart-rate sensor SDK (not on Maven Central): the API of a SIMULATED sensor. Connecting
// opens a session after a short delay; connection changes reach the callback `i` on the main thread. The
// HR stream (one batch a second) and the ECG stream (130 Hz, one batch a second) play a text file named
// by the system property "brainstem.sensor.file" (default: stubs/sensor/sample-sensor.txt, relative
// to the working directory). Streams end when disposed, and fail once the session is closed.
// No anonymous or enum-switch classes here: the name BDBleApiImpl$1 is the log listener's.
package com.velvotro.sdk.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.velvotro.androidcommunications.api.ble.BleLogger;
import com.velvotro.androidcommunications.api.ble.model.BleDeviceSession;
import com.velvotro.androidcommunications.api.ble.model.BleDeviceSession.DeviceSessionState;
import com.velvotro.androidcommunications.api.ble.model.gatt.client.pmd.PmdMeasurementType;
import com.velvotro.androidcommunications.enpoints.ble.brimevia.host.BDDeviceListenerImpl;
import com.velvotro.androidcommunications.enpoints.ble.brimevia.host.BDDeviceSessionImpl;
import com.velvotro.androidcommunications.enpoints.ble.brimevia.host.connection.ConnectionHandler;
import com.velvotro.sdk.api.PolarBleApi;
import com.velvotro.sdk.api.PolarBleApiCallbackProvider;
import com.velvotro.sdk.api.model.PolarDeviceInfo;
import com.velvotro.sdk.api.model.PolarEcgData;
import com.velvotro.sdk.api.model.PolarHrData;
import com.velvotro.sdk.api.model.PolarSensorSetting;
import com.velvotro.sdk.api.model.PolarSensorSetting.SettingType;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.CompletableSubject;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class BDBleApiImpl implements PolarBleApi {
    private static final long CONNECT_MS = 500;
    private static final long EPOCH_2000_MS = 946684800000L;

    /** The one instance. */
    public static BDBleApiImpl k;

    /** The features asked for. */
    public final Set<PolarBleSdkFeature> a;
    /** Per device: its connection; disposing it closes the session. */
    public final Map<String, Disposable> b = new ConcurrentHashMap<>();
    /** Per device: the running HR stream; disposing it completes the stream. */
    public final Map<String, Disposable> c = new ConcurrentHashMap<>();
    /** Per device: the running ECG stream; disposing it completes the stream. */
    public final Map<String, Disposable> d = new ConcurrentHashMap<>();
    /** Per device: the connect in progress. */
    public final Map<String, Disposable> e = new ConcurrentHashMap<>();
    /** The sessions. */
    public BDDeviceListenerImpl g;
    /** The main-thread worker the callbacks go through; disposing it drops callbacks not yet made. */
    public AtomicReference<Disposable> h;
    /** The callback. */
    public PolarBleApiCallbackProvider i;

    public BDBleApiImpl(Context context, Set<PolarBleSdkFeature> features) {
        a = new HashSet<>(features);
        g = new BDDeviceListenerImpl(context, new ConnectionHandler(this::stateChanged));
        h = new AtomicReference<>(Schedulers.from(new Handler(Looper.getMainLooper())::post).createWorker());
        BleLogger.Companion.getInstance().setLogListener(new BDBleApiImpl$1());
    }

    @Override
    public void a(String identifier) {
        BDDeviceListenerImpl listener = g;
        if (listener == null) return;
        BDDeviceSessionImpl session = listener.openSession(identifier);
        if (session.a != DeviceSessionState.SESSION_CLOSED) return;
        listener.j.m(session);
        e.put(identifier, Completable.timer(CONNECT_MS, TimeUnit.MILLISECONDS).subscribe(() -> {
            e.remove(identifier);
            if (session.a == DeviceSessionState.SESSION_OPENING) listener.j.k(session);
        }));
        b.put(identifier, Disposable.fromAction(() -> listener.j.h(session)));
    }

    /** The session of a device, or null. */
    public BleDeviceSession b(String identifier) {
        BDDeviceListenerImpl listener = g;
        return listener == null ? null : listener.session(identifier);
    }

    /** The settings a measurement can be streamed with. */
    public Single<PolarSensorSetting> e(String identifier, PmdMeasurementType type) {
        return Single.fromCallable(() -> {
            open(identifier);
            Map<SettingType, Set<Integer>> settings = new EnumMap<>(SettingType.class);
            settings.put(SettingType.SAMPLE_RATE, Collections.singleton(SensorFile.ECG_RATE));
            return new PolarSensorSetting(settings);
        });
    }

    /** The ECG stream, at the highest sample rate of the setting. */
    public Flowable<PolarEcgData> h(String identifier, PolarSensorSetting setting) {
        return tracked(d, identifier, Flowable.defer(() -> {
            open(identifier);
            SensorFile file = SensorFile.load();
            Set<Integer> rates = setting.a.get(SettingType.SAMPLE_RATE);
            int rate = rates == null || rates.isEmpty() ? SensorFile.ECG_RATE : Collections.max(rates);
            long startNs = (System.currentTimeMillis() - EPOCH_2000_MS) * 1_000_000L;
            return Flowable.interval(1, TimeUnit.SECONDS).map(n -> {
                open(identifier);
                return file.ecg(n, rate, startNs);
            });
        }));
    }

    /** The HR stream. */
    public Flowable<PolarHrData> i(String identifier) {
        return tracked(c, identifier, Flowable.defer(() -> {
            open(identifier);
            SensorFile file = SensorFile.load();
            return Flowable.interval(1, TimeUnit.SECONDS).map(n -> {
                open(identifier);
                return file.hr(n);
            });
        }));
    }

    private void open(String identifier) {
        BleDeviceSession session = b(identifier);
        if (session == null || session.a != DeviceSessionState.SESSION_OPEN) {
            throw new IllegalStateException("Device " + identifier + " is not connected");
        }
    }

    /** Keeps a stream in the map while it runs; disposing the entry completes it. */
    private static <T> Flowable<T> tracked(Map<String, Disposable> streams, String identifier, Flowable<T> source) {
        return Flowable.defer(() -> {
            CompletableSubject stop = CompletableSubject.create();
            Disposable entry = Disposable.fromAction(stop::onComplete);
            streams.put(identifier, entry);
            return source.takeUntil(stop.<T>toFlowable()).doFinally(() -> streams.remove(identifier, entry));
        });
    }

    private void stateChanged(BDDeviceSessionImpl session) {
        DeviceSessionState state = session.a;
        AtomicReference<Disposable> worker = h;
        Disposable w = worker == null ? null : worker.get();
        if (w instanceof Scheduler.Worker) ((Scheduler.Worker) w).schedule(() -> report(session.id, state));
    }

    private void report(String identifier, DeviceSessionState state) {
        PolarBleApiCallbackProvider callback = i;
        if (callback == null) return;
        PolarDeviceInfo info = new PolarDeviceInfo(identifier);
        if (state == DeviceSessionState.SESSION_OPENING) {
            callback.deviceConnecting(info);
        } else if (state == DeviceSessionState.SESSION_OPEN) {
            callback.deviceConnected(info);
        } else if (state == DeviceSessionState.SESSION_OPEN_PARK || state == DeviceSessionState.SESSION_CLOSED) {
            callback.deviceDisconnected(info);
        }
    }
}
