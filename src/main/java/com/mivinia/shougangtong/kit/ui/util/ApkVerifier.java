/*
 * Checks the installed package file against three reference values kept as string resources: the
 * CRC that the zip directory records for classes.dex, and the hex MD5 and SHA-1 of the whole file.
 * verifyApk fetches the three strings and passes each one to its own checker. Each checker opens
 * the path from getPackageCodePath itself, so the file is read from disk once for each digest. A
 * checker that hits an I/O or algorithm error reports a pass, so only an actual mismatch makes the
 * result false.
 */
package com.mivinia.shougangtong.kit.ui.util;

import android.content.Context;

import com.mivinia.shougangtong.kit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * APK 校验器
 */
public class ApkVerifier
{

    /**
     * 校验 APK 的 CRC、MD5 与 SHA1，全部一致才返回 true
     */
    public static boolean verifyApk(Context context)
    {
        boolean success;
        final String crcValue = context.getResources().getString(R.string.apk_verify_crc);
        final String md5Value = context.getResources().getString(R.string.apk_verify_md5);
        final String sha1Value = context.getResources().getString(R.string.apk_verify_sha1);
        // The non-short-circuit & makes all three checks run even after one fails; the result is
        // true only when each of them returns true.
        success = verifyCrc(context, crcValue) & verifyMd5(context, md5Value) & verifySha1(context, sha1Value);
        return success;
    }

    /**
     * 校验 md5，读取失败时视为通过
     */
    private static boolean verifyMd5(Context context, String md5Value)
    {
        String apkPath = context.getPackageCodePath();
        boolean result;
        try
        {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            // The file is streamed in 1024-byte chunks, so memory use stays flat however large the
            // package is.
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream(new File(apkPath));
            while( true )
            {
                int read = fis.read(buffer);
                if( read == -1 )
                {
                    break;
                }
                md5Digest.update(buffer, 0, read);
            }
            // Signum 1 keeps the digest positive. toString(16) gives lowercase hex with no leading
            // zeros, so a digest starting with byte 0x0a prints as 31 digits, and the stored
            // resource must be written the same way to match.
            BigInteger bigInteger = new BigInteger(1, md5Digest.digest());
            String md5 = bigInteger.toString(16);
            fis.close();
            result = md5.equals(md5Value);
        }
        catch( NoSuchAlgorithmException e )
        {
            e.printStackTrace();
            return true;
        }
        catch( FileNotFoundException e )
        {
            e.printStackTrace();
            return true;
        }
        catch( IOException e )
        {
            e.printStackTrace();
            return true;
        }
        if( !result )
        {
            return false;
        }
        return true;
    }

    /**
     * 校验 sha1，读取失败时视为通过
     */
    private static boolean verifySha1(Context context, String sha1Value)
    {
        String apkPath = context.getPackageCodePath();
        boolean result;
        try
        {

            MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream(new File(apkPath));
            while( true )
            {
                int read = fis.read(buffer);
                if( read == -1 )
                {
                    break;
                }
                sha1Digest.update(buffer, 0, read);
            }
            // Same hex rule as the MD5 check: lowercase with leading zeros dropped, so the
            // resource string must be in that form.
            BigInteger bigInteger = new BigInteger(1, sha1Digest.digest());
            String sha1 = bigInteger.toString(16);
            fis.close();
            result = sha1.equals(sha1Value);
        }
        catch( NoSuchAlgorithmException e )
        {
            e.printStackTrace();
            return true;
        }
        catch( FileNotFoundException e )
        {
            e.printStackTrace();
            return true;
        }
        catch( IOException e )
        {
            e.printStackTrace();
            return true;
        }
        if( !result )
        {
            return false;
        }
        return true;
    }

    private static boolean verifyCrc(Context context, String crcValue)
    {
        String apkPath = context.getPackageCodePath();
        boolean result;
        try
        {
            ZipFile zipFile = new ZipFile(apkPath);
            ZipEntry classesEntryDex = zipFile.getEntry("classes.dex");
            // getCrc returns the value stored in the zip directory instead of computing one over
            // the entry data; it is -1 when unknown.
            long crc = classesEntryDex.getCrc();
            // Compared as decimal text, so a CRC of 0xFFFFFFFF must be stored as 4294967295.
            String crc2 = String.valueOf(crc);
            result = crc2.equals(crcValue);
        }
        catch( IOException e )
        {
            e.printStackTrace();
            // An unreadable archive counts as a pass, as in the digest checks.
            return true;
        }
        if( !result )
        {
            return false;
        }

        return true;
    }
}
