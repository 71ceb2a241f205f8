/*
 * Holds two runtime checks. isDebuggable reports the FLAG_DEBUGGABLE bit from the app's
 * ApplicationInfo, and isTraced reports whether another process is attached as a tracer, read from
 * the kernel's status file for this process. Both answer false when their lookup fails.
 */
package com.mivinia.shougangtong.kit.ui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

public class DebugDetector
{
    public static boolean isDebuggable(Context context)
    {
        boolean isDebug = false;
        try
        {
            isDebug = 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        }
        catch( Exception e )
        {
        }
        return isDebug;
    }

    public static boolean isTraced()
    {
        String pid = String.format(Locale.US, "/proc/%d/status",
                android.os.Process.myPid());

        // Read the attributes of the current process from the procfs filesystem,
        // and look the line "TracerPid"
        File filePid = new File(pid);
        String traceLine;
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new FileReader(filePid));
            while( ( traceLine = br.readLine() ) != null )
            {
                if( traceLine.contains("TracerPid") )
                {
                    String[] strings = traceLine.split(":");
                    if( strings.length == 2 )
                    {
                        // TracerPid holds the pid of the attached tracer, or 0 if there is none.
                        // For example, "TracerPid:\t1234" splits into two parts and yields 1234,
                        // so the method returns true.
                        int pid2 = Integer.parseInt(strings[1].trim());
                        if( 0 != pid2 )
                        {
                            // Returning here skips the close below, but the finally block still
                            // closes the reader.
                            return true;
                        }
                    }
                }
            }
            br.close();
        }
        catch( Exception e )
        {
            // A TracerPid value that is not a number throws NumberFormatException, which lands
            // here, and the method answers false.
            e.printStackTrace();
        }
        finally
        {
            if( br != null )
            {
                try
                {
                    br.close();
                }
                catch( Exception e )
                {
                }
            }
        }
        return false;
    }
}
