/*
 * Builds and applies a Kaiser-windowed sinc low-pass filter. The filter is stored as one wing of a
 * symmetric table with 4096 entries per input sample. fillKernel fills the table once. The two
 * convolve methods each sum one side of the filter around an output time, walking input samples in
 * the direction given by inc. A caller adds the left and right results to get one output sample.
 */
package com.dalviza.melribex.render.libresample4j;

/**
 * Various functions used to generate convolution filters.
 */
public class FilterKit {
    /**
     * Sums the power series of the zero-order modified Bessel function, building each term from
     * the previous one by multiplying by (x2/di)^2. It stops once a term falls below 1e-21 of the
     * running sum, so x = 0 returns 1 after one pass.
     */
    private static double besselI0(double x) {
        double x2 = x / 2;
        double sum = 1;
        double ds = 1;
        double di = 1;
        do {
            double temp = x2 / di;
            ds *= temp * temp;
            sum += ds;
            ++di;
        } while (ds >= 1e-21 * sum);
        return sum;
    }

    /**
     * Fills coeffs[0..Nhalf-1], so the array must hold at least Nhalf entries. Entry i is the
     * ideal low-pass response at time i/4096 samples, with cutoff 0.45 of the sample rate. That
     * value is multiplied by a Kaiser window with beta 6, which falls to 1/I0(6) at i = Nhalf - 1.
     */
    public static void fillKernel(double[] coeffs, int Nhalf) {
        final int Nwing = Nhalf;
        final int Nmid = 4096;
        final double Fp = 0.45;
        final double Beta = 6;
        final double Fc_frac = 0.9;
        // Centre tap: sin(2*x*0.45)/x tends to 0.9 as x goes to 0, so this value continues the
        // curve, and the window is 1 here.
        coeffs[0] = Fc_frac;
        for (int i = 1; i < Nwing; i++) {
            double Pi = Math.PI;
            double x = Pi * i / Nmid;
            double IdealYpi = Math.sin(2.0 * x * Fp) / x;
            coeffs[i] = IdealYpi;
        }
        double IBeta = 1.0 / besselI0(Beta);
        double inm1 = 1.0 / (Nwing - 1);
        for (int i = 1; i < Nwing; i++) {
            double temp = i * inm1;
            double Kaiser = 1.0 - temp * temp;
            if (Kaiser < 0) Kaiser = 0;
            Kaiser = besselI0(Beta * Math.sqrt(Kaiser)) * IBeta;
            coeffs[i] = coeffs[i] * Kaiser;
        }
    }

    /**
     * Sums one wing using table indices filtPhase*4096, then +4096 per step, until the index
     * passes offset (the wing length); input samples move by inc from input_offset. Example:
     * filtPhase 0.25 gives indices 1024, 5120, 9216 and so on. For the right wing (inc 1), the
     * last entry is excluded and phase 0 starts at 4096, so the centre tap at index 0 is summed
     * only by the left wing.
     */
    public static float convolvePolyphase(float[] coeffs, int offset, float[] input, int input_offset, double filtPhase, int inc) {
        float z = 0;
        int Nwing = (offset) * 1;
        double dP = 4096;
        double beginning = filtPhase * dP;
        int hP = (int) beginning;
        if (inc == 1) {
           Nwing -= 1;
           if (beginning == 0) {
              hP += 4096;
           }
        }
        for (int hP2 = hP; hP2 < Nwing; hP2 += 4096) {
            z += coeffs[hP2] * input[input_offset];
            input_offset += inc;
        }
        return z;
    }

    /**
     * Same walk, but the taps step by filterScale instead of 4096, and each index is truncated
     * from a fractional position. With filterScale 2048 (factor 0.5), the wing spans twice as many
     * input samples, which stretches the filter to a lower cutoff.
     */
    public static float convolveInterpolated(float[] coeffs, int offset, float[] input, int input_offset, double filtPhase, int inc, double filterScale) {
        float z = 0;
        int Nwing = offset * 1;
        double beginning = filtPhase * filterScale;
        if (inc == 1) {
           Nwing -= 1;
           if (filtPhase == 0) {
              beginning += filterScale;
           }
        }
        for (int hP = (int) beginning; hP < Nwing; beginning += filterScale, hP = (int) beginning) {
            z += coeffs[hP] * input[input_offset];
            input_offset += inc;
        }
        return z;
    }
}
