/*
 * Estimates ΔT, the time correction in seconds, for a calendar date. decimalYear reduces the date
 * to a fractional year using only the year, era and month. deltaT then evaluates the polynomial
 * for the first year range that the fractional year falls below.
 */
package sun.position;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class DeltaTCalculator {

    public static double deltaT(GregorianCalendar calendar) {
        double year = decimalYear(calendar);
        // Ranges are tested in ascending order, so each branch covers its lower bound inclusive up
        // to its own bound exclusive. Before -500 and from 2150 on, the same parabola in
        // (year-1820)/100 applies.
        if (year < -500.0d) {
            return (Math.pow((year - 1820.0d) / 100.0d, 2.0d) * 32.0d) - 20.0d;
        } else if (year < 500.0d) {
            // u counts centuries from year 0.
            double u = year / 100.0d;
            return (0.0090316521d * Math.pow(u, 6.0d)) + ((((10583.6d - (1014.41d * u)) + (33.78311d * Math.pow(u, 2.0d))) - (5.952053d * Math.pow(u, 3.0d))) - (0.1798452d * Math.pow(u, 4.0d))) + (0.022174192d * Math.pow(u, 5.0d));
        } else if (year < 1600.0d) {
            // Here u counts centuries from year 1000, so u is negative from 500 to 1000.
            double u = (year - 1000.0d) / 100.0d;
            return ((((1574.2d - (556.01d * u)) + (71.23472d * Math.pow(u, 2.0d))) + (0.319781d * Math.pow(u, 3.0d))) - (0.8503463d * Math.pow(u, 4.0d))) - (0.005050998d * Math.pow(u, 5.0d)) + (0.0083572073d * Math.pow(u, 6.0d));
        } else if (year < 1700.0d) {
            double t = year - 1600.0d;
            return (120.0d - (0.9808d * t)) - (0.01532d * Math.pow(t, 2.0d)) + (Math.pow(t, 3.0d) / 7129.0d);
        } else if (year < 1800.0d) {
            double t = year - 1700.0d;
            return (((8.83d + (0.1603d * t)) - (0.0059285d * Math.pow(t, 2.0d))) + (0.00013336d * Math.pow(t, 3.0d))) - (Math.pow(t, 4.0d) / 1174000.0d);
        } else if (year < 1860.0d) {
            double t = year - 1800.0d;
            return ((((((13.72d - (0.332447d * t)) + (0.0068612d * Math.pow(t, 2.0d))) + (0.0041116d * Math.pow(t, 3.0d))) - (0.00037436d * Math.pow(t, 4.0d))) + (1.21272E-5d * Math.pow(t, 5.0d))) - (1.699E-7d * Math.pow(t, 6.0d))) + (8.75E-10d * Math.pow(t, 7.0d));
        } else if (year < 1900.0d) {
            double t = year - 1860.0d;
            return ((((7.62d + (0.5737d * t)) - (0.251754d * Math.pow(t, 2.0d))) + (0.01680668d * Math.pow(t, 3.0d))) - (0.0004473624d * Math.pow(t, 4.0d))) + (Math.pow(t, 5.0d) / 233174.0d);
        } else if (year < 1920.0d) {
            double t = year - 1900.0d;
            return (((-2.79d + (1.494119d * t)) - (0.0598939d * Math.pow(t, 2.0d))) + (0.0061966d * Math.pow(t, 3.0d))) - (0.000197d * Math.pow(t, 4.0d));
        } else if (year < 1941.0d) {
            double t = year - 1920.0d;
            return (21.2d + (0.84493d * t)) - (0.0761d * Math.pow(t, 2.0d)) + (0.0020936d * Math.pow(t, 3.0d));
        } else if (year < 1961.0d) {
            // The offset is 1950 although the branch starts at 1941, so t runs from -9 to 11.
            double t = year - 1950.0d;
            return (29.07d + (0.407d * t)) - (Math.pow(t, 2.0d) / 233.0d) + (Math.pow(t, 3.0d) / 2547.0d);
        } else if (year < 1986.0d) {
            // The offset 1975 sits mid-range, so t runs from -14 to 11.
            double t = year - 1975.0d;
            return ((45.45d + (1.067d * t)) - (Math.pow(t, 2.0d) / 260.0d)) - (Math.pow(t, 3.0d) / 718.0d);
        } else if (year < 2005.0d) {
            double t = year - 2000.0d;
            return (2.373599E-5d * Math.pow(t, 5.0d)) + ((63.86d + (0.3345d * t)) - (0.060374d * Math.pow(t, 2.0d))) + (0.0017275d * Math.pow(t, 3.0d)) + (0.000651814d * Math.pow(t, 4.0d));
        } else if (year < 2050.0d) {
            double t = year - 2000.0d;
            // Example: June 2020 gives year 2020.4583 and t = 20.4583, so 62.92 + 0.32217·20.4583
            // + 0.005589·418.54 ≈ 62.92 + 6.59 + 2.34 = 71.85 seconds.
            return (0.005589d * Math.pow(t, 2.0d)) + 62.92d + (0.32217d * t);
        } else if (year < 2150.0d) {
            // The last term is zero at year 2150, so the result meets the final branch there
            // without a jump.
            return (-20.0d + (32.0d * Math.pow((year - 1820.0d) / 100.0d, 2.0d))) - (0.5628d * (2150.0d - year));
        } else {
            return (Math.pow((year - 1820.0d) / 100.0d, 2.0d) * 32.0d) - 20.0d;
        }
    }

    private static double decimalYear(GregorianCalendar calendar) {
        double year = calendar.get(Calendar.YEAR);
        // ERA 0 is BC. BC years are negated without a shift, so 1 BC becomes -1, not 0.
        if (calendar.get(Calendar.ERA) == 0) {
            year = -year;
        }
        double month = calendar.get(Calendar.MONTH) + 1;
        // The month is taken at its midpoint and the day is ignored. Example: March 2000 gives
        // 2000 + 2.5/12 = 2000.2083.
        return year + ((month - 0.5d) / 12.0d);
    }
}
