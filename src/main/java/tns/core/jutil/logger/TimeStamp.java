package tns.core.jutil.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class TimeStamp
{
   static SimpleDateFormat time = new SimpleDateFormat ("HH:mm:ss:SSS");
   static TimeZone tz = TimeZone.getDefault();

   /**
    * Gives a time such as 09:05:03:007, in the zone captured at class load. One thread at a
    * time uses the shared formatter.
    */
   public static synchronized String now() {
       time.setTimeZone(tz);
       return time.format(new Date());
   }
}
