/*
 * Checks AddrUtil's mapping between long addresses, read as unsigned 64-bit values, and
 * BigInteger, with the all-ones value standing for an undefined address in both forms, and its
 * unsigned compare, add and subtract on longs.
 */
package com.ti.dvt.symbolmanager;

import static org.junit.Assert.*;

import java.math.BigInteger;

import org.junit.Test;

public class AddrUtilTest
{
    private static final BigInteger TWO_64 = BigInteger.ONE.shiftLeft(64);

    @Test
    public void convertsUnsigned64BitAddresses()
    {
        // -1 is the all-ones pattern, so it maps to null rather than to 2^64-1.
        assertNull(AddrUtil.toBigInt(-1));
        assertEquals(TWO_64.subtract(BigInteger.TWO), AddrUtil.toBigInt(-2));
        assertEquals(-2L, AddrUtil.toLong(TWO_64.subtract(BigInteger.TWO)));
        assertEquals(0x8000L, AddrUtil.toLong(BigInteger.valueOf(0x8000)));
        // The reverse mapping sends null back to -1.
        assertEquals(-1L, AddrUtil.toLong(null));
        assertEquals(TWO_64.subtract(BigInteger.ONE), AddrUtil.UndefValue);
        assertFalse(AddrUtil.isValid(null));
        assertFalse(AddrUtil.isValid(AddrUtil.UndefValue));
        assertTrue(AddrUtil.isValid(BigInteger.ZERO));
    }

    @Test
    public void unsignedArithmeticWrapsAt64Bits()
    {
        // Read unsigned, -2 is 2^64-2, far above 1.
        assertTrue(AddrUtil.compareULong(-2, 1) > 0);
        assertEquals(0, AddrUtil.compareULong(5, 5));
        // 2^63 plus 2^63 is 2^64, which wraps to 0.
        assertEquals(0L, AddrUtil.addULong(Long.MIN_VALUE, Long.MIN_VALUE));
        assertEquals(5L, AddrUtil.subtractULong(8, 3));
        assertEquals(-1L, AddrUtil.subtractULong(0, 1));
        // 3 minus 5 wraps to 2^64-2, which as a long is -2.
        assertEquals(-2L, AddrUtil.subtractULong(3, 5));
    }
}
