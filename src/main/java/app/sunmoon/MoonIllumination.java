/*
 * Computes the moon's illuminated percentage and age for the instant held in a Calendar.
 * toJulianDay turns the calendar's fields into a Julian day. computeIllumination finds the sun's
 * longitude through solveKepler and arcSine, and the moon's longitude from mean terms plus
 * periodic corrections. The difference of the two gives a percentage, negative while waning, and
 * leaves the age in the static moonAge. getIllumination runs that chain for the stored calendar
 * and copies the age into this instance.
 */
package app.sunmoon;

import java.util.Calendar;

/**
 * Same calculation as MoonPhase, and each instance keeps its own calendar; the static moonAge is
 * shared by all instances, so getIllumination keeps a copy of it for getMoonAge.
 */
public class MoonIllumination {

    public static final int[] MONTH_START_DAYS = {
            0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334
    };
    public static final int[] GREGORIAN_CUTOVER = {1582, 10, 5, 14};

    private Calendar calendar;
    private double julianDay;
    private static double moonAge;
    private double illumination;
    private double age;

    public MoonIllumination( Calendar cal ) {
        calendar = cal;
    }
    public static double normalizeDegrees(double degrees){
        // Math.floor keeps negatives in range: -30 gives -30 - 360*(-1) = 330, and 725 gives 5.
        return (degrees - (360 * Math.floor(degrees / 360.0)));
    }
    public static double toDegrees(double radians){ return radians * 57.29577951308232; }
    public static double toRadians(double degrees){ return degrees * 0.017453292519943295; }

    /**
     * The reduction step is the identity tan(a - 30°) using sqrt(3), and the 1/x branch uses pi/2
     * - s, so the result is the arctangent of x in radians. Example: x = 1 takes two steps to
     * about -0.268. The approximation gives about -0.262, and adding 2 × 0.5236 gives 0.785, which
     * is pi/4.
     */
    public  static  double arcSine(double x){
        int negative;    // 1 if x negative, 0 if positive
        int inverted = 1;
        int steps = 0;

        if( x < 0.0 )
        {
            x = -x;
            negative = 1;
        }
        else
        {
            negative = 0;
        }

        if( x > 1.0 )
        {
            x = 1.0/x;
        }
        else
        {
            inverted = 0;
        }

        // Reduce the argument in 30 degree steps before the rational approximation
        while( x > 0.2617993877991494 )
        {
            steps++;
            x = (x * 1.7320508075688772 - 1.0) * (1.0 / (x + 1.7320508075688772));
        }

        double r = x*x;
        double s = (0.55913709 / (1.4087812 + r) + 0.60310579 - r * 0.05160454) * x;

        while( steps > 0 )
        {
            s += 0.5235987755982988;
            steps--;
        }

        if( inverted != 0 )
        {
            s = 1.5707963267948966 - s;
        }

        return negative != 0 ? -s : s;
    }

    public static double toJulianDay(Calendar calendar) {
        long day, year, month, hour, minute, second, a, b;
        boolean gregorian = false;
        month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);

        // The Gregorian correction is decided on the date before January and February are shifted
        if( year > GREGORIAN_CUTOVER[0] ) gregorian = true;
        if( year == GREGORIAN_CUTOVER[0] && month > GREGORIAN_CUTOVER[1] ) gregorian = true;
        if( year == GREGORIAN_CUTOVER[0] && 	month == GREGORIAN_CUTOVER[1] && day >= GREGORIAN_CUTOVER[2] )
            gregorian = true;

        if( month <= 2 )
        {
            year -= 1;
            month += 12;
        }

        b = 0;
        if( gregorian )
        {
            a = (year/100);
            b = 2 - a	+ (a/4);
        }

        // Example: 1 January 2000 12:00 becomes month 13 of 1999 with b = -13. That gives 2452653
        // + 428 + 1 - 13 - 1524.5 = 2451544.5, plus 0.5 for noon, so 2451545.0.
        return (long) (365.25 * (year+4716)) + (int) (30.6001 * (month+1)) + day + b - 1524.5
                + (second + (minute + hour * 60) * 60) / 86400.0;
    }

    public static double solveKepler(double m) {
        double delta = 1e-6;
        double eccentricity = 0.016718;
        double meanAnomaly = toRadians(m);
        double ec = meanAnomaly;
        double error;
        // Newton iteration for the eccentric anomaly
        do {
            error = ec - Math.sin(ec) * eccentricity - meanAnomaly;
            // Newton step for E - e sin E = M, with M and E in radians; the loop ends once the
            // residual measured before a step is within 1e-6.
            ec -= error / (1.0 - Math.cos(ec) * eccentricity);
        } while (Math.abs(error) - delta > 0);
         return ec;
    }
    public static double computeIllumination(double julianDay) {
        double d = 0;
        double JD = julianDay;
        JD = JD - 2444238.5;
        d = JD;
        // Mean anomaly of the sun
        double w;
        w = 0.9856473320990837 * d;
        w = normalizeDegrees(w);
        w = normalizeDegrees(w + 278.833540 - 282.596403);

        // ec is the eccentric anomaly in radians; the next line turns it into the true anomaly in
        // degrees and adds 282.596403.
        double ec = solveKepler(w);
        // Ecliptic longitude of the sun
        double lambdasun = 2.0 * toDegrees(arcSine((Math.sqrt((1 + 0.016718) / (1 -0.016718)) * Math.tan(ec/2)))) + 282.596403;
        lambdasun = normalizeDegrees(lambdasun);

        // Mean longitude and mean anomaly of the moon
        double ml = normalizeDegrees(13.1763966 * d + 64.975464);
        double ms = normalizeDegrees(ml - 0.1114041 * d - 349.383063);

         double ev = Math.sin(toRadians(2.0*(ml - lambdasun)-ms))*1.2739;
        double ae =Math.sin(toRadians(w))*0.1858;
        double ma1 =ms+ev-ae-Math.sin(toRadians(w))*0.37;
        double ec1 =Math.sin(toRadians(ma1))*6.2886;
        double a3 =Math.sin(toRadians(2.0*ma1))*0.214;
        double t2 = ml+ev+ec1-ae+a3;
        double a4 =Math.sin(toRadians(2.0*(t2-lambdasun)))*0.6583;
        double lambdamoon =t2+a4;
        double D=lambdamoon-lambdasun;

        // Percentage lit from the elongation D: D = 90 gives 50 and D = 180 gives 100.
        double illumination = (1.0-Math.cos(toRadians(D)))/2.0*100;

        // Negative while the moon is waning
        if(0.0<(normalizeDegrees(D)-180.0))
            illumination= (-1)*illumination;

         // The elongation as a fraction of 360 degrees, scaled by 29.53058868: D = 180 gives about
         // 14.77. It is written to the static field shared by all instances.
         moonAge = (normalizeDegrees(D)/360.0)*29.53058868;

        return  illumination;

    }

    /**
     * Returns the age from this instance's last getIllumination, 0.0 before the first call; call
     * getIllumination first.
     */
    public double getMoonAge() {
        return age;
    }

    public double getIllumination(){
        julianDay = toJulianDay(calendar);
        illumination = computeIllumination(julianDay);
        // Copied straight after computeIllumination, because the next call on any instance
        // overwrites the static moonAge.
        age = moonAge;
        return  illumination;
    }
}
