package com.ti.dvt.symbolmanager;

import java.math.BigInteger;

/**
 * Converts between BigInteger and addresses held as unsigned 64-bit values in a long. In the long
 * form -1 means undefined and maps to null.
 */
public class AddrUtil
{
    /**
     * Represents an undefined value.
     */
    public static BigInteger UndefValue = toBigInt(-1,false);

    
    /**
     * This function will take an unsigned long and convert it to a BigInteger.
     * 
     * @param val
     * @return BigInteger representation of the unsigned long
     */
    public static BigInteger toBigInt(long val){
    	//handle UndefValue
    	return toBigInt(val,true);
    }

    /**
     * Built with the -1 check off, UndefValue is 2^64-1 = 18446744073709551615 rather than null.
     */
    private static BigInteger toBigInt(long val, boolean chkNegOne){
    	//handle UndefValue
    	if (chkNegOne && val == -1)
    		return null;
    	
        // Big-endian bytes with signum 1 read the long as unsigned: -2 becomes
        // 18446744073709551614.
        byte[] bytes = new byte[8];
        for (int i=7; i>=0; i--) {
            bytes[i] = (byte)(val & 0xFF);
            val >>= 8;
        }
        return new BigInteger(1, bytes);
    }
    
    
    /**
     * This function will convert a BigInteger to an unsigned long.
     * 
     * @param val
     * @return long representation of the BigInteger
     */
    public static long toLong(BigInteger val)
    {
    	//handle UndefValue
    	if (val == null)
    		return -1L;
    	
        // toByteArray adds a leading zero byte for values of 2^63 and up. Shifting keeps only the
        // low 64 bits, so 2^64-1 returns -1 and wider values are truncated. A negative value
        // starts from all ones, so it wraps as well: -1 returns 2^64-1.
        byte[] bytes = val.toByteArray();
        long result = val.signum() < 0 ? -1L : 0;
        for (int i=0; i<bytes.length; i++)
        {
            result <<= 8;
            result = result | (bytes[i] & 0xFF);
        }
        assert(result == val.longValue());
        return result;
    }
        
    
    /**
     * This function checks whether the address is defined.
     * 
     * @param addr
     * @return false if the address is null or the undefined value, otherwise true
     */
    public static boolean isValid(BigInteger addr) {
    	if (addr == null)
    		return false;
    	else if (addr.compareTo(UndefValue) == 0)
    		return false;
    	else
    		return true;
    }
    
    
    /**
     * This function will compare two unsigned longs.
     * 
     * @param val1
     * @param val2
     */
    public static int compareULong(long val1, long val2)
    {
        return toBigInt(val1, false).compareTo(toBigInt(val2, false));
    }


    /**
     * This function will add two unsigned long types.
     * 
     * @param val1
     * @param val2
     */
    public static long addULong(long val1, long val2)
    {
        // Sums past 64 bits wrap: 2^63 + 2^63 returns 0.
        return toLong(toBigInt(val1, false).add(toBigInt(val2, false)));
    }


    /**
     * This function will subtract two unsigned long types.
     * 
     * @param val1
     * @param val2
     */
    public static long subtractULong(long val1, long val2)
    {
        return toLong(toBigInt(val1, false).subtract(toBigInt(val2, false)));
    }

}
