// Stand-in for the heart-rate sensor SDK (not on Maven Central): the input of the simulated sensor, a
// text file named by the system property "brainstem.sensor.file" (default
// stubs/sensor/sample-sensor.txt; its first lines describe the format).
package com.velvotro.sdk.impl;

import com.velvotro.sdk.api.model.PolarEcgData;
import com.velvotro.sdk.api.model.PolarEcgData.PolarEcgDataSample;
import com.velvotro.sdk.api.model.PolarHrData;
import com.velvotro.sdk.api.model.PolarHrData.PolarHrSample;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SensorFile {
    static final int ECG_RATE = 130;

    private final List<PolarHrSample> seconds = new ArrayList<>();
    private final List<Integer> ecg = new ArrayList<>();
    /** Start of each beat in ms from the start of the file, and the length of all beats. */
    private long[] beatStarts;
    private long period;

    public static SensorFile load() throws IOException {
        String path = System.getProperty("brainstem.sensor.file", "stubs/sensor/sample-sensor.txt");
        SensorFile file = new SensorFile();
        List<Integer> beats = new ArrayList<>();
        List<Integer> hrBeats = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(path))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int comma = line.indexOf(',');
            String head = (comma < 0 ? line : line.substring(0, comma)).trim();
            List<Integer> values = ints(comma < 0 ? "" : line.substring(comma + 1));
            if (head.equals("ecg")) {
                file.ecg.addAll(values);
                continue;
            }
            int hr = Integer.parseInt(head);
            short[] rrs = new short[values.size()];
            for (int k = 0; k < rrs.length; k++) rrs[k] = values.get(k).shortValue();
            file.seconds.add(new PolarHrSample(hr, rrs, rrs.length > 0));
            beats.addAll(values);
            if (hr > 0) hrBeats.add(60000 / hr);
        }
        if (file.seconds.isEmpty()) throw new IOException("No heart-rate lines in " + path);
        if (beats.isEmpty()) beats = hrBeats;
        file.beatStarts = new long[beats.size()];
        for (int k = 0; k < beats.size(); k++) {
            file.beatStarts[k] = file.period;
            file.period += beats.get(k);
        }
        return file;
    }

    private static List<Integer> ints(String text) {
        List<Integer> values = new ArrayList<>();
        for (String value : text.split(";")) {
            if (!value.trim().isEmpty()) values.add(Integer.parseInt(value.trim()));
        }
        return values;
    }

    /** Heart rate of second n, the file played in a loop. */
    public PolarHrData hr(long n) {
        return new PolarHrData(Collections.singletonList(seconds.get((int) (n % seconds.size()))));
    }

    /** ECG samples of second n at the given rate, timed from startNs. */
    PolarEcgData ecg(long n, int rate, long startNs) {
        ArrayList<PolarEcgDataSample> samples = new ArrayList<>(rate);
        for (long j = n * rate; j < (n + 1) * rate; j++) {
            int microvolts = ecg.isEmpty() ? wave(j * 1000.0 / rate) : ecg.get((int) (j % ecg.size()));
            samples.add(new PolarEcgDataSample(startNs + j * 1_000_000_000L / rate, microvolts));
        }
        return new PolarEcgData(samples);
    }

    /** The ECG at a time in ms: P, Q, R, S and T waves after the start of the beat it falls in. */
    private int wave(double ms) {
        if (period == 0) return 0;
        double t = ms % period;
        int k = Arrays.binarySearch(beatStarts, (long) t);
        double x = t - beatStarts[k < 0 ? -k - 2 : k];
        return (int) Math.round(bump(x, 100, 25, 120) + bump(x, 190, 10, -100) + bump(x, 210, 12, 1100)
                + bump(x, 232, 10, -250) + bump(x, 450, 50, 300));
    }

    private static double bump(double x, double center, double width, double microvolts) {
        double d = (x - center) / width;
        return microvolts * Math.exp(-d * d / 2);
    }
}
