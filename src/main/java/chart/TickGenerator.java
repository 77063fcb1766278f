package chart;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public abstract class TickGenerator {

    private static final NumberFormat formatter = NumberFormat.getNumberInstance();

    /**
     * Returns {first tick, last tick, step}. When min > max the ticks run downward with a negative
     * step.
     */
    private static double[] niceRange(double min, double max, int n) {
        boolean swapped = false;

        if (Math.abs(min-max) < 10e-8f) {
            // min==max
            // creates a single tick at min
            return new double[] {min, min, 0};
        }

        if(min > max) {
            // if (min > max) then swap them
            double t = min;
            min = max;
            max = t;
            swapped = true;
        }

        double range = Math.abs(max-min);

        double step = niceStep(range/n);
        // Example: min 0.3, max 3.7, n 5 give step 1.0 and ticks 1, 2, 3. A quotient within 1e-9
        // of a whole number counts as that number, so float noise in 0.6 / 0.2 keeps the end tick.
        double nmin = Math.ceil(min / step - 1e-9) * step;
        double nmax = Math.floor(max / step + 1e-9) * step;

        if(swapped)
            return new double[] {nmax,nmin,-1*step};

        return new double[] {nmin,nmax,step};
    }

    public static List ticks(double min, double max, int n) {
        List tickList = new ArrayList();
        if(n <= 0)
            return tickList;

        formatter.setMaximumFractionDigits(5);

        double[] results = niceRange(min,max,n);
        double range = results[1]-results[0];
        // The quotient is rounded, as float noise can put it just below the whole count. When min
        // equals max, 0/0 is NaN and rounds to 0, so exactly one tick is made at min.
        int tickCount = (int) Math.round(range / results[2]) + 1;
        //  naive tick generation. should work in most cases.

        for (int i = 0; i < tickCount; i++) {
            double t = results[0] + i * results[2];
            try {
                // Formatting then parsing rounds to five fraction digits, dropping float noise
                // from i * step.
                Number number = formatter.parse(formatter.format(t));
                t = number.doubleValue();
            } catch (ParseException e) {
            }
            tickList.add(t);
        }
        return tickList;
    }

    private static double niceStep(double s) {
        // Rounds s up to 1, 2, 5 or 10 times a power of ten, so 0.34 becomes 0.5.
        int e = (int) Math.floor(Math.log10(s));
        double m = s * Math.pow(10, -e);
        if (m > 5) m = 10d;
        else if (m > 2) m = 5d;
        else if (m > 1) m = 2d;
        return m * Math.pow(10, e);
    }
}
